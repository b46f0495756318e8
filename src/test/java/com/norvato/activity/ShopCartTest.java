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

/** J9: the cart tab. */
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
        assertEquals("共2件商品，总计 12元", text(cart, R.id.tv_total) + " " + text(cart, R.id.tv_price_info));

        click(row(rv, 1).findViewById(R.id.iv_add_number));
        click(row(rv, 0).findViewById(R.id.iv_cut_number));
        assertEquals("21元", text(cart, R.id.tv_price_info));
        typeCount(row(rv, 0), "5");
        typeCount(row(rv, 1), "17");
        assertEquals("10", text(row(rv, 1), R.id.et_change_num));
        assertEquals("15元", text(cart, R.id.tv_price_info));

        click(cart.findViewById(R.id.btn_sure_price));
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        CartPayInfo info = (CartPayInfo) pay.getSerializableExtra("data");
        assertEquals("15 500 5", info.getTotal() + " " + info.getMoney() + " " + info.getList().get(0).getTotal());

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
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("curPage", -1));
    }

    /** Types a count into a row's field as a user does: focus, text, focus elsewhere. */
    private static void typeCount(View row, String count) {
        EditText et = (EditText) row.findViewById(R.id.et_change_num);
        et.requestFocus();
        et.setText(count);
        et.clearFocus();
    }
}
