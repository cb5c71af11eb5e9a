/*
 * Collects a camera's id, name and password and rejects the form with a toast when any trimmed
 * field is empty. Otherwise it sends the three values through DeviceApi.updateFamilyMember for the
 * current user and family. A MessageDialog made in initData shows progress while the request runs,
 * then shows the result for one second.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;

@ActivityInitParams(layoutId = R.layout.activity_camera_add, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_camera_add, rightTextRes = R.string.lab_ok,
        leftIconRes = R.drawable.selector_back)
public class CameraAddActivity extends BaseActivity {

    private EditText idInput;
    private EditText nameInput;
    private EditText passwordInput;

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void initViews() {
        idInput = (EditText) findViewById(R.id.edt_camera_id);
        nameInput = (EditText) findViewById(R.id.edt_camera_name);
        passwordInput = (EditText) findViewById(R.id.edt_camera_pass);
    }

    @Override
    protected void initData() {
        // The dialog must exist before the first press of the confirm text, since every callback
        // in addCamera writes to it.
        dialog = new MessageDialog(CameraAddActivity.this);
        // A camera found by the Wi-Fi setup comes with its id.
        idInput.setText(getIntent().getStringExtra("containId"));
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightTextClick(View v) {
        // Fields are trimmed first, so input of only spaces counts as empty. The checks run in the
        // order id, name, password and stop at the first empty field with its own toast.
        String id = idInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showToast("摄像机ID不能为空");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("摄像机名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("摄像机密码不能为空");
            return;
        }
        // Arguments go in the order name, id, password to match addCamera's parameters, so the
        // camera id travels as the username.
        addCamera(name, id, password);
    }

    private void addCamera(String friendlyName, String username, String password) {
        DeviceApi.updateFamilyMember(UserBeanUtil.getUserId(), UserBeanUtil.getCurrentFamilyId(), friendlyName, username, password, new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logDebug("ZM", "addCameraInfo onStart");
                dialog.showMessage("正在添加");
            }

            @Override
            public void onSuccess(Object value) {
                onAddSuccess((CommonResponse) value);
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.logDebug("ZM", "addCameraInfo error = " + errorMsg);
                // Both the failure and the success message close themselves after 1000 ms, and the
                // screen stays open after either.
                dialog.showMessage("添加失败 + " + errorMsg).dismissDelayed(1000);
            }

            public void onAddSuccess(CommonResponse resultCode) {
                LogUtil.logDebug("ZM", "addCameraInfo onSuccess = " + resultCode);
                dialog.showMessage("添加成功").dismissDelayed(1000);
            }
        });
    }
}
