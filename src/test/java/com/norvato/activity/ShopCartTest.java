/*
 * Exercises the cart tab of MainActivity, the fragment tagged "shopcart", on the seeded account.
 * Its cart is filled straight through HttpRequestUtil before the tab opens. The long test changes
 * counts by plus, minus and typing, checks out to PayOrderActivity, then deletes both rows in edit
 * mode until the empty view shows. The others cover select-all undone after a row pick, a delete
 * after the server stops, plus on a cleared count, and a focused count while scrolling recycles
 * rows.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.CartPayInfo;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart tab. */
public class ShopCartTest extends AppTestBase {

    @Test
    public void countsInStepsCheckoutAndDelete() {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        String token = main.readPreference("token");
        HttpRequestUtil.getInstance().addShopCart("1002", "2", token);
        HttpRequestUtil.getInstance().addShopCart("1003", "10", token);   // steps of 10
        click(main, R.id.layout_tab_four);
        View cart = main.getSupportFragmentManager().findFragmentByTag("shopcart").getView();
        RecyclerView rv = (RecyclerView) cart.findViewById(R.id.rv_content);
        // Two entries of 2 and 10 make 12.
        assertEquals("共2件商品，总计 12元", text(cart, R.id.tv_total) + " " + text(cart, R.id.tv_price_info));

        click(row(rv, 1).findViewById(R.id.iv_add_number));
        click(row(rv, 0).findViewById(R.id.iv_cut_number));
        // Plus adds one step of 10 to row 1 and minus takes 1 from row 0: 1 + 20 = 21.
        assertEquals("21元", text(cart, R.id.tv_price_info));
        typeCount(row(rv, 0), "5");
        typeCount(row(rv, 1), "17");
        // 17 is not kept for the row counted in tens, which shows 10, so the total is 5 + 10 = 15.
        assertEquals("10", text(row(rv, 1), R.id.et_change_num));
        assertEquals("15元", text(cart, R.id.tv_price_info));

        click(cart.findViewById(R.id.btn_sure_price));
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        CartPayInfo info = (CartPayInfo) pay.getSerializableExtra("data");
        // The serialized CartPayInfo must hold total 15, money 500 and a count of 5 for its first
        // entry.
        assertEquals("15 500 5", info.getTotal() + " " + info.getMoney() + " " + info.getList().get(0).getTotal());

        // left is the number of entries the server should still hold after each pass deletes row
        // 0.
        for (int left = 1; left >= 0; left--) {
            click(cart.findViewById(R.id.tv_right));   // 编辑
            click(row(rv, 0));
            click(cart.findViewById(R.id.btn_delete_price));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
            assertEquals("删除成功！", toast());
            assertEquals(left, HttpRequestUtil.getInstance().getCartListInfo(token).getShopCartInfoList().size());
        }
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_empty).getVisibility());
        click(cart.findViewById(R.id.tv_go_rob));
        // The empty view's button starts a screen asking for curPage 0.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("curPage", -1));
    }

    @Test
    public void uncheckingSelectAllAfterPickingARowDropsEverySelection() {
        View cart = openCart("1002", "1001");
        click(cart.findViewById(R.id.tv_right));   // 编辑
        click(row((RecyclerView) cart.findViewById(R.id.rv_content), 0));
        View all = cart.findViewById(R.id.rl_cancel_goodsinfo).findViewById(R.id.cb_choice);
        // The first tap selects every row and the second clears them all, the row picked by hand
        // included.
        click(all);
        click(all);
        click(cart.findViewById(R.id.btn_delete_price));
        assertEquals("请选择要删除的商品。", toast());
    }

    @Test
    public void failedDeleteKeepsTheList() {
        View cart = openCart("1002", "1001");
        RecyclerView rv = (RecyclerView) cart.findViewById(R.id.rv_content);
        click(cart.findViewById(R.id.tv_right));   // 编辑
        click(row(rv, 0));
        click(cart.findViewById(R.id.btn_delete_price));
        // The server goes down after the confirm dialog opens, so only the delete request itself
        // fails.
        server.stop();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void plusOnAClearedCountStartsFromOneStep() {
        RecyclerView rv = (RecyclerView) openCart("1002").findViewById(R.id.rv_content);
        ((EditText) row(rv, 0).findViewById(R.id.et_change_num)).setText("");
        // The field was emptied; plus must then give 1, not a step added to the old count of 10.
        click(row(rv, 0).findViewById(R.id.iv_add_number));
        assertEquals("1", text(row(rv, 0), R.id.et_change_num));
    }

    @Test
    public void scrollingWhileACountIsFocusedKeepsItsRow() {
        // Seven entries counting 10 up to 70, more than the short list below shows at once.
        View cart = openCart("1001", "1002", "1003", "1004", "1007", "1008", "1009");
        RecyclerView rv = (RecyclerView) cart.findViewById(R.id.rv_content);
        layout(rv, 300);   // about two rows
        rv.scrollBy(0, 400);
        click(cart.findViewById(R.id.tv_right));   // 编辑
        rv.scrollBy(0, -200);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_change_num).requestFocus();
        rv.scrollBy(0, -100);   // row 0 comes back in a view that showed row 1
        assertEquals("280元", text(cart, R.id.tv_price_info));   // 10 + 20 + ... + 70
    }

    /** The cart tab of the seeded account holding the given periods, 10, 20, 30 ... of each. */
    private View openCart(String... pids) {
        String token = login(PHONE, PASSWORD).readPreference("token");
        for (int i = 0; i < pids.length; i++) {
            HttpRequestUtil.getInstance().addShopCart(pids[i], String.valueOf(10 * (i + 1)), token);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.layout_tab_four);
        return main.getSupportFragmentManager().findFragmentByTag("shopcart").getView();
    }

    /** Types a count into a row's field as a user does: focus, text, focus elsewhere. */
    private static void typeCount(View row, String count) {
        EditText et = (EditText) row.findViewById(R.id.et_change_num);
        et.requestFocus();
        et.setText(count);
        et.clearFocus();
    }
}
