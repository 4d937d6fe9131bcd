/*
 * Lets the user pick a membership tier from a three-column grid, pay for it through WeChat or
 * Alipay, and see the refreshed platform-coin balance. Tapping a tier sets the fields money and
 * productName, and the two payment buttons set isWechat. The charge button reads all three at that
 * moment and asks the server for an order in a background AsyncTask. It then hands the returned
 * data to the WeChat SDK or to Alipay's PayTask. The Alipay outcome comes back through handler on
 * the main thread and triggers refreshTTB, which onCreate and onResume also run.
 */
package com.valvanex.cczhushou.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.PayResult;
import com.valvanex.cczhushou.domain.ResultCode;
import com.valvanex.cczhushou.network.GetDataImpl;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.ThreadPoolManager;
import com.valvanex.cczhushou.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 购买VIP
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first successful WeChat order and reused for later ones.
     */
    private IWXAPI WXapi;
    private TextView tvUsername,tvPtb , tvVipIntroduce;
    /**
     * Payment channel read when the charge button is tapped; it starts true, so WeChat is used
     * until the Alipay button is tapped.
     */
    private boolean isWechat = true;

    private Button btnPay, btnAlipay, btnWechat;
    /**
     * Price of the selected tier in yuan, sent as the order amount; the 999 default equals the
     * tier that initData preselects.
     */
    private double money = 999d;

    /**
     * Message code that payTask's worker posts and handler matches.
     */
    private static final int RQF_PAY = 1000;
    private JSONObject payDate;
    /**
     * Trade number of the latest Alipay order, set before its request starts so the background
     * task reads a fixed value.
     */
    private String orderId;

    private RecyclerView rv;
    private VipAdapter adapter;
    /**
     * Tier list backing the adapter; item clicks change its entries in place, so it holds the
     * selection state shown on screen.
     */
    private List<VipListBean> data = new ArrayList<>();

    /**
     * Index of the selected tier as a string, sent as the product field; "3" matches the
     * twelve-month entry that is preselected.
     */
    private String productName = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initTitle("超级会员");
        // initView must run before refreshTTB, because refreshTTB's onPostExecute writes into
        // tvPtb, which initView looks up.
        initView();
        APPUtil.settoolbar(getWindow(), this);
        refreshTTB();
    }

    /**
     * Fetches the balance text for the current user id off the main thread and shows the returned
     * string as is; on first display it runs twice, once from onCreate and once from onResume.
     */
    private void refreshTTB() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    // A JSONException here is only logged, and the request still goes out with the
                    // object built so far.
                    object.put("d", MyApplication.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(VIPActivity.this).getTTB(object.toString());
            }

            // Runs on the main thread, so tvPtb can be updated here.
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                tvPtb.setText(s);
            }
        }.execute();
    }

    /**
     * Binds views and click listeners; the activity's onClick handles the payment toggles, the
     * charge button and the introduction link.
     */
    private void initView() {
        tvUsername = (TextView) findViewById(R.id.tv_count_content);
        tvUsername.setText(MyApplication.username);
        tvPtb = (TextView) findViewById(R.id.tv_ptb_content);
        tvVipIntroduce=(TextView)findViewById(R.id.vip_introduce);
        tvVipIntroduce.setOnClickListener(this);

        btnPay = (Button) findViewById(R.id.ptb_btn_charge);
        btnPay.setOnClickListener(this);
        btnWechat = (Button) findViewById(R.id.btn_weixin);
        btnAlipay = (Button) findViewById(R.id.btn_zfb);
        btnWechat.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);

        initRV();

    }

    /**
     * initData must fill data before the adapter is built, so the first layout already shows every
     * tier with one highlighted.
     */
    private void initRV() {
        initData();
        rv = (RecyclerView) findViewById(R.id.rv);
        // With three columns, the five tiers lay out as a row of three and a row of two.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VipAdapter(data);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every previous highlight so only the tapped tier stays checked; for
                // example, tapping position 0 sets money to 98.0 and productName to "0".
                for (VipListBean b: data){
                    if (b.checked)
                        b.setChecked(false);
                }
                data.get(position).setChecked(true);
                money = data.get(position).getAmount();
                productName = String.valueOf(position);
                // A full refresh rebinds every cell, so convert redraws both the old and the new
                // highlighted backgrounds.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The order of entries defines the positions sent as productName, so inserting or reordering
     * tiers changes what the server receives.
     */
    private void initData() {
        data.add(new VipListBean(98d, false, "1个月", "白银"));
        data.add(new VipListBean(288d, false, "3个月", "黄金"));
        data.add(new VipListBean(499d, false, "6个月", "铂金"));
        data.add(new VipListBean(999d, true, "12个月", "钻石"));
        data.add(new VipListBean(9999d, false, "终身会员", "王者"));

        // Keeps money and productName in step with the entry added with checked set to true.
        money = data.get(3).getAmount();
        productName = "3";
    }

    @Override
    public void onClick(View view) {
        // The two payment cases only swap styling and isWechat; nothing is sent until
        // ptb_btn_charge is tapped.
        switch (view.getId()) {
            case R.id.btn_weixin:
                isWechat = true;
                // The selected button gets gift_normal_bg and green text, and the other gets
                // ttw_edit_two_bg and grey text, the same pair of backgrounds convert uses for
                // tiers.
                btnWechat.setBackgroundResource(R.drawable.gift_normal_bg);
                btnAlipay.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                btnWechat.setTextColor(getResources().getColor(R.color.common_green_title));
                btnAlipay.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                break;
            case R.id.btn_zfb:
                isWechat = false;
                btnWechat.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                btnAlipay.setBackgroundResource(R.drawable.gift_normal_bg);
                btnAlipay.setTextColor(getResources().getColor(R.color.common_green_title));
                btnWechat.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                break;
            case R.id.ptb_btn_charge:
                if (isWechat) {
                    new AsyncTask<Void, Void, ResultCode>() {

                        @Override
                        protected ResultCode doInBackground(Void... params) {

                            try {
                                // Any exception in the request becomes null, which onPostExecute
                                // reports with the local-error toast.
                                return GetDataImpl.getInstance(getApplicationContext()).wechatVip("wx",
                                        money, MyApplication.username,
                                        (APPUtil.getAgentId(context)),
                                        getOutTradeNo(), MyApplication.appId, MyApplication.imei, productName);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(ResultCode result) {
                            super.onPostExecute(result);
                            // A code of "1" means the server created the order; its data must be
                            // JSON carrying the fields copied into PayReq below.
                            if (result != null && "1".equals(result.code)) {
                                LogUtils.e("微信支付服务器返回数据：：：：：" + result.data);
                                if (WXapi == null) {
                                    WXapi = WXAPIFactory.createWXAPI(VIPActivity.this, "", true);
                                }
                                // If the WeChat app is not installed, no request is sent and the
                                // activity stays open.
                                boolean isPaySupported = WXapi.isWXAppInstalled();
                                if (!isPaySupported) {
                                    Toast.makeText(VIPActivity.this, "请安装微信后在进行授权登录", Toast.LENGTH_SHORT).show();
                                } else {
                                    WXapi.registerApp("");
                                    PayReq request = new PayReq();
                                    try {
                                        JSONObject payObject = new JSONObject(result.data);
                                        request.appId = payObject.getString("appid");
                                        request.partnerId = payObject.getString("partnerid");
                                        request.prepayId = payObject.getString("prepayid");
                                        request.nonceStr = payObject.getString("noncestr");
                                        request.timeStamp = payObject.getString("timestamp");
                                        request.packageValue = payObject.getString("package");
                                        request.sign = payObject.getString("sign");
                                        request.extData = "app data";
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // When sendReq returns false, the activity closes after the
                                    // toast.
                                    boolean b = WXapi.sendReq(request);
                                    if (!b) {
                                        Toast.makeText(VIPActivity.this, "签名失败!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            } else {
                                if (result != null)
                                    Toast.makeText(VIPActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                else {
                                    Toast.makeText(VIPActivity.this, "微信本地服务器错误", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }.execute();
                } else {
                    // Generated on the main thread before the task starts, so doInBackground reads
                    // the same number that stays in orderId.
                    orderId = getOutTradeNo();
                    new AsyncTask<Void, Void, ResultCode>() {
                        @Override
                        protected ResultCode doInBackground(Void... params) {
                            ResultCode result = GetDataImpl.getInstance(VIPActivity.this).alipayVip(
                                    "zfb", money, MyApplication.username, (APPUtil.getAgentId(context)), orderId,
                                    MyApplication.appId, MyApplication.imei,productName

                            );
                            return result;
                        }

                        protected void onPostExecute(ResultCode result) {
                            super.onPostExecute(result);

                            if (result != null && result.code.equals("1")) {
                                LogUtils.e("支付宝支付服务器返回数据：：：：：" + result.data);
                                try {
                                    payDate = new JSONObject();
                                    // Putting result.data under one key and reading it back gives
                                    // payTask the server's order string unchanged; a JSONException
                                    // here shows the server-error toast instead.
                                    payDate.put("PRIVATE", result.data);
                                    payTask(payDate.getString("PRIVATE"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(VIPActivity.this, "服务端异常请稍后重试！", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                // Falls back to a fixed message when there is no result or the
                                // result has no msg.
                                String msg = result == null || result.msg == null ? "支付宝本地服务器错误！" : result.msg;
                                Toast.makeText(VIPActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }.execute();
                }
                break;
            case R.id.vip_introduce:
                Util.skip(this,IntroductionVIPActivity.class);
                break; default:break;
        }
    }

    /**
     * Builds "yx", then the current milliseconds, then a four-digit suffix: nextInt(9999) gives 0
     * to 9998, the modulo by 9000 maps that into 0 to 8999, and adding 1000 gives 1000 to 9999;
     * for example, 9500 becomes 500 and then 1500.
     */
    private String getOutTradeNo() {
        return "yx" + System.currentTimeMillis() + (new Random().nextInt(9999) % (9999 - 1000 + 1) + 1000);
    }

    /**
     * payV2 blocks while the Alipay flow is shown, so it runs on a pool thread and posts its
     * result map to handler instead of touching views itself.
     */
    private void payTask(final String payInfo) {
        try {

            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(VIPActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reports only failures to queue the task; exceptions thrown inside the runnable are
            // not caught here.
            Toast.makeText(context, "支付失败" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on the main thread, so its messages, including RQF_PAY from payTask's worker, are
     * handled where toasts and refreshTTB can run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    // msg.obj is the map returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // 判断resultStatus 为9000则代表支付成功
                    if (payResult.getResultStatus().equals("9000")) {
                        // The balance is refreshed only on this success path.
                        refreshTTB();
                        Toast.makeText(VIPActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VIPActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }


    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the global username and balance each time the screen returns to the foreground,
        // for example after coming back from another activity.
        tvUsername.setText(MyApplication.username);
        refreshTTB();
    }

    /**
     * One tier cell: a price in yuan, a checked flag for the highlight, and two display strings
     * shown as "duration(alias)".
     */
    class VipListBean {
        private double amount;
        private boolean checked;
        private String duration;
        private String alias;

        public VipListBean(double amount, boolean checked, String duration, String alias) {
            this.amount = amount;
            this.checked = checked;
            this.duration = duration;
            this.alias = alias;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }
    }

    /**
     * Inflates item_vip for each tier and binds it through convert.
     */
    class VipAdapter extends BaseQuickAdapter<VipListBean, BaseViewHolder> {


        public VipAdapter(List<VipListBean> data) {
            super(R.layout.item_vip, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipListBean item) {
            // Concatenating the double keeps its decimal, so 98.0 shows as "98.0元" with a reward
            // of "返980.0平台币", which is ten coins per yuan.
            helper.setText(R.id.tv_name, item.getDuration() + "(" + item.getAlias() + ")").
                    setText(R.id.tv_price, item.getAmount() + "元").
                    setText(R.id.tv_reward, "返" + item.getAmount() * 10 + "平台币");
            // checked decides which of the two backgrounds the cell body gets, so each rebind
            // shows the current selection.
            if (item.checked) {
                helper.setBackgroundRes(R.id.body, R.drawable.gift_normal_bg);
            } else {
                helper.setBackgroundRes(R.id.body, R.drawable.ttw_edit_two_bg);
            }
        }
    }

}
