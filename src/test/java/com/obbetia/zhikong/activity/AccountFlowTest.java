/*
 * Walks registration and the password reset through the login screens against the test backend.
 * Registration leaves the code login for the code screen, which refuses to go on without an SMS
 * code, and then the password screen, which refuses mismatched passwords. It ends at gateway
 * binding with the user created and the user's id stored. The reset starts from password login,
 * where the forget screen sets a new password; the old password is then refused with an error
 * dialog and the new one reaches gateway binding.
 */
package com.obbetia.zhikong.activity;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registering and the forgotten password, from the login screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends AppTestSupport {

    private static final String PHONE = "13700000001";

    @Test
    public void registeringChecksTheCodeThenBothPasswordsAndOpensGatewayBindingLoggedIn() {
        CodeLoginActivity login = openCodeLogin();
        login.findViewById(R.id.txt_regist).performClick();
        RegistCodeActivity regist = nextActivity(login, RegistCodeActivity.class);
        type(regist, R.id.input_name, PHONE);
        regist.findViewById(R.id.btn_confirm).performClick();
        // Only the phone has been typed, so the toast has to name the missing code.
        assertEquals(regist.getString(R.string.info_code_null), ShadowToast.getTextOfLatestToast());

        type(regist, R.id.input_code, smsCode(regist, PHONE));
        regist.findViewById(R.id.btn_confirm).performClick();
        RegistPasswordActivity password = nextActivity(regist, RegistPasswordActivity.class);
        type(password, R.id.input_password, "abc123");
        type(password, R.id.input_password_again, "abc124");
        // regist is called directly with a null view; the second password differs only in its last
        // character, so the mismatch check alone fails.
        password.regist(null);
        assertEquals(password.getString(R.string.lab_input_pwd_not), ShadowToast.getTextOfLatestToast());

        type(password, R.id.input_password_again, "abc123");
        password.regist(null);
        nextActivity(password, CnBindActivity.class);
        // The backend's stored password and the userId preference show that the typed password was
        // sent and that the new account is the one logged in.
        long user = backend.userId(PHONE);
        assertEquals("abc123", backend.password(user));
        assertEquals(user, PrefsUtil.getLong("userId", -1));
    }

    @Test
    public void aForgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
        backend.addUser(PHONE, "old123", "张三");
        CodeLoginActivity codeLogin = openCodeLogin();
        codeLogin.findViewById(R.id.pwd_login).performClick();
        PwdLoginActivity login = nextActivity(codeLogin, PwdLoginActivity.class);
        login.findViewById(R.id.txt_forget).performClick();
        CnForgetActivity forget = nextActivity(login, CnForgetActivity.class);
        type(forget, R.id.input_name, PHONE);
        type(forget, R.id.input_code, smsCode(forget, PHONE));
        type(forget, R.id.input_password, "new456");
        type(forget, R.id.input_password_again, "new456");
        forget.forget(null);
        // The forget screen goes back to password login, and its toast confirms the change.
        login = nextActivity(forget, PwdLoginActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.input_name, PHONE);
        type(login, R.id.input_password, "old123");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal arrives asynchronously as a dialog whose txt_msg holds the error text, so it
        // is polled for; no activity may have been started by then.
        waitUntil("the refusal", new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null
                        && "用户名或密码错误".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.input_password, "new456");
        login.findViewById(R.id.btn_login).performClick();
        nextActivity(login, CnBindActivity.class);
    }
}
