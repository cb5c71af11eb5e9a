/*
 * Lets the user edit a camera's name and password. The intent supplies the current values,
 * initData shows them, and the confirm button validates them and sends them through
 * DeviceApi.addFamilyMember for the current user and family. On success it keeps the new values
 * and sets result code 110 with a Bundle holding cameraName and cameraPassword, which are the keys
 * CameraMonitorActivity reads. It does not close itself after saving.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 修改摄像机
 */
@ActivityInitParams(layoutId = R.layout.activity_camera_update, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_camera_update, leftIconRes = R.drawable.selector_back, rightTextRes = R.string.lab_ok)
public class CameraUpdateActivity extends BaseActivity {
	private EditText nameEdit, passwordEdit;
	private String cameraId,cameraName,cameraPassword;
	@Override
	protected void handleUiMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so the fields are set before any setup that
		// call runs.
		cameraId = getIntent().getStringExtra("cameraId");
		cameraName = getIntent().getStringExtra("cameraName");
		cameraPassword = getIntent().getStringExtra("cameraPassword");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		nameEdit = (EditText) findViewById(R.id.edt_camera_name);
		passwordEdit = (EditText) findViewById(R.id.edt_camera_pass);
	}

	@Override
	protected void initData() {
		// dialog is an inherited field; it is created here so the callbacks in updateCamera can
		// use it.
		dialog = new MessageDialog(this);
		nameEdit.setText(cameraName);
		passwordEdit.setText(cameraPassword);
	}
	@Override
	public void leftIconClick(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void rightTextClick(View view) {
		// The values are trimmed, so input made only of spaces counts as empty. These locals
		// shadow the fields of the same name.
		String cameraName = nameEdit.getText().toString().trim();
		String cameraPassword = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(cameraName)) {
			ToastUtils.showToast("摄像机名称不能为空");
			return;
		}
		if (TextUtils.isEmpty(cameraPassword)) {
			ToastUtils.showToast("摄像机密码不能为空");
			return;
		}
		updateCamera(cameraName, cameraPassword);

	}

	private void updateCamera(final String cameraName, final String cameraPassword) {
		DeviceApi.addFamilyMember(UserBeanUtil.getUserId(), UserBeanUtil.getCurrentFamilyId(), cameraId, cameraName,
				cameraPassword, new ResultCallback<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse response) {
						LogUtil.logDebug("ZM", "addCameraInfo onSuccess = " + response);
						CameraUpdateActivity.this.cameraName = cameraName;
						CameraUpdateActivity.this.cameraPassword = cameraPassword;
						// The success message closes itself after 1000 ms.
						dialog.showMessage("修改成功").dismissDelayed(1000L);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("cameraName", CameraUpdateActivity.this.cameraName);
						bundle.putString("cameraPassword", CameraUpdateActivity.this.cameraPassword);
						intent.putExtras(bundle);
						// A result is set only on success. After a failure, the caller receives
						// null data and keeps its old values.
						setResult(110,intent);
					}

					@Override
					public void onFail(String error) {
						LogUtil.logDebug("ZM", "addCameraInfo error = " + error);
						dialog.showMessage("修改失败 + " + error).dismissDelayed(1000L);
					}

					@Override
					public void onStart() {
						LogUtil.logDebug("ZM", "addCameraInfo onStart");
						dialog.showMessage("正在修改");
					}
				});
	}
}
