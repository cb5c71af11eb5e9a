/*
 * Binds devices to rows that show a name and a push switch, and sends each switch change to the
 * server through SimpleRequest. The switch is shown only for CO, door, temperature and human
 * device types and hidden for all others. Request results arrive on callbacks, which post to a
 * Handler: message 1 means success and message 2 means failure. On failure the handler rebinds the
 * whole list and shows a toast.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.SimpleRequest;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.SwitchButton;

import java.util.List;

/**
 * 推送设备设置
 */
public class DevicePushAdapter extends BaseAdapter<CnDeviceInfo> {

    public DevicePushAdapter(Context context, int itemLayoutId, List<CnDeviceInfo> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final CnDeviceInfo push, final int position) {

        final SwitchButton sb_push_state = (SwitchButton) holder.getView(R.id.sb_push_state);
        DeviceType dt = DeviceFilter.getDeviceType(push);
        // DeviceFilter maps the bean to a DeviceType. Visibility is set in both branches so that a
        // recycled row from a switch type does not keep its switch when it is bound to another
        // type.
        if (dt == DeviceType.TYPE_CO || dt == DeviceType.TYPE_DOOR || dt == DeviceType.TYPE_TEMPERATURE || dt == DeviceType.TYPE_HUMAN) {
            sb_push_state.setVisibility(View.VISIBLE);
        } else {
            sb_push_state.setVisibility(View.GONE);
        }
        sb_push_state.setOnCheckedChangeListener(null);
        sb_push_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 检查网络是否正常
                if (NetworkUtil.isNetworkAvailable()) {
                    if (isChecked) {
                        // The server receives the device id as a string, with "1" to turn pushes
                        // on or "0" to turn them off.
                        setPushDevice(position, push.getId() + "", "1");
                    } else {
                        setPushDevice(position, push.getId() + "", "0");
                    }
                } else {
                    // Without network no request is sent, and the switch is flipped back to its
                    // previous position.
                    if (isChecked) {
                        // 网络异常则恢复开关的状态
                        sb_push_state.setChecked(false);
                    } else {
                        sb_push_state.setChecked(true);
                    }
                }
            }

        });
        TextView txt_devices_name = holder.getTextView(R.id.txt_devices_name);
        txt_devices_name.setText(push.getDeviceName());
    }

    /**
     * A Handler built with the no-argument constructor is tied to the looper of the thread that
     * creates the adapter. The toast and notifyDataSetChanged therefore run there, wherever the
     * request callbacks run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtils.showToast("设置成功");
            } else if (msg.what == 2) {
                notifyDataSetChanged();
                ToastUtils.showToast("设置失败");
            }
        }
    };

    /**
     * Sends one request per switch change. onStart only logs, and onSuccess and onFail only log
     * and post to the handler, so all UI work happens in handleMessage.
     */
    private void setPushDevice(int index, String uuid, String isPush) {
        SimpleRequest<String> simpleRequest = new SimpleRequest<>();
        simpleRequest.sendRequest(uuid, isPush, new ResultCallback<String>() {
            @Override
            public void onStart() {
                LogUtil.logDebug("ZM", "setPushDevice onStart");
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.logDebug("ZM", "setPushDevice onSuccess");
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(String error) {
                LogUtil.logDebug("ZM", "setPushDevice onFail");
                handler.sendEmptyMessage(2);
            }
        });
    }
}
