/*
 * Exercises the sign-in screens against the test backend: code login and password login, the
 * checks on phone, code and password input, and which screen each login opens. Each test seeds
 * only what it needs, a user and optionally a gateway and a family. A family opens the main
 * screen, a gateway without a family opens family creation, and neither opens gateway binding.
 * Server answers are awaited with waitUntil, while input errors are caught before any request and
 * read from the latest toast.
 */
package com.obbetia.zhikong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestSupport {

    /**
     * An eleven-digit number the code login accepts as a phone, unlike the 128-prefixed one that
     * the countdown test refuses.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void codeLoginWithAFamilyOpensTheDevicesTabWithItsDevices() {
        // The family is bound to gateway 20, and both devices are added on that gateway, so the
        // home list shows them under this family.
        long user = backend.addUser(PHONE, "123456", "张三");
        backend.addGateway(20, "gw-pass");
        backend.addFamily(user, "我的家", 20);
        backend.addDevice(20, 101, "客厅插座");
        backend.addDevice(20, 104, "大门门磁");

        final MainActivity main = nextActivity(loginWithCode(PHONE), MainActivity.class);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.homeDevicesView).findViewById(R.id.recy_normal);
        waitUntil("the devices list", new Condition() {
            @Override
            public boolean holds() {
                // Each poll measures the list at a fixed width before reading its adapter. The
                // expected count of 3 is the camera entry plus the two devices added above.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
            }
        });
        // The fixed camera entry comes first, then the family's devices; a first visit uploads the
        // four default scenes, which the scene bar then shows.
        assertEquals("我的家", text(main.findViewById(R.id.home_framelayout_content), R.id.txt_toolbar_title));
        waitForHomeScenes(main, 4);
    }

    @Test
    public void codeLoginWithNoFamilyAndNoGatewayOpensGatewayBindingUntilTheMainScreenClosesBoth() {
        backend.addUser(PHONE, "123456", "张三");
        // With neither family nor gateway, login moves to gateway binding but leaves the login
        // screen open beneath it.
        Activity login = loginWithCode(PHONE);
        CnBindActivity bind = nextActivity(login, CnBindActivity.class);
        assertFalse(login.isFinishing());

        // The main screen's start broadcast closes the login screens left below it.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aTooLongOrWrongSmsCodeIsRefusedAndTheScreenStays() {
        backend.addUser(PHONE, "123456", "张三");
        CodeLoginActivity login = openCodeLogin();
        type(login, R.id.input_name, PHONE);
        // Five digits is longer than a code may be, so the login is refused locally with a toast
        // before any request.
        type(login, R.id.input_code, "12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.info_code_error), ShadowToast.getTextOfLatestToast());

        // Four digits passes the length check, so the request is sent; the backend rejects it, and
        // its message appears in the latest dialog, read by polling its txt_msg text.
        type(login, R.id.input_code, "0000");
        login.findViewById(R.id.btn_login).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil("the failure message", new Condition() {
            @Override
            public boolean holds() {
                return "验证码错误".equals(text(dialog.getWindow().getDecorView(), R.id.txt_msg));
            }
        });
        // Neither attempt started an activity.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void codeLoginWithAGatewayButNoFamilyOpensFamilyCreation() {
        long user = backend.addUser(PHONE, "123456", "张三");
        backend.addGateway(21, "gw-pass");
        // A gateway bound to the user without any family leads to family creation instead.
        backend.bindGateway(user, 21);
        nextActivity(loginWithCode(PHONE), CreateFamilyActivity.class);
    }

    @Test
    public void smsCodeNeedsAPhoneThenStartsTheCountdown() {
        CodeLoginActivity login = openCodeLogin();
        final android.widget.TextView check = (android.widget.TextView) login.findViewById(R.id.txt_check);
        // The checks run in order: an empty phone is refused first, then a number of the wrong
        // form, and only a valid number asks for a code.
        check.performClick();
        assertEquals(login.getString(R.string.info_user_null), ShadowToast.getTextOfLatestToast());
        // This number has eleven digits yet is refused as a phone, so the check looks at more than
        // length.
        type(login, R.id.input_name, "12800000001");
        check.performClick();
        assertEquals(login.getString(R.string.info_phone_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.input_name, PHONE);
        check.performClick();
        waitUntil("the countdown", new Condition() {
            @Override
            public boolean holds() {
                return check.getText().toString().trim().endsWith("s");
            }
        });
        // Once the button shows seconds it reads 59 s, and the backend holds a four-digit code for
        // the phone.
        assertEquals("59 s", check.getText().toString().trim());
        assertTrue(backend.lastCaptcha(PHONE).matches("\\d{4}"));
    }

    @Test
    public void aSecondTapWhileTheCodeIsAskedForStartsNoSecondCountdown() {
        CodeLoginActivity login = openCodeLogin();
        final android.widget.TextView check = (android.widget.TextView) login.findViewById(R.id.txt_check);
        type(login, R.id.input_name, PHONE);
        // The first tap shows a loading dialog while the code is requested.
        check.performClick();
        // Back closes the loading note while the code is still asked for, and the button is tapped again.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing back dismisses that dialog. The assertion treats the dialog showing again as a
        // second request, so it must stay hidden after the second tap.
        loading.onBackPressed();
        check.performClick();
        assertFalse("a second code request started", loading.isShowing());
        waitUntil("the countdown", new Condition() {
            @Override
            public boolean holds() {
                return check.getText().toString().trim().endsWith("s");
            }
        });
        // Only one countdown runs, so the button still reads 59 s.
        assertEquals("59 s", check.getText().toString().trim());
    }

    @Test
    public void passwordLoginChecksTheLengthThenLogsIn() {
        long user = backend.addUser(PHONE, "123456", "张三");
        backend.addGateway(22, "gw-pass");
        backend.addFamily(user, "我的家", 22);
        CodeLoginActivity codeLogin = openCodeLogin();
        // Password login is reached through the code login screen's link.
        codeLogin.findViewById(R.id.pwd_login).performClick();
        PwdLoginActivity login = nextActivity(codeLogin, PwdLoginActivity.class);

        type(login, R.id.input_name, PHONE);
        // Five characters is too short; the length check refuses it with a toast and starts
        // nothing.
        type(login, R.id.input_password, "12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.info_pass_error), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        // The six-character password matches the seeded user, so it opens the main screen and is
        // stored in preferences under password.
        type(login, R.id.input_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        nextActivity(login, MainActivity.class);
        assertEquals("123456", PrefsUtil.getString("password", ""));
    }
}
