/*
 * Covers WeChat sign-in and binding end to end against the test backend. userWithFamily seeds a
 * phone user with gateway 60 and a family, adds the WeChat account wx-open-1 and sets it as the
 * signed-in WeChat user. signInWithWechat taps the WeChat button on CodeLoginActivity and follows
 * WXEntryActivity to whichever screen the test expects. Binding tests end by reading the open id
 * the backend keeps for the user. The profile test binds from MineInformationActivity, and the
 * last test hands WXEntryActivity a share answer directly.
 */
package com.obbetia.zhikong.activity;

import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat sign-in from the login screen, the three ways of binding, and binding from the profile. */
@RunWith(RobolectricTestRunner.class)
public class WechatFlowTest extends AppTestSupport {

    private static final String PHONE = "13500000001";
    private static final String OPEN_ID = "wx-open-1";

    /**
     * Seeds the account each bind flow ends on. The WeChat account is added but not bound, so each
     * test decides whether it is bound before sign-in or bound through the screens.
     */
    private long userWithFamily() {
        long user = backend.addUser(PHONE, "123456", "张三");
        backend.addGateway(60, "gw");
        backend.addFamily(user, "家", 60);
        backend.addWechatUser(OPEN_ID, "微信张三");
        WXAPIFactory.setSignedInUser(OPEN_ID);
        return user;
    }

    /** WeChat login from the code login screen, up to the screen WXEntryActivity opens. */
    private <T extends android.app.Activity> T signInWithWechat(Class<T> next) {
        // The WeChat button here is wx_login on the code login screen, not the btn_wx_login of
        // V2_LoginActivity.
        CodeLoginActivity login = openCodeLogin();
        login.findViewById(R.id.wx_login).performClick();
        WXEntryActivity entry = nextActivity(login, WXEntryActivity.class);
        // The class after the entry screen depends on the binding: MainActivity for a bound
        // account, WXBindActivity for an unbound one.
        return nextActivity(entry, next);
    }

    @Test
    public void aBoundWechatUserReachesTheMainScreen() {
        long user = userWithFamily();
        // Bound in the backend before sign-in, so the entry screen goes straight on to
        // MainActivity.
        backend.bindWechat(user, OPEN_ID);
        signInWithWechat(MainActivity.class);
    }

    @Test
    public void anUnboundWechatUserBindsBySmsCodeAndReachesTheMainScreen() {
        long user = userWithFamily();
        WXBindActivity bind = signInWithWechat(WXBindActivity.class);
        // Calls the bind screen's bind handler directly with a null view, in place of a tap, to
        // start binding an existing account by SMS code.
        bind.bind(null);
        RegistCodeActivity regist = nextActivity(bind, RegistCodeActivity.class);
        type(regist, R.id.input_name, PHONE);
        type(regist, R.id.input_code, smsCode(regist, PHONE));
        regist.findViewById(R.id.btn_confirm).performClick();
        nextActivity(regist, MainActivity.class);
        // The binding is checked in the backend: the existing user's open id must now be
        // wx-open-1.
        assertEquals(OPEN_ID, backend.wechatOpenId(user));
    }

    @Test
    public void anUnboundWechatUserBindsByPassword() {
        long user = userWithFamily();
        WXBindActivity bind = signInWithWechat(WXBindActivity.class);
        bind.bind(null);
        RegistCodeActivity regist = nextActivity(bind, RegistCodeActivity.class);
        // bind_type switches from binding by SMS code to binding by password, which opens
        // WXBindAccountActivity.
        regist.findViewById(R.id.bind_type).performClick();
        WXBindAccountActivity account = nextActivity(regist, WXBindAccountActivity.class);
        type(account, R.id.input_name, PHONE);
        type(account, R.id.input_password, "123456");
        account.findViewById(R.id.btn_confirm).performClick();
        nextActivity(account, MainActivity.class);
        // Binding by password ends the same way as by code: the existing user now holds wx-open-1.
        assertEquals(OPEN_ID, backend.wechatOpenId(user));
    }

