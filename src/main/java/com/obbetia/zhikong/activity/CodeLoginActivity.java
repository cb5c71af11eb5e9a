/*
 * Logs a user in with a phone number and SMS code, and links to WeChat authorization, password
 * login and registration. After a code login, the user, families and token are stored through
 * UserBeanUtil, and a P2P account login starts on a background thread with the same phone. The
 * next screen depends on what the account already has: no family and no gateway opens
 * CnBindActivity, a gateway but no family opens CreateFamilyActivity, and at least one family
 * opens MainActivity. A text toggle switches ApiClient between the test and development servers.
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
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.FamilyGateway;
import com.obbetia.zhikong.bean.Gateway;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.PhoneValidator;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.InputViewWithCode;
import com.obbetia.zhikong.widget.MessageDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码登录页面
 */

@ActivityInitParams(
        layoutId = R.layout.activity_code_login,
        hasDrawer = false,
        hasToolbar = false
)
public class CodeLoginActivity extends BaseActivity {

    private InputView phoneInput;
    private InputViewWithCode codeInput;

    private TextView registText;

    private Button loginButton;

    /**
     * 密码登录
     */
    private TextView pwdLoginText;

    /**
     * 微信登录
     */
    private TextView wxLoginText;

    /**
     * 切换环境
     */
    private TextView changeEnvText;

    /**
     * WeChat SDK handle. It is created and registered in initData and used by loginWithWechat.
     */
    private IWXAPI  wxApi;



    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    protected void initViews() {
        phoneInput = (InputView) findViewById(R.id.input_name);
        codeInput = (InputViewWithCode) findViewById(R.id.input_code);

        registText = (TextView) findViewById(R.id.txt_regist);

        loginButton = (Button) findViewById(R.id.btn_login);

        /**
         * 密码登录
         */
        pwdLoginText = (TextView) findViewById(R.id.pwd_login);

        /**
         * 微信登录
         */
        wxLoginText = (TextView) findViewById(R.id.wx_login);

        /**
         * 切换环境
         */

        changeEnvText = (TextView) findViewById(R.id.txt_change);

    }

