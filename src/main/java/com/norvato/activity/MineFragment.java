package com.norvato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.MsgResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.CircleImageView;

/**
 * 我的
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View root = null;
    private LinearLayout llLuckyRecord = null;
    private LinearLayout llRobRecord = null;
    private LinearLayout llShowRrecord = null;
    private LinearLayout llBalance = null;
    private LinearLayout llSetting = null;
    private LinearLayout llMsg = null;
    private RelativeLayout rlPersonalCenter = null;
    private View line1 = null;
    private View line2 = null;
    private CircleImageView ivHead = null;
    private TextView tvLogin = null;
    private TextView tvName = null;
    private TextView tvBalance = null;
    private TextView tvAddress = null;
    private ImageView ivRed = null;
    private Bus bus = null;
    private static final int REQUEST_SETTING = 1;
    private static final int REQUEST_PERSONAL = 2;
    private static final int REQUEST_LOGIN = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because bindView and initData dereference the views it looks up.
        root = inflater.inflate(R.layout.fragment_mine, null);
        initView();
        bindView();
        initData();
        // Registering has to come after initData, since bus is only assigned there; moving this
        // earlier would hit a null bus.
        bus.register(this);
        return root;
    }

    private void initView() {
        llLuckyRecord = (LinearLayout) root.findViewById(R.id.ll_lucky_record);
        llRobRecord = (LinearLayout) root.findViewById(R.id.ll_rob_record);
        llShowRrecord = (LinearLayout) root.findViewById(R.id.ll_show_record);
        llBalance = (LinearLayout) root.findViewById(R.id.ll_balance);
        llSetting = (LinearLayout) root.findViewById(R.id.ll_setting);
        llMsg = (LinearLayout) root.findViewById(R.id.ll_msg);
        rlPersonalCenter = (RelativeLayout) root.findViewById(R.id.rl_personal_center);
        line1 = root.findViewById(R.id.v_line1);
        line2 = root.findViewById(R.id.v_line2);
        ivHead = (CircleImageView) root.findViewById(R.id.iv_head);
        tvLogin = (TextView) root.findViewById(R.id.tv_login);
        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvBalance = (TextView) root.findViewById(R.id.tv_balance);
        tvAddress = (TextView) root.findViewById(R.id.tv_address);
        ivRed = (ImageView) root.findViewById(R.id.iv_red);
    }

    private void bindView() {
        tvLogin.setOnClickListener(this);
        llRobRecord.setOnClickListener(this);
        llLuckyRecord.setOnClickListener(this);
        llShowRrecord.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        rlPersonalCenter.setOnClickListener(this);
        llMsg.setOnClickListener(this);
    }

    private void initData() {
        initUserInfo();
        // Three square cells and two 3dp divider lines fill the screen width, so 6dp is taken off
        // before dividing by three. If dip2px(6f) gives 18, a 1080 px screen leaves llsize 1062
        // and cells of 354 px.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int llsize = width - Util.dip2px(getActivity(), 6f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(llsize / 3, llsize / 3);
        llLuckyRecord.setLayoutParams(params);
        llRobRecord.setLayoutParams(params);
        llShowRrecord.setLayoutParams(params);
        LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(Util.dip2px(getActivity(), 3f), llsize / 3);
        line1.setLayoutParams(lineparams);
        line2.setLayoutParams(lineparams);
        bus = BusProvider.getUIBusInstance();
        getMsgs();
    }

    /**
     * Only the exact value "login_in" counts as logged in. Anything else, including a missing
     * value, clears the "COMMON" preferences as a side effect.
     */
    private boolean validateLogin(){
        boolean result = false;
        if ("login_in".equals(readPreference("login"))) {
            result = true;
        } else {
            deleteAllPreference("COMMON");
            result = false;
        }
        return result;
    }

    /**
     * The personal center is clickable only while logged in, which overrides the listener set in
     * bindView. The balance shows "0" until a getMsgs response writes the real amount.
     */
    private void initUserInfo(){
        if (validateLogin()) {
            UrlImageViewHelper.setUrlDrawable(ivHead, readPreference("headurl"), R.drawable.icon_mine_default);
            if (!"".equals(readPreference("address"))) {
                tvAddress.setText("地址：" + readPreference("address"));
            } else {
                tvAddress.setText("");
            }
            tvName.setText(readPreference("nickname"));
            tvBalance.setText("0");
            rlPersonalCenter.setOnClickListener(this);
            tvAddress.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            llBalance.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);
        } else {
            // An empty or missing head URL falls back to the default icon.
            UrlImageViewHelper.setUrlDrawable(ivHead, readPreference("headurl"), R.drawable.icon_mine_default);
            rlPersonalCenter.setOnClickListener(null);
            tvAddress.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            llBalance.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getMsgs();
            initUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register in onCreateView. It runs in onDestroy, not onDestroyView,
        // so the subscription outlives the view.
        bus.unregister(this);
    }

    /**
     * "exit" is posted after a login-expired response, here and in the other screens.
     * initUserInfo then sees login_out and switches to the logged-out layout.
     */
    @Subscribe
    public void updateView(String message) {
        if ("update_address".equals(message)) {
            if (!"".equals(readPreference("address"))) {
                tvAddress.setText("地址：" + readPreference("address"));
            } else {
                tvAddress.setText("");
            }
        } else if ("exit".equals(message)) {
            initUserInfo();
        }
    }

    /**
     * With a null extraName no extras are sent, not even uid. LoginActivity is started for
     * REQUEST_LOGIN, as from tv_login, so the screen re-reads the login state when it returns.
     */
    private void respondWithLoginState(Class<?> targetActivity, String extraName){
        if (validateLogin()) {
            Intent intent = new Intent(getActivity(), targetActivity);
            if (extraName != null) {
                intent.putExtra(extraName, true);
                intent.putExtra("uid", readPreference("uid"));
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login: {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            break;
            case R.id.rl_personal_center: {
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                startActivityForResult(intent, REQUEST_PERSONAL);
            }
            break;
            case R.id.ll_msg: {
                Intent intent = new Intent(getActivity(), MsgActivity.class);
                startActivity(intent);
                // The dot is hidden right away. The next getMsgs shows it again if unread is still
                // above zero.
                ivRed.setVisibility(View.GONE);
            }
            break;
            case R.id.ll_setting: {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, REQUEST_SETTING);
            }
            break;
            case R.id.ll_rob_record: {
                respondWithLoginState(RecordFragmentActivity.class, "mine_rob_record");
            }
            break;
            case R.id.ll_lucky_record: {
                respondWithLoginState(WinningRecordActivity.class, null);
            }
            break;
            case R.id.ll_show_record: {
                respondWithLoginState(MineShowRecordActivity.class, null);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERSONAL: {
                // The screen refreshes only when the personal center reports a change.
                if (resultCode == Activity.RESULT_OK) {
                    getMsgs();
                    initUserInfo();
                }
            }
            break;
            case REQUEST_LOGIN: {

                // The screen refreshes whatever the result code is, so a cancelled login also
                // re-reads the login state.
                initUserInfo();
            }
            break;
            default:
                break;
        }
    }

    public interface UpdateMsgListener {
        void updateMsg();
    }

    private void getMsgs() {
        new BaseHttpAsyncTask<Void, Void, MsgResult>(getActivity(), false) {
            @Override
            protected MsgResult run(Void... params) {
                return HttpRequestUtil.getInstance().getMsgs(readPreference("token"), "true", "10", "1");
            }

            @Override
            protected void onCompleteTask(MsgResult result) {
                // An answer that comes after the fragment left its activity has nothing to show.
                if (getActivity() == null) {
                    return;
                }
                // Code 0 is success and 101 means the login has expired. Any other code shows the
                // server message.
                if (result.getCode() == 0) {
                    refresh(result);
                } else {
                    if (result.getCode() == 101) { // 登录过期
                        // Every user preference is reset before "exit" is posted, so subscribers
                        // read the logged-out state.
                        writePreference("login", "login_out");
                        writePreference("token", "");
                        writePreference("id", "");
                        writePreference("uid", "");
                        writePreference("phone", "");
                        writePreference("nickname", "");
                        writePreference("province", "");
                        writePreference("city", "");
                        writePreference("status", "");
                        writePreference("headurl", "");
                        writePreference("email", "");
                        writePreference("gender", "");
                        writePreference("address", "");
                        BusProvider.getUIBusInstance().post("exit");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (StringUtil.isBlank(result.getMsg())) {
                            showMyToast("服务器异常，请稍后再试");
                        } else {
                            showMyToast(result.getMsg());
                        }
                    }
                }
            }
        }.execute();
    }

    private void refresh(MsgResult result) {
        tvBalance.setText(result.getMoney());
        // The dot is hidden first so it stays hidden for zero, negative, null or non-numeric
        // counts. For example, "3" shows it, while "0" or "" leaves it hidden because the
        // NumberFormatException is caught.
        ivRed.setVisibility(View.GONE);
        try {
            if (Integer.parseInt(result.getUnread()) > 0) {
                ivRed.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
