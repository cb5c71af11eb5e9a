/*
 * Collects a phone number and SMS code and, depending on the "mode" extra, either registers a new
 * account or binds a WeChat identity to an account. In modes 0 and 3 the code is checked on the
 * server, and after the success dialog, message 21 opens the password page. In mode 1 the flow
 * either logs in by code (keeping loginData and userId) and then binds, or binds the stored
 * current user directly. completeBinding then saves the session, starts a P2P login on a
 * background thread and picks the next screen from the families and gateways in loginData.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.p2p.common.P2pGlobals;
import com.p2p.common.PreferenceHelper;
import com.p2p.common.UserAccountInfo;
import com.p2p.common.UserAccountStore;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FamilyGateway;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.PhoneValidator;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.InputViewWithCode;
import com.obbetia.zhikong.widget.MessageDialog;

import java.util.List;

/**
 * function:注册界面
 */

@ActivityInitParams(layoutId = R.layout.activity_regist_code, hasDrawer = false,
        hasToolbar = true, titleRes = R.string.lab_input_regist, leftIconRes = R.drawable.selector_back)
public class RegistCodeActivity extends BaseActivity {
    /**
     * nameInput holds the phone number and codeInput the SMS code; passwordInput is bound but not
     * read in these flows.
     */
    private InputView nameInput;
    private InputView passwordInput;
    private InputViewWithCode codeInput;
    private Button confirmButton;// 确定按钮
    //----- 绑定微信添加的元素
    private TextView bindSmText, bindTypeText;
    /**
     * The account the WeChat identity is bound to; set by onLoginSuccess on the login path, or
     * from the stored user just before bind on the direct path.
     */
    private long userId;
    /**
     * Set only by onLoginSuccess; it stays null on the direct-bind path, which makes
     * completeBinding simply finish.
     */
    private LoginData loginData;

    private int mode = 0;// 0为正常注册，1为绑定注册
    /**
     * Counts 998 replies in autoLogin and is never reset. Three 998 replies in a row raise it to
     * 1, 2, then 3, and the third stops retrying, so at most three P2P login attempts are made per
     * screen instance.
     */
    private int retryCount = 0;

    @Override
    protected void handleUiMessage(Message msg) {
        // Message 21 is posted 1100 ms after a successful captcha check, 100 ms after the success
        // dialog's 1000 ms dismissal.
        switch (msg.what) {
            case 21:
                openPasswordPage();
                break;
        }
    }

