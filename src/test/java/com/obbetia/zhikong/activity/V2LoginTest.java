/*
 * Drives V2_LoginActivity, built on its own, against the test backend. A registered phone logs in
 * by SMS code or by password and reaches MainActivity. An unregistered phone on the code tab goes
 * on to RegistPasswordActivity, with the phone in its intent. An unknown account on the password
 * tab turns back to the code tab with a toast. A quick double tap on the WeChat button starts
 * WXEntryActivity only once. Each test first seeds the registered user, a gateway and a family
 * through open, then builds the screen.
 */
package com.obbetia.zhikong.activity;

import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The other version's login screen, started by itself: its code and password tabs. */
@RunWith(RobolectricTestRunner.class)
public class V2LoginTest extends AppTestSupport {

    /**
     * The registered phone; the tests stand for unknown accounts with other numbers on purpose.
     */
    private static final String PHONE = "13300000001";

    private V2_LoginActivity open() throws InterruptedException {
        // The screen drops a click within 700 ms of the last one (an earlier test's too).
        Thread.sleep(700);
        // The user gets gateway 80 and a family on it before the screen is built, so the seeded
        // account is complete when a login reaches the backend.
        long user = backend.addUser(PHONE, "123456", "张三");
        backend.addGateway(80, "gw");
        backend.addFamily(user, "家", 80);
        // setup() takes the screen through create, start and resume, so its views exist and
        // respond before the test types into them.
        return Robolectric.buildActivity(V2_LoginActivity.class).setup().get();
    }

    @Test
    public void theCodeTabLogsInARegisteredPhone() throws InterruptedException {
        V2_LoginActivity login = open();
        type(login, R.id.code_input_phone, PHONE);
        type(login, R.id.code_input_code, smsCode(login, PHONE));
        login.findViewById(R.id.btn_login).performClick();
        nextActivity(login, MainActivity.class);
    }

    @Test
    public void theCodeTabSendsAnUnregisteredPhoneOnToSetAPassword() throws InterruptedException {
        V2_LoginActivity login = open();
        // A number the backend has no user for, so a correct SMS code leads to setting a password
        // instead of to the main screen.
        String phone = "13300000002";
        type(login, R.id.code_input_phone, phone);
        type(login, R.id.code_input_code, smsCode(login, phone));
        login.findViewById(R.id.btn_login).performClick();
        RegistPasswordActivity password = nextActivity(login, RegistPasswordActivity.class);
        // The new screen must carry the phone under the "phone" extra, so the password is set for
        // the number that was checked.
        assertEquals(phone, password.getIntent().getStringExtra("phone"));
    }

    @Test
    public void thePasswordTabLogsIn() throws InterruptedException {
        V2_LoginActivity login = open();
        // pwd_login switches to the password tab; the same btn_login then sends the name and
        // password fields instead of the code fields.
        login.findViewById(R.id.pwd_login).performClick();
        type(login, R.id.pwd_input_name, PHONE);
        type(login, R.id.pwd_input_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        nextActivity(login, MainActivity.class);
    }

    @Test
    public void anUnknownAccountOnThePasswordTabTurnsToTheCodeTab() throws InterruptedException {
        final V2_LoginActivity login = open();
        login.findViewById(R.id.pwd_login).performClick();
        type(login, R.id.pwd_input_name, "13300000003");
        type(login, R.id.pwd_input_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The switch to the code tab follows the failed login, so the test waits for ll_code_login
        // to become visible instead of checking it at once.
        waitUntil("the code tab", new Condition() {
            @Override
            public boolean holds() {
                return login.findViewById(R.id.ll_code_login).getVisibility() == View.VISIBLE;
            }
        });
        // Once the tab has changed, the latest toast must be the app's not-registered string, read
        // through getString so the check follows the resources.
        assertEquals(login.getString(R.string.login_account_not_regist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWechatButtonSignsABoundUserInOnceAQuickSecondTapIsIgnored() throws InterruptedException {
        V2_LoginActivity login = open();
        backend.addWechatUser("wx-open-2", "微信张三");
        // The WeChat account is bound to the registered user's id, so the entry screen leads to
        // MainActivity rather than to a bind screen.
        backend.bindWechat(backend.userId(PHONE), "wx-open-2");
        WXAPIFactory.setSignedInUser("wx-open-2");
        login.findViewById(R.id.btn_wx_login).performClick();
        // The second tap comes straight after the first, well inside the click guard described in
        // open, so it must start nothing.
        login.findViewById(R.id.btn_wx_login).performClick();
        WXEntryActivity entry = nextActivity(login, WXEntryActivity.class);
        // After WXEntryActivity has been taken off the queue, nothing else is queued by the login
        // screen: the second tap was dropped.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The bound account then goes on from the entry screen to MainActivity.
        nextActivity(entry, MainActivity.class);
    }
}
