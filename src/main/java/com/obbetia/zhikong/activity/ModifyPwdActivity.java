/*
 * Changes the user's password from three inputs. confirm runs only with network, validates
 * locally, and when every check passes sends the user id, old and new password through
 * AccountApi.changePassword. A response with code "1" forces a logout through MyApplication so the
 * user signs in again; other codes show the server message.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputViewWithText;

@ActivityInitParams(layoutId = R.layout.activity_modify_pwd, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_modify_password, leftIconRes = R.drawable.selector_back)
public class ModifyPwdActivity extends BaseActivity {

    private InputViewWithText oldPwdInput,newPwdInput,confirmPwdInput;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        oldPwdInput = findViewById(R.id.old_pwd);
        newPwdInput = findViewById(R.id.new_pwd);
        confirmPwdInput = findViewById(R.id.confirm_pwd);
    }

    @Override
    protected void initData() {

    }

    public void confirm(View view){
        if (NetworkUtil.isNetworkAvailable()) {
            String oldPwd = oldPwdInput.getInputText();
            String pwdNew = newPwdInput.getInputText();
            String pwdReInput = confirmPwdInput.getInputText();
            // Checks run in this order and only the first failing one is reported; the
            // confirmation field is checked for emptiness before the new one.
            if (TextUtils.isEmpty(oldPwd)){
                ToastUtils.showToast("请输入旧密码");
            }else if (TextUtils.isEmpty(pwdReInput)){
                ToastUtils.showToast("请确认新密码");
            }else if (TextUtils.isEmpty(pwdNew)){
                ToastUtils.showToast("请输入新密码");
            }else if (!pwdNew.equals(pwdReInput)) {
                ToastUtils.showToast(getString(R.string.lab_input_pwd_not));
            }else if (pwdNew.length()< 6 || pwdNew.length() > 15){
                ToastUtils.showToast(getString(R.string.info_pass_error));
            }else {
                AccountApi.changePassword(UserBeanUtil.getUserId(), oldPwd, pwdNew, new ResultCallback() {
                    @Override
                    public void onStart() {}
                    @Override
                    public void onSuccess(Object object) {
                        CommonResponse response = (CommonResponse) object;
                        if (response == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        }
                        handleChangeResult(response);
                    }

                    @Override
                    public void onFail(String error) {
                        // Request failures show the raw error text rather than a fixed message.
                        ToastUtils.showToast(error);
                    }
                });
            }
        }
    }

    private void handleChangeResult(CommonResponse response) {
        if (response.getCode().equals("1")) {
            ToastUtils.showToast("修改成功，请重新登录");
            // Unlike handleModifyResult in ModifyNameActivity, this does not call finish itself.
            MyApplication.forceLogoutToLogin();
        }else {
            ToastUtils.showToast(response.getMsg());
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }
}
