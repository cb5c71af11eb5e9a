/*
 * Links a WeChat identity, read from the "wxOpenId" and "mNickName" preferences, to an app
 * account, by one of two paths chosen by AppConfig.retryCount. When it equals pollState, the user
 * enters phone and password; login() validates them and calls AccountApi.loginByUsername, and
 * onLoginSuccess stores loginData and userId before calling bind(). When it equals streamType, the
 * phone field is filled and locked, and bind() uses the stored user id. Once the bind request
 * succeeds, completeBinding either finishes at once (loginData still null) or saves the user data,
 * starts a background P2P login through loginEmail, and opens the next screen according to the
 * account's families and gateways.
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

@ActivityInitParams(layoutId = R.layout.activity_regist_code, hasDrawer = false, hasToolbar = true,
		titleRes = R.string.lab_input_regist, leftIconRes = R.drawable.selector_back)
public class WXBindAccountActivity extends BaseActivity {
	private InputView nameInput;
	private InputView passwordInput;
	private InputViewWithCode codeInput;
	private Button confirmButton;
	private TextView bindSmText;
	private TextView bindTypeText;
	/**
	 * Account id sent with the WeChat binding; must be set, from the login result or from
	 * UserBeanUtil, before bind() runs.
	 */
	private long userId;
	/**
	 * Non-null only after a successful password login; completeBinding treats null as the
	 * locked-phone path and simply finishes.
	 */
	private LoginData loginData;
	int bindFlag = 0;


	/**
	 * The switch has no cases, so every UI message is ignored.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		}
	}

	@Override
	protected void initViews() {
		nameInput = (InputView) findViewById(R.id.input_name);
		codeInput = (InputViewWithCode) findViewById(R.id.input_code);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		bindSmText = (TextView) findViewById(R.id.bind_sm);
		bindTypeText = (TextView) findViewById(R.id.bind_type);
		passwordInput = (InputView) findViewById(R.id.input_password);

	}

	@Override
	protected void initData() {
		toolbar.setTitleText(R.string.lab_bind_account);
		bindSmText.setVisibility(View.VISIBLE);
		bindTypeText.setVisibility(View.VISIBLE);
		passwordInput.setVisibility(View.VISIBLE);
		// With the code field hidden, the screen works as phone plus password, yet the watcher
		// below still passes each typed phone number to it.
		codeInput.setVisibility(View.GONE);
		bindTypeText.setText("验证码绑定");
		confirmButton.setText("绑定");
		dialog = new MessageDialog(this);

		// After each edit the whole current text of the phone field is handed to codeInput.
		nameInput.setTextChangeListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				codeInput.setPhoneNumber(editable.toString());
			}
		});
		// On the streamType path the account already exists, so the phone is taken from the stored
		// user and cannot be edited.
		if (AppConfig.retryCount == AppConfig.streamType) {
			nameInput.setInputText(UserBeanUtil.getUserPhone());
			nameInput.setEnable(false);
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登陆操作
				if (AppConfig.retryCount == AppConfig.pollState) {
					login();
				} else if (AppConfig.retryCount == AppConfig.streamType) {
					// 注册操作\绑定数据
					userId = UserBeanUtil.getUserId();
					bind();
				}
			}
		});
		// Switching to code-based binding opens RegistCodeActivity in mode 1 and closes this
		// screen.
		bindTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(WXBindAccountActivity.this, RegistCodeActivity.class);
				it.putExtra("mode", 1);
				startActivity(it);
				finish();
			}
		});

	}

	/**
	 * Checks run in order (network, empty phone, empty password, phone format), and the first
	 * failure shows a toast and sends nothing; with no network it returns without any message.
	 * Example: a blank phone plus a password shows info_user_null.
	 */
	public void login() {
		if (NetworkUtil.isNetworkAvailable()) {
			if (TextUtils.isEmpty(nameInput.getInputText())) {
				ToastUtils.showToast(getString(R.string.info_user_null));
				return;
			}
			if (TextUtils.isEmpty(passwordInput.getInputText())) {
				ToastUtils.showToast(getString(R.string.info_pass_null));
				return;
			}
			if (!PhoneValidator.isValidPhone(nameInput.getInputText())) {
				ToastUtils.showToast(getString(R.string.info_phone_error));
				return;
			}
			String name = nameInput.getInputText();
			String pass = passwordInput.getInputText();
			AccountApi.loginByUsername(name, pass,app.getAliDeviceId(), new ResultCallback<CommonResponse<LoginData>>() {
				@Override
				public void onStart() {
					LogUtil.logDebug(className, "onStart loginHandler.requestLogin");
					dialog.showMessage(dialog.loadingText);
				}

				@Override
				public void onSuccess(CommonResponse<LoginData> loginDataCommonResponse) {
					// The loading dialog is closed almost at once (1 ms delay) before the response
					// is processed.
					dialog.dismissDelayed(1L);
					handleLoginResponse(loginDataCommonResponse);
				}

				@Override
				public void onFail(String error) {
					LogUtil.logDebug(className, "onFail = " + error);
					dialog.showMessage(error).dismissDelayed(1000L);
				}

				public void handleLoginResponse(CommonResponse<LoginData> response) {
					LogUtil.logDebug(className, "onSuccess =" + response);
					// Only a null response is rejected here; a non-null one is passed on with
					// whatever data it carries.
					if (response == null) {
						ToastUtils.showToast("服务器返回异常");
					} else {
						LoginData datas = response.getData();
						onLoginSuccess(datas, passwordInput.getInputText());
					}
				}
			});
		}
	}

	/**
	 * loginData is set before bind() so that completeBinding later takes the full
	 * save-and-navigate path instead of just finishing.
	 */
	private void onLoginSuccess(LoginData datas, String pwd) {
		loginData = datas;
		userId = datas.getUser().getUserId();
		bind();
	}

	/**
	 * Open id and nickname default to empty strings when the preferences are missing. On failure
	 * the error is printed and toasted and the screen stays open for another try.
	 */
	private void bind() {
		String username = PrefsUtil.getString("wxOpenId","");
		String mlevalName = PrefsUtil.getString("mNickName","");
		AccountApi.bindWechat(username, userId, mlevalName,new ResultCallback<CommonResponse>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(CommonResponse commonResponse) {
				handleBindResponse(commonResponse);
			}

			@Override
			public void onFail(String error) {
				System.out.println("error = "+error);
				ToastUtils.showToast(error);
			}

			// Any success callback leads to completeBinding, without the response body being
			// inspected.
			public void handleBindResponse(CommonResponse response) {
				completeBinding();
			}
		});
	}

	private void completeBinding() {
		String mlevalName = PrefsUtil.getString("mNickName","");
		UserBeanUtil.setWXName(mlevalName);
		if ( loginData==null ){
			finish();
		}else {
			loginData.getUser().setNickName(mlevalName);
			UserBeanUtil.setUserInfo(loginData.getUser(), loginData.getFamilies());
			UserBeanUtil.setToken(loginData.getToken());
			// loginEmail runs on its own thread, so the navigation below does not wait for the P2P
			// login to finish.
			loginEmail(nameInput.getInputText());
			// Routing: with at least one family, the first gateway of the first family is stored
			// and MainActivity opens only on the pollState path; otherwise, with a gateway list,
			// its first entry is stored and CreateFamilyActivity opens; otherwise CnBindActivity
			// opens. Each branch then finishes this screen.
			if (loginData.getFamilies() != null && loginData.getFamilies().size() != 0) {
				List<FamilyGateway> familyGateways = loginData.getFamilies().get(0).getFamilyGateways();
				if (familyGateways != null && familyGateways.size() > 0) {
					UserBeanUtil.setGatewaySnid(familyGateways.get(0).getGatewayId());
				}
				if (AppConfig.retryCount == AppConfig.pollState) {
					startActivity(new Intent(this, MainActivity.class));
				}
			} else if (loginData.getGateways() != null && loginData.getGateways().size() != 0) {
				UserBeanUtil.setGatewaySnid(loginData.getGateways().get(0).getGatewaySnid());
				startActivity(new Intent(this, CreateFamilyActivity.class));
			} else {
				startActivity(new Intent(this, CnBindActivity.class));
			}
			finish();
		}
	}


	/**
	 * Counts 998 retries and is never reset. Example: codes 998, 998, 998 raise it to 1, 2, then
	 * 3, so at most three login attempts run for this activity instance.
	 */
	private int retryCount = 0;
	private void loginEmail(final String username) {

		// The blocking network login runs off the main thread; each retry starts a new thread.
		new Thread() {
			@Override
			public void run() {

				LoginResult lResult = null;
				NetManager netManager = NetManager.getInstance(activityContext);
				// The username with a fixed suffix is used as both account name and password.
				lResult = NetManager.createLoginResult(netManager.login(username + "@vendor.example", username + "@vendor.example"));
				Log.e("DevLog", "登录返回码 = " + Integer.parseInt(lResult.error_code));
				if (Integer.parseInt(lResult.error_code) == 0) {

					// The same username is stored as both the recent name and the recent pass, and
					// last login state 1 is recorded.
					PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentName_email", username);
					PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentPass_email", username);
					PreferenceHelper.getInstance().putLastLoginState(activityContext, 1);

					String rCode1 = lResult.rCode1;
					String rCode2 = lResult.rCode2;

					// 保存登录结果
					UserAccountInfo mUserAccountInfo = UserAccountStore.getInstance().getAccount(activityContext);
					// An existing stored account is reused and updated, or a new one is created
					// when none is stored.
					if (mUserAccountInfo == null) {
						mUserAccountInfo = new UserAccountInfo();
					}
					mUserAccountInfo.contactId = lResult.contactId;
					mUserAccountInfo.phone = lResult.phone;
					mUserAccountInfo.email = lResult.email;
					mUserAccountInfo.sessionId = lResult.sessionId;
					mUserAccountInfo.rCode1 = rCode1;
					mUserAccountInfo.rCode2 = rCode2;
					mUserAccountInfo.countryCode = lResult.countryCode;
					UserAccountStore.getInstance().saveAccount(activityContext, mUserAccountInfo);
					// contactId is read back from the store after saving, so the global matches
					// what was persisted.
					P2pGlobals.contactId = UserAccountStore.getInstance().getAccount(activityContext).contactId;

				} else if (Integer.parseInt(lResult.error_code) == 998) {
					// 返回码 998 时重新登录，最多重试两次
					retryCount++;
					if (retryCount<=2){
						loginEmail(username);
					}
				}
			}
		}.start();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void leftIconClick(View v) {
		finish();
	}
}