    @Override
    protected void initViews() {
        nameInput = (InputView) findViewById(R.id.input_name);
        codeInput = (InputViewWithCode) findViewById(R.id.input_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        //----- 绑定微信添加的元素
        bindSmText = (TextView) findViewById(R.id.bind_sm);
        bindTypeText = (TextView) findViewById(R.id.bind_type);
        passwordInput = (InputView) findViewById(R.id.input_password);
    }

    @Override
    protected void initData() {
        // A missing extra means mode 0, plain registration; only mode 1 reshapes the screen into
        // bind mode.
        mode = getIntent().getIntExtra("mode", 0);
        if (mode == 1) {
            toolbar.setTitleText(R.string.lab_bind_account);
            bindSmText.setVisibility(View.VISIBLE);
            bindTypeText.setVisibility(View.VISIBLE);
            codeInput.setCodeType(2);
            confirmButton.setText("绑定");
        }

        dialog = new MessageDialog(this);
        nameInput.setTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the typed phone number into codeInput, so the code widget
                // always works with the current number.
                codeInput.setPhoneNumber(s.toString());
            }
        });

        // When binding the already stored user, the phone is prefilled from that user and locked,
        // so the code goes to the account being bound.
        if (mode == 1 && AppConfig.retryCount == AppConfig.streamType) {
            nameInput.setInputText(UserBeanUtil.getUserPhone());
            nameInput.setEnable(false);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes 0 and 3 register. Mode 1 either logs in by SMS code and then binds (when
                // AppConfig.retryCount equals pollState) or binds the stored user directly (when
                // it equals streamType); any other combination does nothing.
                if (mode == 0 || mode == 3) {
                    regist();
                } else if (mode == 1) {
                    if (AppConfig.retryCount == AppConfig.pollState) {// 普通登录流程
                        login();
                    } else if (AppConfig.retryCount == AppConfig.streamType) {
                        // 绑定登录流程
                        userId = UserBeanUtil.getUserId();
                        bind();
                    }
                }
            }
        });

        bindTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the flow to WXBindAccountActivity and finishes, so back does not return
                // here.
                Intent openIntent = new Intent(RegistCodeActivity.this, WXBindAccountActivity.class);
                startActivity(openIntent);
                finish();
            }
        });
    }

    public void regist() {
        // With no network the method returns silently. Checks run in order: empty phone, empty
        // code, invalid phone; only the first failing one is toasted.
        if (NetworkUtil.isNetworkAvailable()) {
            String phone = nameInput.getInputText();
            String password = codeInput.getInputText();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(getString(R.string.info_user_null));
                return;
            } else if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(getString(R.string.info_code_null));
                return;
            } else if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtils.showToast(getString(R.string.info_phone_error));
                return;
            } else {
                // 校验验证码
                AccountApi.checkCaptcha(phone, password, new ResultCallback<CommonResponse>() {
                    @Override
                    public void onStart() {
                        dialog.showMessage(dialog.loadingText);
                    }

                    @Override
                    public void onSuccess(CommonResponse result) {
                        dialog.showMessage(dialog.loadSuccessText).dismissDelayed(1000L);
                        handler.sendEmptyMessageDelayed(21, 1100L);
                    }

                    @Override
                    public void onFail(String message) {
                        dialog.showMessage(message).dismissDelayed(1000L);
                    }
                });
            }
        }
    }

    // 短信验证登录
    public void login() {
        String name = nameInput.getInputText();
        // Here name is the phone field's text and phone is the code field's text.
        String phone = codeInput.getInputText();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getString(R.string.info_user_null));
            return;
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getString(R.string.info_code_null));
            return;
        } else if (!PhoneValidator.isValidPhone(name)) {
            ToastUtils.showToast(getString(R.string.info_phone_error));
            return;
        } else {
            // A successful reply with null data does nothing further; on failure the message is
            // shown and the user stays on this screen.
            AccountApi.loginByPhoneCaptcha(nameInput.getInputText(), codeInput.getInputText(), app.getAliDeviceId(),
                    new ResultCallback<CommonResponse<LoginData>>() {
                        @Override
                        public void onStart() {
                            LogUtil.logDebug(className, "onStart loginHandler.requestLogin");
                        }

                        @Override
                        public void onSuccess(CommonResponse<LoginData> result) {
                            LogUtil.logDebug(className, "onSuccess =" + result);
                            LoginData data = result.getData();
                            if (data != null) {
                                onLoginSuccess(data);
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            LogUtil.logDebug(className, "onFail = " + message);
                            dialog.showMessage(message).dismissDelayed(1000L);
                        }
                    });
        }
    }

    private void bind() {
        // The WeChat openId and nickname come from preferences, with empty strings as defaults,
        // and are bound to userId, which must be set before this call. Only success continues,
        // through completeBinding.
        String openId = PrefsUtil.getString("wxOpenId", "");
        String nickName = PrefsUtil.getString("mNickName", "");

        AccountApi.bindWechat(openId, userId, nickName, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommonResponse result) {
                // 1.有家庭，2.有其他gateway，3.无，去绑定流程
                completeBinding();
            }

            @Override
            public void onFail(String message) {
                System.out.println("error = " + message);
                ToastUtils.showToast(message);
            }
        });
    }

    private void openPasswordPage() {
        // Passes the phone and the current mode on, so the password page can tell a mode 3
        // registration apart; finishing keeps back from returning to the code step.
        Intent intent = new Intent(this, RegistPasswordActivity.class);
        intent.putExtra("phone", nameInput.getInputText());
        intent.putExtra("mode", mode);
        startActivity(intent);
        finish();
    }

    private void completeBinding() {
        String nickName = PrefsUtil.getString("mNickName", "");
        // The nickname is stored as the WeChat name even on the direct-bind path.
        UserBeanUtil.setWXName(nickName);


        if (loginData == null) {
            finish();
        } else {
            // The user's nickname is replaced with the WeChat nickname before setUserInfo saves
            // it.
            loginData.getUser().setNickName(nickName);
            UserBeanUtil.setUserInfo(loginData.getUser(), loginData.getFamilies());
            UserBeanUtil.setToken(loginData.getToken());
            // P2P登录的时候
            autoLogin(nameInput.getInputText());
            // Routing: with any family, the gateway id is taken from the first family's first
            // gateway, and the main screen opens only when AppConfig.retryCount equals pollState.
            // With no family but gateways, the first gateway is stored and family creation opens.
            // With neither, device binding opens. This screen then finishes in every case.
            if (loginData.getFamilies() != null && loginData.getFamilies().size() != 0) {
                List<FamilyGateway> gateways = loginData.getFamilies().get(0).getFamilyGateways();
                if (gateways != null && gateways.size() > 0) { //  gateway List不为空的时候，取一个gateway的ID即可
                    UserBeanUtil.setGatewaySnid(gateways.get(0).getGatewayId());
                }
                if (AppConfig.retryCount == AppConfig.pollState) {// 登录进首页
                    Intent intent = new Intent(RegistCodeActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            } else if (loginData.getGateways() != null && loginData.getGateways().size() != 0) {
                UserBeanUtil.setGatewaySnid(loginData.getGateways().get(0).getGatewaySnid());
                // 创建家庭
                Intent intent = new Intent(RegistCodeActivity.this, CreateFamilyActivity.class);
                startActivity(intent);
            } else { // 绑定流程
                Intent intent = new Intent(RegistCodeActivity.this, CnBindActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    private void onLoginSuccess(LoginData result) {
        // Keeps the whole login reply for completeBinding and binds to the returned user, not the
        // stored one.
        loginData = result;
        userId = result.getUser().getUserId();
        bind();// 绑定
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    private void autoLogin(final String userName) {
        // Logs into the P2P service with the phone number plus "@smarthome.example" as both
        // account and password. Code 0 saves the session; 998 retries while retryCount stays
        // within 2; any other code is ignored.
        new Thread() {
            @Override
            public void run() {
                LoginResult loginResult = null;
                NetManager netManager = NetManager.getInstance(activityContext);
                StringBuffer loginResultString = netManager
                        .login(userName + "@smarthome.example", userName + "@smarthome.example");

                loginResult = NetManager.createLoginResult(loginResultString);

                Log.e("ZM", "登录返回码 = " + Integer.parseInt(loginResult.error_code));
                if (Integer.parseInt(loginResult.error_code) == 0) {
                    // Remembers the phone number under the "gwell" preference file and sets login
                    // type 1.
                    PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentName_email", userName);
                    PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentPass_email", userName);
                    PreferenceHelper.getInstance().setLoginType(activityContext, 1);

                    String rCode1 = loginResult.rCode1;
                    String rCode2 = loginResult.rCode2;

                    final UserAccountInfo info = UserAccountStore.getInstance().getAccount(activityContext);
                    // Either creates a new stored account or updates the existing one; both
                    // branches copy the same seven fields from loginResult and save them.
                    if (info == null) {
                        UserAccountInfo newUserAccountInfo = new UserAccountInfo();
                        newUserAccountInfo.contactId = loginResult.contactId;
                        newUserAccountInfo.phone = loginResult.phone;
                        newUserAccountInfo.email = loginResult.email;
                        newUserAccountInfo.sessionId = loginResult.sessionId;
                        newUserAccountInfo.rCode1 = rCode1;
                        newUserAccountInfo.rCode2 = rCode2;
                        newUserAccountInfo.countryCode = loginResult.countryCode;
                        UserAccountStore.getInstance().saveAccount(activityContext, newUserAccountInfo);
                    } else {
                        info.contactId = loginResult.contactId;
                        info.phone = loginResult.phone;
                        info.email = loginResult.email;
                        info.sessionId = loginResult.sessionId;
                        info.rCode1 = rCode1;
                        info.rCode2 = rCode2;
                        info.countryCode = loginResult.countryCode;

                        UserAccountStore.getInstance().saveAccount(activityContext, info);
                    }
                    // The contact id is read back from the store after saving, so the global
                    // matches what was persisted.
                    P2pGlobals.contactId = UserAccountStore.getInstance().getAccount(activityContext).contactId;
                }// 若返回998，再次访问此函数
                else if (Integer.parseInt(loginResult.error_code) == 998) {
                    retryCount++;
                    if (retryCount > 2) return;
                    // Each retry starts a fresh thread through a recursive call; retryCount is
                    // shared across them.
                    autoLogin(userName);
                }
            }
        }.start();
    }
}
