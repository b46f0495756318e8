/*
 * Drives the address screens end to end against the test backend. The main tab opens the personal
 * center, which opens the address list; the list starts the edit screen, and the edit screen
 * starts the region picker. Results from child screens are handed back by hand through back(), and
 * each hand-off is followed by settle(). The list is built through open(), so its controller is
 * kept in listing and can be paused after the test.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The address list; add and edit with the region from CitiesActivity; default; delete. */
public class AddressTest extends AppTestBase {

    /** The list registers a String producer on the app's bus while resumed: paused after each test. */
    private ActivityController<AddressListActivity> listing;

    /**
     * Pausing the list takes what it put on the bus off again. The null check covers tests that
     * never open the list, and backWhileTheListReloads, which tears the list down itself and
     * clears the field.
     */
    @After
    public void pauseList() {
        if (listing != null) {
            listing.pause();
        }
    }

    @Test
    public void addEditDefaultAndDelete() {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_five);
        click(main, R.id.rl_personal_center);
        PersonalCenterActivity pc = next(main);
        click(pc, R.id.rl_address);
        // The list is built from the intent the personal center recorded, not through next(), so
        // that its controller lands in listing; the seeded account's address is expected as the
        // first row.
        AddressListActivity list = open(shadowOf(pc).getNextStartedActivity());
        assertEquals("张三", text(list, 0, R.id.tv_consignee));

        click(list, R.id.tv_right);
        ChangeAddressActivity add = next(list);
        type(add, R.id.et_consignee, "李四");
        type(add, R.id.et_phone, "13700000000");
        click(add, R.id.tv_city);
        CitiesActivity cities = next(add);
        ListView regions = (ListView) cities.findViewById(R.id.lv_cities);
        // Three item clicks walk the picker's levels, taking positions 1, 0 and 1 in turn, which
        // gives the three-part region checked below.
        for (int position : new int[]{1, 0, 1}) {
            regions.performItemClick(null, position, position);
        }
        // The picker finishes, but its result reaches the edit screen only through back().
        back(add, cities);
        assertEquals("广东省 广州市 越秀区", text(add, R.id.tv_city));
        type(add, R.id.et_detail_address, "中山路2号");
        // Ticking the default box makes the new address the default, so the list marks it and the
        // main tab's address line shows its detail part.
        click(add, R.id.cb_default);
        click(add, R.id.tv_right);
        assertEquals("保存成功", toast());
        back(list, add);
        // The old row stays first and the new one comes second; the new row joins the spaced
        // region with its detail.
        assertEquals("广东省深圳市南山区科技园1号", text(list, 0, R.id.tv_detail_address));
        assertEquals("(默认)广东省 广州市 越秀区中山路2号", text(list, 1, R.id.tv_detail_address));
        assertEquals("地址：中山路2号", text(main, R.id.tv_address));

        // the first one made default again takes the flag from the new one
        click(row(list, 0));
        ChangeAddressActivity edit = next(list);
        // The edit screen is filled from the tapped row, so its phone field carries the seeded
        // number.
        assertEquals("13800000000", text(edit, R.id.et_phone));
        click(edit, R.id.cb_default);
        click(edit, R.id.tv_right);
        back(list, edit);
        assertEquals("(默认)广东省深圳市南山区科技园1号", text(list, 0, R.id.tv_detail_address));
        assertEquals("广东省 广州市 越秀区中山路2号", text(list, 1, R.id.tv_detail_address));

        click(row(list, 1));
        ChangeAddressActivity delete = next(list);
        click(delete, R.id.tv_delete_address);
        // Deleting asks for confirmation in a dialog, and the confirm view of the latest shown
        // dialog is clicked.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("删除成功", toast());
        back(list, delete);
        // One row is left, and the main tab falls back to the remaining address's detail.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("地址：科技园1号", text(main, R.id.tv_address));
    }

    @Test
    public void blankFieldsAndUnchangedEditAreRefused() {
        login(PHONE, PASSWORD);
        ChangeAddressActivity add = start(ChangeAddressActivity.class, new Intent());
        // Each save is refused for the first field that is still invalid, in field order. The
        // phone is typed twice: "123" brings the format refusal, then a valid number passes. After
        // the fifth value is typed no save is tried, so the screen must still be open.
        int[] fields = {R.id.et_consignee, R.id.et_phone, R.id.et_phone, R.id.tv_city, R.id.et_detail_address};
        String[] values = {"李四", "123", "13700000000", "北京市 北京市 东城区", "x"};
        String[] refusals = {"收货人不能为空！", "手机号码不能为空！", "请输入正确的手机号码！", "省市区不能为空！", "详细地址不能为空！"};
        for (int i = 0; i < fields.length; i++) {
            click(add, R.id.tv_right);
            assertEquals(refusals[i], toast());
            type(add, fields[i], values[i]);
        }
        assertFalse(add.isFinishing());

        // Saving an existing address without changing anything is refused as well.
        AddressListActivity list = open(new Intent());
        click(row(list, 0));
        ChangeAddressActivity edit = next(list);
        click(edit, R.id.tv_right);
        assertEquals("你并未修改，无需保存！", toast());
    }

    @Test
    public void backWhileTheListReloads() throws Exception {
        login(PHONE, PASSWORD);
        AddressListActivity list = open(new Intent());
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field, so
        // that onRefresh can be called without a swipe gesture. The sleep gives the reload time to
        // be underway before the back tap.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh))).onRefresh();
        Thread.sleep(500);
        list.findViewById(R.id.ll_left).performClick();
        // listing is cleared here so that pauseList does not pause an activity that is already
        // destroyed.
        listing.pause().stop().destroy();
        listing = null;
        // Anything still queued for the destroyed list runs here; the test only requires the list
        // to end destroyed without failing.
        settle();
        assertTrue(list.isDestroyed());
    }

    private AddressListActivity open(Intent intent) {
        // setup() takes the list through create and resume, then settle() lets its first load
        // finish before the caller reads rows.
        listing = Robolectric.buildActivity(AddressListActivity.class, intent).setup();
        settle();
        return listing.get();
    }

    /** A row of the list, after laying the list out. */
    private static View row(AddressListActivity list, int position) {
        return row((RecyclerView) list.findViewById(R.id.recyclerview), position);
    }

    private static String text(AddressListActivity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // A child that has not finished fails here, before its result code and data are delivered
        // to the parent as the platform would.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }
}
