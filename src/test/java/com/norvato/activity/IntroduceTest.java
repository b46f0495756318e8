/*
 * Opens the three pages served by IntroduceActivity: two from links on the login screen and one
 * from the about row on the settings screen. Each page must show a fixed title and load a URL
 * whose path, from "/Travel/" on, matches. The settings screen is built by its own controller so
 * that it can be paused at the end.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The intro and agreement pages from LoginActivity, the about page from SettingActivity. */
public class IntroduceTest extends AppTestBase {

    @Test
    public void eachLinkLoadsThePageOfItsFlag() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        open(login, R.id.tv_introduce, "一元旅行", "/Travel/intro");
        open(login, R.id.tv_privacy, "用户协议", "/Travel/policy_sign");
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        open(setting.get(), R.id.rl_about_travel, "一元旅行", "/Travel/about");
        setting.pause();
    }

    /** Taps the link (its label names the page) and checks the page's title and address. */
    private static void open(Activity from, int link, String title, String path) {
        // Only the login links name their page in the label, so the label check is skipped for the
        // settings row.
        if (from instanceof LoginActivity) {
            assertTrue(text(from, link), text(from, link).contains(title));
        }
        click(from, link);
        Activity page = next(from);
        assertEquals(IntroduceActivity.class, page.getClass());
        assertEquals(title, text(page, R.id.tv_title));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the part from "/Travel/" on is compared, so the scheme and host of the base URL do
        // not matter.
        assertEquals(path, url.substring(url.indexOf("/Travel/")));
    }
}
