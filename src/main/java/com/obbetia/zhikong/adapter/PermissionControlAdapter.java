/*
 * Shows a permission list and lets a user whose family role is 1 toggle a row's permission with a
 * switch. The role is read once, in the constructor, for the current family. A row's mode decides
 * how it looks: mode 0 shows the member name, other modes show the device name, and mode 3 is
 * drawn as a short, shaded row without a switch. Switching on calls grantPermission and switching
 * off calls revokePermission, each of which toasts the server's message or error. The change is
 * also forwarded at once to itemClickListener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.PermissionControl;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.DisplayUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.List;

/**
 * 权限成员列表adapter
 */
public class PermissionControlAdapter extends BaseAdapter<PermissionControl> {

    /**
     * Role of the current user in the current family, as returned by UserBeanUtil. It is fixed for
     * the adapter's lifetime, so reflecting a role change needs a new adapter.
     */
    private int familyRole;

    public PermissionControlAdapter(Context context, int itemLayoutId, List<PermissionControl> datas) {
        super(context, itemLayoutId, datas);
        familyRole = UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "");
    }

    @Override
    public void convert(BaseViewHolder holder, final PermissionControl control, final int position) {
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        TextView deviceName = (TextView) holder.getView(R.id.txt_type_name);
        Switch switchControl = (Switch) holder.getView(R.id.sw_state);
        if (control.getMode() == 0) {
            deviceName.setText(control.getMemberName());
        } else {
            deviceName.setText(control.getDeviceName());
        }
        // For example, a role-1 user sees switches on other members' rows, but none on rows for
        // their own member id and none on mode-3 rows.
        if (familyRole == 1 && control.getMode() != 3 && control.getMemberId() != UserBeanUtil.getUserId()) {
            switchControl.setVisibility(View.VISIBLE);
            // Detaching the listener before setChecked stops the programmatic check from firing a
            // grant or revoke request while the row is being bound.
            switchControl.setOnCheckedChangeListener(null);
            switchControl.setChecked(control.getState() == 1);
        } else {
            switchControl.setVisibility(View.INVISIBLE);
        }
        if (control.getMode() == 3) {
            // New LayoutParams are set on every bind because rows are recycled; otherwise a 30 dp
            // shaded row could be reused for a 50 dp white one.
            root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 30)));
            root.setBackgroundColor(context.getResources().getColor(R.color.bg_detail));
        } else {
            root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 50)));
            root.setBackgroundColor(context.getResources().getColor(R.color.white_ff));
        }

            // The listener is attached whether or not the switch is visible. It captures position
            // and control, so the forwarded event names this row.
            switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //开启授权
                        grantPermission(control);
                    } else {
                        //取消授权
                        revokePermission(control);
                    }
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(buttonView, position, control);
                }
            });

    }

    /**
     * Calls FamilyApi.updateMember with the current family id, the row's device and member ids,
     * and the acting user's id. The outcome is only shown as a toast; the row's state field is not
     * changed.
     */
    public void grantPermission(PermissionControl control) {
        FamilyApi.updateMember(UserBeanUtil.getCurrentFamilyId(), control.getDeviceId(), control.getMemberId(), UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                handleResponse(commonResponse);
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
                ToastUtils.showToast(error);
            }

            // A null response shows a generic server error toast. Otherwise the server's message
            // is shown, whatever the response says.
            public void handleResponse(CommonResponse commonResponse) {
                if (commonResponse == null) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    ToastUtils.showToast(commonResponse.getMsg());
                }
            }
        });
    }

    /**
     * Takes the same arguments as grantPermission but calls FamilyApi.setMemberPermission.
     * Responses and errors are reported the same way.
     */
    public void revokePermission(PermissionControl control) {
        FamilyApi.setMemberPermission(UserBeanUtil.getCurrentFamilyId(), control.getDeviceId(), control.getMemberId(), UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                handleResponse(commonResponse);
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
                ToastUtils.showToast(error);
            }

            public void handleResponse(CommonResponse commonResponse) {
                if (commonResponse == null) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    ToastUtils.showToast(commonResponse.getMsg());
                }
            }
        });
    }
}
