/*
 * Both tests store a token the server does not know and trigger a request that needs it. They then
 * check the logout: login flag and token emptied, and LoginActivity started. The Mine tab must
 * also be back to its logged-out views. One test starts from the Mine tab of MainActivity, the
 * other from the add button of an on-sale row in the user's records.
 */
package com.norvato.activity;

import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;

/** An answer with code 101 logs the user out and opens LoginActivity. */
public class SessionExpiredTest extends AppTestBase {

    @Test
    public void unknownTokenOnMineTabLogsOut() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Start-up is settled first, so the faked login written next is what the Mine tab reads.
        settle();
        main.writePreference("login", "login_in");
        main.writePreference("token", "not-a-token");
        main.writePreference("nickname", "测试用户");
        click(main, R.id.layout_tab_five);

        // cleared, then the logged-out Mine tab clears the whole file
        assertNotEquals("login_in", main.readPreference("login"));
        assertEquals("", main.readPreference("token"));
        assertEquals("", main.readPreference("nickname"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_name).getVisibility());
        assertEquals(LoginActivity.class, next(main).getClass());
    }

    @Test
    public void addMoreInMyRecordsWithAnExpiredTokenLogsOut() {
        RecordFragmentActivity records = openFromMine(R.id.ll_rob_record);
        RecyclerView rv = (RecyclerView) records.findViewById(R.id.recyclerview);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        // The token is broken only after the records have loaded, so the failure comes from the
        // add request.
        records.writePreference("token", "not-a-token");
        View add = null;
        for (int i = 0; add == null; i++) {
            add = rv.getChildAt(i).findViewById(R.id.btn_add_list); // the row on sale
        }
        click(add);

        assertNotEquals("login_in", records.readPreference("login"));
        assertEquals("", records.readPreference("token"));
        assertEquals(LoginActivity.class, next(records).getClass());
    }
}
