/*
 * Resets a forgotten password with a phone number, a verification code and a new password typed
 * twice. forget(View) checks the fields one by one and stops at the first failure with a toast. If
 * all pass, it sends them to AccountApi.resetPassword. A response code of "1" saves the phone and
 * opens the password login page; any other code shows the server's message.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.PhoneValidator;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.InputViewWithCode;

/**
 * 忘记密码页面
 */

@ActivityInitParams(
        layoutId = R.layout.activity_forget,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_input_forget,
        leftIconRes = R.drawable.selector_back
)
public class CnForgetActivity extends BaseActivity {
    private InputView nameInput;
    private InputView passwordInput;
    private InputView confirmPasswordInput;
    /**
     * Code input widget. It is given the phone number from nameInput as the user types.
     */
    private InputViewWithCode codeInput;

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        nameInput = (InputView) findViewById(R.id.input_name);
        passwordInput = (InputView) findViewById(R.id.input_password);
        confirmPasswordInput = (InputView) findViewById(R.id.input_password_again);
        codeInput = (InputViewWithCode) findViewById(R.id.input_code);
    }

    @Override
    protected void initData() {
        // Each edit of the name field is copied into the code widget, so the widget always holds
        // the phone number currently typed.
        nameInput.setTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeInput.setPhoneNumber(s.toString());
            }
        });
    }

    /**
     * Checks run in this order: empty phone, empty code, phone format, empty password, mismatch,
     * length. For example, "abc" typed twice passes the match and fails the length rule of 6 to 15
     * characters.
     */
    public void forget(View v) {
        // With no network the method returns without a toast or request.
        if(NetworkUtil.isNetworkAvailable()){
            String name = nameInput.getInputText();
            String code = codeInput.getInputText();
            String psword = passwordInput.getInputText();
            String confirm = confirmPasswordInput.getInputText();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(this.getString(R.string.info_user_null));
                return;
            }

            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(this.getString(R.string.info_code_null));
                return;
            }
            if (!PhoneValidator.isValidPhone(name)) {
                ToastUtils.showToast(this.getString(R.string.info_phone_error));
                return;
            }

            if (TextUtils.isEmpty(psword)) {
                ToastUtils.showToast(this.getString(R.string.info_pass_null));
                return;
            }
            // Equality is checked before length, so two different short passwords are reported as
            // a mismatch first.
            if (!psword.equals(confirm)) {
                ToastUtils.showToast(this.getString(R.string.lab_input_pwd_not));
                return;
            }
            if (psword.length() < 6 || psword.length() > 15) {
                ToastUtils.showToast(this.getString(R.string.info_pass_error));
                return;
            }
            AccountApi.resetPassword(name, code, psword, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((CommonResponse) o);
                }

                @Override
                public void onStart() {

                }

                // A null response is reported as a server error and handleResetResult is not
                // called.
                public void handleResponse(CommonResponse response) {
                    System.out.println("onSuccess = " + response);
                    LogUtil.logDebug(className, "onSuccess =" + response);
                    if(response==null){
                        ToastUtils.showToast("服务器返回异常");
                        return;
                    }
                    handleResetResult(response);
                }

                @Override
                public void onFail(String error) {
                    System.out.println("error = " + error);

                    ToastUtils.showToast(error);
                }
            });
        }
    }

    /**
     * Only the code string "1" counts as success. Any other code shows the message returned with
     * it.
     */
    private void handleResetResult(CommonResponse responseInfo) {
        if (responseInfo.getCode().equals("1")) {
            ToastUtils.showToast("修改成功");
            Intent login = new Intent(CnForgetActivity.this, PwdLoginActivity.class);
            // Saved under the same "phone" key that CodeLoginActivity reads to prefill its phone
            // field.
            PrefsUtil.putString("phone", nameInput.getInputText());
            startActivity(login);
            CnForgetActivity.this.finish();
        } else {
            ToastUtils.showToast(responseInfo.getMsg());
        }
    }

    /**
     * Back simply closes this page.
     */
    @Override
    public void leftIconClick(View v) {
        finish();
    }
}
