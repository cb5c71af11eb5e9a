/*
 * Runs a login screen with two forms, one for SMS code and one for password, plus a WeChat
 * authorization button. The two tab listeners set loginMode, and the shared login button reads it
 * to choose verifyCode, loginByCode or loginByPassword. Each of these checks the fields locally,
 * calls AccountApi with a ResultCallback, and on success either opens the password-setting screen
 * or hands the returned LoginData to onLoginSuccess. onLoginSuccess stores the user, families and
 * token through UserBeanUtil, routes to family creation or the main screen, and then finishes.
 * onResume fills the fields from saved preferences, so it relies on the views that initView binds
 * and on the dialog that initData creates.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.PhoneValidator;
import com.obbetia.zhikong.utils.ClickUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.InputViewWithCode;
import com.obbetia.zhikong.widget.MessageDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The annotation names the layout whose ids initView looks up, and sets both the title and
 * back-button flags to false.
 */
@ActivityConfig(layoutId = R.layout.v2_activity_login, showTitle = false, showBack = false)
public class V2_LoginActivity extends BaseActivity {

    private LinearLayout codeLoginLayout; // 验证码登录
    private LinearLayout pwdLoginLayout; // 密码登录

    private TextView codeLoginTab; // 验证码登录
    private TextView pwdLoginTab; // 密码登录

    private InputView codePhoneInput; // 验证码登录手机号框
    private InputViewWithCode codeInput; // 验证码登录验证码框

    private InputView pwdNameInput; // 密码登录手机号
    private InputView pwdPasswordInput; // 密码登录密码框

    private Button loginButton; // 登录按钮
    private Button wxLoginButton; // 微信登录按钮

    private TextView forgetPassword; // 忘记密码

    private final int MODE_CODE = 1; // 验证码登录模式
    private final int MODE_PASSWORD = 2; // 密码登录模式
    /**
     * loginMode starts in code mode, which matches the bold code tab set up in initView; only the
     * two tab listeners change it afterwards.
     */
    private int loginMode = MODE_CODE; // 默认为验证码登录

    private IWXAPI wxApi; // 微信api


