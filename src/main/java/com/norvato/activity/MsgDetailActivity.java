/*
 * Shows one message's title, creation time and content in three text views, read from the MsgInfo
 * passed with the starting intent. The back area closes the screen.
 */
package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.MsgInfo;

/**
 * 消息详情：标题、时间、内容
 */
public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");

        // The caller must put a MsgInfo under "msginfo". Its fields are shown exactly as the
        // getters return them.
        MsgInfo info = (MsgInfo) getIntent().getSerializableExtra("msginfo");
        ((TextView) findViewById(R.id.tv_msg_title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.tv_msg_time)).setText(info.getCreated());
        ((TextView) findViewById(R.id.tv_msg_content)).setText(info.getContent());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }
}
