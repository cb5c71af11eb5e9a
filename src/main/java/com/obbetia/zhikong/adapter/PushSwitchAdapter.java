/*
 * Lists message-push settings, each with an icon, a name and a switch that reflects its status,
 * and sends switch changes to the server. Switching on calls UserDataApi.getDeviceUserData and
 * switching off calls UserDataApi.getDeviceTypeStats, both with the user id and the setting id. On
 * success the bean's status is updated, so later binds show the new state. Results reach a Handler
 * as message 1, which toasts success, or message 2, which rebinds the list and toasts the error
 * text.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.UserDataApi;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceMessageConfigWith;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.DeviceResources;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.List;

/**
 * 消息推送设置适配器
 */
public class PushSwitchAdapter extends BaseAdapter<DeviceMessageConfigWith> {

    public PushSwitchAdapter(Context context, int itemLayoutId, List<DeviceMessageConfigWith> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final DeviceMessageConfigWith push, final int position) {
        ImageView img_type_logo = holder.getImageView(R.id.img_type_logo);
        TextView txt_type_name = holder.getTextView(R.id.txt_type_name);
        final Switch sb_push_state = (Switch) holder.getView(R.id.sb_push_state);
        txt_type_name.setText(push.getName());
        try {
            // The code string is parsed as an int to pick the icon. A non-numeric or null code
            // throws; the exception is swallowed and no image is set on this bind.
            img_type_logo.setImageResource(DeviceResources.getMessageIcon(Integer.valueOf(push.getCode())));
        } catch (Exception e) {

        }
        // Detaching the listener before setChecked keeps the restore of a recycled row's state
        // from firing an enable or disable request.
        sb_push_state.setOnCheckedChangeListener(null);
        if (push.getStatus() == 1) {
            sb_push_state.setChecked(true);
        } else {
            sb_push_state.setChecked(false);
        }
        sb_push_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 检查网络是否正常
                if (NetworkUtil.isNetworkAvailable()) {
                    if (isChecked) {
                        enablePush(push);
                    } else {
                        disablePush(push);
                    }
                } else {
                    // Without network no request is made, and the switch is flipped back to its
                    // previous value.
                    if (isChecked) {
                        // 网络异常则恢复开关的状态
                        sb_push_state.setChecked(false);
                    } else {
                        sb_push_state.setChecked(true);
                    }
                }
            }

        });
    }

    private void enablePush(final DeviceMessageConfigWith push) {
        UserDataApi.getDeviceUserData(UserBeanUtil.getUserId(), push.getId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommonResponse response) {
                // Status changes only after the server accepts. On failure the bean still holds
                // the old value, so the rebind triggered by message 2 redraws the switch in its
                // earlier position.
                push.setStatus(1);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(String error) {
                // The error text travels in msg.obj and becomes the toast text.
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }


    private void disablePush(final DeviceMessageConfigWith push) {
        UserDataApi.getDeviceTypeStats(UserBeanUtil.getUserId(), push.getId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommonResponse response) {
                push.setStatus(0);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * A no-argument Handler is tied to the looper of the thread that builds the adapter, so the
     * toast and notifyDataSetChanged run there, whichever thread the callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtils.showToast("设置成功");
            } else if (msg.what == 2) {
                notifyDataSetChanged();
                ToastUtils.showToast((String) msg.obj);
            }
        }
    };

}
