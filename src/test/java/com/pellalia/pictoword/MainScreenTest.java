/*
 * Builds the main tab screen against a local server and checks its two tabs, the user info loaded
 * from the server, and the back key. Before the screen is built, the server's record for this
 * device is given a VIP flag and a phone number. Switching to the second tab shows MoreActivity,
 * whose load stores the phone in "xml_userinfo" and the VIP state in AppConfig.isVip and in
 * "xml_setting". Back is consumed and leaves the screen open.
 */
package com.pellalia.pictoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import com.pellalia.pictoword.activity.MainTabActivity;
import com.pellalia.pictoword.activity.MoreActivity;
import com.pellalia.pictoword.activity.OcrDocListActivity;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.openudid.DeviceIdUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2, main screen: both tabs, switching, my info from the server, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ApiServer server;
    private SharedPreferences settings;
    private SharedPreferences userinfo;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
        userinfo = app.getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsAndMyInfo() {
        // The record is filled before the screen is built, so the first info request already
        // returns these values.
        ApiServer.User me = server.user(DeviceIdUtils.getDeviceId());
        me.vip = 1;
        me.phone = "13800000000";
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Each tab hosts a child activity; "doc" is OcrDocListActivity and is selected at start.
        assertTrue(main.getLocalActivityManager().getActivity("doc") instanceof OcrDocListActivity);
        assertTrue(main.findViewById(R.id.tabbar_docment_bn).isSelected());

        main.findViewById(R.id.tabbar_mine_bn).performClick();
        // The mine tab has index 1, and selecting it makes its button the only selected one.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(main.getLocalActivityManager().getActivity("my") instanceof MoreActivity);
        assertTrue(main.findViewById(R.id.tabbar_mine_bn).isSelected());
        assertFalse(main.findViewById(R.id.tabbar_docment_bn).isSelected());

        // The main looper is advanced by 600 ms of virtual time so that delayed posts run, then
        // the test waits for the stored phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.idleUntil(() -> "13800000000".equals(userinfo.getString("key_phone", "")));
        // The VIP flag from the server is kept both in the static AppConfig.isVip and in the
        // key_is_vip preference.
        assertTrue(AppConfig.isVip);
        assertTrue(settings.getBoolean("key_is_vip", false));

        // dispatchKeyEvent returns true, so the back press is consumed, and the screen does not
        // finish.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }
}
