/*
 * Drives the VIP purchase screen in Robolectric against a local ApiServer, with key_ocr_is_use set
 * to true before each test. gate builds the main tab screen, waits until the VIP flag from my info
 * is stored, then taps the compose tab and returns the VipCenterActivity intent it starts; the
 * tests build the VIP screen from that intent. pay opens the pay type popup, clicks one button and
 * waits for the expected toast. wechatAnswers sends a WeChat pay result through the SDK's message
 * channel to WXPayEntryActivity, which the test then builds and expects to finish.
 */
package com.pellalia.pictoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.ApiServer;

import com.pellalia.pictoword.activity.MainTabActivity;
import com.pellalia.pictoword.activity.VipCenterActivity;
import com.pellalia.pictoword.adapter.VipItemAdapter;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.openudid.DeviceIdUtils;
import com.pellalia.pictoword.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10, VIP center: items, header, selection, pay type popup, both pay types end unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private ApiServer server;
    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The app writes key_is_vip and key_wx_app_id to the "xml_setting" preferences, and the
        // test reads them from there.
        settings = app.getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
        // Marks a recognition as already used so that the scan gate applies; commit writes
        // synchronously, before any activity reads it.
        settings.edit().putBoolean("key_ocr_is_use", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scan gate's intent for a non-VIP after the first recognition. */
    private Intent gate() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // my info (VIP flag) is asked 500 ms after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.idleUntil(() -> settings.contains("key_is_vip"));
        main.findViewById(R.id.tabbar_compose_bn).performClick();
        // The main screen starts the VIP center itself, so the started intent is recorded on its
        // own shadow.
        Intent intent = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void pay(VipCenterActivity vip, int button, String toast) {
        // Resetting the toasts stops a toast from an earlier pay call from meeting the wait below.
        ShadowToast.reset();
        vip.findViewById(R.id.tv_pay).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView().findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        assertFalse(popup.isShowing());
        // The result comes after a background request, so the expected toast is waited for rather
        // than checked at once.
        TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat hands a payment's result to the app as it does on a phone. */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The wx_token_key extra is added by hand to the intent Robolectric recorded, before
        // WXPayEntryActivity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void itemsSelectAndBothPayTypesEndUnpaid() {
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class, gate()).setup().get();
        ListView list = vip.findViewById(R.id.listview);
        // The ListView wraps the adapter because it has a header and a footer, so
        // getWrappedAdapter is needed to reach VipItemAdapter.
        VipItemAdapter adapter = (VipItemAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        // The items come from the server, so the test waits until there are three.
        TestSupport.idleUntil(() -> adapter.getCount() == 3);
        // header 0, items 1..3, footer 4: the default item (ext DefaultID 1) is the second item
        assertTrue(list.getAdapter().getView(2, null, list).isSelected());
        assertFalse(list.getAdapter().getView(1, null, list).isSelected());
        TextView desc = vip.findViewById(R.id.tv_desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertTrue(desc.getText().length() > 0);
        ImageView header = vip.findViewById(R.id.imageview);
        TestSupport.idleUntil(() -> header.getDrawable() != null);
        assertEquals(View.VISIBLE, header.getVisibility());

        // Clicking position 3 selects the third item and must also clear the selection of the
        // default item.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(list.getAdapter().getView(3, null, list).isSelected());
        assertFalse(list.getAdapter().getView(2, null, list).isSelected());

        pay(vip, R.id.btn_alipay, app.getString(R.string.alipay_pay_failed));
        // the order was made: its WeChat app id is kept for WechatPay
        assertEquals("wx_stand_in", settings.getString("key_wx_app_id", ""));
        pay(vip, R.id.btn_wechat, app.getString(R.string.wechat_tip1));

        // After both pay types fail, the screen stays open, AppConfig.isVip stays false and the
        // server still records vip 0.
        assertFalse(vip.isFinishing());
        assertFalse(AppConfig.isVip);
        assertEquals(0, server.user(DeviceIdUtils.getDeviceId()).vip);
        // A second gate checks that the user is still sent to the VIP center as a non-VIP.
        gate();

        // WeChat's answer for the order: cancelled, then paid
        wechatAnswers(-2);
        // errCode -2 (cancelled) gives the same toast as a failed Alipay payment and leaves isVip
        // false.
        assertEquals(app.getString(R.string.alipay_pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.isVip);
        wechatAnswers(0);
        // errCode 0 sets AppConfig.isVip and stores key_is_vip as true.
        assertTrue(AppConfig.isVip);
        assertTrue(settings.getBoolean("key_is_vip", false));
    }

    @Test
    public void serverDownShowsErrorAndNoPayButton() {
        Intent intent = gate();
        // The server is stopped after gate, so the VIP screen's item request fails.
        server.stop();
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> app.getString(R.string.text_error).equals(ShadowToast.getTextOfLatestToast()));
        // When the items can't be loaded, the pay button stays hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.tv_pay).getVisibility());
    }
}