    @Test
    public void anUnboundWechatUserRegistersANewAccountThatGetsTheBinding() {
        userWithFamily();
        WXBindActivity bind = signInWithWechat(WXBindActivity.class);
        // regist registers a new account instead of binding an existing one, and still goes
        // through the SMS code screen first.
        bind.findViewById(R.id.regist).performClick();
        RegistCodeActivity regist = nextActivity(bind, RegistCodeActivity.class);
        // A phone with no user yet, so a confirmed code leads on to setting a password.
        String phone = "13500000009";
        type(regist, R.id.input_name, phone);
        type(regist, R.id.input_code, smsCode(regist, phone));
        regist.findViewById(R.id.btn_confirm).performClick();
        RegistPasswordActivity password = nextActivity(regist, RegistPasswordActivity.class);
        type(password, R.id.input_password, "abc123");
        type(password, R.id.input_password_again, "abc123");
        password.regist(null);
        // A new account ends at CnBindActivity, not MainActivity. The open id is then looked up on
        // the user the backend created for the new phone.
        nextActivity(password, CnBindActivity.class);
        assertEquals(OPEN_ID, backend.wechatOpenId(backend.userId(phone)));
    }

    @Test
    public void theProfileBindsWechatToTheLoggedInAccountBySmsCode() {
        long user = userWithFamily();
        // loginWithCode logs the seeded user in by SMS code. bottombar_item_3 selects the profile
        // tab, and idle() runs pending work before ll2, the entry to the profile details, is
        // tapped.
        MainActivity main = nextActivity(loginWithCode(PHONE), MainActivity.class);
        main.findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.findViewById(R.id.ll2).performClick();
        MineInformationActivity info = nextActivity(main, MineInformationActivity.class);
        // An unbound account shows the bind prompt in wx_name instead of a WeChat nickname.
        assertEquals("去绑定", text(info.getWindow().getDecorView(), R.id.wx_name));
        info.findViewById(R.id.wx_bind).performClick();
        WXEntryActivity entry = nextActivity(info, WXEntryActivity.class);
        WXBindActivity bind = nextActivity(entry, WXBindActivity.class);
        // Coming from the profile, the bind screen hides regist: a logged-in user can only bind
        // the current account.
        assertEquals(View.INVISIBLE, bind.findViewById(R.id.regist).getVisibility());
        bind.bind(null);
        final RegistCodeActivity regist = nextActivity(bind, RegistCodeActivity.class);
        // The code screen arrives with the logged-in phone already in input_name, so only confirm
        // is tapped, with no code typed.
        assertEquals(PHONE, ((InputView) regist.findViewById(R.id.input_name)).getInputText());
        regist.findViewById(R.id.btn_confirm).performClick();
        // Binding from the profile ends with the code screen finishing, not with a new screen, so
        // that is what the test waits for.
        waitUntil("the binding", new Condition() {
            @Override
            public boolean holds() {
                return regist.isFinishing();
            }
        });
        assertEquals(OPEN_ID, backend.wechatOpenId(user));
        // A freshly built profile screen reads the binding again and shows the WeChat nickname in
        // place of the bind prompt.
        info = Robolectric.buildActivity(MineInformationActivity.class).setup().get();
        assertEquals("微信张三", text(info.getWindow().getDecorView(), R.id.wx_name));
    }

    @Test
    public void aSuccessfulShareAnswerClosesTheEntryScreenWithoutCrashing() {
        // Only create() is run; onResp is then called by hand with the answer a share would bring.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // A share is answered with a plain BaseResp, not the sign-in's SendAuth.Resp.
        BaseResp share = new BaseResp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(share);
        // An ERR_OK share answer must finish the entry screen.
        assertTrue(entry.isFinishing());
    }
}