    /**
     * The body is empty, so no messages are handled for this screen.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void initView() {
        // 登录方式，验证码 密码
        codeLoginLayout = (LinearLayout) findViewById(R.id.ll_code_login);
        pwdLoginLayout = (LinearLayout) findViewById(R.id.ll_pwd_login);
        codeLoginTab = (TextView) findViewById(R.id.code_login);
        pwdLoginTab = (TextView) findViewById(R.id.pwd_login);
        // 默认 验证码
        codeLoginTab.getPaint().setFakeBoldText(true);
        // Switching uses INVISIBLE rather than GONE, so the hidden form keeps its place in the
        // layout and keeps the text already typed into it; the active tab is drawn at 18sp bold
        // and the other at 17sp plain.
        codeLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeLoginLayout.setVisibility(View.VISIBLE);
                pwdLoginLayout.setVisibility(View.INVISIBLE);
                codeLoginTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                codeLoginTab.getPaint().setFakeBoldText(true); // 加粗
                pwdLoginTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                pwdLoginTab.getPaint().setFakeBoldText(false); // 不加粗
                loginMode = MODE_CODE; // 验证码登录
            }
        });
        pwdLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeLoginLayout.setVisibility(View.INVISIBLE);
                pwdLoginLayout.setVisibility(View.VISIBLE);
                codeLoginTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                codeLoginTab.getPaint().setFakeBoldText(false); // 不加粗
                pwdLoginTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                pwdLoginTab.getPaint().setFakeBoldText(true); // 加粗
                loginMode = MODE_PASSWORD; // 密码登录
            }
        });

        // 验证码方式登录
        codePhoneInput = (InputView) findViewById(R.id.code_input_phone);
        codeInput = (InputViewWithCode) findViewById(R.id.code_input_code);
        // Every edit copies the typed account into codeInput, so the code field always holds the
        // same number as the phone box; onResume does the same when it prefills.
        codePhoneInput.setTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                codeInput.setPhoneNumber(editable.toString());
            }
        });
        // 密码方式登录
        pwdNameInput = (InputView) findViewById(R.id.pwd_input_name);
        pwdPasswordInput = (InputView) findViewById(R.id.pwd_input_pwd);
        // 按钮
        loginButton = (Button) findViewById(R.id.btn_login);
        // One button serves both forms, and loginMode picks the path; ClickUtil.isValidClick gates
        // the handler, so a tap it rejects does nothing.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isValidClick()) {
                    if (loginMode == MODE_CODE) {
                        // A false registration state sends the user through code verification
                        // toward setting a password, while a true state performs a normal code
                        // login.
                        if (!codeInput.getRegistState()) { // 表示未注册
                            verifyCode();
                        } else {
                            loginByCode();
                        }
                    } else if (loginMode == MODE_PASSWORD){
                        loginByPassword();
                    }
                }
            }
        });
        wxLoginButton = (Button) findViewById(R.id.btn_wx_login);
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isValidClick())
                    loginByWeChat();
            }
        });
        // 忘记密码
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished here, so going back from the forgot-password
                // screen returns to this one.
                Intent intent = new Intent(V2_LoginActivity.this, CnForgetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // The login callbacks call showMessage and dismissDelayed on loadingDialog, so they depend
        // on initData having created it.
        loadingDialog = new MessageDialog(this);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.serverHost, true);
        // 将该app注册到微信
        wxApi.registerApp(AppConfig.serverHost);
    }

    /**
     * 未注册时校验验证码，成功后进入设置密码页面
     */
    public void verifyCode() {
        // 1.判断输入是否正确
        String phone = codePhoneInput.getInputText();
        // Checks run in this order: empty account, empty code, then format. China builds require a
        // valid phone number and others a valid email, and the first check that fails shows a
        // toast and returns.
        String code = codeInput.getInputText();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getString(R.string.info_user_null));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getString(R.string.info_code_null));
            return;
        } else {
            if (MyApplication.isChinaVersion()) {
                if (!PhoneValidator.isValidPhone(phone)) {
                    ToastUtils.showToast(getString(R.string.info_phone_error));
                    return;
                }
            } else {
                if (!PhoneValidator.isValidEmail(phone)) {
                    ToastUtils.showToast(getString(R.string.info_email_error));
                    return;
                }
            }
        }

        // 2.发送校验请求
        AccountApi.checkCaptcha(phone, code, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                handleRegistResponse((CommonResponse) obj);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logDebug(tag, "onFail = " + msg);
                ToastUtils.showToast(msg);
            }

            public void handleRegistResponse(CommonResponse response) {
                LogUtil.logDebug(tag, "onSuccess =" + response);
                Intent intent = new Intent(V2_LoginActivity.this, RegistPasswordActivity.class);
                // The phone is read from the field again when the callback runs, not taken from
                // the local variable checked above.
                intent.putExtra("phone", codePhoneInput.getInputText()); // 注册页面
                intent.putExtra("mode", 0);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 构造hint、填入保存的账号和密码
        String input = "";
        String password = "";
        // Both branches read the same saved keys and differ only in hint and keyboard: a phone
        // keypad for China builds, an email text field otherwise.
        if (MyApplication.isChinaVersion()) {
            codePhoneInput.setHintText(getString(R.string.login_phone_num_hint));
            pwdNameInput.setHintText(getString(R.string.login_phone_num_hint));
            codePhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            pwdNameInput.setInputType(InputType.TYPE_CLASS_PHONE);
            input = PrefsUtil.getString("phone", "");
            password = PrefsUtil.getString("password", "");
        } else {
            codePhoneInput.setHintText(getString(R.string.login_email_num_hint));
            pwdNameInput.setHintText(getString(R.string.login_email_num_hint));
            codePhoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            pwdNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input = PrefsUtil.getString("phone", "");
            password = PrefsUtil.getString("password", "");
        }

        // Saved values fill both forms and codeInput's phone number; an empty saved string leaves
        // the fields as they are, so anything already typed stays.
        if (!TextUtils.isEmpty(input)) {
            codePhoneInput.setInputText(input);
            codeInput.setPhoneNumber(input);
            pwdNameInput.setInputText(input);
        }
        if (!TextUtils.isEmpty(password)) {
            pwdPasswordInput.setInputText(password);
        }
    }

    /**
     * 通过验证码登录
     */
    private void loginByCode() {
        if (TextUtils.isEmpty(codePhoneInput.getInputText())) {
            ToastUtils.showToast(getString(R.string.info_user_null));
            return;
        } else if (TextUtils.isEmpty(codeInput.getInputText())) {
            ToastUtils.showToast(getString(R.string.info_code_null));
            return;
        } else {
            if (MyApplication.isChinaVersion()) {
                if (!PhoneValidator.isValidPhone(codePhoneInput.getInputText())) {
                    ToastUtils.showToast(getString(R.string.info_phone_error));
                    return;
                }
            } else {
                if (!PhoneValidator.isValidEmail(codePhoneInput.getInputText())) {
                    ToastUtils.showToast(getString(R.string.info_email_error));
                    return;
                }
            }
        }
        // After the shared checks the code must be 1 to 4 characters long; for example, "1234"
        // passes, while "12345" has length 5 and is rejected with info_code_error.
        if (codeInput.getInputText().length() <= 0 || codeInput.getInputText().length() > 4) {
            ToastUtils.showToast(getString(R.string.info_code_error));
            return;
        }

        String loginInput = codePhoneInput.getInputText();
        String loginCode = codeInput.getInputText();
        // The account, the code and MyApplication's device id are sent. onStart shows the loading
        // dialog, and both success and failure call dismissDelayed(1L) on it.
        AccountApi.loginByPhoneCaptcha(loginInput, loginCode, MyApplication.getAliDeviceId(), new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logDebug(tag, "onStart loginHandler.requestLogin");
                loadingDialog.showMessage(getString(R.string.login_ing));
            }

            @Override
            public void onSuccess(Object obj) {
                handleLoginResponse((CommonResponse) obj);
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismissDelayed(1L);
                LogUtil.logDebug(tag, "onFail = " + msg);
                ToastUtils.showToast(msg);
            }

            public void handleLoginResponse(CommonResponse<LoginData> response) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(getString(R.string.login_success));
                LogUtil.logDebug(tag, "onSuccess =" + response);
                LoginData data = response.getData();
                // Code login saves only the account under "phone", and onLoginSuccess receives
                // null, so UserBeanUtil gets no password on this path.
                PrefsUtil.putString("phone", codePhoneInput.getInputText()); // 保存用户名
                onLoginSuccess(data, null);
            }
        });
    }

    /**
     * 用户名密码登录
     */
    public void loginByPassword() {
        if (TextUtils.isEmpty(pwdNameInput.getInputText())) {
            ToastUtils.showToast(getString(R.string.info_user_null));
            return;
        } else if (TextUtils.isEmpty(pwdPasswordInput.getInputText())) {
            ToastUtils.showToast(getString(R.string.info_pass_null));
            return;
        } else {
            if (MyApplication.isChinaVersion()) {
                if (!PhoneValidator.isValidPhone(pwdNameInput.getInputText())) {
                    ToastUtils.showToast(getString(R.string.info_phone_error));
                    return;
                }
            } else {
                if (!PhoneValidator.isValidEmail(pwdNameInput.getInputText())) {
                    ToastUtils.showToast(getString(R.string.info_email_error));
                    return;
                }
            }
        }

        // The password must be 6 to 15 characters inclusive; for example, "abc123" has length 6
        // and passes, while a 16-character password is rejected with info_pass_error.
        if (pwdPasswordInput.getInputText().length() < 6 || pwdPasswordInput.getInputText().length() > 15) {
            ToastUtils.showToast(getString(R.string.info_pass_error));
            return;
        }

        String loginInput = pwdNameInput.getInputText();
        String passWord = pwdPasswordInput.getInputText();
        // This uses the same device id and loading-dialog handling as the code login, but the
        // request carries the typed password instead of a code.
        AccountApi.loginByUsername(loginInput, passWord, MyApplication.getAliDeviceId(), new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logDebug(tag, "onStart loginHandler.requestLogin");
                loadingDialog.showMessage(getString(R.string.login_ing));
            }

            @Override
            public void onSuccess(Object obj) {
                handleLoginResponse((CommonResponse) obj);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logDebug(tag, "onFail = " + msg);
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(msg);
                // When the server's failure text equals the not-registered string, the code tab is
                // clicked in code so the user lands on the code form. The null check comes first
                // because calling msg.equals on a null message would throw.
                if (msg != null && msg.equals(getString(R.string.login_account_not_regist))) {
                    codeLoginTab.performClick(); // 点击验证码
                }
            }

            public void handleLoginResponse(CommonResponse<LoginData> response) {
                LogUtil.logDebug(tag, "onSuccess =" + response);
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(getString(R.string.login_success));
                LoginData data = response.getData();
                // The account is saved to preferences, and the typed password is passed on as
                // cache so that onLoginSuccess stores it through UserBeanUtil.
                PrefsUtil.putString("phone", pwdNameInput.getInputText()); // 保存用户名
                onLoginSuccess(data, pwdPasswordInput.getInputText());
            }
        });

    }

    /**
     * 登录成功
     * @param data 返回数据
     */
    private void onLoginSuccess(LoginData data, String cache) {
        // data must not be null. The user and families are stored, then the token, then the
        // password if cache is non-null; cache is the typed password on password login and null on
        // code login.
        UserBeanUtil.setUserInfo(data.getUser(), data.getFamilies());
        UserBeanUtil.setToken(data.getToken());
        if (cache != null)
            UserBeanUtil.setUserPwd(cache);
        // 1表示已有家庭
        if (data.getIsFamily() != 1) { // 如果没有家庭信息
            Intent intent = new Intent(this, CreateFamilyActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    /**
     * 唤起微信进行登录，获得登录code
     */
    public void loginByWeChat() {
        // Shared AppConfig state is set before the request is sent: retryCount is reset to
        // pollState, and connectType is set to 1 to mark a WeChat login.
        AppConfig.retryCount = AppConfig.pollState;
        AppConfig.connectType = 1; // 微信登录
        ToastUtils.showToast(getString(R.string.login_login_wx_waiting));
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for user-info authorization, and the state string is sent
        // unchanged with the request; the toast shown above tells the user to wait for WeChat.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    @Override
    protected void onBack() {
        // Back simply finishes this activity and does not open another screen.
        this.finish();
    }
}
