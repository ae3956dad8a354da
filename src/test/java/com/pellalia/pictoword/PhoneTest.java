/*
 * Tests the bind-phone screen against a local server: it requests a code and runs the resend
 * countdown, then verifies the code and stores the phone. setUp builds the screen fresh for each
 * test and keeps its phone and code fields and both buttons. The code the server sent is read from
 * PhoneApi.sentCodes, keyed by the bare digits. A wrong code and an unreachable server both leave
 * the screen open and key_phone empty or unset.
 */
package com.pellalia.pictoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.PhoneApi;

import com.pellalia.pictoword.activity.MoreActivity;
import com.pellalia.pictoword.activity.PhoneNumActivity;
import com.pellalia.pictoword.util.CountdownTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 7, bind phone: code request with countdown, verify, key_phone, errors. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * Eleven digits, which the phone field shows in 3-4-4 groups as "138 0013 8000".
     */
    private static final String PHONE = "13800138000";

    private ApiServer server;
    private Context app;
    private PhoneNumActivity screen;
    private TextView phoneEdit, codeEdit, send, submit;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(PhoneNumActivity.class).setup().get();
        phoneEdit = screen.findViewById(R.id.etPhoneNum);
        codeEdit = screen.findViewById(R.id.etCode);
        send = screen.findViewById(R.id.tvSendCode);
        submit = screen.findViewById(R.id.tvSubmit);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the latest toast equals the given text, so a toast shown after a request returns
     * is not missed.
     */
    private void toast(String text) {
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyPhoneIsRefused() {
        // An empty phone is refused with a toast and the send button stays enabled, so no
        // countdown starts.
        send.performClick();
        toast(app.getString(R.string.phone_num_not_null));
        assertTrue(send.isEnabled());
    }

    @Test
    public void codeCountdownAndBind() {
        phoneEdit.setText(PHONE);
        assertEquals("138 0013 8000", phoneEdit.getText().toString());
        send.performClick();
        // The button is disabled at once and then shows the retry text formatted with 30 seconds.
        assertFalse(send.isEnabled());
        String sent = app.getString(R.string.send_msg_code_again_tips, 30L);
        TestSupport.idleUntil(() -> sent.equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // the same timer, shortened, hands the button back
        CountdownTimer.getInstance().start(1);
        TestSupport.idleUntil(() -> send.isEnabled());
        assertEquals(app.getString(R.string.send_msg_code_tips), send.getText().toString());

        // Submit stays disabled until a code is typed.
        assertFalse(submit.isEnabled());
        // sentCodes is keyed by PHONE without spaces, so the app sends the bare digits despite the
        // formatted display.
        codeEdit.setText(PhoneApi.sentCodes.get(PHONE));
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestSupport.idleUntil(() -> screen.isFinishing());
        // Success finishes the screen and stores the number without the display spaces.
        assertEquals(PHONE, app.getSharedPreferences("xml_userinfo", 0).getString("key_phone", ""));

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        TextView shown = more.findViewById(R.id.tv_phone);
        // MoreActivity reads the stored number back into its phone label.
        TestSupport.idleUntil(() -> PHONE.equals(shown.getText().toString()));
    }

    @Test
    public void wrongCodeKeepsTheScreen() {
        phoneEdit.setText(PHONE);
        send.performClick();
        toast("验证码已发送");
        String right = PhoneApi.sentCodes.get(PHONE);
        // The typed code is always different from the sent one: 000001 if the sent code is 000000,
        // otherwise 000000.
        codeEdit.setText(right.equals("000000") ? "000001" : "000000");
        submit.performClick();
        toast("验证码错误");
        assertFalse(screen.isFinishing());
        // A rejected code stores nothing, so key_phone reads as its default "".
        assertEquals("", app.getSharedPreferences("xml_userinfo", 0).getString("key_phone", ""));
    }

    @Test
    public void silentServerShowsNetworkError() {
        // With the server stopped, submit (enabled because phone and code are filled) fails, which
        // yields the network error toast and keeps the screen open.
        server.stop();
        phoneEdit.setText(PHONE);
        codeEdit.setText("123456");
        submit.performClick();
        toast(app.getString(R.string.net_err));
        assertFalse(screen.isFinishing());
    }
}
