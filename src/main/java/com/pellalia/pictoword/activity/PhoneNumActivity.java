/*
 * Lets the user bind a phone number by requesting an SMS code and then submitting that code for
 * verification. Two text watchers keep the phone and code fields current and enable the submit
 * button only while both are non-empty; the send button calls requestSmsCode and the submit button
 * calls verifySmsCode. Both requests send a timestamp, the phone and a token signed from the
 * timestamp, phone and device id, then read "code" and "des" from the JSON reply, where a positive
 * code means success. A CountdownTimer drives the send button's label and enabled state through a
 * listener set in onClickListener and cleared in onDestroy.
 */
package com.pellalia.pictoword.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.openudid.DeviceIdUtils;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.util.CountdownTimer;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.view.SeparatorPhoneEditView;
import com.hjq.toast.ToastUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class PhoneNumActivity extends BaseActivity{

	private SeparatorPhoneEditView phoneEdit;
	private EditText codeEdit;
	private TextView sendCodeButton, submitButton;
	/**
	 * Shared by the watchers and click handlers and read by both request methods; each handler
	 * re-reads the views first, so these hold the latest trimmed input.
	 */
	private String phone = "", code = "";
	private CountdownTimer countdownHelper;

	/**
	 * Number of seconds the send button stays locked after a code is sent.
	 */
	private static long countdownSeconds = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_num);

		// findById must run first, because onClickListener attaches listeners to the views and to
		// the timer it fetches.
		findById();
		onClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listener stops later ticks from reaching this activity's views after it is
		// destroyed.
		countdownHelper.setListener(null);
	}

	private void findById() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		// The timer is fetched here, so it exists before onClickListener sets its listener and
		// before onDestroy clears it.
		countdownHelper = CountdownTimer.getInstance();

		phoneEdit = (SeparatorPhoneEditView) findViewById(R.id.etPhoneNum);
		codeEdit = (EditText) findViewById(R.id.etCode);
		sendCodeButton = (TextView) findViewById(R.id.tvSendCode);
		submitButton = (TextView) findViewById(R.id.tvSubmit);

		toolbar_title.setText(R.string.bind_phone_num);
		submitButton.setText(R.string.bind_phone_num);
	}

	private void onClickListener() {

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields are re-read on every change, so the button follows the pair: a
				// non-empty phone with an empty code leaves submit disabled.
				phone = phoneEdit.getPhoneCode().trim();
				code = codeEdit.getText().toString().trim();

				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the phone watcher, so editing either field updates the submit button.
				phone = phoneEdit.getPhoneCode().trim();
				code = codeEdit.getText().toString().trim();

				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});

		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phoneEdit.getPhoneCode().trim();
				// An empty phone only shows a toast; otherwise focus moves to the code field
				// before the request goes out.
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(R.string.phone_num_not_null);
				} else {
					codeEdit.requestFocus();
					AndroidUtils.showKeyboardDelayed(codeEdit);
					requestSmsCode();
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phoneEdit.getPhoneCode().trim();
				code = codeEdit.getText().toString().trim();
				verifySmsCode();
			}
		});

		countdownHelper.setListener(new CountdownTimer.CountdownListener() {
			@Override
			public void onTick(long seconds) {
				// View updates are posted to the UI thread, whichever thread the timer calls from.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The remaining seconds are formatted into the string resource, and the
						// button stays disabled while ticks arrive.
						sendCodeButton.setText(getResources().getString(R.string.send_msg_code_again_tips, seconds));
						sendCodeButton.setEnabled(false);
					}
				});
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendCodeButton.setText(getResources().getString(R.string.send_msg_code_tips));
						sendCodeButton.setEnabled(true);
					}
				});
			}
		});
	}

	private void requestSmsCode() {
		long currentTime = new Date().getTime();
		Map params = HttpHelper.buildCommonParams(mContext);
		// The same timestamp string is both sent and signed into the token, so the two must come
		// from one value.
		params.put("timestamp", "" + currentTime);
		params.put("phone", phone);
		params.put("token", SignUtils2.sign("" + currentTime, phone, DeviceIdUtils.getOpenUdid()));

		// Blocks repeat taps while the request is in flight; only a failure re-enables it here,
		// otherwise the countdown's onFinish does.
		sendCodeButton.setEnabled(false);

		HttpHelper.postRequest(mContext, "PWSetMobileCode.ashx", params, new HttpCallback() {

			@Override
			public void onSuccess(String content) {
				// -999 survives only if the reply fails to parse and is shown as a network error;
				// a reply without "code" defaults to 1 and counts as success.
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
						// Starting the countdown makes onTick keep the button disabled until
						// onFinish.
						countdownHelper.start(countdownSeconds);

						if (!TextUtils.isEmpty(des)) {
							ToastUtils.show(des);
						}

					} else {

						sendCodeButton.setEnabled(true);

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

	private void verifySmsCode() {
		long currentTime = new Date().getTime();
		Map params = HttpHelper.buildCommonParams(mContext);
		params.put("timestamp", "" + currentTime);
		params.put("phone", phone);
		params.put("code", code);
		params.put("token", SignUtils2.sign("" + currentTime, phone, DeviceIdUtils.getOpenUdid()));

		HttpHelper.postRequest(mContext, "PWValiCode.ashx", params, new HttpCallback() {

			@Override
			public void onError(b.c.a.k.b.c_2 request) {
				super.onError(request);
			}

			@Override
			public void onSuccess(String content) {
				int code = -999;
				String des = "";
				JSONObject resJson;
				try {
					resJson = new JSONObject(content);

					// Parsed the same way as in requestSmsCode: -999 means unparsable, a missing
					// "code" means success.
					code = resJson.optInt("code", 1);
					des = resJson.optString("des");

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (code > 0) {

						// The verified phone is saved under "key_phone" before the screen closes.
						mPreferences_userinfo.edit().putString("key_phone", phone).commit();
						finish();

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
}
