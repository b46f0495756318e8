/*
 * Checks the category screens and the ten-yuan zone, both reached from the main screen's "rob"
 * fragment, which list travels from the test backend in pages. A first page holds 10 rows and
 * scrollToEnd asks for the next one, so the totals reach the seeded counts: 11 in one category, 15
 * in all goods and 12 in the zone. The last two tests cover a failed page request that is asked
 * for again once a server is back, and a row whose paid count is blank.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.adapter.TenZoneAdapter;
import com.norvato.model.RobTravel;

import org.junit.Test;

import backend.BackendServer;

import java.util.Collections;

/** Categories and a category's travels, paged; the ten-yuan zone, paged. */
public class ClassifyTest extends AppTestBase {

    @Test
    public void categoryRowListsItsTravelsPaged() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.getSupportFragmentManager().findFragmentByTag("rob").getView().findViewById(R.id.ll_classify));
        ClassifyActivity classify = next(main);
        RecyclerView rv = (RecyclerView) classify.findViewById(R.id.rv_content);
        // There are four category rows; the fourth is the one opened below.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("出境旅行", rowText(rv, 3, R.id.tv_child_classify));
        click(rv.findViewHolderForAdapterPosition(3).itemView);
        ChildClassifyActivity child = next(classify);
        assertEquals("出境旅行", text(child, R.id.tv_title));
        rv = (RecyclerView) child.findViewById(R.id.rv_content);
        // The first page has 10 rows, and one more page adds the category's last travel, 11 in
        // all.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("泰国普吉岛6日游", rowText(rv, 0, R.id.tv_goods_name));
        scrollToEnd(rv);
        assertEquals(11, rv.getAdapter().getItemCount());
        assertEquals("新西兰8日游", rowText(rv, 10, R.id.tv_goods_name));

        // The all-goods entry opens the same child screen with another title, and paging it to its
        // end gives all 15 travels.
        click(classify, R.id.ll_all_goods);
        child = next(classify);
        assertEquals("全部商品", text(child, R.id.tv_title));
        rv = (RecyclerView) child.findViewById(R.id.rv_content);
        scrollToEnd(rv);
        assertEquals(15, rv.getAdapter().getItemCount());
    }

    @Test
    public void tenYuanZoneListsOnlyTenYuanTravelsPaged() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.getSupportFragmentManager().findFragmentByTag("rob").getView().findViewById(R.id.ll_tenrmb_zone));
        TenRmbZoneActivity zone = next(main);
        assertEquals("10元专区", text(zone, R.id.tv_title));
        RecyclerView rv = (RecyclerView) zone.findViewById(R.id.rv_content);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("张家界3日游", rowText(rv, 0, R.id.tv_goods_title));
        assertEquals("剩余20", rowText(rv, 0, R.id.tv_remain_num));
        scrollToEnd(rv);
        // 12 of the 15 travels on sale take 10 a time
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedNextPageIsAskedForAgain() throws Exception {
        // Started directly with the cid and title extras; cid "0" with the all-goods title lists
        // every travel, as the final count of 15 shows.
        ChildClassifyActivity child = start(ChildClassifyActivity.class, new Intent().putExtra("cid", "0").putExtra("title", "全部商品"));
        RecyclerView rv = (RecyclerView) child.findViewById(R.id.rv_content);
        assertEquals(10, rv.getAdapter().getItemCount());
        // With the server stopped, the next-page request fails and a network-error toast appears.
        server.stop();
        scrollToEnd(rv);
        assertEquals("网络异常", toast());
        // A new server is started and the base-url system property points at its address, so the
        // second scroll asks for the same page again and now gets the remaining 5.
        server = BackendServer.start(0);
        System.setProperty("norvato.base.url", server.baseUrl());
        scrollToEnd(rv);
        assertEquals(15, rv.getAdapter().getItemCount());
    }

    @Test
    public void tenYuanRowWithBlankPaidCountBinds() {
        TenRmbZoneActivity zone = start(TenRmbZoneActivity.class, new Intent());
        // A hand-built travel with an empty paid count is bound through a fresh adapter; the row
        // must still bind and show its total.
        RobTravel travel = new RobTravel();
        travel.setName("张家界3日游");
        travel.setTotal("20");
        travel.setPaidTotal("");
        RecyclerView rv = (RecyclerView) zone.findViewById(R.id.rv_content);
        rv.setAdapter(new TenZoneAdapter(Collections.singletonList(travel), zone));
        assertEquals("总需20", rowText(rv, 0, R.id.tv_totalnum));
    }

    /**
     * Text of the view with the given id inside the row at that position.
     */
    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }
}
