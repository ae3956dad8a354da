package com.pellalia.pictoword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellalia.pictoword.activity.*;
import com.pellalia.pictoword.adapter.FeedBackAdapter;
import com.pellalia.pictoword.openudid.DeviceIdUtils;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.view.dialog.ReplyDialog;

import apiserver.ApiServer;
import apiserver.FeedbackApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts through the app's client and waits for the answer. */
    private String post(String url, String key, String value) {
        Map<String, String> p = HttpHelper.buildCommonParams(RuntimeEnvironment.getApplication());
        p.put(key, value);
        final String[] body = {null};
        HttpHelper.postRequest(RuntimeEnvironment.getApplication(), url, p, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                body[0] = json;
            }
        });
        TestSupport.idleUntil(() -> body[0] != null);
        return body[0];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void adviceFromFormShowsInMyFeedback() {
        MyFeedBackActivity list = Robolectric.buildActivity(MyFeedBackActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> "暂无反馈".equals(ShadowToast.getTextOfLatestToast()));
        list.findViewById(R.id.toolbar_iv_right).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AdviceActivity form = Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_advice)).setText(" Nice app \uD83D\uDE00 ");
        form.findViewById(R.id.tv_submit).performClick();
        TestSupport.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Nice app \uD83D\uDE00", text(row, R.id.tv_content));
        assertTrue(text(row, R.id.tv_time).startsWith("今天 "));
    }

    @Test
    public void messageBoardPagesPostsAndDeletes() {
        for (int i = 1; i <= 11; i++) {
            post("PWAddMessage.ashx", "content", "m" + i);
        }
        assertTrue(post("PWDelMsgAdmin.ashx", "recid", "1").contains("\"code\":-1"));
        FeedbackApi.admins.add(DeviceIdUtils.getDeviceId());

        MsgBoardActivity a = Robolectric.buildActivity(MsgBoardActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.msg_list);
        HeaderViewListAdapter wrap = (HeaderViewListAdapter) lv.getAdapter();
        FeedBackAdapter ad = (FeedBackAdapter) wrap.getWrappedAdapter();
        TestSupport.idleUntil(() -> ad.getCount() == 10);
        assertEquals("m11", ad.getItems().get(0).getContent());

        // the footer loads page 1; page 2 is empty and turns load-more off
        View more = wrap.getView(wrap.getCount() - 1, null, lv).findViewById(R.id.xlist_footer_text);
        more.performClick();
        TestSupport.idleUntil(() -> ad.getCount() == 11);
        more.performClick();
        TestSupport.idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, ad.getCount());
        assertEquals(View.GONE, more.getVisibility());

        // pull down past the header's height refreshes page 0
        post("PWAddMessage.ashx", "content", "m12");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float y = action == MotionEvent.ACTION_DOWN ? 10 : 400;
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        }
        TestSupport.idleUntil(() -> "m12".equals(ad.getItems().get(0).getContent()));
        assertEquals(10, ad.getCount());

        a.findViewById(R.id.toolbar_iv_right).performClick();
        TestSupport.idle();
        ReplyDialog reply = (ReplyDialog) a.getSupportFragmentManager().findFragmentByTag("reply");
        ((EditText) reply.getView().findViewById(R.id.et_reply)).setText("hello");
        reply.getView().findViewById(R.id.tv_send).performClick();
        TestSupport.idleUntil(() -> "hello".equals(ad.getItems().get(0).getContent()));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "m12".equals(ad.getItems().get(0).getContent()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post("PWGetMessageList.ashx", "pagenum", "0").contains("\"content\":\"m12\""));
        assertFalse(post("PWGetMessageList.ashx", "pagenum", "0").contains("hello"));
    }

    @Test
    public void webPageDialogsBridgeAndHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("intent_url", "example.org/a");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView wv = a.findViewById(R.id.webview);
        ShadowWebView sw = shadowOf(wv);
        assertEquals("http://example.org/a", sw.getLastLoadedUrl());

        Object js = sw.getJavascriptInterface("TDYYWebView");
        for (Class<?> c : new Class<?>[] {MsgBoardActivity.class, AdviceActivity.class, VipCenterActivity.class}) {
            Method m = js.getClass().getMethod(c == MsgBoardActivity.class ? "MsBoard"
                    : c == AdviceActivity.class ? "MsSend" : "MsVip");
            m.setAccessible(true);
            m.invoke(js);
            assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        JsResult[] done = {null};
        JsResult.ResultReceiver rr = r -> done[0] = r;
        sw.getWebChromeClient().onJsAlert(wv, "", "hi", new JsResult(rr));
        assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsResult confirm = new JsResult(rr);
        sw.getWebChromeClient().onJsConfirm(wv, "", "sure?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(done[0] == confirm && confirm.getResult());
        JsPromptResult prompt = new JsPromptResult(rr);
        sw.getWebChromeClient().onJsPrompt(wv, "", "name?", "bob", prompt);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("bob", prompt.getStringResult());

        View close = a.findViewById(R.id.tv_right_close);
        sw.pushEntryToHistory("http://example.org/a");
        sw.getWebViewClient().onPageFinished(wv, "http://example.org/a");
        assertEquals(View.GONE, close.getVisibility());
        sw.pushEntryToHistory("http://example.org/b");
        sw.getWebViewClient().onPageFinished(wv, "http://example.org/b");
        assertEquals(View.VISIBLE, close.getVisibility());
        a.findViewById(R.id.toolbar_tv_left).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.toolbar_tv_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpPageOpensMyFeedbackAndAdvice() {
        HelpAndFeedbackActivity a = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        a.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(MyFeedBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        View entry = a.findViewById(R.id.advice_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(AdviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
