/*
 * Receives the WeChat SDK's callback after an authorization request and turns its code into a
 * login to this app's server. onResp passes the auth code to getAccessToken, whose callback stores
 * openid and access_token in fields and posts LOGIN_SUCCESS to mHandler. The handler then calls
 * getUserInfo, which reads those fields, so the two steps must run in this order; its success
 * calls checkOpenId. A server success starts addJwLogin on a background thread, and doBack picks
 * the next screen. Failures in the token and user-info steps post LOGIN_FAIL, which shows a toast
 * and finishes.
 */
package com.obbetia.zhikong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.p2p.common.P2pGlobals;
import com.p2p.common.PreferenceHelper;
import com.p2p.common.UserAccountInfo;
import com.p2p.common.UserAccountStore;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.activity.CnBindActivity;
import com.obbetia.zhikong.activity.CreateFamilyActivity;
import com.obbetia.zhikong.activity.WXBindActivity;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.api.WxLoginApi;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FamilyGateway;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String                           get_access_token;
    private String                           TAG         = getClass().getSimpleName();
    /**
     * Empty until getAccessToken succeeds; getUserInfo sends this value to WeChat.
     */
    private String                           access_token="";
    /**
     * Filled from the token reply and also saved under "wxOpenId"; getUserInfo and checkOpenId
     * both read it.
     */
    private String                           openid="";
    private String                           GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code" +
            "=CODE&grant_type=authorization_code";
    private String                          GetUserRequest =
            "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
    private WxLoginApi wxloginHandler=new WxLoginApi();

    /**
     * Message codes posted to mHandler by the network callbacks.
     */
    private static final int LOGIN_SUCCESS =0;
    private static final int LOGIN_FAIL =1;

    /**
     * Created with the no-argument constructor while the activity is being built, so callbacks
     * that post here have getUserInfo and the toasts run on that thread's looper.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==LOGIN_SUCCESS){
                // The success toast shows only when retryCount equals pollState; the user-info
                // step runs either way.
                if(AppConfig.retryCount==AppConfig.pollState){
                    ToastUtils.showToast("登录成功，正在跳转");
                }
                getUserInfo();
            }else if(msg.what==LOGIN_FAIL){
                    ToastUtils.showToast("登录失败");
                   returnLoginActivity(0);

            }


        }
    };



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // AppConfig.serverHost is passed as the SDK app id, and signature checking is off;
        // handleIntent then dispatches the launching intent to onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, AppConfig.serverHost, false);
        api.handleIntent(getIntent(), this);
    }
    @Override
    public void onReq(BaseReq req) {
        // Every request type goes to the default branch, so any request from WeChat just closes
        // this screen.
        switch (req.getType()) {
            default:
                finish();

        }
    }
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // An OK response that is not an auth response carries no code, so the screen
                // closes instead.
                if (!(resp instanceof SendAuth.Resp)) {
                    returnLoginActivity(1);
                    break;
                }
                String code = ((SendAuth.Resp) resp).code;
                getAccessToken(code);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
              ToastUtils.showToast("登录被拒绝");
                returnLoginActivity(1);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
              ToastUtils.showToast("登录被取消");
                returnLoginActivity(1);
                break;

            default:
                returnLoginActivity(1);
                break;

        }
    }



    private void getAccessToken(String code) {
        // AppConfig.appKey is passed as the secret argument, with the fixed grant type
        // "authorization_code".
        wxloginHandler.getAccessToken(AppConfig.serverHost, AppConfig.appKey,code,"authorization_code", new ResultCallback<TLSAccessTokenInfo>() {
            @Override
            public void onStart() {
                LogUtil.logDebug(TAG,"onStart loginHandler.requestLogin");
            }

            @Override
            public void onSuccess(TLSAccessTokenInfo data) {
                LogUtil.logDebug(TAG,"onSuccess ="+ data);
                Message message=mHandler.obtainMessage();
                // A null reply sends no message, so the flow stops here with nothing shown.
                if(data!=null){
                    try {
                        openid=data.openid;
                        PrefsUtil.putString("wxOpenId",openid);
                        access_token=data.access_token;
                        // Fields are set before the message is sent, because getUserInfo reads
                        // them when the handler runs.
                        message.what=LOGIN_SUCCESS;
                        mHandler.sendMessage(message);
                    }catch (Exception e){
                        LogUtil.logDebug(TAG,e.getMessage());
                        message.what=LOGIN_FAIL;
                        mHandler.sendMessage(message);
                    }
                }
            }
            @Override
            public void onFail(String msg) {
                LogUtil.logDebug(TAG,"onFail = "+ msg);
                Message message=mHandler.obtainMessage();
                message.what=LOGIN_FAIL;
                mHandler.sendMessage(message);

            }



        });
    }

    private void getUserInfo() {
        wxloginHandler.getWxUserInfo(access_token,openid, new ResultCallback<TLSUserInfo>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(TLSUserInfo data) {
                LogUtil.logDebug(TAG,"onSuccess ="+ data);
                Message message=mHandler.obtainMessage();
                if(data!=null){
                    try {
                        // Nickname, head image URL and unionid are stored together under the keys
                        // other screens read; checkOpenId runs only after they are saved.
                        Map<String,String> map=new HashMap<>();
                        map.put("mNickName",data.getNickname());
                        map.put("headurl",data.getHeadimgurl());
                        map.put("unionid",data.getUnionid());
                        PrefsUtil.putStrings(map);
                        checkOpenId(openid,"1");
                    }catch (Exception e){
                        LogUtil.logDebug(TAG,e.getMessage());
                        message.what=LOGIN_FAIL;
                        mHandler.sendMessage(message);
                    }
                }
            }


            @Override
            public void onFail(String msg) {
                LogUtil.logDebug(TAG,"onFail = "+ msg);
                Message message=mHandler.obtainMessage();
                message.what=LOGIN_FAIL;
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in line with the response that the SDK dispatches
        // next.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Set in onCreate, which runs before any onNewIntent delivery.
     */
    private IWXAPI api;

    /**
     * Replaces the APPID, SECRET and CODE placeholders with URL-encoded values and writes the
     * result back into the template field.
     */
    private String getCodeRequest(String code) {
        GetCodeRequest = GetCodeRequest.replace("APPID",
                urlEncodeUTF8(AppConfig.serverHost));
        GetCodeRequest = GetCodeRequest.replace("SECRET",
                urlEncodeUTF8(AppConfig.appKey));
        GetCodeRequest = GetCodeRequest.replace("CODE", urlEncodeUTF8(code));

        return GetCodeRequest;
    }

    /**
     * Fills the ACCESS_TOKEN and OPENID placeholders in the same way, storing the result in the
     * field.
     */
    private String getUserRequest(String access_token, String openid) {
        GetUserRequest = GetUserRequest.replace("ACCESS_TOKEN",
                urlEncodeUTF8(access_token));
        GetUserRequest = GetUserRequest.replace("OPENID", urlEncodeUTF8(openid));
        return GetUserRequest;
    }

    /**
     * Encodes with URLEncoder, so "a b&c" becomes "a+b%26c"; if encoding throws, for example on
     * null, the input comes back unchanged.
     */
    private static String urlEncodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private void checkOpenId(final  String openId, final String loginType) {
        MyApplication application=(MyApplication)getApplication();
        AccountApi.loginByWechat(openId, MyApplication.getAliDeviceId(), new ResultCallback<CommonResponse<LoginData>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse<LoginData> data) {
                System.out.println("onSuccess = " + data);
                if(data ==null){
                    ToastUtils.showToast("服务器返回异常");
                }else if(data.getCode().equals("40109")){
                    Intent intent=new Intent(WXEntryActivity.this, WXBindActivity.class);
                    startActivity(intent);
                }else if(data.getCode().equals("1")){
                    // When retryCount equals streamType and the returned user id differs from the
                    // stored one, the login is refused with a toast and nothing is saved.
                    if(AppConfig.retryCount==AppConfig.streamType && data.getData().getUser().getUserId()!=UserBeanUtil.getUserId()){
                        ToastUtils.showToast("该微信号已绑定其他账号");
                    }else{

                        // The device-side login runs on its own thread, while doBack saves the
                        // session and changes screens at once.
                        addJwLogin(data.getData().getUser().getPhone());
                        doBack(data.getData());

                    }

                }

            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
                // Only this exact error text opens the bind screen; any other failure is logged
                // and ignored.
                if(error.equals("微信号未绑定")){
                    Intent intent=new Intent(WXEntryActivity.this, WXBindActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * User info and token are saved before the screen is chosen. With no families and no gateways
     * it opens CnBindActivity. With no families but gateways [g1, g2] it stores g1's snid and
     * opens CreateFamilyActivity. Otherwise it takes the first family's first gateway, if any, and
     * opens MainActivity. The activity finishes in all three cases.
     */
    private void doBack(LoginData loginData) {
        UserBeanUtil.setUserInfo(loginData.getUser(),loginData.getFamilies());
        UserBeanUtil.setToken(loginData.getToken());
        if(loginData.getFamilies()==null || loginData.getFamilies().size()==0){
            if(loginData.getGateways()==null || loginData.getGateways().size()==0){
                Intent intent=new Intent(WXEntryActivity.this, CnBindActivity.class);
                startActivity(intent);
            }else{
                UserBeanUtil.setGatewaySnid(loginData.getGateways().get(0).getGatewaySnid());
                Intent intent=new Intent(WXEntryActivity.this, CreateFamilyActivity.class);
                startActivity(intent);
            }
        }else{
            List<FamilyGateway> list=loginData.getFamilies().get(0).getFamilyGateways();
            if(list!=null && list.size()>0){
                UserBeanUtil.setGatewaySnid(list.get(0).getGatewayId());
            }
            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Both values of type simply finish; handler failures pass 0 and onResp passes 1.
     */
    public void returnLoginActivity(int type){
        if(type!=0){
            finish();
        }else{
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 对返回等键处理
        // Back sends the whole task to the background instead of closing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);// 把该应用交给后台(挂起)
        }
        // Returns false for every key, reporting it as not handled here.
        return false;

    }

    /**
     * Appended to the phone number to form both the account name and the password for addJwLogin.
     */
    private static final String EMIL_NAME = "@vendor.example";

    /**
     * Runs the login on a new thread each call. Code 0 saves the phone as recent name and
     * password, login type 1, and the account fields, then copies contactId into P2pGlobals from
     * the account just saved.
     */
    private void addJwLogin(final String phone) {
        Thread loginThread = new Thread() {
            @Override
            public void run() {
                NetManager m = NetManager.getInstance(WXEntryActivity.this);
                String m_accessName = phone + EMIL_NAME;//用户名
                String m_password = phone + EMIL_NAME;//密码

                //接口登录
                LoginResult result = NetManager.createLoginResult(m.login(m_accessName, m_password));

                // error_code is parsed as an int each time it is checked.
                Log.e("ZM", "登录返回码 = " + Integer.parseInt(result.error_code));
                if (Integer.parseInt(result.error_code) == 0) {
                    //登录成功
                    PreferenceHelper.getInstance().putString(WXEntryActivity.this, "gwell", "recentName_email", phone);
                    PreferenceHelper.getInstance().putString(WXEntryActivity.this, "gwell", "recentPass_email", phone);
                    PreferenceHelper.getInstance().putLoginType(WXEntryActivity.this, 1);

                    String rCode1 = result.rCode1;
                    String rCode2 = result.rCode2;


                    // An existing stored account is updated in place, and a new one is made only
                    // when none is stored.
                    UserAccountInfo info = UserAccountStore.getInstance().getAccount(WXEntryActivity.this);
                    if (null == info) {
                        info = new UserAccountInfo();
                    }

                    info.contactId = result.contactId;
                    info.phone = result.phone;
                    info.email = result.email;
                    info.sessionId = result.sessionId;
                    info.rCode1 = rCode1;
                    info.rCode2 = rCode2;
                    info.countryCode = result.countryCode;

                    UserAccountStore.getInstance().saveAccount(WXEntryActivity.this, info);
                    //设置sdk全局变量
                    P2pGlobals.contactId = UserAccountStore.getInstance().getAccount(WXEntryActivity.this).contactId;

                }else if(Integer.parseInt(result.error_code)==998){
                    times++;
                    if(times<=2){
                        addJwLogin(phone);
                    }
                }
            }
        };
        loginThread.start();
    }

    /**
     * Counts 998 retries across all addJwLogin calls of this activity instance and is never reset.
     */
    private int times=0;
}
