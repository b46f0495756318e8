/*
 * A form to add, edit or delete one address. The type extra picks the mode: type 1 fills the
 * fields from the passed AddressInfo and keeps the delete option, while any other value hides
 * delete. Saving validates the input and builds a new AddressInfo; in edit mode it only sends when
 * something changed, and deletion goes through a confirmation dialog. All three actions go through
 * setAddressInfoByType. On success it sets result 1 and finishes so the list reloads, and code 101
 * clears the stored login and opens the login screen. The city comes back from CitiesActivity.
 */
package com.norvato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.AddressInfo;
import com.norvato.result.BaseResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;

public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    private static final int EXTRA_CITY_REQUESTCODE = 1;
    /**
     * These three codes only choose the toast in setAddressInfoByType; the activity result sent
     * back is always 1.
     */
    public static final int RESULTCODE_TYPE_ADD = 1001;
    public static final int RESULTCODE_TYPE_DELETE = 1002;
    public static final int RESULTCODE_TYPE_UPDATE = 1003;
    private LinearLayout llLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private EditText etConsignee;
    private EditText etPhone;
    private TextView tvCity;
    private EditText etDetailAddress;
    private CheckBox cbDefault;
    private TextView tvDeleteAddress;
    /**
     * Add mode unless initData reads type 1 from the intent.
     */
    private int type = AddressListActivity.EXTRA_TYPE_ADD_2;
    /**
     * Set only in edit mode; both the save path and the delete dialog read its id.
     */
    private AddressInfo addressInfo = null;
    /**
     * Kept as the string "true" or "false" in step with the checkbox, sent as-is and compared with
     * the stored flag.
     */
    private String isDefault = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvDeleteAddress = (TextView) findViewById(R.id.tv_delete_address);
        etConsignee = (EditText) findViewById(R.id.et_consignee);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvCity = (TextView) findViewById(R.id.tv_city);
        etDetailAddress = (EditText) findViewById(R.id.et_detail_address);
        cbDefault = (CheckBox) findViewById(R.id.cb_default);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvDeleteAddress.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDefault = "true";
                } else {
                    isDefault = "false";
                }
            }
        });
    }

    private void initData() {
        tvRight.setText("保存地址");
        tvRight.setTextColor(0xFF1966FF);
        // A missing extra falls back to add mode.
        type = getIntent().getIntExtra(AddressListActivity.EXTRA_TYPE_ADDRESS, AddressListActivity.EXTRA_TYPE_ADD_2);
        if (type == AddressListActivity.EXTRA_TYPE_UPDATE_1) {
            tvTitle.setText("修改地址");
            addressInfo = (AddressInfo) getIntent().getSerializableExtra(AddressListActivity.EXTRA_ADDRESSINFO);
            if (addressInfo != null) {
                etConsignee.setText(addressInfo.getName());
                // Puts the cursor after the existing name.
                etConsignee.setSelection(addressInfo.getName().length());
                etPhone.setText(addressInfo.getPhone());
                tvCity.setText(addressInfo.getCity());
                etDetailAddress.setText(addressInfo.getAddress());
                // The checked-change listener is already attached, so setChecked(true) below fires
                // it and sets isDefault to "true" again.
                isDefault = addressInfo.getIsDefault();
                if ("true".equals(isDefault)) {
                    cbDefault.setChecked(true);
                }
            }
        } else {
            tvTitle.setText("保存地址");
            tvDeleteAddress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EXTRA_CITY_REQUESTCODE:
                // data is null when the city screen returns without a result; otherwise the
                // "value" extra holds the chosen city.
                if (data != null) {
                    String city = data.getStringExtra("value");
                    tvCity.setText(city);
                }
                break;
        }
    }

    /**
     * Returns true when the input is rejected, showing a toast for the first failing check in this
     * order: consignee, phone blank, phone format, city, detail address.
     */
    private boolean validateEmpty() {
        if (StringUtil.isBlank(etConsignee.getText().toString())) {
            showMyToast("收货人不能为空！");
            return true;
        } else if (StringUtil.isBlank(etPhone.getText().toString())) {
            showMyToast("手机号码不能为空！");
            return true;
        } else if (!StringUtil.isPhoneNumber(StringUtil.trimAll(etPhone.getText().toString()))) {
            showMyToast("请输入正确的手机号码！");
            return true;
        } else if (StringUtil.isBlank(tvCity.getText().toString())) {
            showMyToast("省市区不能为空！");
            return true;
        } else if (StringUtil.isBlank(etDetailAddress.getText().toString())) {
            showMyToast("详细地址不能为空！");
            return true;
        }
        return false;
    }

    /**
     * Returns true when any field differs from the loaded address; for example, only ticking the
     * default box turns "false" into "true" and counts as a change.
     */
    private boolean validateIsUpdate() {
        String consignee = StringUtil.trimAll(etConsignee.getText().toString());
        String phone = StringUtil.trimAll(etPhone.getText().toString());
        String city = tvCity.getText().toString();
        // Name, phone and detail are compared with all whitespace removed, while the city is
        // compared as shown; the request itself sends the untrimmed text.
        String detailAddress = StringUtil.trimAll(etDetailAddress.getText().toString());
        if (!consignee.equals(addressInfo.getName())
                || !phone.equals(addressInfo.getPhone())
                || !city.equals(addressInfo.getCity())
                || !detailAddress.equals(addressInfo.getAddress())
                || !isDefault.equals(addressInfo.getIsDefault())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_right:
                // validateEmpty returns true on an error, so the save only proceeds when it
                // returns false.
                if (!validateEmpty()) {
                    AddressInfo info = new AddressInfo();
                    info.setName(etConsignee.getText().toString());
                    info.setPhone(etPhone.getText().toString());
                    info.setCity(tvCity.getText().toString());
                    info.setIsDefault(isDefault);
                    info.setAddress(etDetailAddress.getText().toString());
                    if (type == AddressListActivity.EXTRA_TYPE_ADD_2) {
                        // An empty id marks the request as a new address.
                        info.setId("");
                        setAddressInfoByType(RESULTCODE_TYPE_ADD, info);
                    } else {
                        // Edit mode keeps the existing id; an unchanged form shows a toast and
                        // sends nothing.
                        info.setId(addressInfo.getId());
                        if (validateIsUpdate()) {
                            setAddressInfoByType(RESULTCODE_TYPE_UPDATE, info);
                        } else {
                            showMyToast("你并未修改，无需保存！");
                        }
                    }
                }
                break;
            case R.id.tv_city:
                // The chosen city arrives in onActivityResult under EXTRA_CITY_REQUESTCODE.
                Intent intent = new Intent(this, CitiesActivity.class);
                startActivityForResult(intent, EXTRA_CITY_REQUESTCODE);
                break;
            case R.id.tv_delete_address: {
                DeleteDialog dialog = new DeleteDialog(this);
                dialog.show();
            }
            break;
        }
    }

    /**
     * The type parameter holds one of the RESULTCODE_ constants and shadows the mode field of the
     * same name.
     */
    public void setAddressInfoByType(final int type, final AddressInfo info) {
        new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {

            @Override
            protected void onCompleteTask(BaseResult addressResult) {
                if (addressResult.getCode() == 0) {
                    if (type == RESULTCODE_TYPE_DELETE) {
                        showMyToast("删除成功");
                    } else if (type == RESULTCODE_TYPE_UPDATE) {
                        showMyToast("保存成功");
                    } else if (type == RESULTCODE_TYPE_ADD) {
                        showMyToast("保存成功");
                    }
                    // Result 1 is the value AddressListActivity checks before reloading.
                    setResult(1);
                    finish();
                } else if (addressResult.getCode() == 101) {
                    //清除登录信息并重新登录
                    writePreference("login", "login_out");
                    // Code 101 empties every stored user field and posts "exit" on the UI bus
                    // before opening the login screen; this activity itself is not finished.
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
                    Intent intent = new Intent(ChangeAddressActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (StringUtil.isBlank(addressResult.getMsg())) {
                    showMyToast("服务器异常，请稍后再试");
                } else {
                    showMyToast(addressResult.getMsg());
                }
            }

            @Override
            protected BaseResult run(Void... params) {
                // Add, update and delete all use the same request and differ only in the fields
                // set: empty id for add, existing id for update, id with delete "1" for delete.
                return HttpRequestUtil.getInstance().updateAddressInfo(readPreference("token"), info);
            }
        }.execute();
    }

    /**
     * An inner, non-static class, so the confirm button can read addressInfo and call
     * setAddressInfoByType.
     */
    public class DeleteDialog extends Dialog {
        private TextView tvCancel;
        private TextView tvConfirm;

        public DeleteDialog(Context context) {
            super(context, R.style.Dialog_Fullscreen);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
            tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
            tvCancel.setText("取消");
            tvConfirm.setText("确认");
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    AddressInfo info = new AddressInfo();
                    // The delete option is hidden in add mode, so this path runs only in edit
                    // mode.
                    info.setId(addressInfo.getId());
                    info.setDelete("1");
                    //删除地址
                    setAddressInfoByType(RESULTCODE_TYPE_DELETE, info);
                }
            });
            setContentView(v);
            // With both outside touches and back disabled, only the two buttons close the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is a fixed 280dp converted to pixels; height follows the content.
            wl.width = Util.dip2px(context, 280f);
            window.setAttributes(wl);
            this.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        }
    }
}
