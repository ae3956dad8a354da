/*
 * Collects a non-empty text and posts it to PWAddAdvice.ashx with the common parameters, the user
 * id, a timestamp and a token signed over both. It closes when the reply code is positive. The
 * toolbar title depends on intent_type, and the left icon, wired by BaseActivity, goes back. The
 * submit button stays disabled while a request runs.
 */
package com.pellalia.pictoword.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.util.StringEscaper;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Advice form: sends the text to the server, then closes with RESULT_OK. With intent_type 1 (the bound phone row in
 * settings) it is the request to change the bound phone.
 */
public class AdviceActivity extends BaseActivity {

    private EditText adviceEdit;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        // Must run after setContentView, because BaseActivity binds toolbar_title and
        // toolbar_iv_left there and they are null before that.
        findById();
        onClickListener();
    }

    private void findById() {
        if (getIntent().getIntExtra("intent_type", 0) == 1) {
            toolbar_title.setText(R.string.settings_change_phone);
        } else {
            toolbar_title.setText(R.string.advice_title);
        }
        toolbar_iv_left.setVisibility(View.VISIBLE);
        adviceEdit = (EditText) findViewById(R.id.et_advice);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    private void onClickListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so text of only spaces counts as empty and is never sent.
                String text = adviceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(R.string.advice_empty);
                } else {
                    sendAdvice(text);
                }
            }
        });
    }

    private void sendAdvice(String text) {
        // The same millisecond time goes into timestamp and into the token, so both describe one
        // moment.
        long curtime = new Date().getTime();
        Map<String, String> params = HttpHelper.buildCommonParams(mContext);
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + curtime);
        params.put("token", SignUtils2.signWithTime(mUserId, curtime));
        // characters outside the BMP go as \\u escapes for the server's storage
        params.put("content", StringEscaper.escapeUnicode(text));
        // no second send while this one runs
        submitButton.setEnabled(false);
        HttpHelper.postRequest(mContext, "PWAddAdvice.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                // -999 survives only when the body does not parse as a JSON object, or when the
                // server sends -999 itself; a reply without code counts as 1, a success. Example:
                // {"code":1,"des":"Thanks"} shows Thanks and finishes, while {"code":0,"des":"Try
                // later"} shows its text and re-enables the button.
                int code = -999;
                String des = "";
                try {
                    JSONObject jobj = new JSONObject(s);
                    code = jobj.optInt("code", 1);
                    des = jobj.optString("des");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(des)) {
                    ToastUtils.show(des);
                }
                if (code > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (code == -999) {
                        ToastUtils.show(2131427380);
                    }
                    submitButton.setEnabled(true);
                }
            }
        });
    }
}
