/*
 * Checks the home screen from launch to exit. It covers the activation toast at launch, fragment
 * switching on the other four tabs with the selected tab's label turning red, the cart badge fed
 * by the server's cart, and the two-press back exit. Fragments are looked up by tag in the support
 * fragment manager, so the tags listed here must match the ones the activity uses.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;

import org.junit.Test;

/** Launch, the five tabs, the cart badge, device activation, back twice. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchFragmentsAndBackTwiceExits() {
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        assertEquals("激活成功", toast());
        // "rob" is the first tab's fragment, which is shown right after launch.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("rob").isVisible());

        int[] tabs = {R.id.layout_tab_second, R.id.layout_tab_third, R.id.layout_tab_four, R.id.layout_tab_five};
        String[] tags = {"lattest", "showorder", "shopcart", "mine"};
        // Each tab click must show its tagged fragment and hide the first one. tags[i] is passed
        // as the assertion message, so a failure names the tab.
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertFalse(main.getSupportFragmentManager().findFragmentByTag("rob").isVisible());
        }
        // After the loop the fifth tab is the selected one, so its label is red while the first
        // tab's label is grey.
        int red = main.getResources().getColor(android.R.color.holo_red_light);
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_tab_five)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.line_grey),
                ((TextView) main.findViewById(R.id.tv_tab_first)).getCurrentTextColor());

        // the cart badge counts the entries of the cart getCartListInfo answers
        login(PHONE, PASSWORD);
        // The cart is filled straight through the HTTP client rather than the UI. The first
        // product of the progress listing goes in with quantity 1.
        HttpRequestUtil http = HttpRequestUtil.getInstance();
        String pid = http.getAllTravel("0", "0", "progress", "10", "1").getRobTravels().get(0).getPid();
        http.addShopCart(pid, "1", main.readPreference("token"));
        // A new MainActivity is started so that its launch reads the cart again. The badge shows
        // the number of cart entries, here 1.
        MainActivity again = start(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_cart_msg).getVisibility());
        assertEquals("1", text(again, R.id.tv_cart_msg));

        // Back is pressed on the first activity. The first press only toasts and leaves the
        // activity open; the second press finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
