/*
 * Hosts the app's two main screens as tabs behind a custom bottom bar, the doc list and
 * MoreActivity, and starts the scan flow. The middle scan button shows a popup. Its camera choice
 * asks for permission and opens CameraActivity directly; its gallery choice asks for permission,
 * picks an image and forwards it when the result returns with request code 102. Scanning is
 * allowed to VIP users and to anyone who has not yet run an OCR; others go to the VIP center.
 * onCreate loads the cached VIP flag, builds views and tabs and requests the OCR token, and 500 ms
 * later it fetches the user's info to refresh the VIP flag and phone.
 */
package com.pellalia.pictoword.activity;

import android.Manifest;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.bean.MyInfo;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.Permissions;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.view.popup.ActionPopupWindow;
import com.githang.statusbar.StatusBarCompat;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Set in onCreate; no shown code resets it.
	 */
	private static MainTabActivity instance = null;

	public static MainTabActivity getInstance() {
		return instance;
	}

	private Context context;

	private TabHost tabHost;
	private View docTabView;
	private View mineTabView;
	private LinearLayout scanButton;
	
	/**
	 * Index of the shown tab: 0 is the doc list and 1 is MoreActivity, matching the order in which
	 * initTabs adds them.
	 */
	private int currentTab = 0;

	/**
	 * settingsPrefs holds key_is_vip and key_ocr_is_use; userPrefs holds key_phone.
	 */
	protected SharedPreferences settingsPrefs;
	protected SharedPreferences userPrefs;

	private void initViews() {
		// Both tab buttons reuse one layout, so each image and text below is looked up inside its
		// own button view.
		docTabView = findViewById(R.id.tabbar_docment_bn);
		mineTabView = findViewById(R.id.tabbar_mine_bn);
		scanButton = (LinearLayout) findViewById(R.id.tabbar_compose_bn);

		((ImageView) docTabView.findViewById(R.id.tab_normal_img)).setImageResource(R.drawable.tabbar_compose_icon_add);
		((TextView) docTabView.findViewById(R.id.tab_normal_txt)).setText(R.string.main_tab_doc_text);
		((ImageView) mineTabView.findViewById(R.id.tab_normal_img)).setImageResource(R.drawable.tabbar_profile);
		((TextView) mineTabView.findViewById(R.id.tab_normal_txt)).setText(R.string.main_tab_me_text);

		docTabView.setOnClickListener(this);
		mineTabView.setOnClickListener(this);
		scanButton.setOnClickListener(this);

		updateTabSelection(currentTab);

		initPopupListener();
	}

	private void initPopupListener() {
		// Built once and handed to each new ActionPopupWindow; the popup is dismissed first, so it
		// closes whichever choice is tapped.
		popupClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionPopup != null) {
					actionPopup.dismiss();
				}
				switch (v.getId()) {
				case R.id.popup_camera_bn:
					AcpOptions.Builder cameraOptions = new AcpOptions.Builder();
					cameraOptions.setPermissions(Manifest.permission.CAMERA);
					cameraOptions.j(context.getString(R.string.permission_camera_hint));
					cameraOptions.l(context.getString(R.string.permission_camera_denied));
					// The camera opens only once permission is granted, with intent_type 0 for
					// live capture; a denial does nothing here.
					Acp.getInstance(context).request(cameraOptions.build(), new AcpListener() {
						@Override
						public void onGranted() {
							Intent intent = new Intent(context, CameraActivity.class);
							intent.putExtra("intent_type", 0);
							startActivity(intent);
						}

						@Override
						public void onDenied(List<String> permissions) {
						}
					});
					break;
				case R.id.popup_gallery_bn:
					AcpOptions.Builder storageOptions = new AcpOptions.Builder();
					storageOptions.setPermissions(Permissions.storagePermissions);
					storageOptions.j(context.getString(R.string.permission_storage_hint));
					storageOptions.l(context.getString(R.string.permission_storage_denied));
					Acp.getInstance(context).request(storageOptions.build(), new AcpListener() {
						@Override
						public void onGranted() {
							// The picked image comes back in onActivityResult under request code
							// 102.
							Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
							openAlbumIntent.setType("image/*");
							startActivityForResult(openAlbumIntent, 102);
						}

						@Override
						public void onDenied(List<String> permissions) {
						}
					});
					break;
				default:
					break;
				}
			}
		};
	}

	private ActionPopupWindow actionPopup;
	private View.OnClickListener popupClickListener;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down sends the whole task to the background instead of finishing the tab
		// host; returning true keeps the event from the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()
				== KeyEvent.ACTION_DOWN) {
			moveTaskToBack(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.mainColor));

		context = this;
		instance = this;

		settingsPrefs = getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
		userPrefs = context.getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE);

		// The cached VIP status gates scanning until requestMyInfo brings the server value.
		AppConfig.isVip = settingsPrefs.getBoolean("key_is_vip", false);

		initViews();
		initTabs();
		initOcr();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMyInfo();
			}
		},500);
	}

	private void requestMyInfo() {
		long timestamp = new Date().getTime();
		Map<String, String> params = HttpHelper.buildCommonParams(context);
		params.put("timestamp", timestamp + "");
		params.put("token", SignUtils2.signWithTime(0, timestamp));
		HttpHelper.postRequest(context, "PWGetMeCount.ashx", params, new HttpCallback() {
			@Override
			public void onSuccess(String jsonData) {
				MyInfo myInfo = new MyInfo();
				try {
					// Starts at -999, so a reply that is not valid JSON counts as a failure and
					// changes nothing; a reply without a code field gets 1 and counts as success.
					int code = -999;
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						code = jsonObject.optInt("code", 1);
						myInfo = JSON.parseObject(jsonObject.optString("result"), MyInfo.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Any positive code overwrites the VIP flag in memory and in prefs, e.g.
					// userVip 0 turns a cached VIP off.
					if (code > 0) {
						if (myInfo.getUserVip() > 0) {
							AppConfig.isVip = true;
						} else {
							AppConfig.isVip = false;
						}
						settingsPrefs.edit().putBoolean("key_is_vip", AppConfig.isVip).commit();

						// An empty phone leaves the stored one in place.
						if (!TextUtils.isEmpty(myInfo.getPhone())) {
							userPrefs.edit().putString("key_phone", myInfo.getPhone()).commit();
						}
					}
				} catch (Exception e) {
					// The outer catch absorbs any failure while reading myInfo, so a bad reply
					// only prints a trace.
					e.printStackTrace();
				}

			}

		});
	}

	private void initOcr() {
		// Requests the SDK access token at start; success needs no handling here, and errors are
		// only printed.
		OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
			@Override
			public void onResult(AccessToken accessToken) {
			}

			@Override
			public void onError(OCRError error) {
				error.printStackTrace();
			}

		}, getApplicationContext());
	}

	private void initTabs() {
		tabHost = getTabHost();
		Intent intent = new Intent(this, OcrDocListActivity.class);
		addTab("doc", intent);
		intent = new Intent(context, MoreActivity.class);
		addTab("my", intent);

		// Shows the tab matching currentTab, which initViews already marked as selected in the
		// bottom bar.
		tabHost.setCurrentTab(currentTab);
	}

	private void updateTabSelection(int index) {
		// Indexes other than 0 and 1 leave both selections unchanged.
		switch (index) {
		case 0:
			docTabView.setSelected(true);
			mineTabView.setSelected(false);
			break;
		case 1:
			docTabView.setSelected(false);
			mineTabView.setSelected(true);
			break;
		}
	}

	private void addTab(String tag, Intent content) {
		// Each tab gets an empty View as its indicator; switching is driven from the bottom bar in
		// onClick.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(new View(context)).setContent(content);
		tabHost.addTab(tabSpec);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is forwarded; the image Uri goes as intent data with intent_type
		// 1, which CameraActivity opens straight in crop mode.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 102:
				Intent intent = new Intent(context, CameraActivity.class);
				intent.putExtra("intent_type", 1);
				intent.setData(data.getData());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabbar_docment_bn:
			// Tapping the tab already shown returns early, so the tab is not reset.
			if (currentTab == 0) {
				return;
			}
			currentTab = 0;
			tabHost.setCurrentTab(currentTab);
			updateTabSelection(currentTab);
			break;
		case R.id.tabbar_mine_bn:
			if (currentTab == 1) {
				return;
			}
			currentTab = 1;
			tabHost.setCurrentTab(currentTab);
			updateTabSelection(currentTab);
			break;
		case R.id.tabbar_compose_bn:
			// The popup opens for VIP users, or for anyone while key_ocr_is_use is still false,
			// which CameraActivity sets after the first successful OCR; otherwise the VIP center
			// opens.
			if (AppConfig.isVip || !settingsPrefs.getBoolean("key_ocr_is_use", false)) {
				actionPopup = new ActionPopupWindow(context, popupClickListener);
				actionPopup.showAtLocation(v, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
			} else {
				Intent intent = new Intent(context, VipCenterActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
