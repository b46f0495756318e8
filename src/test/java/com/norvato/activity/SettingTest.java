/*
 * Logs in through the QQ button so the QZone platform is valid, writes 2048 bytes into the
 * external cache and opens settings from the Mine tab. Settings must show 2.0KB, then 0.0B after
 * clearing, and must open the common-questions page and the about screen. On exit it must end the
 * login, stop push and leave QZone no longer valid. MainActivity's Mine views must return to
 * logged out.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

/** Settings: clear cache, common questions, about, and log out. */
public class SettingTest extends AppTestBase {

    @Test
    public void clearsCacheOpensPagesAndLogsOut() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.iv_qq);
        assertTrue(ShareSDK.getPlatform(QZone.NAME).isValid());
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        assertFalse(JPushInterface.isPushStopped(main));
        FileOutputStream out = new FileOutputStream(new File(main.getExternalCacheDir(), "img.cache"));
        out.write(new byte[2048]);
        out.close();
        click(main, R.id.layout_tab_five);
        click(main, R.id.ll_setting);
        // A controller built from the intent MainActivity started lets the test pause this screen
        // after exit.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingActivity setting = c.get();
        assertEquals("2.0KB", text(setting, R.id.tv_size));
        click(setting, R.id.rl_clear_cache);
        assertEquals("清除成功", toast());
        assertEquals("0.0B", text(setting, R.id.tv_size));

        click(setting, R.id.rl_common_problem);
        QAActivity qa = next(setting);
        assertTrue(shadowOf((WebView) qa.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/Travel/qa"));
        click(setting, R.id.rl_about_travel);
        assertEquals(IntroduceActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        click(setting, R.id.tv_exit);
        assertTrue(setting.isFinishing());
        // The logout checks below run only after the finished screen has been paused.
        c.pause();
        assertFalse("login_in".equals(setting.readPreference("login")));
        assertEquals("", setting.readPreference("token"));
        assertTrue(JPushInterface.isPushStopped(main));
        assertFalse(ShareSDK.getPlatform(QZone.NAME).isValid());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_balance).getVisibility());
    }
}
