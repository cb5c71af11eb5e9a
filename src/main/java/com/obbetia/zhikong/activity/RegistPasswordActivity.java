/*
 * Second registration step: takes the phone and mode passed by the code screen, checks the two
 * password fields and logs in with phone and password. When the login returns data, it starts a
 * P2P registration on a background thread and saves the user, token and password. It then either
 * opens the device binding screen, or, in mode 3, binds the saved WeChat openId to the new user
 * before choosing between the binding screen and the main screen.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.p2p.core.network.NetManager;
import com.p2p.core.network.RegisterResult;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.MessageDialog;

/**
 * function:设置注册密码页面
 */

@ActivityInitParams(layoutId = R.layout.activity_regist_password, hasDrawer = false,
        hasToolbar = true, titleRes = R.string.lab_set_password, leftIconRes = R.drawable.selector_back)
public class RegistPasswordActivity extends BaseActivity {
    private InputView passwordInput;
    private InputView passwordAgainInput;
    /**
     * Received from the code screen; it is both the login name and the base of the P2P account
     * name.
     */
    private String phone = "";

    /**
     * -1 when no extra was passed; only 3 changes the flow, every other value goes straight to
     * device binding.
     */
    private int mode = -1;// 0为正常注册，1为绑定注册
    /**
     * Counts 998 replies in autoRegister and is never reset, so at most three P2P registration
     * attempts are made.
     */
    private int retryCount = 0;

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        }
    }

    @Override
    protected void initViews() {
        passwordInput = (InputView) findViewById(R.id.input_password);
        passwordAgainInput = (InputView) findViewById(R.id.input_password_again);
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        mode = getIntent().getIntExtra("mode", -1);
        dialog = new MessageDialog(this);
    }

    public void regist(View view) {
        // With no network nothing happens. The password must be non-empty, match the repeat field
        // and be 6 to 15 characters inclusive: "12345" is rejected and a 15-character password is
        // accepted.
        if (NetworkUtil.isNetworkAvailable()) {
            String password = passwordInput.getInputText();
            String passwordAgain = passwordAgainInput.getInputText();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(getString(R.string.info_pass_null));
                return;
            } else if (!password.equals(passwordAgain)) {
                ToastUtils.showToast(getString(R.string.lab_input_pwd_not));
                return;
            } else if (password.length() < 6 || password.length() > 15) {
                ToastUtils.showToast(getString(R.string.info_pass_error));
                return;
            } else {
                // 注册并且自动登录
                AccountApi.loginByPhonePassword(phone, password,
                        new ResultCallback<CommonResponse<LoginData>>() {
                            @Override
                            public void onStart() {
                                dialog.showMessage(dialog.loadingText);
                            }

                            @Override
                            public void onSuccess(CommonResponse<LoginData> result) {
                                LoginData data = result.getData();
                                if (data != null) {
                                    // 设置用户id等登陆相关参数
                                    autoRegister(phone);
                                    saveAccountAndNavigate(data, password);
                                    dialog.showMessage(dialog.loadSuccessText).dismissDelayed(1000L);
                                    return;
                                } else {
                                    // A successful reply without data shows the failure text and
                                    // leaves the user on this page.
                                    dialog.showMessage(dialog.loadFailText).dismissDelayed(1000L);
                                }
                            }

                            @Override
                            public void onFail(String message) {
                                System.out.println("error = " + message);
                                dialog.showMessage(dialog.loadFailText).dismissDelayed(1000L);
                            }
                        });
            }
        }
    }

    // 注册成功后，保存信息并跳转到下一个界面
    private void saveAccountAndNavigate(LoginData result, String password) {
        // 保存用户信息会清空偏好设置, 微信信息要先取出
        String openId = PrefsUtil.getString("wxOpenId", "");
        String nickName = PrefsUtil.getString("mNickName", "");
        // The password is written to preferences after setUserInfo, in the same order as the
        // WeChat values read before it.
        UserBeanUtil.setUserInfo(result.getUser(), result.getFamilies());
        PrefsUtil.putString("password", password);
        UserBeanUtil.setToken(result.getToken());
        if (mode == 3) {// 如果是绑定注册的流程，则要先微信绑定
            bind(openId, nickName);
        } else {
            Intent intent = new Intent(this, CnBindActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void bind(String openId, String nickName) {
        // Uses the user id that saveAccountAndNavigate has just stored, so this must run after
        // setUserInfo.
        long id = UserBeanUtil.getUserId();

        AccountApi.bindWechat(openId, id, nickName,
                new ResultCallback<CommonResponse>() {
                    @Override
                    public void onStart() {
                        dialog.showMessage(dialog.loadingText);
                    }

                    @Override
                    public void onSuccess(CommonResponse result) {
                        // 1.有家庭，2.无，去绑定流程
                        openNextScreen();
                        dialog.showMessage(dialog.loadSuccessText).dismissDelayed(1000L);
                    }

                    @Override
                    public void onFail(String message) {
                        System.out.println("error = " + message);
                        dialog.showMessage(message).dismissDelayed(1000L);
                    }
                });
    }

    private void openNextScreen() {
        // 查看登录成功后是否有家庭，没有，则去补充绑定信息
        if (UserBeanUtil.getFamilies() == null || UserBeanUtil.getFamilies().size() == 0) {
            Intent intent1 = new Intent(this, CnBindActivity.class);
            startActivity(intent1);
        } else {
            if (AppConfig.retryCount == AppConfig.pollState) {// 登录进首页
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    private void autoRegister(final String userName) {
        new Thread() {
            @Override
            public void run() {
                RegisterResult result = null;
                NetManager netManager = NetManager.getInstance(activityContext);
                // Registers the phone number plus "@smarthome.example" in several account fields.
                StringBuffer registResult = netManager.register("1", userName + "@smarthome.example", "", "", userName + "@smarthome.example", userName + "@smarthome.example", "", "1");
                result = NetManager.createRegisterResult(registResult);

                // Only error code 998 triggers a retry, through a fresh thread. On the attempt
                // that exceeds the limit the method returns before logging; every other attempt
                // logs its code.
                if (Integer.parseInt(result.error_code) != 0 && Integer.parseInt(result.error_code) == 998) {
                    retryCount++;
                    if (retryCount > 2) {
                        return;
                    }
                    autoRegister(userName);
                }

                Log.e("ZM", "注册返回码 = " + Integer.parseInt(result.error_code));
            }
        }.start();
    }
}
