/*
 * Walks the three password-recovery screens from the login screen. The phone number asks for a
 * code, the code is read back from the test backend to reach the new-password step, and the last
 * step returns to login, where the old password must be refused and the new one accepted.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;

/** Find password in three steps. */
public class FindPasswordTest extends AppTestBase {

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_lose_password);
        FindPasswordActivity1 step1 = next(login);
        type(step1, R.id.et_phone, PHONE);
        click(step1, R.id.tv_get_code);
        FindPasswordActivity2 step2 = next(step1);
        // The bound phone is shown masked, keeping its first three and last two digits.
        assertEquals("138******00", text(step2, R.id.tv_bind_phone));
        type(step2, R.id.et_code, server.lastCode(PHONE));
        click(step2, R.id.tv_next);
        FindPasswordActivity3 step3 = next(step2);
        type(step3, R.id.et_password, "newpass1");
        click(step3, R.id.tv_sure);
        assertEquals("成功找回密码", toast());
        LoginActivity again = next(step3);
        type(again, R.id.et_phone, PHONE);
        type(again, R.id.et_password, PASSWORD);
        click(again, R.id.tv_login);
        assertEquals("密码错误", toast());
        type(again, R.id.et_password, "newpass1");
        click(again, R.id.tv_login);
        // Success is read from the stored login preference rather than from a toast.
        assertEquals("login_in", again.readPreference("login"));
    }
}
