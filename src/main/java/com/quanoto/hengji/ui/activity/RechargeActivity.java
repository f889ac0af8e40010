/*
 * Shows the user's name, avatar and diamond balance above a grid of purchasable packages, and runs
 * the payment for the chosen one. initData requests the package list and fills mOrders, which the
 * SimpleAdapter from initView displays. Tapping a cell records the package's id and price and
 * opens a dialog with two pay buttons. The chosen button calls recharge, which asks the server for
 * a charge and hands it to Pingpp.createPayment. The outcome arrives in onActivityResult, where a
 * success adds the package price to the locally held balance.
 */
package com.quanoto.hengji.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.OrderBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.support.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RechargeActivity";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @Bind(R.id.head_image)
    ImageView headImage;
    @Bind(R.id.member_name)
    TextView tvName;
    @Bind(R.id.diamond_num)
    TextView diamondNum;
    @Bind(R.id.back_previous)
    ImageView backBtn;
    @Bind(R.id.recharge_grid)
    GridView mGridView;

    private SimpleAdapter mAdapter;
    /**
     * Each row map holds "name" and "amount" for display, plus "price" and "id" for the click
     * handler; the adapter reads only the first two keys.
     */
    private ArrayList<HashMap<String, Object>> mOrders;
    private UserSecurity mUser;
    private App mApp;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mOrders directly because the adapter wraps that same list. The id
            // and price stay in fields until a pay button in the dialog uses them.
            HashMap<String, Object> map = mOrders.get(position);
            mOrderID = (String) map.get("id");
            mOrderPrice = (int) map.get("price");
            showPayDialog();
        }
    };
    private HashMap<String, String> mList;

    private Dialog dialog;
    private int mOrderPrice;
    private String mOrderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);
        // initData starts the request before initView creates mAdapter, so mAdapter may still be
        // null when the response is handled. The null check covers that case, and an adapter
        // created later still shows the rows because it wraps the same mOrders list.
        initData();
        initView();

    }

    private void initData() {
        mApp = (App) this.getApplication();
        mUser = mApp.getUserSecurity();
        mOrders = new ArrayList<HashMap<String, Object>>();

        App.mHttpHandle.getOrders(null, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String code = response.getString("code");
                    // Only a "10000" code is processed; any other code leaves the grid empty and
                    // shows no message.
                    if ("10000".equals(code)) {
                        String result = response.getString("result");
                        List<OrderBean> list = (List<OrderBean>) JsonUtil.parseJsonToList(result, new TypeToken<ArrayList<OrderBean>>() {
                        }.getType());
                        for (OrderBean orderBean : list) {
                            HashMap<String,Object> map = new HashMap<String, Object>();
                            map.put("name", orderBean.getName());
                            // The amount is divided by 100 with integer division for display, so
                            // 650 shows "¥ 6元". "price" keeps the raw 650, which is later added to
                            // the balance.
                            map.put("amount", "¥ " + orderBean.getAmount()/100 + "元");
                            map.put("price", orderBean.getAmount());
                            map.put("id", orderBean.getId());
                            mOrders.add(map);
                        }

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initView() {
        // The key and id arrays pair "name" with item_recharge_diamond and "amount" with
        // item_recharge_price.
        mAdapter = new SimpleAdapter(mApp, mOrders, R.layout.item_recharge,
                new String[]{"name", "amount"}, new int[]{R.id.item_recharge_diamond, R.id.item_recharge_price});


        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(itemClickListener);

        tvName.setText(mUser.getUser().getNickName());
        diamondNum.setText("" + mUser.getBalance());
        backBtn.setOnClickListener(this);

        ImageUtil.displayImage(mUser.getUser().getHeadImage(), headImage, ImageLoaderOptions.fadein);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_previous:

                finish();
                break;

            // The dialog's pay buttons share this listener. Both send the id of the last tapped
            // package with the mode "wx" or "alipay" and then close the dialog.
            case R.id.wx_pay:
                recharge(mOrderID, "wx");
                disDialog();
                break;
            case R.id.ali_pay:
                recharge(mOrderID, "alipay");
                disDialog();
                break;
        }
    }

    private void disDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showPayDialog() {
        // A new Dialog is created on every tap and stored in dialog, so disDialog closes only the
        // most recent one.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.pay_seclect);
        Button mWxPay = (Button) dialog.findViewById(R.id.wx_pay);
        Button mAliPay = (Button) dialog.findViewById(R.id.ali_pay);
        mWxPay.setOnClickListener(this);
        mAliPay.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Position and size are given in dp and converted with Util.dip2px; because the gravity is
        // TOP, lp.y is the offset from the top of the window.
        lp.y = Util.dip2px(this, 271);
        lp.height = Util.dip2px(this, 125);
        lp.width = Util.dip2px(this, 300);
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void recharge(String orderID, String payMode) {
        Map<String, String> map = new HashMap<>();
        // The request carries the user's access token, the package id, the pay type and a fixed
        // fee type of "cny".
        map.put("access-token", mUser.getAuthmark());
        map.put("id", orderID);
        map.put("payType", payMode);
        map.put("feetype", "cny");
        App.mHttpHandle.rechargeDiamond(map, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The charge is nested: the response's "result" field is itself a JSON string,
                    // and that string's own "result" value is what Pingpp.createPayment receives.
                    String result = response.getString("result");
                    JSONObject object = new JSONObject(result);
                    String payResult = object.getString("result");
                    Pingpp.createPayment(RechargeActivity.this, payResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only the Pingpp request code with RESULT_OK is handled, and the outcome is read from the
        // pay_result extra.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装
				 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                String msg;
                switch (result){
                    case "success":
                        msg = "支付成功";
                        break;
                    case "fail":
                        msg = "支付失败";
                        break;
                    case "cancel":
                        msg = "支付取消";
                        break;
                    case "invalid":
                        msg = "请安装支付客户端";
                        break;
                    default:
                        msg = null;
                        break;
                }
                // Results that none of the four cases cover show no toast.
                if (msg != null) {
                    ToastUtil.showToast(msg);
                }

                // Only "success" changes state. The stored package price is added to the locally
                // held balance and the label is redrawn, so a balance of 1000 plus a price of 650
                // shows 1650, with no new read from the server.
                switch (result){
                    case "success":
                        mUser.setBalance(mUser.getBalance() + mOrderPrice);
                        diamondNum.setText("" + mUser.getBalance());
                        break;
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pay dialog is closed whenever the activity pauses.
        disDialog();
    }
}
