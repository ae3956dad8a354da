package com.pellalia.pictoword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.time.Duration;

import com.pellalia.pictoword.activity.MainTabActivity;
import com.pellalia.pictoword.activity.StartAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): the host's part only. Starts the API stand-in, launches StartAppActivity as the launcher
 * does, lets the main looper run, and prints what the screens show. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ApiServer server = TestSupport.startServer();
        TestSupport.installSignedByOther();
        Activity start = Robolectric.buildActivity(StartAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TestSupport.idle();
        System.out.println("StartAppActivity " + (start.isFinishing()
                ? "closed: this build is not signed with the app's certificate (the signature check stays in force)"
                : "shows: " + texts(start.getWindow().getDecorView())));
        // What follows the check: the main screen, as the start button opens it.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        for (int i = 0; i < 20; i++) { // let the main looper run for a while: the delayed my-info request and its answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        System.out.println("MainTabActivity shows: " + texts(main.get().getWindow().getDecorView()));
        System.out.println("  documents tab: " + texts(main.get().getLocalActivityManager().getActivity("doc").getWindow().getDecorView()));
        main.get().findViewById(R.id.tabbar_mine_bn).performClick();
        TestSupport.idle();
        System.out.println("  settings tab: " + texts(main.get().getLocalActivityManager().getActivity("my").getWindow().getDecorView()));
        server.stop();
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 ? "[" + t + "] " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
