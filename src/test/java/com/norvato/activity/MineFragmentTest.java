/*
 * Exercises the Mine tab in both states. Logged out, it toasts, shows the login button, hides the
 * balance, sends the record cells to LoginActivity and ignores the personal-centre cell. Logged
 * in, it shows the balance and the unread dot, and each cell starts its own screen. Because the
 * login happens outside the tab, the tab must refresh when it is shown again or when a login
 * result comes back. The last test leaves a request with an expired token in flight while the
 * activity is destroyed, and passes as long as nothing throws.
 */
package com.norvato.activity;

import android.app.Activity;
import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Mine tab logged out and logged in; balance and unread dot from getMsgs; the cells start their screens. */
public class MineFragmentTest extends AppTestBase {

    @Test
    public void loggedOutAsksLoginThenShowsAccountAndOpensCells() {
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_five);
        assertEquals("请先登录", toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_balance).getVisibility());
        // The three record cells need an account, so while logged out each one opens the login
        // screen.
        int[] guarded = {R.id.ll_rob_record, R.id.ll_lucky_record, R.id.ll_show_record};
        for (int id : guarded) {
            click(main, id);
            assertEquals(LoginActivity.class, next(main).getClass());
        }
        click(main, R.id.rl_personal_center);
        // While logged out, the personal-centre cell starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // logged in elsewhere; coming back to the tab shows the account
        login(PHONE, PASSWORD);
        // Leaving the tab and coming back makes it show the account from the login done outside
        // it.
        click(main, R.id.layout_tab_first);
        click(main, R.id.layout_tab_five);
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals("500", text(main, R.id.tv_balance));
        // The seeded account has unread messages, so the dot is visible before the messages cell
        // is opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red).getVisibility());

        int[] cells = {R.id.ll_rob_record, R.id.ll_lucky_record, R.id.ll_show_record, R.id.ll_setting,
                R.id.rl_personal_center, R.id.ll_msg};
        Class<?>[] screens = {RecordFragmentActivity.class, WinningRecordActivity.class, MineShowRecordActivity.class,
                SettingActivity.class, PersonalCenterActivity.class, MsgActivity.class};
        // (the screens themselves are tested elsewhere; SettingActivity would stay on the app's bus)
        for (int i = 0; i < cells.length; i++) {
            click(main, cells[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the messages cell, the last one in the loop, hides the unread dot.
        assertEquals(View.GONE, main.findViewById(R.id.iv_red).getVisibility());
    }

    @Test
    public void loginFromARecordCellRefreshesTheTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.layout_tab_five);
        click(main, R.id.ll_rob_record);
        LoginActivity login = login(next(main), PHONE, PASSWORD);
        // MainActivity is singleTask: the login screen above it closes and its result comes back
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void expiredLoginAnsweredAfterTheAppClosed() throws Exception {
        // The stored token is replaced so that the server refuses it when the tab asks for the
        // account.
        login(PHONE, PASSWORD).writePreference("token", "expired");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        main.get().findViewById(R.id.layout_tab_five).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        // The sleep gives the request time to be under way before the activity is torn down. The
        // final settle then delivers its answer to a destroyed activity, and the test fails only
        // if that throws.
        Thread.sleep(500);
        main.pause().stop().destroy();
        settle();
    }
}
