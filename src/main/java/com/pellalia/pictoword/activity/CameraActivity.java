/*
 * Takes a photo or loads a picked image, lets the user crop and rotate it, then sends the crop to
 * the OCR SDK and saves the text as a new document. The intent_type extra picks the start: 0 opens
 * the live camera, and any other value loads the image Uri from the intent straight into crop
 * mode. The steps run in this order: shutter, crop confirm, background JPEG write, recognizeImage,
 * then the result callback. ocrResult caches the last text, so confirming again with an unchanged
 * crop reopens the saved doc instead of recognizing again. busy is set during the write and
 * recognition, and while it is set, back, retake, rotate and confirm do nothing.
 */
package com.pellalia.pictoword.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.bean.OcrDocInfo;
import com.pellalia.pictoword.ocr.ui.camera.BackgroundExecutor;
import com.pellalia.pictoword.ocr.ui.camera.CameraPermissionListener;
import com.pellalia.pictoword.ocr.ui.camera.CameraView;
import com.pellalia.pictoword.ocr.ui.crop.CropView;
import com.pellalia.pictoword.ocr.ui.crop.FrameOverlayView;
import com.pellalia.pictoword.util.AndroidUtils;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class CameraActivity extends BaseActivity {

    /**
     * Set in onCreate and reset to null in onDestroy.
     */
    private static CameraActivity instance = null;

    /**
     * 0 means camera capture, other values mean an image handed in through the intent's data Uri;
     * it is read once in onCreate.
     */
    private int entryType;

    public static CameraActivity getInstance() {
        return instance;
    }

    @Override
    public void onBack() {
        // Ignored while a recognition is running, so the screen cannot be left or changed mid-job.
        if (busy) {
            return;
        }
        // In camera entry, hidden camera controls mean crop mode, so back acts as retake and
        // returns to the live preview instead of leaving; gallery entry and camera mode use the
        // default back.
        if (entryType == 0) {
            if (cameraControls.getVisibility() == View.INVISIBLE) {
                View retakeButton = cropControls.findViewById(R.id.retake_button);
                retakeButton.performClick();
            } else {
                super.onBack();
            }
        } else {
            super.onBack();
        }
    }

    /**
     * Starts the request with code 800 and returns false; the answer arrives in
     * onRequestPermissionsResult, which calls refreshPermission on a grant.
     */
    private CameraPermissionListener permissionRequester = new CameraPermissionListener() {
        @Override
        public boolean onRequestPermission() {
            ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA}, 800);
            return false;
        }
    };
    private CameraView cameraView;
    private ImageView flashButton;
    private LinearLayout cameraControls;
    private LinearLayout cropControls;
    private CropView cropView;
    private FrameOverlayView frameOverlay;

    private ImageView shutterButton;
    private File photoFile;
    /**
     * Text of the last recognition; it stays non-null only until the frame, crop or rotation
     * changes or a retake, each of which resets it.
     */
    private String ocrResult = null;
    /**
     * When true, each recognized word entry is followed by a newline; loaded from
     * key_auto_segmentation in onCreate.
     */
    private boolean autoSegment = true;
    /**
     * Doc saved by the last successful recognition; processCapture reopens it while ocrResult is
     * still set.
     */
    private OcrDocInfo ocrDoc;
    private File ocrImageFile;
    private boolean busy;
    private Dialog progressDialog;
    /**
     * Created with the activity, so callbacks posted through it run on the activity's thread.
     */
    private Handler mainHandler = new Handler();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        instance = this;
        autoSegment = mPreferences_setting.getBoolean("key_auto_segmentation", true);
        entryType = getIntent().getIntExtra("intent_type", 0);

        cameraControls = (LinearLayout) findViewById(R.id.camera_controls);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        cameraView.getCameraControl().setPermissionCallback(permissionRequester);
        flashButton = (ImageView) findViewById(R.id.flash_button);
        flashButton.setOnClickListener(flashToggleListener);
        shutterButton = (ImageView) findViewById(R.id.shutter_button);

        findViewById(R.id.close_button).setOnClickListener(closeListener);
        shutterButton.setOnClickListener(shutterListener);
        findViewById(R.id.rotate_button).setOnClickListener(rotateListener);

        cropView = (CropView) findViewById(R.id.crop_view);
        cropControls = (LinearLayout) findViewById(R.id.crop_controls);
        frameOverlay = (FrameOverlayView) findViewById(R.id.frame_overlay);
        View confirmButton = cropControls.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(confirmCropListener);
        View retakeButton = cropControls.findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(retakeListener);

        // Sets the camera orientation for the current configuration before the first preview;
        // later changes arrive through onConfigurationChanged.
        updateOrientation(getResources().getConfiguration());

        // Moving the crop frame or changing the crop invalidates the cached text, so the next
        // confirm runs OCR again.
        frameOverlay.setOnFrameChangeListener(new FrameOverlayView.FrameChangeListener() {
            @Override
            public void onFrameChange(RectF rect) {
                ocrResult = null;
            }
        });

        cropView.setOnCropChangeListener(new CropView.CropChangeListener() {
            @Override
            public void onCropChange() {
                ocrResult = null;
            }
        });

        // Fixed capture target reused by every shot; retake and onDestroy delete it.
        photoFile = new File(AppConfig.fileDir + "pic.jpg");

        if (entryType == 0) {
            showCameraMode();
        } else {
            Uri uri = getIntent().getData();
            // The picked Uri is turned into a path because the crop view is loaded by file path.
            cropView.setFilePath(getPathFromUri(uri));
            showCropMode();
        }
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. If the query
     * throws, returns null or gives no DATA row, it falls back to uri.getPath(), as for a file Uri.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return uri.getPath();
        } else {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : uri.getPath();
            cursor.close();
            return path;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the camera entry runs the preview; in gallery entry the camera view is never
        // started or stopped.
        if (entryType == 0) {
            cameraView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (entryType == 0) {
            cameraView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the temporary capture; files written by processCapture remain, since saved
        // docs point to them.
        photoFile.delete();
        instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 800: {
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraView.getCameraControl().refreshPermission();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    private View.OnClickListener flashToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles between modes 0 and 1; any mode other than 0 switches to 0.
            if (cameraView.getCameraControl().getFlashMode() == 0) {
                cameraView.getCameraControl().setFlashMode(1);
            } else {
                cameraView.getCameraControl().setFlashMode(0);
            }
            updateFlashIcon();
        }
    };

    private View.OnClickListener shutterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraView.takePicture(photoFile, photoCallback);
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private CameraView.PhotoCallback photoCallback = new CameraView.PhotoCallback() {
        @Override
        public void onPictureTaken(Bitmap result) {
            // The crop view loads the photo from photoFile, the file takePicture was given, and
            // the view changes are posted through mainHandler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cropView.setFilePath(photoFile.getAbsolutePath());
                    showCropMode();
                }
            });
        }
    };

    private View.OnClickListener retakeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            if (entryType == 0) {
                // Camera entry drops the cached text and the old photo before returning to the
                // preview; gallery entry has no camera to return to, so it closes.
                ocrResult = null;
                photoFile.delete();
                cropView.setFilePath(null);
                showCameraMode();
            } else {
                finish();
            }
        }
    };

    private View.OnClickListener confirmCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            // The overlay's frame rect picks which part of the shown image is cut out.
            Rect srcRect = frameOverlay.getFrameRect();
            Bitmap crop = cropView.crop(srcRect);

            // Pauses the camera and refreshes the flash icon to match before the crop is handed
            // on.
            cameraView.getCameraControl().pause();
            updateFlashIcon();
            processCapture(crop);
        }
    };

    private View.OnClickListener rotateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            // Turning the image changes what would be read, so the cached text is dropped; each
            // tap turns 90 degrees.
            ocrResult = null;
            cropView.rotate(90);
        }
    };

    /**
     * Without a cached result, the crop is written on a background thread to a new JPEG at quality
     * 100, named by time, for example pic_1700000000000.jpg. The file stays with the saved doc,
     * unlike pic.jpg. busy blocks back, retake, rotate and confirm until an OCR callback, or a
     * failed write that ends the job, clears it.
     */
    private void processCapture(final Bitmap bitmap) {
        if (ocrResult == null) {
            frameOverlay.showLoading();
            busy = true;
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ocrImageFile = new File(AppConfig.fileDir + "pic_" + System.currentTimeMillis() + ".jpg");
                        ocrImageFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(ocrImageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (Exception e) {
                        busy = false;
                        frameOverlay.hideLoading();
                        e.printStackTrace();
                        return;
                    }
                    // Runs only after the JPEG was written, since the request reads ocrImageFile.
                    recognizeImage();
                }
            });
        } else {
            // Same crop as last time: open the doc already saved rather than calling OCR again.
            Intent intent = new Intent(mContext, OcrDetailActivity.class);
            intent.putExtra("intent_ocr_id", ocrDoc.getID());
            startActivity(intent);
        }
    }

    private void recognizeImage() {
        GeneralBasicParams param = new GeneralBasicParams();
        param.setDetectDirection(true);
        param.setImageFile(ocrImageFile);
        OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                frameOverlay.hideLoading();
                busy = false;
                // Joins the word entries in order; for words A and B this gives "A\nB\n" with
                // autoSegment on and "AB" with it off.
                StringBuilder sb = new StringBuilder();
                for (WordSimple wordSimple : result.getWordList()) {
                    sb.append(wordSimple.getWords());
                    if (autoSegment) {
                        sb.append("\n");
                    }
                }
                ocrResult = sb.toString();

                ocrDoc = new OcrDocInfo();
                ocrDoc.setTime(new Date().getTime());
                ocrDoc.setPath(ocrImageFile.getAbsolutePath());
                ocrDoc.setResult(ocrResult);
                // The doc number is the stored counter plus one, e.g. stored 4 gives 5 and a title
                // of the doc tab text followed by 5; the counter is written back only after the
                // doc is saved.
                int docNum = mPreferences_setting.getInt("key_doc_name_num", 0) + 1;
                ocrDoc.setTitle(mContext.getResources().getString(R.string.main_tab_doc_text) + docNum);
                ocrDoc.setDocNum(docNum);
                ocrDoc.save();
                mPreferences_setting.edit().putInt("key_doc_name_num", docNum).commit();

                // Refreshes the list screen if one is alive, so the new doc shows without
                // reopening it.
                if (OcrDocListActivity.getInstance() != null) {
                    OcrDocListActivity.getInstance().refreshList();
                }

                Intent intent = new Intent(mContext, OcrDetailActivity.class);
                intent.putExtra("intent_ocr_id", ocrDoc.getID());
                startActivity(intent);
                // Marks that OCR has been used; MainTabActivity reads this flag to send non-VIP
                // users to the VIP center on their next scan.
                mPreferences_setting.edit().putBoolean("key_ocr_is_use", true).commit();
            }

            @Override
            public void onError(OCRError ocrError) {
                // Clears the loading state and busy so the user can retry or retake; ocrResult
                // stays null, so the next confirm recognizes again.
                frameOverlay.hideLoading();
                busy = false;
                AndroidUtils.dismissDialog(progressDialog);
                ToastUtils.show(ocrError.getMessage());
            }
        });
    }

    private void updateOrientation(Configuration newConfig) {
        Display display = getWindowManager().getDefaultDisplay();

        // Maps the configuration to camera degrees: portrait gives 0; landscape gives 90 for
        // display rotation 0 or 90 and 270 for 180 or 270, so a device turned the other way gets
        // the opposite angle; any other orientation gives 0.
        int orientation = 0;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = 0;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                int displayRotation = display.getRotation();
                if (displayRotation == Surface.ROTATION_0 ||
                        displayRotation == Surface.ROTATION_90) {
                    orientation = 90;
                } else {
                    orientation = 270;
                }
                break;
            default:
                cameraView.setOrientation(0);
                break;
        }
        cameraView.setOrientation(orientation);
    }

    private void showCropMode() {
        // Crop mode pauses the camera and swaps the control bars; onBack detects this mode by the
        // camera bar being invisible.
        cameraView.getCameraControl().pause();
        updateFlashIcon();
        cameraControls.setVisibility(View.INVISIBLE);
        cropControls.setVisibility(View.VISIBLE);
    }

    private void showCameraMode() {
        // Camera mode resumes the preview and shows the shutter bar again.
        cameraView.getCameraControl().resume();
        updateFlashIcon();
        cameraControls.setVisibility(View.VISIBLE);
        cropControls.setVisibility(View.INVISIBLE);
    }

    private void updateFlashIcon() {
        // Mode 1 shows the flash-on icon; every other mode shows flash-off.
        if (cameraView.getCameraControl().getFlashMode() == 1) {
            flashButton.setImageResource(R.drawable.ic_camera_flash_on);
        } else {
            flashButton.setImageResource(R.drawable.ic_camera_flash_off);
        }
    }
}
