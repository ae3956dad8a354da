/*
 * Launch screen that first checks the app signature and finishes at once if it fails. It then uses
 * two flags from the settings preferences: without agreement it shows a dialog that cannot be
 * dismissed by cancelling; with agreement and a finished first start it goes straight to
 * MainTabActivity. On first start the start button stores the flag, calls registerUser and opens
 * the main screen without waiting for the reply. Agreement links in the screen text and in the
 * dialog are clickable spans placed at fixed offsets from the end of string resources and open
 * WebViewActivity. Each onResume makes sure the app's root folder and a ".nomedia" file in it
 * exist.
 */
package com.pellalia.pictoword.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.openudid.DeviceIdUtils;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.util.SignatureChecker;
import com.githang.statusbar.StatusBarCompat;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class StartAppActivity extends BaseSimpleActivity {
	private ImageView logoImage;
	private TextView startButton, agreementText;
	/**
	 * Copies of the settings flags, written back with commit whenever the user changes them.
	 */
	private boolean firstStart;
	private boolean agreed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Content is laid out behind the transparent status bar, so the logo shows through.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		mIsStatusBar = false;
		StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT, true);

		setContentView(R.layout.activity_start_app);
		// Missing keys mean a fresh install: first start is true and agreement false, so the
		// dialog appears and the start button is then shown.
		firstStart = mPreferences_setting.getBoolean("key_is_first_start", true);
		agreed = mPreferences_setting.getBoolean("key_is_agreement", false);

		// Views, listeners and the device id are set up only after the signature check passes.
		if (SignatureChecker.isSignatureValid(this, getPackageName())) {

			findById();
			onClickListener();

			// The device id initialised here is later read through getOpenUdid when
			// PhoneNumActivity signs its requests.
			DeviceIdUtils.init(this);

			if (!agreed) {
				showAgreementDialog();
			} else {
				// With agreement given on first start, the screen stays so the user can press the
				// start button.
				if (!firstStart) {
					Intent intent = new Intent();
					intent.setClass(mContext, MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} else {
			finish();
		}
	}

	private void findById() {
		logoImage = (ImageView) findViewById(R.id.iv_logo);
		startButton = (TextView) findViewById(R.id.tv_start);
		// keep the 1242x1692 aspect ratio of the logo image at full screen width
		ViewGroup.LayoutParams param = logoImage.getLayoutParams();
		param.width = AndroidUtils.getScreenWidth(mContext);
		// Multiplying before dividing keeps integer precision: a 1080-pixel width gives 1692 *
		// 1080 / 1242 = 1471.
		param.height = 1692 * AndroidUtils.getScreenWidth(mContext) / 1242;

		agreementText = (TextView) findViewById(R.id.tvAgreement);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(getResources().getString(R.string.user_agreement_content1));
		ClickableSpan privacyPolicy = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("intent_url", "http://app.example/rule_ys.html");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setFakeBoldText(true);
				// Links are drawn bold in the primary colour and without underline.
				ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
			}
		};

		ClickableSpan userAgreement = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("intent_url", "http://app.example/rule_yh.html");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setFakeBoldText(true);
				ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
			}
		};

		// link texts sit at fixed offsets from the end of the string resource
		builder.setSpan(privacyPolicy, builder.length() - 6, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With a 40-character string, the privacy link covers 34 to 40 and the user agreement 27
		// to 33, so changing the resource text moves both links.
		builder.setSpan(userAgreement, builder.length() - 13, builder.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is needed for the clickable spans to receive taps.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(builder);
	}

	@Override
	protected void onResume() {
		super.onResume();
		File file = new File(AppConfig.ROOT_PATH);
		if (!file.exists()) {
			// The exists checks make repeated resumes no-ops; the ".nomedia" file tells the
			// Android media scanner to skip this folder, and a failure to create it is only
			// logged.
			file.mkdirs();
		}
		File noMediaFile = new File(file, ".nomedia");
		try {
			if (!noMediaFile.exists()) {
				noMediaFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void registerUser() {
		long currentTime = new Date().getTime();
		Map params = HttpHelper.buildCommonParams(mContext);
		params.put("timestamp", "" + currentTime);
		// The token signs mUserId with the same timestamp that is sent.
		params.put("token", SignUtils2.signWithTime(mUserId, currentTime));

		HttpHelper.postRequest(mContext, "PWRegister.ashx", params, new HttpCallback() {

			@Override
			public void onSuccess(String content) {
				// -999 means the reply could not be parsed and a missing "code" counts as success;
				// a positive code does nothing, and failures are only shown as toasts.
				int code = -999;
				String des = "";
				JSONObject resJson;
				try {
					resJson = new JSONObject(content);

					code = resJson.optInt("code", 1);
					des = resJson.optString("des");

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					if (code > 0) {
					} else {

						if (code == -999) {
							ToastUtils.show(R.string.net_err);
						} else if (!TextUtils.isEmpty(des)) {
							ToastUtils.show(des);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showAgreementDialog() {
		AlertDialog.Builder mBuilder = AndroidUtils.createAlertDialogBuilder(mContext);
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.view_agreement_dialog_view, null);
		mBuilder.setView(view);
		// Not cancelable, so the user must pick agree or disagree.
		mBuilder.setCancelable(false);
		Dialog dialog = mBuilder.create();

		TextView agreeButton = (TextView) view.findViewById(R.id.tvParise);
		TextView disagreeButton = (TextView) view.findViewById(R.id.tvDisParise);
		TextView agreementText = (TextView) view.findViewById(R.id.tvProtocol);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(getResources().getString(R.string.user_agreement_content2));
		ClickableSpan privacyPolicy = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("intent_url", "http://app.example/rule_ys.html");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setFakeBoldText(true);
				ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
			}
		};

		ClickableSpan userAgreement = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("intent_url", "http://app.example/rule_yh.html");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setFakeBoldText(true);
				ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
			}
		};

		// link texts sit at fixed offsets from the end of the string resource
		builder.setSpan(privacyPolicy, builder.length() - 26, builder.length() - 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With a 50-character string, the privacy link covers 24 to 30 and the user agreement 17
		// to 23.
		builder.setSpan(userAgreement, builder.length() - 33, builder.length() - 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(builder);

		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreed = true;

				// Stored before navigation, so the next launch skips the dialog.
				mPreferences_setting.edit().putBoolean("key_is_agreement", agreed).commit();

				dialog.dismiss();
				// On first start the dialog just closes, leaving the start button.
				if (!firstStart) {
					Intent intent = new Intent();
					intent.setClass(mContext, MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			}

		});

		disagreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Nothing is saved, so the dialog appears again on the next launch.
				finish();
			}

		});
		dialog.show();
	}

	private void onClickListener() {
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstStart = false;
				// Saved first so the start screen is skipped next time even if registration fails;
				// registerUser's reply arrives after this activity has moved on.
				mPreferences_setting.edit().putBoolean("key_is_first_start", firstStart).commit();
				registerUser();
				Intent intent = new Intent();
				intent.setClass(mContext, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
