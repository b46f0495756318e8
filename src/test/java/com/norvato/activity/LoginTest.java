/*
 * Drives the login screen under Robolectric through the inherited helpers. It covers three cases:
 * a login started from the Mine tab, the refusals for bad input, and sign-in through the three
 * third-party icons. After each action the tests read the stored preferences to see what the login
 * wrote, and follow the started intents to see where the app went next. The account checks rely on
 * the seeded PHONE/PASSWORD user, whose name, balance of 500 and address the Mine tab is expected
 * to show.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Log in from the Mine tab; third-party sign-in. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginFromMineTabShowsTheAccount() {
        // The controller is kept, not just the activity, so that the intent the login starts can
        // be delivered later through newIntent, the way a singleTask activity receives it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        click(main, R.id.layout_tab_five);
        click(main, R.id.tv_login);
        LoginActivity login = login(next(main), PHONE, PASSWORD);
        // A successful login stores the marker value under "login" and the phone under "phone".
        // The refusals test expects the empty string under "login" instead.
        assertEquals("login_in", login.readPreference("login"));
        assertEquals(PHONE, login.readPreference("phone"));

        // singleTask: the login lands on MainActivity's first tab
        controller.newIntent(shadowOf(login).getNextStartedActivity());
        settle();
        click(main, R.id.layout_tab_five);
        // These values belong to the seeded account. 500 is the same balance that MineFragmentTest
        // and PersonalCenterTest check.
        assertEquals("测试用户", text(main, R.id.tv_name));
        assertEquals("500", text(main, R.id.tv_balance));
        assertEquals("地址：科技园1号", text(main, R.id.tv_address));
    }

    @Test
    public void loginRefusals() {
        // Each refusal is read from the latest toast. The order is an empty phone, then a
        // ten-digit number, then the right phone with a wrong password.
        LoginActivity login = login("", PASSWORD);
        assertEquals("请输入您的手机号！", toast());
        type(login, R.id.et_phone, "2380000000");
        click(login, R.id.tv_login);
        assertEquals("账号填写有误，请检查后重新填写", toast());
        login(login, PHONE, "654321");
        assertEquals("密码错误", toast());
        // After three refusals nothing was stored under "login", so it reads back as the empty
        // string.
        assertEquals("", login.readPreference("login"));
    }

    @Test
    public void thirdPartySignInFindsOrCreatesTheAccount() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // QQ appears both first and last, so the test can check that a repeated sign-in with the
        // same provider finds the same account.
        int[] icons = {R.id.iv_qq, R.id.iv_weibo, R.id.iv_wechat, R.id.iv_qq};
        String[] uids = new String[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // Clearing the preferences before each tap makes every uid read below come from that
            // tap alone, not from the previous sign-in.
            login.deleteAllPreference(BaseFragmentActivity.PREFERENCE_NAME);
            click(login, icons[i]);
            assertEquals("login_in", login.readPreference("login"));
            uids[i] = login.readPreference("uid");
            assertEquals(MainActivity.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
        // The nickname left here comes from the last tap, the second QQ sign-in.
        assertEquals("QZone用户", login.readPreference("nickname"));
        // Three distinct uids for three providers show that each one created its own account.
        // uids[3] equal to uids[0] shows that the second QQ sign-in found the first account.
        assertNotEquals(uids[0], uids[1]);
        assertNotEquals(uids[1], uids[2]);
        assertNotEquals(uids[0], uids[2]);
        assertEquals(uids[0], uids[3]);
    }
}
