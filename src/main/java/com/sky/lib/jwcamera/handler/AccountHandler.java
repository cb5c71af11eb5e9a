/*
 * Account register and login calls that check their input and then send the request through
 * HttpSend. The server's replies come back through a SubscriberListener and are turned into
 * AccountListener callbacks. A login that succeeds also sets up and connects the P2P layer, using
 * two static listeners that every login shares. Failures reach the caller as JSON strings built by
 * RespMsg, except transport errors, which are passed through as they arrive.
 */
package com.sky.lib.jwcamera.handler;

import android.text.TextUtils;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.HttpSend;
import com.sky.lib.jwcamera.bean.RespMsg;
import com.sky.lib.jwcamera.enums.ErrorEnums;
import com.sky.lib.jwcamera.listener.AccountListener;
import com.sky.lib.jwcamera.listener.P2PListener;
import com.sky.lib.jwcamera.listener.SettingListener;
import com.sky.lib.jwcamera.utils.MLog;
import com.sky.lib.jwcamera.utils.RegularUtil;

public class AccountHandler {

    private static final String TAG = "AccountHandler";

    /**
     * Shared static instance passed to p2pInit on each successful login. It forwards monitor
     * events to JWCameraInterface.monitorListener.
     */
    private static P2PListener p2PListener = new P2PListener();
    private static SettingListener settingListener = new SettingListener();

    /**
     * @param email
     * @param password
     *                 注册
     */
    public static void register(String email, String password, final AccountListener accountListener) {
        // With no listener there is nowhere to report, so the error is only logged and no request
        // is sent.
        if (accountListener == null) {
            MLog.e(TAG, RespMsg.buildRespMsg(ErrorEnums.REGISTER_PARAM_ERROR.getCode(), ErrorEnums.REGISTER_PARAM_ERROR.getMsg()));
            return;
        }
        // TextUtils.isEmpty treats null as empty, so a null email or password is also rejected
        // here.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            accountListener.onError(RespMsg.buildRespMsg(ErrorEnums.REGISTER_PARAM_ERROR.getCode(), ErrorEnums.REGISTER_PARAM_ERROR.getMsg()));
            return;
        }
        // The format check runs only after the emptiness check. All three rejections report the
        // same REGISTER_PARAM_ERROR code.
        if (!RegularUtil.isEmail(email)) {
            accountListener.onError(RespMsg.buildRespMsg(ErrorEnums.REGISTER_PARAM_ERROR.getCode(), ErrorEnums.REGISTER_PARAM_ERROR.getMsg()));
            return;
        }
        // Adapts the HTTP callbacks to the caller's listener: onStart is forwarded, onNext is
        // mapped by error code, and onError is forwarded.
        SubscriberListener<HttpResult> subscriberListener = new SubscriberListener<HttpResult>() {

            @Override
            public void onStart() {
                accountListener.onStart();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // error_code is compared as a string. Only "0" counts as success, and any other
                // value returns the server's error text with code -1.
                switch (httpResult.getError_code()) {
                    case "0":
                        accountListener.onSuccess(RespMsg.buildSuccessRespMsg());
                        break;

                    default:
                        accountListener.onError(RespMsg.buildRespMsg(-1, httpResult.getError()));
                        break;
                }
            }

            @Override
            public void onError(String msg, Throwable e) {
                // The transport message goes through unchanged, not wrapped in a RespMsg envelope
                // like the other errors.
                accountListener.onError(msg);
            }
        };
        //JW账号注册固定参数
        HttpSend.getInstance().register("1", email, "", "", password, password, "", "1", subscriberListener);
    }

    /**
     * @param email
     * @param password
     *                 登录
     */
    public static void login(String email, String password, final AccountListener<LoginResult> accountListener) {
        // Login checks input the same way as register and reports the REGISTER_PARAM_ERROR code.
        if (accountListener == null) {
            MLog.e(TAG, RespMsg.buildRespMsg(ErrorEnums.REGISTER_PARAM_ERROR.getCode(), ErrorEnums.REGISTER_PARAM_ERROR.getMsg()));
            return;
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            accountListener.onError(RespMsg.buildRespMsg(ErrorEnums.REGISTER_PARAM_ERROR.getCode(), ErrorEnums.REGISTER_PARAM_ERROR.getMsg()));
            return;
        }
        if (!RegularUtil.isEmail(email)) {
            accountListener.onError(RespMsg.buildRespMsg(ErrorEnums.REGISTER_PARAM_ERROR.getCode(), ErrorEnums.REGISTER_PARAM_ERROR.getMsg()));
            return;
        }
        SubscriberListener<LoginResult> subscriberListener = new SubscriberListener<LoginResult>() {

            @Override
            public void onStart() {
                accountListener.onStart();
            }

            @Override
            public void onNext(LoginResult loginResult) {
                switch (loginResult.getError_code()) {
                    case "0":
                        // p2pInit must run before p2pConnect. Each session and verify field is
                        // parsed with Long.parseLong and then cast to int, which keeps only the
                        // low 32 bits: "4294967297" becomes 1.
                        P2PHandler.getInstance().p2pInit(MediaPlayer.mContext,p2PListener, settingListener);
                        // 函数参数介绍：UID 用户id、session 第一session、session2 第二session、p2pVerifyCode1 第一密码、p2pVerifyCode2 第二密码
                        int result = P2PHandler.getInstance().p2pConnect(loginResult.getUserID(), (int) Long.parseLong(loginResult.getSessionID())
                                , (int) Long.parseLong(loginResult.getSessionID2())
                                , (int) Long.parseLong(loginResult.getP2PVerifyCode1())
                                , (int) Long.parseLong(loginResult.getP2PVerifyCode2()));
                        // The connect result is only logged. onSuccess fires with the LoginResult
                        // whatever p2pConnect returned.
                        MLog.e("ZM", "p2pConnect result = " + result);
                        accountListener.onSuccess(loginResult);
                        break;

                    // These two server codes are mapped to specific ErrorEnums entries. Any other
                    // non-zero code falls to the default case.
                    case "10902011":
                        accountListener.onError(RespMsg.buildRespMsg(ErrorEnums.LOGIN_ERROR_USER_NOT_EXIST.getCode(), ErrorEnums.LOGIN_ERROR_USER_NOT_EXIST.getMsg()));
                        break;

                    case "10902003":
                        accountListener.onError(RespMsg.buildRespMsg(ErrorEnums.LOGIN_ERROR_USER_PASSWORD_ERROR.getCode(), ErrorEnums.LOGIN_ERROR_USER_PASSWORD_ERROR.getMsg()));
                        break;

                    default:
                        accountListener.onError(RespMsg.buildRespMsg(-1, loginResult.getError()));
                        break;
                }

            }

            @Override
            public void onError(String msg, Throwable e) {
                accountListener.onError(msg);
            }
        };
        // Sends the request. Every outcome arrives later through subscriberListener.
        HttpSend.getInstance().login(email, password, subscriberListener);
    }
}