    @Override
    protected void initData() {
        MainActivity.isForeground = false;
        // The same AppConfig.serverHost value is passed as the app id both when the API is created
        // and when it is registered.
        wxApi = WXAPIFactory.createWXAPI(activityContext, AppConfig.serverHost, true);
        wxApi.registerApp(AppConfig.serverHost);
        dialog = new MessageDialog(this);
        // Prefills from the "phone" preference, which CnForgetActivity writes after a reset. The
        // empty default leaves both fields blank.
        String phone = PrefsUtil.getString("phone", "");

        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setInputText(phone);
            codeInput.setPhoneNumber(phone);
        }
        phoneInput.setTextChangeListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the code widget's phone number in step with every edit of the phone field.
                codeInput.setPhoneNumber(s.toString());
            }
        });

        registText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CodeLoginActivity.this, RegistCodeActivity.class);
                startActivity(intent);
            }
        });


        /**
         * 密码登录
         */
        pwdLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CodeLoginActivity.this, PwdLoginActivity.class);
                // REORDER_TO_FRONT brings an existing PwdLoginActivity instance forward instead of
                // stacking a new one. This screen then finishes, so the two pages swap.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        wxLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWechat();
            }
        });

        /**
         * 切换环境
         */
        if (ApiClient.useTestServer) {
            changeEnvText.setText("测试环境");
        } else {
            changeEnvText.setText("开发环境");
        }
        changeEnvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiClient.toggleServer()) {
                    changeEnvText.setText("测试环境");
                    ToastUtils.showToast("切换到测试环境");
                } else {
                    changeEnvText.setText("开发环境");
                    ToastUtils.showToast("切换到开发环境");
                }
            }
        });
    }

    /**
     * Copies AppConfig.pollState into retryCount and sets connectType to 1. It then sends a
     * SendAuth request with the snsapi_userinfo scope. Without a network it does nothing.
     */
    public void loginWithWechat() {
        AppConfig.retryCount = AppConfig.pollState;
        if( NetworkUtil.isNetworkAvailable() ) {
            AppConfig.connectType = 1;
            ToastUtils.showToast("正在通过微信登录，请稍等");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }

    /**
     * Checks run in this order: empty phone, empty code, phone format, code length. The code must
     * be 1 to 4 characters, so "12345" is rejected and "0" passes. With no network nothing
     * happens.
     */
    public void login(View v) {
        if(NetworkUtil.isNetworkAvailable()) {
            if (TextUtils.isEmpty(phoneInput.getInputText())) {
                ToastUtils.showToast(this.getString(R.string.info_user_null));
                return;
            }
            if (TextUtils.isEmpty(codeInput.getInputText())) {
                ToastUtils.showToast(this.getString(R.string.info_code_null));
                return;
            }
            if (!PhoneValidator.isValidPhone(phoneInput.getInputText())) {
                ToastUtils.showToast(this.getString(R.string.info_phone_error));
                return;
            }
            if (codeInput.getInputText().length() <= 0 || codeInput.getInputText().length() > 4) {
                ToastUtils.showToast(this.getString(R.string.info_code_error));
                return;
            }

            final String phone = phoneInput.getInputText();
            String code = codeInput.getInputText();

            // The phone, code and the device id from MyApplication are sent together.
            AccountApi.loginByPhoneCaptcha(phone, code, MyApplication.getAliDeviceId(), new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((CommonResponse) o);
                }

                @Override
                public void onStart() {
                    LogUtil.logDebug(className, "onStart loginHandler.requestLogin");
                    dialog.showMessage(dialog.loadingText);
                }

                // Starts the P2P login and then routes on the returned data. The P2P login runs on
                // its own thread, so navigation does not wait for it.
                public void handleResponse(CommonResponse<LoginData> response) {
                    LogUtil.logDebug(className, "onSuccess =" + response);
                    LoginData data = response.getData();
                    loginWithPhone(phoneInput.getInputText());
                    onLoginSuccess(data);
                }

                @Override
                public void onFail(String error) {
                    LogUtil.logDebug(className, "onFail = " + error);
                    dialog.showMessage(error).dismissDelayed(1000);
                }
            });
        }
    }

    /**
     * Only the MainActivity branch finishes this page. After the bind or create-family branches,
     * this login page stays on the back stack.
     */
    private void onLoginSuccess(LoginData data) {
        UserBeanUtil.setUserInfo(data.getUser(), data.getFamilies());
        UserBeanUtil.setToken(data.getToken());

        dialog.showMessage(dialog.loadSuccessText).dismissDelayed(500);
        if (data.getFamilies() == null || data.getFamilies().size() == 0) {
            if (data.getGateways() == null || data.getGateways().size() == 0) {
                startActivity(new Intent(this, CnBindActivity.class));
                return;
            } else {
                // With no family, the first gateway in the list is the one stored.
                UserBeanUtil.setGatewaySnid(((Gateway) ((ArrayList) data.getGateways()).get(0)).getGatewaySnid());
                startActivity(new Intent(this, CreateFamilyActivity.class));
                return;
            }
        } else {
            // With families, the gateway stored is the first gateway link of the first family, if
            // it has any. Otherwise no gateway number is set here.
            List<FamilyGateway> fgs = ((Family) data.getFamilies().get(0)).getFamilyGateways();
            if (fgs != null && fgs.size() > 0) {
                UserBeanUtil.setGatewaySnid(fgs.get(0).getGatewayId());
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private boolean loginRunning = false;
    private int countdownSeconds = 10;
    /**
     * Counts 998 retries for the life of this activity. Nothing here resets it, so the limit of
     * two applies across all logins made from this screen.
     */
    private int retryCount = 0;

    // P2P账号登录, 返回码998时最多重试两次
    private void loginWithPhone(final String phone) {
        // Each attempt, including a retry, runs on a new thread. A retry is started from inside
        // the previous attempt's thread.
        Thread mThread = new Thread() {
            public void run() {

                // Both login arguments are built from the phone number with the same suffix.
                LoginResult lr = NetManager.createLoginResult(NetManager.getInstance(CodeLoginActivity.this.activityContext).login(phone + "@brand.example", phone + "@brand.example"));
                // error_code is parsed as an int here and in both checks below. Non-numeric text
                // would throw NumberFormatException on this background thread.
                Log.e("ZM", "登录返回码 = " + Integer.parseInt(lr.error_code));
                if (Integer.parseInt(lr.error_code) == 0) {
                    PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentName_email", phone);
                    PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentPass_email", phone);
                    PreferenceHelper.getInstance().putLoginType(activityContext, 1);
                    String sessionId = lr.sessionId;
                    String number1 = lr.rCode1;
                    String number2 = lr.rCode2;

                    UserAccountInfo userAccountInfo = UserAccountStore.getInstance().getAccount(activityContext);
                    // The stored account is reused if present, otherwise a new one is made. Its
                    // fields are overwritten from the login result before saving.
                    userAccountInfo = (userAccountInfo == null) ? new UserAccountInfo() : userAccountInfo;
                    userAccountInfo.contactId = lr.contactId;
                    userAccountInfo.phone = lr.phone;
                    userAccountInfo.email = lr.email;
                    userAccountInfo.sessionId = sessionId;
                    userAccountInfo.rCode1 = number1;
                    userAccountInfo.rCode2 = number2;
                    userAccountInfo.countryCode = lr.countryCode;

                    UserAccountStore.getInstance().saveAccount(activityContext, userAccountInfo);
                    // The contact id is read back from the store after saving and copied into
                    // P2pGlobals.
                    P2pGlobals.contactId = UserAccountStore.getInstance().getAccount(activityContext).contactId;
                } else if (Integer.parseInt(lr.error_code) == 998) {
                    //P2P登录
                    retryCount ++ ;
                    // Trace: the first 998 makes retryCount 1 and retries, the second makes it 2
                    // and retries, and the third makes it 3 and stops. That gives at most three
                    // attempts. Codes other than 0 and 998 are ignored.
                    if ( retryCount <= 2)
                    loginWithPhone(phone);
                }
            }
        };
        mThread.start();
    }

    @Override
    protected void onFinishRequested() {
        finish();
    }
}
