/*
 * Shows the user's earlier feedback in a list and lets them open AdviceActivity to send more.
 * onCreate sets up the toolbar and an adapter with no rows, wires the right toolbar icon, then
 * posts a signed request. The response callback parses the rows into msgList and passes them to
 * the adapter created at start-up. Coming back from AdviceActivity with RESULT_OK under request
 * code 101 sends the same request again, so the new entry shows up.
 */
package com.pellalia.pictoword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.adapter.FeedBackAdapter;
import com.pellalia.pictoword.bean.MsgBoardInfo;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.hjq.toast.ToastUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFeedBackActivity extends BaseActivity {

    private ListView listView;

    /**
     * Replaced as a whole by each successful response and null until the first one; the adapter
     * receives it through setItems.
     */
    private List<MsgBoardInfo> msgList;
    private FeedBackAdapter adapter;

    /**
     * Sends the common parameters plus the user id and a millisecond timestamp; the same timestamp
     * value goes to the signer, so the token matches what is sent.
     */
    private void loadFeedback() {
        long timestamp = new Date().getTime();
        Map<String, String> params = HttpHelper.buildCommonParams(mContext);
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + timestamp);
        // 签名
        params.put("token", SignUtils2.signWithTime(mUserId, timestamp));
        HttpHelper.postRequest(mContext, "PWGetMyAdvice.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                String des = "";
                // -999 means no code was read and survives only when the body is not valid JSON,
                // because optInt returns 1 when the key is merely missing, which counts as
                // success.
                int code = -999;

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    code = jsonObj.optInt("code", 1);
                    des = jsonObj.optString("des");
                    if (code > 0) {
                        // Parsed only for a positive code; if parsing throws, msgList keeps its
                        // previous value and the adapter below is given that older list.
                        msgList = JSON.parseArray(jsonObj.optString("result"), MsgBoardInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A separate try, so a body that failed to parse still reaches the toast branch
                // with code -999.
                try {
                    if (code > 0) {
                        adapter.setItems(msgList);
                    } else {
                        // For a non-positive code the server's des text is shown if present; -999
                        // adds a fixed toast, and exactly 0 empties the list, so other negative
                        // codes leave the old rows in place.
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtils.show(des);
                        }
                        if (code == -999) {
                            ToastUtils.show(2131427380);
                        }
                        if (code == 0) {
                            adapter.setItems(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void findById() {
        toolbar_title.setText(2131427399);
        toolbar_iv_right.setImageResource(2131099806);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        // msgList is still null at this point. Rows arrive later through setItems in the response
        // callback.
        adapter = new FeedBackAdapter(mContext, msgList);
        listView.setAdapter(adapter);
    }

    /**
     * Request code 101 ties this launch to the check in onActivityResult.
     */
    private void onClickListener() {
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            loadFeedback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296289);
        // findById must run before loadFeedback, because the response callback writes into the
        // adapter that findById creates.
        findById();
        onClickListener();
        loadFeedback();
    }
}
