/*
 * Password login screen: it prefills saved credentials, checks the typed phone and password, and
 * sends them through AccountApi. A successful reply starts a second account login on a background
 * thread (loginWithEmail) and, in parallel, handleLoginData stores the user data and opens the
 * next screen based on how many families and gateways came back. Other links open the
 * forgot-password, register and code-login screens. The WeChat link sends an authorization request
 * through the IWXAPI handle created in initData. The loading and result messages share the one
 * MessageDialog created in initData.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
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
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.FamilyGateway;
import com.obbetia.zhikong.bean.Gateway;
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
import com.obbetia.zhikong.widget.MessageDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_pwd_login, hasDrawer = false, hasToolbar = false)
public class PwdLoginActivity extends BaseActivity {
    private InputView nameInput;
    private InputView passwordInput;
    private TextView forgetText;
    private TextView registText;
    private Button loginButton;
    private TextView codeLoginText;
    private TextView wxLoginText;
    /**
     * WeChat SDK handle created and registered in initData; startWeChatLogin uses it, so the
     * WeChat link works only after initData has run.
     */
    private IWXAPI wxApi;
    private boolean loginInProgress = false;
    private int maxRetries = 10;
    /**
     * Counts loginWithEmail retries after error code 998. It belongs to the activity instance and
     * is never reset, so the two allowed retries are shared by every login made from this screen.
     */
    private int retryCount = 0;

    @Override
    protected void initViews() {
        nameInput = (InputView) findViewById(R.id.input_name);
        passwordInput = (InputView) findViewById(R.id.input_password);
        forgetText = (TextView) findViewById(R.id.txt_forget);
        registText = (TextView) findViewById(R.id.txt_regist);
        loginButton = (Button) findViewById(R.id.btn_login);
        codeLoginText = (TextView) findViewById(R.id.code_login);
        wxLoginText = (TextView) findViewById(R.id.wx_login);
    }

    @Override
    protected void initData() {
        // The same AppConfig.serverHost value is used as the app id both to create and to register
        // the WeChat API handle.
        wxApi = WXAPIFactory.createWXAPI(activityContext, AppConfig.serverHost, true);
        wxApi.registerApp(AppConfig.serverHost);
        // Saved credentials prefill the inputs; an empty string means nothing was stored, and the
        // field is left untouched.
        String phoneNumber = PrefsUtil.getString("phone", "");
        String password = PrefsUtil.getString("password", "");
        // The dialog has to exist before login() runs, because the request callbacks show progress
        // and results through it.
        dialog = new MessageDialog(this);

        if (!TextUtils.isEmpty(phoneNumber)) {
           nameInput.setInputText(phoneNumber);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setInputText(password);
        }

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PwdLoginActivity.this, CnForgetActivity.class);
                startActivity(i);
            }
        });

        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PwdLoginActivity.this, RegistCodeActivity.class);
                startActivity(i);
            }
        });

        // Message 12 is posted after 300 ms only when both a saved phone and a saved password are
        // present.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            handler.sendEmptyMessageDelayed(12, 300);
        }
        codeLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PwdLoginActivity.this,CodeLoginActivity.class);
                // REORDER_TO_FRONT brings an existing CodeLoginActivity forward instead of
                // stacking a new one, and finish() removes this screen, so the two login screens
                // swap rather than pile up.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                finish();
            }
        });

        wxLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeChatLogin();
            }
        });
        // Clears MainActivity's static foreground flag while the login screen is set up.
        MainActivity.isForeground = false;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        }
    }

    @Override
    protected void onFinishRequested() {
        finish();
    }

    /**
     * 密码登录
     */
    public void login(View v) {
        // Checks run in a fixed order, and only the first failure is toasted; with no network the
        // click does nothing at all. Example: a valid phone with a 5-character password ends at
        // info_pass_error, while 6 to 15 characters inclusive goes on to the request.
        if (NetworkUtil.isNetworkAvailable()) {
            if (TextUtils.isEmpty(nameInput.getInputText())) {
                ToastUtils.showToast(getString(R.string.info_user_null));
            } else if (TextUtils.isEmpty(passwordInput.getInputText())) {
                ToastUtils.showToast(getString(R.string.info_pass_null));
            } else if (!PhoneValidator.isValidPhone(nameInput.getInputText())) {
                ToastUtils.showToast(getString(R.string.info_phone_error));
            } else if (passwordInput.getInputText().length() >= 6 && passwordInput.getInputText().length() <= 15) {
                String phoneNumber = nameInput.getInputText();
                String pssWord = passwordInput.getInputText();
                // The Ali device id from the application object is sent with the credentials, and
                // the result comes back through the callback below.
                AccountApi.loginByUsername(phoneNumber, pssWord, app.getAliDeviceId(), new ResultCallback() {
                    @Override
                    public void onStart() {
                        LogUtil.logDebug(className, "onStart loginHandler.requestLogin");
                        dialog.showMessage(dialog.loadingText);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        onLoginResponse((CommonResponse<LoginData>) obj);
                    }

                    // A null response only shows a toast; otherwise the reply's data drives both
                    // the background account login and the screen routing.
                    public void onLoginResponse(CommonResponse<LoginData> response) {
                        LogUtil.logDebug(className, "onSuccess =" + response);
                        if (response == null) {
                            ToastUtils.showToast("服务器开小差");
                            return;
                        }
                        LoginData loginData = response.getData();
                        // Reads the name field again when the reply arrives, not the value that
                        // was sent, so it uses whatever the input holds at that moment.
                        PwdLoginActivity.this.loginWithEmail(nameInput.getInputText());
                        handleLoginData(loginData, passwordInput.getInputText());
                    }

                    @Override
                    public void onFail(String info) {
                        LogUtil.logDebug(className, "onFail = " + info);
                        // The failure text replaces the loading text, and the dialog closes after
                        // one second.
                        dialog.showMessage(info).dismissDelayed(1000);
                    }
                });
            } else {
                ToastUtils.showToast(getString(R.string.info_pass_error));
            }
        }
    }

    /**
     * Saves the user, families, token and typed password through UserBeanUtil before routing, so
     * the next screen can read them. With no families and no gateways it opens CnBindActivity.
     * With no families but at least one gateway it stores the first gateway's snid and opens
     * CreateFamilyActivity. With families, the first family's first gateway id, if there is one,
     * becomes the snid and MainActivity opens. Only that last branch finishes this screen, so Back
     * returns here from the other two.
     */
    private void handleLoginData(LoginData loginData, String password) {
        dialog.showMessage(dialog.loadSuccessText).dismissDelayed(500);
        UserBeanUtil.setUserInfo(loginData.getUser(), loginData.getFamilies());
        UserBeanUtil.setToken(loginData.getToken());
        UserBeanUtil.setUserPwd(password);
        List<Family> families = loginData.getFamilies();
        if (families == null || families.size() == 0) {
            List<Gateway> gateways = loginData.getGateways();
            if (gateways == null || gateways.size() == 0) {
                startActivity(new Intent(PwdLoginActivity.this, CnBindActivity.class));
            } else {
                Gateway currentGateway = gateways.get(0);
                UserBeanUtil.setGatewaySnid(currentGateway.getGatewaySnid());
                Intent i = new Intent(PwdLoginActivity.this, CreateFamilyActivity.class);
                startActivity(i);
            }
        } else {
            Family currentFamily = families.get(0);
            List<FamilyGateway> familyGateways = currentFamily.getFamilyGateways();
            if (familyGateways != null && familyGateways.size() > 0) {
                FamilyGateway currentGateway = familyGateways.get(0);
                long snid = currentGateway.getGatewayId();
                UserBeanUtil.setGatewaySnid(snid);
            }

            startActivity(new Intent(PwdLoginActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * The AppConfig counter is set before the network check, so it changes even when no request is
     * sent. With a network, connectType 1 is set and an auth request with scope snsapi_userinfo
     * goes out through wxApi. Its reply is not handled in this class.
     */
    public void startWeChatLogin() {
        AppConfig.retryCount = AppConfig.pollState;
        if (NetworkUtil.isNetworkAvailable()) {
            AppConfig.connectType = 1;
            ToastUtils.showToast("正在通过微信登录，请稍等");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }
    /**
     * Runs a second login through NetManager on a new thread, using the account plus a fixed
     * domain suffix as both arguments. Code 0 saves the recent name and login type 1 in
     * PreferenceHelper. It then fills the stored UserAccountInfo from the result, creating one if
     * none exists, and copies its contactId into P2pGlobals. Code 998 retries by calling this
     * method again, which starts yet another thread. Any other code is ignored.
     */
    private void loginWithEmail(final String account) {
        new Thread() {
            @Override
            public void run() {
                NetManager netManager = NetManager.getInstance(activityContext);
                LoginResult loginResult = NetManager.createLoginResult(
                        netManager.login(account + "@smarthome.example", account + "@smarthome.example"));
                Log.e("ZM", "登录返回码 = " + Integer.parseInt(loginResult.error_code));
                if (Integer.parseInt(loginResult.error_code) == 0) {
                    PreferenceHelper.getInstance().putString(
                            activityContext,
                            "gwell", "recentName_email", account);
                    PreferenceHelper.getInstance().putString(
                            activityContext,
                            "gwell", "recentPass_email", account);
                    PreferenceHelper.getInstance().putLoginType(
                            activityContext, 1);
                    String rCode1 = loginResult.rCode1;
                    String rCode2 = loginResult.rCode2;
                    UserAccountInfo userAccountInfo = UserAccountStore
                            .getInstance().getAccount(activityContext);
                    if (userAccountInfo == null)
                        userAccountInfo = new UserAccountInfo();
                    userAccountInfo.contactId = loginResult.contactId;
                    userAccountInfo.phone = loginResult.phone;
                    userAccountInfo.email = loginResult.email;
                    userAccountInfo.sessionId = loginResult.sessionId;
                    userAccountInfo.rCode1 = rCode1;
                    userAccountInfo.rCode2 = rCode2;
                    userAccountInfo.countryCode = loginResult.countryCode;
                    UserAccountStore.getInstance().saveAccount(activityContext,
                            userAccountInfo);
                    P2pGlobals.contactId = UserAccountStore.getInstance()
                            .getAccount(activityContext).contactId;
                }else if(Integer.parseInt(loginResult.error_code) == 998){
                    // Example: the first 998 makes retryCount 1 and retries, the second makes it 2
                    // and retries, and the third makes it 3 and stops.
                    retryCount++;
                    if(retryCount <= 2){
                        loginWithEmail(account);
                    }
                }
            }
        }.start();

    }
}
