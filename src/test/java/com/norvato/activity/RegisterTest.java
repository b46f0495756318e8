/*
 * Walks sign-up through its three screens, typing the code the test server last made for the
 * phone, then checks the saved login, that the earlier screens close and that the new password
 * logs in again. The other tests cover which phones may get a code, a wrong code, two taps on
 * resend after the real countdown, and the back arrow of the last step. Each screen is taken with
 * next() from the screen whose click started it, so the steps must run in this order.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;

/** Register in three steps; the server's rules for SMS codes. */
public class RegisterTest extends AppTestBase {

    private static final String NEW_PHONE = "13700000000";

    @Test
    public void registerMakesTheAccountAndLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_register);
        RegisterActivity step1 = next(login);
        type(step1, R.id.et_phone, NEW_PHONE);
        click(step1, R.id.tv_get_code);
        Register2Activity step2 = next(step1);
        assertEquals("短信验证码已发送到" + NEW_PHONE, text(step2, R.id.tv_phone));
        // The code comes from the server's record for this phone, not from any SMS.
        type(step2, R.id.et_code, server.lastCode(NEW_PHONE));
        click(step2, R.id.tv_submit);
        Register3Activity step3 = next(step2);
        type(step3, R.id.et_password, "abc123");
        type(step3, R.id.et_invite_code, "abc123");
        click(step3, R.id.tv_login);

        assertEquals("login_in", step3.readPreference("login"));
        assertEquals(NEW_PHONE, step3.readPreference("phone"));
        assertTrue(step1.isFinishing() && step2.isFinishing() && login.isFinishing());
        // the new account logs in with its password
        step3.deleteAllPreference(BaseFragmentActivity.PREFERENCE_NAME);
        // The preference file was just emptied, so this login can succeed only on the password set
        // in step three.
        assertEquals("login_in", login(NEW_PHONE, "abc123").readPreference("login"));
    }

    @Test
    public void codeRules() {
        // acquireCode only for a new phone
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.tv_get_code);
        assertEquals("该手机号已注册", toast());
        // resetCode only for a registered one
        FindPasswordActivity1 find = start(FindPasswordActivity1.class, new Intent());
        type(find, R.id.et_phone, NEW_PHONE);
        click(find, R.id.tv_get_code);
        assertEquals("该手机号未注册", toast());
        // a wrong code is refused
        type(register, R.id.et_phone, NEW_PHONE);
        // The first-step screen stayed open after the refusal, so it is reused with the new phone.
        click(register, R.id.tv_get_code);
        Register2Activity step2 = next(register);
        // This always differs from the code sent: "111111" when that code is "000000", else
        // "000000".
        String wrong = server.lastCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
        type(step2, R.id.et_code, wrong);
        click(step2, R.id.tv_submit);
        assertEquals("验证码错误", toast());
    }

    @Test
    public void resendTappedTwiceAfterTheCountdown() throws Exception {
        Register2Activity step2 = start(Register2Activity.class, new Intent().putExtra("phone", NEW_PHONE));
        // the countdown is a real timer of 60 s
        for (int s = 0; s < 90 && (s < 60 || !"重新获取".equals(text(step2, R.id.tv_resend))); s++) {
            // The loop waits at least 60 s and at most 90. After 60 s it ends as soon as the
            // button reads "重新获取".
            Thread.sleep(1000);
            settle();
        }
        step2.findViewById(R.id.tv_resend).performClick();
        click(step2, R.id.tv_resend);
        // A little over one second lets one tick pass, so the label should read one below 60.
        Thread.sleep(1100);
        settle();
        assertEquals("(59)重新获取", text(step2, R.id.tv_resend));
    }

    @Test
    public void passwordStepBackArrowCloses() {
        Register3Activity step3 = start(Register3Activity.class, new Intent());
        click(step3, R.id.iv_back);
        assertTrue(step3.isFinishing());
    }
}
