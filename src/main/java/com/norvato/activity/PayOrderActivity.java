/*
 * Shows a cart order taken from the "data" intent extra and lets the user pay it with the account
 * balance, a third-party channel, or both. The balance check box listener keeps the shown amount,
 * the Alipay and WeChat boxes and paymode consistent, while the row clicks set mode. On confirm,
 * payOrder sends the balance share from getBalanceMoney and mode to the server and reads the JSON
 * reply. A balance-only success opens PayResultActivity. Other successes hand the returned charge
 * data to a payment activity whose result comes back in onActivityResult, and code 101 signs the
 * user out.
 */
package com.norvato.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.PayOraderInfoAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.CartPayInfo;
import com.norvato.model.ShopCartInfo;
import com.norvato.util.BusProvider;
import com.norvato.util.LogUtil;
import com.norvato.util.StringUtil;
import com.norvato.view.SyLinearLayoutManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout llLeft;
    private TextView tvTitle, tvRight;

    private TextView tvBalance, tvGoodsAmount, tvPayAmount;//账户余额,商品总价格，支付总价格
    private RelativeLayout rlTotalPrice, rlOrderInfo, rlPayWay, rlBalance, rlZFB, rlWechat;//商品总价格，订单详情，支付方式，余额，支付宝支付，微信支付布局
    private LinearLayout llPayWay;//支付方式布局，点击显示或隐藏
    private ImageView ivDownInfo, ivOrderType;//下拉框，选择支付方式下拉框

    private CheckBox cbChoiceZFB, cbChoiceWechat;//支付宝、微信支付单选按钮
    private CheckBox cbBalance;//余额支付单选按钮

    private Button btnSurePay;//确认支付按钮

    private List<ShopCartInfo> shopCartInfoList = null;
    private RecyclerView rvContent = null;
    private PayOraderInfoAdapter adapter = null;
    private SyLinearLayoutManager linearLayoutManager = null;

    private CartPayInfo cartPayInfo = null;//购物车支付对象

    /**
     * Channel name sent to the server, either "alipay" or "wx". It is later compared with the
     * channel inside the returned charge data.
     */
    private String mode = "alipay";//支付模式
    /**
     * Whole amounts parsed as ints from the cart info strings. The UI shows them with the 元
     * suffix.
     */
    private int balance = 0;//余额
    private int totalMoney = 0;//商品总金额
    private boolean isCanPayByBalance = false;//是否可以用余额支付全部，true是，false否
    /**
     * Kept between requests. Only a non-blank Items value other than the text "null" overwrites
     * it, and a successful return from the payment activity resets it.
     */
    private String paydata = "";//请求接口返回的订单详情数据
    /**
     * Set only by the balance box listener. payOrder reads it to tell a balance-only success from
     * one that still needs a third-party payment.
     */
    private int paymode = 1;//支付模式：0余额，1支付宝，2微信


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);

        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvGoodsAmount = (TextView) findViewById(R.id.tv_goods_amount);
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);

        rlTotalPrice = (RelativeLayout) findViewById(R.id.rl_total_price);
        rlOrderInfo = (RelativeLayout) findViewById(R.id.rl_order_info);
        rlPayWay = (RelativeLayout) findViewById(R.id.rl_pay_way);
        rlBalance = (RelativeLayout) findViewById(R.id.rl_balance);
        rlZFB = (RelativeLayout) findViewById(R.id.rl_zfb);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);

        llPayWay = (LinearLayout) findViewById(R.id.ll_pay_way);

        ivDownInfo = (ImageView) findViewById(R.id.iv_down_info);
        ivOrderType = (ImageView) findViewById(R.id.iv_order_type);

        cbChoiceZFB = (CheckBox) findViewById(R.id.cb_choice_zfb);
        cbChoiceWechat = (CheckBox) findViewById(R.id.cb_choice_wechat);

        cbBalance = (CheckBox) findViewById(R.id.cb_balance);

        btnSurePay = (Button) findViewById(R.id.btn_sure_pay);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);

    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        rlTotalPrice.setOnClickListener(this);
        btnSurePay.setOnClickListener(this);
        rlPayWay.setOnClickListener(this);
        rlZFB.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        rlBalance.setOnClickListener(this);

        cbChoiceZFB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        cbChoiceWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Runs whenever the box changes state, including the setChecked calls in initData and in
        // the row clicks. That is why every amount and paymode update for the balance lives here.
        cbBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The balance covers the total, so nothing is left to pay: both third-party
                    // boxes are cleared and paymode becomes balance-only.
                    if (isCanPayByBalance) {

                        tvPayAmount.setText("0元");

                        cbChoiceWechat.setChecked(false);
                        cbChoiceZFB.setChecked(false);

                        paymode = 0;
                    } else {
                        // The balance covers only part of the total. For example, total 25 and
                        // balance 20 show 5元, and a third-party box is forced on (Alipay by
                        // default) to pay the rest.
                        tvPayAmount.setText((totalMoney - balance) + "元");

                        if (!cbChoiceZFB.isChecked()&&!cbChoiceWechat.isChecked()) {
                            cbChoiceZFB.setChecked(true);
                            paymode = 1;
                        }
                    }
                } else {
                    // Balance unchecked, so the whole total is due from a third-party channel.
                    tvPayAmount.setText(totalMoney + "元");

                    if (isCanPayByBalance) {
                        // Re-checking an already checked box fires no listener, so these branches
                        // only sync paymode with whichever box stays on. If neither is on, they
                        // default to Alipay with mode "alipay".
                        if (cbChoiceWechat.isChecked()) {
                            cbChoiceWechat.setChecked(true);
                            paymode = 2;
                        } else if (cbChoiceZFB.isChecked()) {
                            cbChoiceZFB.setChecked(true);
                            paymode = 1;
                        } else {
                            cbChoiceZFB.setChecked(true);
                            paymode = 1;
                            mode = "alipay";
                        }
                    }else {
                        if(!cbChoiceZFB.isChecked()&&!cbChoiceWechat.isChecked()) {
                            cbChoiceZFB.setChecked(true);
                            paymode = 1;
                        }
                    }

                }
            }
        });

    }

    private void initData() {

        // Without the extra, nothing inside the null check runs and the adapter receives a null
        // list.
        cartPayInfo = (CartPayInfo) getIntent().getSerializableExtra("data");
        if (cartPayInfo != null) {

            shopCartInfoList = cartPayInfo.getList();
            // Integer.parseInt throws NumberFormatException for text that is not a whole number,
            // such as a decimal amount.
            balance = Integer.parseInt(cartPayInfo.getMoney());
            totalMoney = Integer.parseInt(cartPayInfo.getTotal());

            // Computed before the balance box is touched because its listener reads this flag. For
            // the same reason, bindView must run before initData.
            isCanPayByBalance = isCanPayByBalance(balance, totalMoney);

            tvGoodsAmount.setText(cartPayInfo.getTotal() + "元");
            tvBalance.setText("(账户余额：" + cartPayInfo.getMoney() + ")");

            // With no balance, the row stops toggling the box. The pay amount is set here because
            // unchecking an already unchecked box fires no listener.
            if (balance <= 0) {
                rlBalance.setOnClickListener(null);
                cbBalance.setChecked(false);
                tvPayAmount.setText(totalMoney + "元");
            } else {
                rlBalance.setOnClickListener(this);
                // When this changes the box state, the listener fills in the pay amount and the
                // third-party boxes from balance and totalMoney.
                cbBalance.setChecked(true);
            }
        }

        tvTitle.setText("支付订单");

        adapter = new PayOraderInfoAdapter(this, shopCartInfoList);

        linearLayoutManager = new SyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        if (shopCartInfoList != null) {
            shopCartInfoList.clear();
            shopCartInfoList = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if (rvContent != null) {
            rvContent.setAdapter(null);
            rvContent = null;
        }
        linearLayoutManager = null;
        super.onDestroy();
    }

    /**
     * 判断余额是否大于等于支付金额，就是能够全款支付
     */
    public boolean isCanPayByBalance(int ye, int money) {
        // For example, 30 and 25 give true and 20 and 25 give false; equal values count as enough.
        return ye - money >= 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.rl_total_price://点击商品总计布局，显示或隐藏订单详情
                if (rlOrderInfo.getVisibility() == View.VISIBLE) {
                    ivDownInfo.setImageResource(R.drawable.icon_shop_down);
                    rlOrderInfo.setVisibility(View.GONE);
                } else {
                    ivDownInfo.setImageResource(R.drawable.icon_shop_up);
                    rlOrderInfo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_pay_way://点击选择支付方式下拉框布局，显示或隐藏选择支付方式布局
                if (llPayWay.getVisibility() == View.VISIBLE) {
                    ivOrderType.setImageResource(R.drawable.icon_shop_down);
                    llPayWay.setVisibility(View.GONE);
                } else {
                    ivOrderType.setImageResource(R.drawable.icon_shop_up);
                    llPayWay.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_zfb://点击支付宝
                // A click on an already checked row does nothing. When the balance covers the
                // total, Alipay and balance are exclusive, so the balance box is cleared after
                // Alipay is checked; its listener then sees Alipay on and sets paymode to 1.
                if (!cbChoiceZFB.isChecked()) {
                    cbChoiceZFB.setChecked(true);
                    cbChoiceWechat.setChecked(false);
                    if (isCanPayByBalance) {
                        cbBalance.setChecked(false);
                    }
                    mode = "alipay";

                }

                break;
            case R.id.rl_wechat://点击微信支付
                // Mirrors the Alipay row. In the full-balance case the balance listener ends with
                // paymode 2, and mode becomes "wx".
                if (!cbChoiceWechat.isChecked()) {
                    cbChoiceWechat.setChecked(true);
                    cbChoiceZFB.setChecked(false);

                    if (isCanPayByBalance) {
                        cbBalance.setChecked(false);
                    }

                    mode = "wx";

                }


                break;
            case R.id.rl_balance:
                // The toggle goes through the box's listener, which updates the amounts and
                // paymode.
                if (cbBalance.isChecked()) {
                    cbBalance.setChecked(false);
                } else {
                    cbBalance.setChecked(true);
                }
                break;
            case R.id.btn_sure_pay://点击确认支付按钮

                payOrder(getBalanceMoney(), mode);

                break;
        }


    }

    /**
     * Returns the balance share of the payment as a string: "0" when the box is off, the full
     * total when the balance covers it, and otherwise the whole balance. For example, balance 20
     * and total 25 give "20", leaving 5 for the chosen channel.
     */
    private String getBalanceMoney() {
        String money = "0";
        if (cbBalance.isChecked()) {
            if (isCanPayByBalance) {
                money = cartPayInfo.getTotal();//money是商品总价
            } else {
                money = cartPayInfo.getMoney();//否则余额支付的是账户中的全部余额
            }
        }
        return money;
    }


    /**
     * 请求AsyncTask,获取支付，
     *
     * @param money 余额支付金额
     * @param mode  支付模式 支付宝支付是alipay，微信支付是wx
     */

    private void payOrder(final String money, final String mode) {

        new BaseHttpAsyncTask<Void, Void, String>(this, true) {

            @Override
            protected void onCompleteTask(String result) {
                if (tvTitle != null) {


                    // The reply is read as one JSON object whose Err, Msg and Items fields are
                    // taken as strings.
                    JSONTokener jsonTokener = new JSONTokener(result);
                    String err = "";
                    String msg = "";
                    try {

                        JSONObject jb = null;
                        jb = (JSONObject) (jsonTokener.nextValue());

                        // If "Err" is missing, the JSONException is caught and err stays "", which
                        // ends in the "支付失败" toast.
                        err = jb.getString("Err");
                        msg = jb.getString("Msg");
                        // A missing Items field throws and is caught, leaving paydata as it was.
                        if (!StringUtil.isBlank(jb.getString("Items")) && !jb.getString("Items").equals("null")) {//Items为空时不保存
                            paydata = jb.getString("Items");
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    if (err.equals("0")) {
                        // Only a success with paymode 0 counts as finished here. Any other success
                        // goes on to the third-party step, even when Msg is Success.
                        if (msg.equals("Success")&&paymode==0) {//余额支付成功,msg返回Success

                            Intent intent = new Intent(PayOrderActivity.this, PayResultActivity.class);
                            if (shopCartInfoList != null && shopCartInfoList.size() > 0) {
                                // The pid of the first cart item, if there is one, is passed to
                                // the result screen.
                                intent.putExtra("pid", shopCartInfoList.get(0).getPid());
                            }
                            startActivity(intent);
                            finish();

                            BusProvider.getUIBusInstance().post("update_cart");

                        } else {//跳转到第三方支付
                            LogUtil.d("data", paydata);
                            try {
                                // The charge data names the channel. If it differs from the
                                // selected mode, the user is told which one to use and nothing
                                // starts. If paydata is not a JSON object with a channel, the
                                // exception is only logged and the launch below still runs.
                                String channel = new JSONObject(paydata).getString("channel");
                                if(!channel.equals(mode)){

                                    if(channel.equals("wx")){
                                        showMyToast("请使用微信支付");
                                    }else{
                                        showMyToast("请使用支付宝支付");
                                    }
                                 return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            String packageName = getPackageName();
                            // The payment activity is addressed by a class name under this app's
                            // own package. Request code 1 routes its result to onActivityResult.
                            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                            intent.setComponent(componentName);
                            Log.d("data", paydata);
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", paydata);
                            startActivityForResult(intent, 1);

                        }

                    } else if ("101".equals(err)) {
                        // Err 101 clears every stored session value, posts "exit" on the UI bus
                        // and opens LoginActivity.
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

                        Intent intent = new Intent(PayOrderActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other Err value, including one that is not a number, ends in the
                        // failure toast.
                        showMyToast("支付失败");
                    }
                }

            }

            @Override
            protected String run(Void... params) {
                LogUtil.d("money", money);
                // Sends the chosen mode, the balance share and the stored token.
                return HttpRequestUtil.getInstance().payOrder(mode, money, readPreference("token"));
            }

        }.execute();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 comes from the payment launch in payOrder. Every result for it
        // closes this screen at the end.
        if (requestCode == 1) {

            //支付页面返回处理
            if (resultCode == RESULT_OK) {
                // The payment activity reports its outcome in the "pay_result" extra, and only
                // "success" counts as paid.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息

                if ("success".equals(result)) {

                    Intent intent = new Intent(PayOrderActivity.this, PayResultActivity.class);
                    if (shopCartInfoList != null && shopCartInfoList.size() > 0) {
                        intent.putExtra("pid", shopCartInfoList.get(0).getPid());
                    }
                    startActivity(intent);

                    BusProvider.getUIBusInstance().post("update_cart");
                    // Clearing paydata stops a later reply without Items from reusing this charge.
                    paydata = "";

                } else {
                    showMyToast("付款失败");
                }
            } else if (resultCode == RESULT_CANCELED) {

                showMyToast("付款未完成");
            } else if (resultCode == 2) {
                showMyToast("An invalid Credential was submitted.");
            }

            finish();
        }

    }


}
