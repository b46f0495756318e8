/*
 * Lets the user edit their nickname. The field starts with the stored "nickname" preference, and
 * the save button checks the text before sending it to the server as a ModifyPersonInfo. On code 0
 * the new name is written back to preferences and RESULT_OK is returned before the screen closes.
 * On code 101 the stored account data is cleared, "exit" is posted on the UI bus and the login
 * screen opens. Any other code shows the server message, or a generic error when that message is
 * blank.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.ModifyPersonInfo;
import com.norvato.result.BaseResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llLeft;
    private TextView tvRight;
    private TextView tvTitle;
    private ImageView ivDelete;
    private EditText etNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        // initView must run first because bindView and initData both use the view fields it fills.
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        etNickName = (EditText) findViewById(R.id.et_nick_name);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        etNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only hardware Enter key events, so Enter does nothing in the field.
                // Soft-keyboard actions arrive with a null event, return false and keep their
                // default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    private void initData() {
        tvTitle.setText("修改昵称");
        tvRight.setText("保存");
        tvRight.setTextColor(0xFF1966FF);
        // When a name is stored, the cursor is placed after its last character; a 5-character name
        // puts the selection at index 5.
        if (readPreference("nickname")!=null){
            etNickName.setText(readPreference("nickname"));
            int i = readPreference("nickname").length();
            etNickName.setSelection(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                // newName is the value that is length-checked and saved. The space test below uses
                // the raw text, so input containing any space character is rejected before its
                // length is considered.
                String newName = StringUtil.trimAll(etNickName.getText().toString());
                if (etNickName.getText().toString().contains(" ")){
                    showMyToast("昵称中不能包含空格");
                }else if (newName.length()>=3&&newName.length()<= 10){
                    if (StringUtil.isBlank(newName)) {
                        showMyToast("请输入昵称");
                    } else {
                        ModifyPersonInfo info = new ModifyPersonInfo();
                        info.setNickname(newName);
                        updateNickName(info);
                    }
                }else {
                    showMyToast("昵称不能小于3个字符或大于10个字符");
                }
                break;
            case R.id.ll_left:
                finish();
                break;
            case R.id.iv_delete:
                etNickName.setText("");
                break;
        }
    }

    /**
     * 修改个人信息
     */
    public void updateNickName(final ModifyPersonInfo info){
        // run performs the request with the stored token, and onCompleteTask handles the
        // BaseResult it returns.
        new BaseHttpAsyncTask<Void,Void,BaseResult>(this){

            @Override
            protected BaseResult run(Void... params) {
                return HttpRequestUtil.getInstance().modifyPersonInfo(readPreference("token"),info);
            }

            @Override
            protected void onCompleteTask(BaseResult result) {
                // Updating the preference lets later reads of "nickname" see the new name, and
                // RESULT_OK tells the caller the change was saved.
                if (result.getCode()==0){
                    writePreference("nickname",info.getNickname());
                    showMyToast("保存成功");
                    setResult(RESULT_OK);
                    finish();
                }else if (result.getCode()==101){
                    writePreference("login","login_out");
                    writePreference("token","");
                    writePreference("id","");
                    writePreference("uid","");
                    writePreference("phone","");
                    writePreference("nickname","");
                    writePreference("province","");
                    writePreference("city","");
                    writePreference("status","");
                    writePreference("headurl","");
                    writePreference("email","");
                    writePreference("gender","");
                    writePreference("address","");
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent = new Intent(ChangeNickNameActivity.this,LoginActivity.class);
                    startActivity(intent);
                } else {
                    // A blank server message falls back to a fixed error toast.
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

        }.execute();
    }
}
