package com.norvato.activity;

import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;


/** The periods the user won; one still counting down is no win yet. */
public class WinningRecordTest extends AppTestBase {

    @Test
    public void listsOnlyDrawnPeriodsTheUserWon() {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_five);
        click(main, R.id.ll_lucky_record);
        WinningRecordActivity wins = next(main);
        assertEquals("中奖记录", text(wins, R.id.tv_title));
        assertEquals(View.VISIBLE, wins.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("您还没有中奖记录哦", text(wins, R.id.tv_empty_tip));

        server.setDrawDelayMillis(0); // the seeded account's sold-out 九寨沟 period is drawn now
        click(main, R.id.ll_lucky_record);
        wins = next(main);
        RecyclerView rv = (RecyclerView) wins.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        // the 三亚 period it also joined is not won, so one row
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("(第1期)九寨沟4日游", ((TextView) row.findViewById(R.id.tv_goods_title)).getText().toString());
        assertEquals("本期参与： 15人次", ((TextView) row.findViewById(R.id.tv_join_num)).getText().toString());
        assertEquals(8, ((TextView) row.findViewById(R.id.tv_lucky_num)).getText().length());
    }

    @Test
    public void failedRefreshStopsTheSpinner() {
        server.setDrawDelayMillis(0); // a won period, so the list shows
        WinningRecordActivity wins = openFromMine(R.id.ll_lucky_record);
        server.stop();
        assertFalse(pull(wins.findViewById(R.id.swipe_refresh)).isRefreshing());
    }
}
