/*
 * Exercises the feedback screens under Robolectric against a local ApiServer, which each test
 * instance starts and stops after its test. The first test submits the advice form and checks that
 * the entry appears in the user's own feedback list. The second test pages, refreshes, posts to
 * and deletes from the message board, and checks the server's stored list afterwards. The third
 * test drives the help web page: its entry buttons, its JavaScript bridge and dialogs, the
 * per-host user agent, and back navigation through history. The post helper sends requests through
 * the app's own HTTP client, so those requests carry the same common parameters the app sends.
 */
package com.pellalia.pictoword;

import static com.pellalia.pictoword.TestSupport.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

    /**
     * JUnit builds a new instance for every test method, so each test gets its own server from
     * this initializer.
     */
    private final ApiServer server = TestSupport.startServer();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts through the app's client and waits for the answer. */
    private String post(String url, String key, String value) {
        // The extra pair is added on top of the app's common parameters; if the key is already
        // among them, Map.put replaces that value.
        Map<String, String> p = HttpHelper.buildCommonParams(ctx);
        p.put(key, value);
        // A one-element array lets the anonymous callback hand its answer out, because it can only
        // capture effectively final locals.
        final String[] body = {null};
        HttpHelper.postRequest(ctx, url, p, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                body[0] = json;
            }
        });
        // Only onSuccess is overridden, so this wait ends only once a successful answer has filled
        // the array.
        TestSupport.idleUntil(() -> body[0] != null);
        return body[0];
    }

    @Test
    public void adviceFromFormShowsInMyFeedback() {
        MyFeedBackActivity list = Robolectric.buildActivity(MyFeedBackActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        // The toast that reports an empty list marks that the first load has finished with no
        // rows, before the form is opened.
        TestSupport.idleUntil(() -> "暂无反馈".equals(ShadowToast.getTextOfLatestToast()));
        list.findViewById(R.id.toolbar_iv_right).performClick();
        // Robolectric records started activities without launching them, so the form is built from
        // the same intent the list started for a result.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AdviceActivity form = Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
        form.findViewById(R.id.tv_submit).performClick();
        TestSupport.idle();
        // An empty submit is turned away with a toast and does not finish the form.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_advice)).setText(" Nice app \uD83D\uDE00 ");
        form.findViewById(R.id.tv_submit).performClick();
        TestSupport.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        // The result is handed back by hand; the list reacts to RESULT_OK by reloading, which
        // brings in the new row.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Nice app \uD83D\uDE00", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // A post made during the test is dated today, so its time label starts with the today
        // prefix and a space.
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().startsWith("今天 "));
    }

    @Test
    public void messageBoardPagesPostsAndDeletes() {
        // Eleven messages against ten rows per page: page 0 holds m11 down to m2 (newest first),
        // and page 1 holds only m1.
        for (int i = 1; i <= 11; i++) {
            post("PWAddMessage.ashx", "content", "m" + i);
        }
        // The admin delete is refused with code -1 until this device's id is in
        // FeedbackApi.admins.
        assertTrue(post("PWDelMsgAdmin.ashx", "recid", "1").contains("\"code\":-1"));
        FeedbackApi.admins.add(DeviceIdUtils.getDeviceId());

        MsgBoardActivity a = Robolectric.buildActivity(MsgBoardActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.msg_list);
        // The ListView wraps the adapter because header and footer views are added, so the board's
        // own adapter is reached through getWrappedAdapter.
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

        // pull down past the header's height reloads page 0 only
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN at y=10 followed by MOVE and UP at y=400 is a 390-pixel drag.
            float y = action == MotionEvent.ACTION_DOWN ? 10 : 400;
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        }
        // The refresh replaces the 11 loaded rows with page 0 alone, so the count drops back to
        // 10.
        TestSupport.idleUntil(() -> ad.getCount() == 10);

        a.findViewById(R.id.toolbar_iv_right).performClick();
        TestSupport.idle();
        // The reply dialog is a fragment found by its tag "reply", after idling lets the fragment
        // transaction run.
        ReplyDialog reply = (ReplyDialog) a.getSupportFragmentManager().findFragmentByTag("reply");
        ((EditText) reply.getView().findViewById(R.id.et_reply)).setText("hello");
        reply.getView().findViewById(R.id.tv_send).performClick();
        // A new post becomes the newest message, so it lands at index 0 after the reload.
        TestSupport.idleUntil(() -> "hello".equals(ad.getItems().get(0).getContent()));

        // Position 0 of the ListView is the header, so position 1 is the first item, the "hello"
        // reply.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "m11".equals(ad.getItems().get(0).getContent()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server's page 0 is read directly to confirm that the delete reached storage and did
        // not only change the list.
        String page = post("PWGetMessageList.ashx", "pagenum", "0");
        assertTrue(page.contains("\"m11\"") && !page.contains("hello"));
    }

    @Test
    public void helpWebPageEntriesDialogsBridgeAndHistory() throws Exception {
        Intent intent = new Intent(ctx, HelpAndFeedbackActivity.class).putExtra("intent_url", "example.org/a");
        WebViewActivity a = Robolectric.buildActivity(HelpAndFeedbackActivity.class, intent).setup().get();
        a.findViewById(R.id.toolbar_tv_right).performClick();
        // next(a) reads the intent the screen started, so each button's target screen can be
        // checked.
        assertEquals(MyFeedBackActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.findViewById(R.id.advice_entry).isShown());
        a.findViewById(R.id.advice_entry).performClick();
        assertEquals(AdviceActivity.class.getName(), next(a).getComponent().getClassName());
        WebView wv = a.findViewById(R.id.webview);
        ShadowWebView sw = shadowOf(wv);
        assertEquals("http://example.org/a", sw.getLastLoadedUrl());

        // The object registered under the name the page script uses is called by reflection, the
        // way page JavaScript would call it.
        Object js = sw.getJavascriptInterface("TDYYWebView");
        String[] calls = {"MsBoard", "MsSend", "MsVip"};
        Class<?>[] screens = {MsgBoardActivity.class, AdviceActivity.class, VipCenterActivity.class};
        // Each bridge call opens the screen at the same index in the screens array.
        for (int i = 0; i < 3; i++) {
            Method m = js.getClass().getMethod(calls[i]);
            m.setAccessible(true);
            m.invoke(js);
            assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
        }

        // A no-op receiver is enough, because each JsResult records its own outcome and the test
        // reads that back.
        JsResult.ResultReceiver rr = r -> { };
        sw.getWebChromeClient().onJsAlert(wv, "", "hi", new JsResult(rr));
        assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsResult confirm = new JsResult(rr);
        sw.getWebChromeClient().onJsConfirm(wv, "", "sure?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button confirms, so the page receives true.
        assertTrue(confirm.getResult());
        JsPromptResult prompt = new JsPromptResult(rr);
        sw.getWebChromeClient().onJsPrompt(wv, "", "name?", "bob", prompt);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Accepting the prompt without editing returns its default value.
        assertEquals("bob", prompt.getStringResult());
        // a prompt closed from outside still answers the page
        JsPromptResult dropped = new JsPromptResult(rr);
        sw.getWebChromeClient().onJsPrompt(wv, "", "name?", "bob", dropped);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TestSupport.idle();
        assertTrue(shadowOf(dropped).wasCancelled());

        // the user id and token go only to the host the screen was opened for
        assertTrue(wv.getSettings().getUserAgentString().contains("/ddtdyy/"));
        // Navigating to another host drops the marker from the user agent.
        sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/x");
        assertFalse(wv.getSettings().getUserAgentString().contains("/ddtdyy/"));

        View close = a.findViewById(R.id.tv_right_close);
        // With a single page in history there is nothing to go back to, so the close button stays
        // hidden.
        assertEquals(View.GONE, close.getVisibility());
        sw.pushEntryToHistory("http://example.org/a");
        sw.pushEntryToHistory("http://example.org/b");
        // Two history entries mean back is possible, so the finished page shows the close button.
        sw.getWebViewClient().onPageFinished(wv, "http://example.org/b");
        assertEquals(View.VISIBLE, close.getVisibility());
        a.findViewById(R.id.toolbar_tv_left).performClick();
        // The first left-toolbar click goes back in history instead of leaving; the marker returns
        // once the screen is back on the original host.
        assertEquals(1, sw.getGoBackInvocations());
        assertTrue(wv.getSettings().getUserAgentString().contains("/ddtdyy/"));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.toolbar_tv_left).performClick();
        // The second click finishes the screen.
        assertTrue(a.isFinishing());
    }
}
