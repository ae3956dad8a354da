/*
 * Runs the scan flow from the main screen's scan button, through the camera or the gallery and the
 * crop screen, into recognition and a stored OcrDocInfo. Native graphics mode makes Bitmap and
 * Canvas draw real pixels, so the page drawn by page() can be recognised. TextCamera replaces the
 * device camera: it records the display orientation and answers takePicture with a JPEG of that
 * drawn page. The helpers chain together: scan opens a popup item, pick feeds the picker's answer
 * back to the main screen and builds the camera screen, and confirm waits for the detail screen
 * and loads the doc it names. With segmentation on, lines are stored newline-terminated; with it
 * off, they are run together. Titles count up from key_doc_name_num.
 */
package com.pellalia.pictoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import apiserver.ApiServer;

import com.pellalia.pictoword.activity.CameraActivity;
import com.pellalia.pictoword.activity.MainTabActivity;
import com.pellalia.pictoword.activity.OcrDetailActivity;
import com.pellalia.pictoword.activity.VipCenterActivity;
import com.pellalia.pictoword.bean.OcrDocInfo;
import com.pellalia.pictoword.ocr.ui.crop.CropView;
import com.pellalia.pictoword.util.Permissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Job 3, scan: main screen's scan button -> camera or gallery -> crop -> OCR (tesseract) -> stored doc. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanTest.TextCamera.class)
public class ScanTest {

    /** The device camera, pointed at a printed page. */
    @Implements(Camera.class)
    public static class TextCamera extends ShadowCamera {
        /**
         * Static so the test can read the last orientation through the class, without a handle on
         * the shadow instance.
         */
        static int degrees;

        @Implementation
        protected void setDisplayOrientation(int d) {
            // Records the orientation value the app passes to the camera.
            degrees = d;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The shutter and raw callbacks are ignored; only the JPEG callback gets the bytes, at
            // quality 95, with a null camera argument.
            page("HELLO WORLD", "SCAN 2024").compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private ApiServer server;
    private Application app;
    private SharedPreferences settings;
    private MainTabActivity main;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Draws an 800 by 400 white page with 64-pixel text, baselines at y=160 and then 110 lower per
     * line (160, 270); with no lines it stays blank.
     */
    static Bitmap page(String... lines) {
        Bitmap b = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], 100, 160 + i * 110, p);
        }
        return b;
    }

    /** Scan button, then a popup item; returns the screen the app starts. */
    private Intent scan(int item) {
        main.findViewById(R.id.tabbar_compose_bn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // getNextStartedActivity consumes the intent, so each scan reads only the screen it
        // started itself.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Confirms the crop and waits for the detail screen; returns the stored doc it opens. */
    private OcrDocInfo confirm(CameraActivity cam) {
        cam.findViewById(R.id.confirm_button).performClick();
        // Peeking does not consume the intent, so the following get still returns it.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(OcrDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built so that its setup runs before the doc is read; a missing id
        // extra gives -1.
        Robolectric.buildActivity(OcrDetailActivity.class, detail).setup();
        return LitePal.find(OcrDocInfo.class, detail.getLongExtra("intent_ocr_id", -1));
    }

    private CameraActivity fromGallery(Bitmap image) throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        // The picked image is written as a lossless PNG file, and its file URI is handed back as
        // the picker's answer.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return pick(Uri.fromFile(file));
    }

    private CameraActivity pick(Uri picked) {
        // Storage permissions are granted first, so the gallery item opens the picker.
        shadowOf(app).grantPermissions(Permissions.storagePermissions);
        Intent pick = scan(R.id.popup_gallery_bn);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is delivered to the main screen, which then starts CameraActivity
        // with it.
        shadowOf((Activity) main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cameraRouteStoresLinesThenVipGate() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // One camera at id 0, so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, scan(R.id.popup_camera_bn)).setup();
        CameraActivity cam = controller.get();
        // turning the device keeps the screen and turns the preview
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the configuration change keeps the same activity instead of recreating
        // it, and in landscape the preview turns 270 degrees.
        assertSame(cam, controller.configurationChange().get());
        assertEquals(270, TextCamera.degrees);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        View cropControls = cam.findViewById(R.id.crop_controls);
        CropView cropView = cam.findViewById(R.id.crop_view);

        cam.findViewById(R.id.shutter_button).performClick();
        TestSupport.idleUntil(() -> cropControls.getVisibility() == View.VISIBLE);
        cam.findViewById(R.id.rotate_button).performClick();
        // The shot is 800 wide and 400 high, so after the rotate button the whole crop is 800
        // high.
        Bitmap whole = cropView.crop(new Rect(0, 0, cropView.getWidth(), cropView.getHeight()));
        assertEquals(800, whole.getHeight());
        // Retake brings back the camera controls, and the second shot is the one confirmed.
        cam.findViewById(R.id.retake_button).performClick();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_controls).getVisibility());
        cam.findViewById(R.id.shutter_button).performClick();
        TestSupport.idleUntil(() -> cropControls.getVisibility() == View.VISIBLE);

        OcrDocInfo doc = confirm(cam);
        // With segmentation on, each recognised line ends with a newline.
        assertEquals("HELLO WORLD\nSCAN 2024\n", doc.getResult());
        // The title is the doc label plus the counter, which starts at 1 for the first stored doc.
        assertEquals(app.getString(R.string.main_tab_doc_text) + "1", doc.getTitle());

        main.findViewById(R.id.tabbar_compose_bn).performClick();
        // After one stored doc, the scan button opens VipCenterActivity.
        assertEquals(VipCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryRouteWithoutSegmentationIsOneRun() throws Exception {
        // commit writes synchronously before the scan; segmentation off gives one run with the
        // lines joined directly, and a counter of 4 makes the title end in 5.
        settings.edit().putBoolean("key_auto_segmentation", false).putInt("key_doc_name_num", 4).commit();
        OcrDocInfo doc = confirm(fromGallery(page("HELLO WORLD", "SCAN 2024")));
        assertEquals("HELLO WORLDSCAN 2024", doc.getResult());
        assertEquals(app.getString(R.string.main_tab_doc_text) + "5", doc.getTitle());
    }

    @Test
    public void imageWithoutTextEndsInErrorToast() throws Exception {
        // A blank page yields the no-text toast, starts no screen and leaves the name counter at
        // 0.
        CameraActivity cam = fromGallery(page());
        cam.findViewById(R.id.confirm_button).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别到文字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, settings.getInt("key_doc_name_num", 0));
    }

    @Test
    public void pickWithoutFilePathOpensAndRecognisesNoUnwrittenCrop() throws Exception {
        Uri uri = Uri.parse("content://com.example.docs/image/1");
        // a provider row with a name and no file path
        boolean[] closed = {false};
        // The fake row reports only DISPLAY_NAME, at column 0, and -1 for every other column,
        // including any file path; close is recorded so the test can check the app closes the
        // cursor.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        CameraActivity cam = pick(uri);
        assertTrue(closed[0]);

        // the empty crop can't be written: the job ends there, with no recognition and no doc
        cam.findViewById(R.id.confirm_button).performClick();
        // There is nothing to wait for, because nothing is expected to happen, so real time is
        // allowed to pass and queued work is run before checking that no toast appeared and no
        // screen was started.
        Thread.sleep(1500);
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
