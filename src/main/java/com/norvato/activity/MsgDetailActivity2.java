/*
 * Reuses the web page screen with its own title and a page address that carries the stored token
 * and the "nid" intent extra.
 */
package com.norvato.activity;

/**
 * 中奖通知详情（消息类型为 "1"）, shown as ShowDetailActivity shows a page
 */
public class MsgDetailActivity2 extends ShowDetailActivity {

    @Override
    protected String pageTitle() {
        return "中奖通知";
    }

    @Override
    protected String pageUrl() {
        return "https://m.travel-shop.example//Travel/lucky?token=" + readPreference("token") + "&nid=" + getIntent().getStringExtra("nid");
    }
}
