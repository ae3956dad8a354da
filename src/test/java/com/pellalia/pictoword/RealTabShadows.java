package com.pellalia.pictoword;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's stock ShadowTabActivity / ShadowActivityGroup / ShadowTabHost / ShadowTabSpec fake
 * getTabHost, getCurrentActivity, addTab, setCurrentTab, setContent ... and never start children.
 * These replacements declare no @Implementation, so the real framework code runs.
 * (They must NOT extend the stock shadows: @Implementation methods of a superclass shadowing
 * the same class are inherited.)
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    /** Optional: ShadowActivity.getParent() returns its own field (null for LocalActivityManager children). */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject private Activity real;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** sdk 35: ActivityThread.performLaunchActivity asks this with ActivityThread.mSystemContext == null. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
