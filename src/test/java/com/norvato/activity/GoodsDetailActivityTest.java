/*
 * Exercises the goods detail screen, whose WebView page reaches native code through a JavaScript
 * interface registered as "native"; the test calls that interface's methods directly and then
 * settles. One long flow covers the buy popup's count controls, the share chooser, and the
 * shortcuts that send an intent with a curPage extra back to MainActivity, which the test hands to
 * onNewIntent. The other tests cover how the WebViewClient routes links, the plus button on an
 * emptied count, and a failed pull on the shares list.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/** The goods detail page, its JS bridge, the buy popup, share and the tab shortcuts. */
public class GoodsDetailActivityTest extends AppTestBase {

    @Test
    public void detailPageBuysSharesAndSwitchesTabs() {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler);
        // Measuring and laying out the list creates its view holders, so the row at position 1 can
        // be found and clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        click(rv.findViewHolderForAdapterPosition(1).itemView); // the best-selling travel: 三亚5日游, 3 of 10 sold
        GoodsDetailActivity detail = next(main);
        String pid = detail.getIntent().getStringExtra("pid");
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The page URL carries the pid and the stored login token as query parameters, and it is
        // loaded over https.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("detail?pid=" + pid + "&token=" + main.readPreference("token")));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

        GoodsDetailActivity.JSInterface js = (GoodsDetailActivity.JSInterface) shadowOf(web).getJavascriptInterface("native");
        js.setTitle("三亚5日游");
        js.setStatus("1", "1", pid);
        settle();
        assertEquals("三亚5日游", text(detail, R.id.tv_title));
        // Once the page reports its title and status, the title bar shows the title and the bottom
        // buy bar appears.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom).getVisibility());

        // add to cart: 5 by default, + adds one step of MinQuotient
        click(detail, R.id.tv_add_cart);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(pop.findViewById(R.id.tv_add_number));
        assertEquals("6", ((android.widget.TextView) pop.findViewById(R.id.et_change_num)).getText().toString());
        click(pop.findViewById(R.id.tv_sure));
        assertEquals("加入清单成功", toast());
        // After the add, the cart badge counts one entry.
        assertEquals("1", text(detail, R.id.tv_msg_flg));

        // join now adds to the cart and lands on the cart tab
        click(detail, R.id.tv_join_now);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(pop.findViewById(R.id.tv_cut_number));
        click(pop.findViewById(R.id.tv_sure));
        Intent toCart = shadowOf(detail).getNextStartedActivity();
        // Join now starts MainActivity with curPage 3; the test delivers that intent through
        // onNewIntent itself, and the cart fragment must become visible.
        assertEquals(3, toCart.getIntExtra("curPage", -1));
        main.onNewIntent(toCart);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("shopcart").isVisible());

        click(detail, R.id.tv_get_sponsor);
        // Sharing goes out as a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        click(detail, R.id.rl_cart);
        assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("curPage", -1));
        // The title bar's right button leads back to the "rob" tab through the same onNewIntent
        // path.
        click(detail, R.id.tv_right);
        main.onNewIntent(shadowOf(detail).getNextStartedActivity());
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("rob").isVisible());

        // showList opens the shares list for the id it is given, which holds one share in the
        // seed.
        js.showList("5");
        settle();
        GoodsShareActivity shares = next(detail);
        assertEquals(1, ((RecyclerView) shares.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // goUser opens the record screen of another user, with a title meant for someone else and
        // mineRobRecord false.
        js.goUser("100002", "旅行达人", "");
        settle();
        RecordFragmentActivity user = next(detail);
        assertEquals("TA的个人中心", text(user, R.id.tv_title));
        assertFalse(user.mineRobRecord);
    }

    @Test
    public void foreignLinkGoesToTheBrowserNotTheBridgedPage() {
        // Started directly with pid and quotient extras, without logging in.
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("pid", "1").putExtra("quotient", "1"));
        WebView web = (WebView) detail.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A foreign link is not loaded in the WebView; it is handed to the browser as ACTION_VIEW
        // with the same address.
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertNotEquals("https://elsewhere.example/page", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
        // A link made from the loaded page's own address, with only the path changed, stays in the
        // WebView.
        String own = shadowOf(web).getLastLoadedUrl().replace("detail?", "share_help?");
        client.shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plusWorksOnAClearedCount() {
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("pid", "1").putExtra("quotient", "1"));
        click(detail, R.id.tv_add_cart);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.TextView count = (android.widget.TextView) pop.findViewById(R.id.et_change_num);
        // With the count cleared, plus still works and shows 1, one step of the quotient "1".
        count.setText("");
        click(pop.findViewById(R.id.tv_add_number));
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void sharesPulledWhileTheServerFailsStopSpinning() {
        GoodsShareActivity shares = start(GoodsShareActivity.class, new Intent().putExtra("tid", "5"));
        server.stop();
        // Even though the pull fails, the spinner must stop.
        assertFalse(pull(shares.findViewById(R.id.swipe_refresh)).isRefreshing());
    }
}
