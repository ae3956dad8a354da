/*
 * Tests the settings screen (MoreActivity) in Robolectric against a local ApiServer that is
 * started before each test and stopped after it. Popup choices go through choose, which clicks a
 * row, picks an item in the latest popup and checks that the popup closes. The row texts are then
 * read on the same screen and on a newly built MoreActivity, so the choices must outlive the first
 * screen instance. Other tests put files in three storage folders to check the cache size and
 * clearing, follow each row's click to the Intent it starts through opens, and edit the server's
 * user record to check the VIP and phone rows.
 */
package com.pellalia.pictoword;

import static com.pellalia.pictoword.TestSupport.next;
import static com.pellalia.pictoword.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import apiserver.ApiServer;

import com.pellalia.pictoword.activity.AdviceActivity;
import com.pellalia.pictoword.activity.MainTabActivity;
import com.pellalia.pictoword.activity.MoreActivity;
import com.pellalia.pictoword.activity.PhoneNumActivity;
import com.pellalia.pictoword.activity.VipCenterActivity;
import com.pellalia.pictoword.activity.WebViewActivity;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.openudid.DeviceIdUtils;
import com.pellalia.pictoword.util.FileSizeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6, settings: popups saved and read by the screens that use them, cache, rows, my info. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        // startServer also initialises the device id, creates the app folder and sets "api.base"
        // to the server's URL, so it has to run before any activity is built.
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // startServer asks for port 0, so each test gets its own server on a free port, and
        // stopping it here releases that port.
        server.stop();
    }

    /**
     * Works on the popup Robolectric recorded last, so the row click must open that popup. Picking
     * an item must also close it.
     */
    private void choose(MoreActivity more, int row, int item) {
        more.findViewById(row).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Takes the next started intent from the activity's queue, so each call uses up one. A click
     * that starts nothing gives null, and getComponent then fails the test with an exception.
     */
    private static Intent opens(Activity a, int row, Class<?> screen) {
        a.findViewById(row).performClick();
        Intent i = next(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void choicesAreSavedAndReachTheScreens() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabbar_mine_bn).performClick();
        // The settings tab is the child activity with id "my" in MainTabActivity's
        // LocalActivityManager, and it is reached only after the mine tab button is clicked.
        MoreActivity more = (MoreActivity) main.getLocalActivityManager().getActivity("my");
        choose(more, R.id.rl_recognise_size, R.id.recognise_400);
        choose(more, R.id.rl_quality, R.id.quality_accurate_mode);
        choose(more, R.id.rl_auto_segmentation, R.id.no);
        choose(more, R.id.rl_anti_shake, R.id.no);
        // Anti-shake is set to no and then to yes, so the later choice must overwrite the earlier
        // one; the expected text below is text_open.
        choose(more, R.id.rl_anti_shake, R.id.yes);

        // A second, separately built MoreActivity has to show the same texts, which holds only if
        // the choices were stored outside the first instance.
        MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
        for (Activity a : new Activity[] {more, again}) {
            // The mapping the test expects: recognise_400 shows text_size_xlarge,
            // quality_accurate_mode shows quality_accurate, no shows text_close and yes shows
            // text_open.
            assertEquals(app.getString(R.string.text_size_xlarge), text(a, R.id.tv_recognise_size));
            assertEquals(app.getString(R.string.quality_accurate), text(a, R.id.tv_quality));
            assertEquals(app.getString(R.string.text_close), text(a, R.id.tv_auto_segmentation));
            assertEquals(app.getString(R.string.text_open), text(a, R.id.tv_anti_shake));
        }
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] dirs = {app.getFilesDir(), app.getCacheDir(), app.getExternalCacheDir()};
        for (File dir : dirs) {
            FileOutputStream out = new FileOutputStream(new File(dir, "junk.bin"));
            out.write(new byte[1024]);
            out.close();
        }
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Three files of 1024 bytes make 3072 bytes, and 3072 / 1024 is shown as 3.00KB, so the
        // size has to count the files in all three folders.
        assertEquals("3.00KB", text(more, R.id.tv_cache_size));
        // a folder that can't be listed counts as empty
        assertEquals(0, FileSizeUtils.getDirectorySize(new File("unreadable") {
            @Override
            public File[] listFiles() {
                return null;
            }

            @Override
            public boolean isDirectory() {
                return true;
            }
        }));

        more.findViewById(R.id.rl_clear).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Clearing shows a loading dialog that is dismissed only after the main looper runs
        // through one second; idleFor moves Robolectric's clock forward instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
        for (File dir : dirs) {
            assertFalse(new File(dir, "junk.bin").exists());
        }
        // After clearing, the size row holds empty text, not a zero size.
        assertEquals("", text(more, R.id.tv_cache_size));
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirScreens() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        opens(more, R.id.rl_bind_phone, PhoneNumActivity.class);
        opens(more, R.id.rl_vip, VipCenterActivity.class);
        // The advice row opens the form without an intent_type extra, unlike the change-phone
        // request in vipAndPhoneRowsShowTheServersAnswer.
        assertFalse(opens(more, R.id.rl_advice, AdviceActivity.class).hasExtra("intent_type"));
        // The terms row and the privacy row both open WebViewActivity and differ only in the
        // intent_url extra.
        assertEquals("http://app-terms.example/rule_yh.html",
                opens(more, R.id.rl_use_rule, WebViewActivity.class).getStringExtra("intent_url"));
        assertEquals("http://app-terms.example/rule_ys.html",
                opens(more, R.id.rl_privacy, WebViewActivity.class).getStringExtra("intent_url"));

        more.findViewById(R.id.rl_share).performClick();
        // The share row starts a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT extra.
        Intent chooser = next(more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.shareText, send.getStringExtra(Intent.EXTRA_TEXT));

        // no market app here: the tap must not crash
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric throws when no activity resolves the intent, so
        // the rate click must handle that itself, and no started intent is recorded.
        more.findViewById(R.id.rl_rate).performClick();
        assertNull(next(more));
    }

    @Test
    public void vipAndPhoneRowsShowTheServersAnswer() {
        // Editing the server's record for this device id before the screen is built makes the
        // my-info answer carry VIP status, end date and phone.
        ApiServer.User me = server.user(DeviceIdUtils.getDeviceId());
        me.vip = 1;
        me.vipEnd = "2030-01-31";
        me.phone = "13800138000";
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The phone arrives through an asynchronous request, so idleUntil runs the looper until
        // the phone shows and fails after 10 s.
        TestSupport.idleUntil(() -> "13800138000".equals(text(more, R.id.tv_phone)));
        assertEquals(app.getString(R.string.vip_opened), text(more, R.id.tv_vip_status));
        assertEquals("2030-01-31", text(more, R.id.tv_vip_end));
        assertEquals(View.VISIBLE, more.findViewById(R.id.tv_vip_end).getVisibility());

        // a known phone: the bind row stays put, the bound phone row opens the advice form as the change-phone request
        more.findViewById(R.id.rl_bind_phone).performClick();
        // With a phone already known, tapping the bind row starts nothing.
        assertNull(next(more));
        Intent change = opens(more, R.id.rl_phone_item, AdviceActivity.class);
        // Building AdviceActivity from that intent checks that its extras give the form the
        // settings_change_phone title.
        AdviceActivity form = Robolectric.buildActivity(AdviceActivity.class, change).setup().get();
        assertEquals(app.getString(R.string.settings_change_phone), text(form, R.id.toolbar_title));
    }
}
