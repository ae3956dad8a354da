/*
 * Shows the VIP purchase screen: a list of VIP plans between an image header and a footer holding
 * a pay button and description, filled from the PWGetVipItem.ashx response. loadVipItems stores
 * the plans, the extra info and the WeChat flag, then preselects the plan the server names. Item
 * taps move selectedPosition, which createVipOrder reads to pick the plan. The pay button opens a
 * popup offering Alipay (type 1) or WeChat (type 2). The chosen type goes to PWAddVipOrderA.ashx,
 * and the returned order details drive the matching payment class. A successful payment marks the
 * user as VIP in AppConfig and preferences, returns RESULT_OK and closes the screen.
 */
package com.pellalia.pictoword.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.adapter.VipItemAdapter;
import com.pellalia.pictoword.bean.PayInfo;
import com.pellalia.pictoword.bean.VipBuyExtInfo;
import com.pellalia.pictoword.bean.VipBuyInfo;
import com.pellalia.pictoword.pay.alipay.AlipayPayment;
import com.pellalia.pictoword.pay.WechatPay;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.view.popup.PayTypePopupWindow;
import com.hjq.toast.ToastUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipCenterActivity extends BaseActivity {

    private ListView listView;
    private View headerView;
    private View footerView;
    private TextView payButton;
    private TextView descTextView;
    private ImageView headerImageView;

    private VipItemAdapter vipAdapter;
    /**
     * Still null when findById builds the adapter; it is set from the response "result" array and
     * passed to the adapter with setData.
     */
    private List<VipBuyInfo> vipBuyInfos;
    /**
     * Extra response data: the default plan index, the WeChat flag, Des3 (which decides whether
     * the header image is shown) and the footer text Des4.
     */
    private VipBuyExtInfo vipBuyExtInfo;

    /**
     * Zero-based index into the adapter's data, excluding the header; createVipOrder uses it to
     * pick the plan to buy.
     */
    private int selectedPosition;
    private PayTypePopupWindow payTypePopup;
    
    /**
     * Taken from the response's ext info and passed to the pay popup; it stays 0 until a list load
     * parses.
     */
    private int wxPayFlag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcenter);

		// Views and the adapter must exist before the listeners are attached and before the
		// network callback writes into them.
		findById();
		onClickListener();
		loadVipItems();
	}

	private void findById() {
        toolbar_title.setText(R.string.vip_center_title);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listview);
		headerView = LayoutInflater.from(mContext).inflate(R.layout.item_vipbuy_header, null);
		headerImageView = (ImageView) headerView.findViewById(R.id.imageview);
		LinearLayout.LayoutParams headerImageLayoutParams = (LinearLayout.LayoutParams) headerImageView.getLayoutParams();
		// Keeps the header image at a 1242:992 width-to-height ratio across the screen width; e.g.
		// a 1080-pixel-wide screen gives 1080 * 992 / 1242 = 862 pixels after integer division.
		headerImageLayoutParams.height = AndroidUtils.getScreenWidth(mContext) * 992 / 1242;
		headerImageView.setLayoutParams(headerImageLayoutParams);
		
		footerView = LayoutInflater.from(mContext).inflate(R.layout.item_vipbuy_footer, null);
		payButton = (TextView) footerView.findViewById(R.id.tv_pay);
		descTextView = (TextView) footerView.findViewById(R.id.tv_desc);

		vipAdapter = new VipItemAdapter(mContext, vipBuyInfos);
		// Header and footer are added as non-selectable before setAdapter, so plan rows are
		// numbered from list position 1.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(vipAdapter);
	}

	private void onClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // the header view takes list position 0
			    selectedPosition = position - 1;
			    // E.g. tapping the first plan gives position 1 and index 0; a negative index
			    // returns before the adapter is told.
			    if (selectedPosition < 0) {
			        return;
                }
                vipAdapter.setSelectedPosition(selectedPosition);
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap so it gets the current wxPayFlag; the field
                // holds the latest one so its own button handler can dismiss it.
                payTypePopup = new PayTypePopupWindow(mContext, wxPayFlag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (payTypePopup != null) {
                            payTypePopup.dismiss();
                        }
                        // The popup button id maps to the paytype sent to the server: 1 for
                        // Alipay, 2 for WeChat; any other id only dismisses the popup.
                        switch (v.getId()) {
                            case R.id.btn_alipay:
                                createVipOrder(1);
                                break;
                            case R.id.btn_wechat:
                                createVipOrder(2);
                                break;
                        }
                    }
                });
                payTypePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
	}

    private void loadVipItems() {
        // The same timestamp is sent as a parameter and signed into the token together with the
        // user id, so both must come from this one value.
        long timestamp = new Date().getTime();
        Map prms = HttpHelper.buildCommonParams(mContext);
        prms.put("timestamp", timestamp + "");
        prms.put("userid", mUserId + "");
        prms.put("token", SignUtils2.signWithTime(mUserId, timestamp));
        HttpHelper.postRequest(mContext, "PWGetVipItem.ashx", prms, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // -999 survives only when the body cannot be parsed as JSON at all; a parsed body
                // with no code field counts as 1, which is treated as success.
                int code = -999;
                String des = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");

                    vipBuyExtInfo = JSON.parseObject(jsonObject.optString("ext"), VipBuyExtInfo.class);
                    vipBuyInfos = JSON.parseArray(jsonObject.optString("result"), VipBuyInfo.class);
                    wxPayFlag = vipBuyExtInfo.getWXPay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Updating the views runs in its own try block, so an exception there is caught
                // apart from parse errors.
                try {
                    // Positive codes are success; -999 shows a generic error; any other code shows
                    // the server's des text if there is any, and otherwise nothing.
                    if (code > 0) {
                        payButton.setVisibility(View.VISIBLE);
                        vipAdapter.setData(vipBuyInfos);
                        // The server's default ID is used directly as the zero-based list index,
                        // so it becomes the plan createVipOrder buys unless the user taps another.
                        selectedPosition = vipBuyExtInfo.getDefaultID();
                        vipAdapter.setSelectedPosition(selectedPosition);

                        // The header image is shown only when Des3 is non-empty; otherwise it is
                        // set to GONE so it takes no space.
                        if (!TextUtils.isEmpty(vipBuyExtInfo.getDes3())) {
                            headerImageView.setVisibility(View.VISIBLE);
                            b.b.a.a_2 requestBuilder = b.b.a.g.t(mContext).t(vipBuyExtInfo.getDes3()).G();
                            requestBuilder.y();
                            requestBuilder.z();
                            requestBuilder.l(headerImageView);
                        } else {
                            headerImageView.setVisibility(View.GONE);
                        }
                        // The footer description shows Des4 only when it is non-empty.
                        if (!TextUtils.isEmpty(vipBuyExtInfo.getDes4())) {
                            descTextView.setText(vipBuyExtInfo.getDes4());
                            descTextView.setVisibility(View.VISIBLE);
                        } else {
                            descTextView.setVisibility(View.GONE);
                        }
                    } else if (code == -999){
                        ToastUtils.show(R.string.text_error);
                    } else {
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtils.show(des);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createVipOrder(final int payType) {
	    // Takes the plan at selectedPosition, which starts as the server's default index and
	    // changes with each list tap.
	    final VipBuyInfo vipBuyInfo = vipAdapter.getData().get(selectedPosition);
        long timestamp = new Date().getTime();
        Map prms = HttpHelper.buildCommonParams(mContext);
        prms.put("timestamp", timestamp + "");
        prms.put("userid", mUserId + "");
        prms.put("itemid", vipBuyInfo.getVipID());
        prms.put("paytype", payType + "");
        prms.put("token", SignUtils2.signWithTime(mUserId, timestamp));
        HttpHelper.postRequest(mContext, "PWAddVipOrderA.ashx", prms, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // Uses the same code handling as the list load: -999 if the body is not JSON, and
                // 1 when the code field is missing.
                int code = -999;
                String des = "";
                PayInfo payInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");

                    payInfo = JSON.parseObject(jsonObject.optString("result"), PayInfo.class);
                    // The WeChat app id is saved to settings as soon as the order parses, before
                    // the code is checked.
                    mPreferences_setting.edit().putString("key_wx_app_id", payInfo.getWXID()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (code > 0) {
                        String orderID = payInfo.getOrderID();
                        String privateKey = payInfo.getPrivateKey();
                        String alipayID = payInfo.getPartner();
                        String seller = payInfo.getSeller();
                        String wxPartner = payInfo.getWXPartner();
                        String wxKey = payInfo.getWXKey();

                        // payType is the value captured from the popup choice. The order's private
                        // key, partner and seller feed Alipay, while the WeChat partner and key
                        // feed WechatPay.
                        if (payType == 1) {
                            AlipayPayment payment = new AlipayPayment((Activity) mContext, privateKey, alipayID, seller,
                                    vipBuyInfo.getVipTitle(), orderID, payInfo.getPrice());
                            payment.pay();
                            payment.setPayCallback(new AlipayPayment.AlipayPaymentCallback() {
                                @Override
                                public void onPaySuccess() {
                                    // Success is handled the same way for both payment types: set
                                    // the in-memory VIP flag, persist it under key_is_vip, and
                                    // return RESULT_OK before closing.
                                    AppConfig.isVip = true;
                                    mPreferences_setting.edit().putBoolean("key_is_vip", AppConfig.isVip).commit();
                                    ToastUtils.show(R.string.vip_pay_successful);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else if (payType == 2) {
                            // An unparseable price is logged and left at 0. The amount passed on
                            // is price * 100; e.g. "12.5" becomes 1250.0 before
                            // AndroidUtils.formatDecimal formats it.
                            double price = 0;
                            try {
                                price = Double.parseDouble(payInfo.getPrice());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            WechatPay wxPayment = new WechatPay((Activity) mContext, wxPartner, wxKey,
                                    vipBuyInfo.getVipTitle(), orderID, AndroidUtils.formatDecimal(price * 100), true);
                            // Set through a static method of WechatPay, and before pay() is
                            // called.
                            WechatPay.setPayCallback(new WechatPay.PayCallback() {
                                @Override
                                public void onPaySuccess() {
                                    AppConfig.isVip = true;
                                    mPreferences_setting.edit().putBoolean("key_is_vip", AppConfig.isVip).commit();
                                    ToastUtils.show(R.string.vip_pay_successful);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            wxPayment.pay();
                        }
                    } else if (code == -999){
                        ToastUtils.show(R.string.text_error);
                    } else {
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtils.show(des);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
