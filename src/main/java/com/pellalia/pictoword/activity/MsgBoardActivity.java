/*
 * Shows a paged message board with pull-to-refresh and load-more, lets the user post a message,
 * and lets admins delete one with a long press. loadMessages asks for the page held in pageNum.
 * onRefresh resets pageNum to 0 and onLoadMore increments it; a failed later page moves it back by
 * one. The first list reply with a non-zero "ext" value fixes adminMode, which decides whether
 * long presses open the delete confirmation. New messages are inserted at the top of the adapter,
 * and deletions remove the row by object identity once the server confirms.
 */
package com.pellalia.pictoword.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.alibaba.fastjson.JSON;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.adapter.FeedBackAdapter;
import com.pellalia.pictoword.bean.MsgBoardInfo;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.view.dialog.ReplyDialog;
import com.pellalia.pictoword.view.xlist.XListViewByAutoLoad;
import com.pellalia.pictoword.view.xlist.XListViewByAutoLoad.XListViewListener;
import com.hjq.toast.ToastUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgBoardActivity extends BaseActivity implements XListViewListener {
    private XListViewByAutoLoad listView;

    /**
     * Null when the adapter is created; each successful list reply replaces it with that page's
     * parsed messages.
     */
    private List<MsgBoardInfo> messages;
    private FeedBackAdapter adapter;

    /**
     * Zero-based page to request next; changed by onRefresh, onLoadMore and the rollback after a
     * failed later page.
     */
    private int pageNum = 0;
    /**
     * Stays 0 until a list reply carries a non-zero "ext"; only the value 1 enables long-press
     * deletion.
     */
    private int adminMode = 0;
    /**
     * Adapter index of the long-pressed row, already adjusted for the list header.
     */
    private int selectedPosition;

    /**
     * Load-more stays disabled until the first page arrives successfully.
     */
    private void findById() {
        toolbar_title.setText(2131427398);
        toolbar_iv_right.setImageResource(2131099806);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        listView = (XListViewByAutoLoad) findViewById(R.id.msg_list);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);

        adapter = new FeedBackAdapter(mContext, messages);
        listView.setAdapter(adapter);
    }

    /**
     * The right toolbar icon opens a ReplyDialog with empty initial text, and each submitted reply
     * goes to sendMessage.
     */
    private void onClickListener() {
        toolbar_iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyDialog replyDialog = new ReplyDialog();
                replyDialog.init(mContext,"", new ReplyDialog.ReplyListener() {
                    @Override
                    public void onReply(String text) {
                        sendMessage(text);
                    }
                });
                replyDialog.show(getSupportFragmentManager(), "reply");
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (adminMode == 1) {
                    // position 0 is the list header
                    if (position > 0) {
                        selectedPosition = position-1;
                        confirmDelete();
                    }
                }
                // Returns true on every path, so the long press counts as handled even when no
                // deletion is offered.
                return true;
            }
        });
    }

    /**
     * Signs the request with mUserId and the same timestamp it sends.
     */
    private void sendMessage(final String text) {
        long curtime = new Date().getTime();
        Map<String, String> paraMap = HttpHelper.buildCommonParams(mContext);
        paraMap.put("userid", "" + mUserId);
        paraMap.put("timestamp", "" + curtime);
        paraMap.put("token", SignUtils2.signWithTime(mUserId, curtime));
        paraMap.put("content", text);
        HttpHelper.postRequest(mContext, "PWAddMessage.ashx", paraMap,
                new HttpCallback() {

                    @Override
                    public void onSuccess(String s) {
                        int code = -999;
                        String des = "";
                        try {
                            JSONObject jobj = new JSONObject(s);
                            code = jobj.optInt("code", 1);
                            des = jobj.optString("des");
                            // On success the server returns the stored message, which goes to the
                            // top of the list at index 0.
                            if (code > 0) {
                                String result = jobj.optString("result");

                                MsgBoardInfo message = JSON.parseObject(result, MsgBoardInfo.class);
                                adapter.insertItem(0, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On failure the server's "des" text is shown when present. -999 only
                        // remains when the reply was not valid JSON, and then a generic string
                        // resource is shown as well.
                        if (code <= 0) {
                            if (!TextUtils.isEmpty(des)) {
                                ToastUtils.show(des);
                            }
                            if (code == -999) {
                                ToastUtils.show(2131427380);
                            }
                        }
                    }
                });
    }

    /**
     * Relies on selectedPosition, which the long press set just before confirmDelete.
     */
    private void deleteMessage() {
        long curtime = new Date().getTime();
        Map<String, String> paraMap = HttpHelper.buildCommonParams(mContext);
        paraMap.put("userid", "" + mUserId);
        paraMap.put("timestamp", "" + curtime);
        paraMap.put("token", SignUtils2.signWithTime(mUserId, curtime));
        // The reply removes this message's row wherever it is by then.
        final MsgBoardInfo message = adapter.getItems().get(selectedPosition);
        paraMap.put("recid", "" + message.getRecID());
        HttpHelper.postRequest(mContext, "PWDelMsgAdmin.ashx", paraMap,
                new HttpCallback() {

                    @Override
                    public void onSuccess(String s) {
                        int code = -999;
                        String des = "";
                        try {
                            JSONObject jobj = new JSONObject(s);
                            code = jobj.optInt("code", 1);
                            des = jobj.optString("des");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (code > 0) {
                            adapter.removeItem(adapter.getItems().indexOf(message));
                        }
                        // Unlike sendMessage, any "des" text is shown on success as well as on
                        // failure.
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtils.show(des);
                        }
                        if (code == -999) {
                            ToastUtils.show(2131427380);
                        }
                    }
                });
    }

    /**
     * Requests the page in pageNum and copies it into page, so the callback acts on the page that
     * was actually asked for even if pageNum has changed by the time the reply arrives.
     */
    private void loadMessages() {
        long curtime = new Date().getTime();
        Map<String, String> paraMap = HttpHelper.buildCommonParams(mContext);
        paraMap.put("userid", "" + mUserId);
        paraMap.put("timestamp", "" + curtime);
        paraMap.put("token", SignUtils2.signWithTime(mUserId, curtime));
        paraMap.put("pagenum", "" + pageNum);
        final int page = pageNum;

        HttpHelper.postRequest(mContext, "PWGetMessageList.ashx",
                paraMap, new HttpCallback() {

                    @Override
                    public void onSuccess(String s) {
                        int code = -999;
                        String des = "";
                        try {
                            JSONObject jobj = new JSONObject(s);
                            code = jobj.optInt("code", 1);
                            des = jobj.optString("des");
                            // adminMode is only read while it is still 0, so the first non-zero
                            // "ext" value is kept for the life of the screen.
                            if (adminMode == 0) {
                                adminMode = jobj.optInt("ext");
                            }
                            if (code > 0) {
                                String result = jobj.optString("result");
                                messages = JSON.parseArray(result, MsgBoardInfo.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (code > 0) {
                                // Page 0 replaces the whole list and ends the refresh; any later
                                // page is appended and ends the load-more.
                                if (page == 0) {
                                    adapter.setItems(messages);
                                    listView.stopRefresh();
                                } else {
                                    adapter.addItems(messages);
                                    listView.stopLoadMore();
                                }
                                // Any successful page enables load-more again, including page 0
                                // after onRefresh disabled it.
                                listView.setPullLoadEnable(true);
                            } else {
                                if (!TextUtils.isEmpty(des)) {
                                    ToastUtils.show(des);
                                }
                                if (code == -999) {
                                    ToastUtils.show(2131427380);
                                }
                                listView.setPullLoadEnable(false);
                                // On failure load-more is disabled. If a later page failed,
                                // pageNum moves back one, so the next load-more asks for the same
                                // page again: for example, pageNum 3 fails and becomes 2, and
                                // onLoadMore then requests 3. On page 0, only code 0 empties the
                                // list; other failing codes keep the rows already shown.
                                if (pageNum > 0) {
                                    pageNum--;
                                } else if (code == 0) {
                                    adapter.setItems(null);
                                }
                                // Both indicators are stopped because the failure can come from
                                // either a refresh or a load-more.
                                listView.stopRefresh();
                                listView.stopLoadMore();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The positive button dismisses the dialog and then deletes the row chosen by the long press;
     * the negative button only dismisses.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = AndroidUtils
                .createAlertDialogBuilder(mContext);
        builder.setMessage(2131427387)
                .setPositiveButton(2131427430,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                                deleteMessage();
                            }
                        })
                .setNegativeButton(2131427424,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * Load-more is turned off while page 0 reloads, and is turned back on only by a successful
     * reply.
     */
    @Override
    public void onRefresh() {
        listView.setPullLoadEnable(false);
        pageNum = 0;
        loadMessages();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; loadMessages moves it back if that page fails.
        pageNum++;
        loadMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296288);

        findById();
        onClickListener();

        // pageNum is still 0 here, so the first request fills the list through the page-0 branch.
        loadMessages();
    }
}
