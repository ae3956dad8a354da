/*
 * Covers the launch screen: a build signed by another key is shut at once, and the agreement
 * dialog and start button are tested by calling the screen's private steps past the check. setUp
 * installs the foreign signature and opens the app's "xml_setting" preferences, which store the
 * agreement and first-start flags. Agreeing sets key_is_agreement; the start button then clears
 * key_is_first_start, opens the main tab screen and registers the device with the server.
 * Disagreeing closes the dialog and stores nothing.
 */
package com.pellalia.pictoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import com.pellalia.pictoword.activity.MainTabActivity;
import com.pellalia.pictoword.activity.StartAppActivity;
import com.pellalia.pictoword.openudid.DeviceIdUtils;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1, launch: the signature check, then (behind it) the agreement dialog and the start button. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private ApiServer server;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // With this in place the screen finishes during setup and shows no dialog, which is why
        // the other tests step past the check by reflection.
        TestSupport.installSignedByOther();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unsignedBuildIsRefusedAtLaunch() {
        StartAppActivity a = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // A refused launch finishes the screen without showing any dialog.
        assertTrue(a.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** What the screen does once the check has passed, run from there on. */
    private StartAppActivity behindCheck() throws Exception {
        StartAppActivity a = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        for (String step : new String[]{"findById", "onClickListener", "showAgreementDialog"}) {
            Method m = StartAppActivity.class.getDeclaredMethod(step);
            m.setAccessible(true);
            m.invoke(a);
        }
        // The device id is initialised here so that DeviceIdUtils.getDeviceId() can be matched
        // against the server's registrations.
        DeviceIdUtils.init(a);
        return a;
    }

    @Test
    public void agreeThenStartRegistersAndOpensMainScreen() throws Exception {
        StartAppActivity a = behindCheck();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Agreeing dismisses the dialog and stores key_is_agreement as true.
        dialog.findViewById(R.id.tvParise).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(settings.getBoolean("key_is_agreement", false));
        // first start: the user goes on with the start button
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.tv_start).performClick();
        // The click clears the first-start flag and starts MainTabActivity right away, while
        // registration is a request that finishes later, hence the wait on server.registered.
        assertFalse(settings.getBoolean("key_is_first_start", true));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        TestSupport.idleUntil(() -> server.registered.contains(DeviceIdUtils.getDeviceId()));
    }

    @Test
    public void disagreeCloses() throws Exception {
        StartAppActivity a = behindCheck();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Disagreeing dismisses the dialog, leaves key_is_agreement false and starts no screen.
        dialog.findViewById(R.id.tvDisParise).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(settings.getBoolean("key_is_agreement", false));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
