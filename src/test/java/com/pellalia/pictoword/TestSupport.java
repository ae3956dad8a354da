package com.pellalia.pictoword;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.openudid.DeviceIdUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the API stand-in on a free port, running the main looper until something happens, screens. */
public final class TestSupport {

    /** The API stand-in, and what the launch does behind the signature check: the device id and the app's folder. */
    public static ApiServer startServer() {
        DeviceIdUtils.init(RuntimeEnvironment.getApplication());
        new File(AppConfig.fileDir).mkdirs();
        try {
            ApiServer s = new ApiServer(0);
            System.setProperty("api.base", s.baseUrl());
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The host installs the app as a device would: signed, here by a certificate that is not the app's. */
    public static void installSignedByOther() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201")};
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
