/*
 * Shows the back camera and captures stills. The preview needs an open camera (start), a live
 * surface (surfaceCreated) and no pause, and whichever of these comes last calls startPreview.
 * Permission, flash and pausing go through the single CameraControl, whose state lives in the
 * view. A capture is turned by the same angle as the preview and then decoded and written on
 * BackgroundExecutor, one capture at a time.
 */
package com.pellalia.pictoword.ocr.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Live preview of the back camera (android.hardware.Camera). start/stop open and release it,
 * getCameraControl handles the permission, flash and pausing, and takePicture writes an upright
 * JPEG.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Runs on a BackgroundExecutor thread after the file was written, so UI work must be posted to
     * the main thread.
     */
    public interface PhotoCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private final CameraControl mControl = new CameraControl();
    private Camera mCamera;
    /**
     * Degrees at which the opened sensor is mounted, from CameraInfo.orientation; rotation()
     * combines it with mOrientation.
     */
    private int mSensorOrientation;
    /**
     * How far the screen is turned: 0 portrait, 90 or 270 landscape.
     */
    private int mOrientation;
    private SurfaceHolder mHolder;
    private boolean mPaused;
    /**
     * Never reset, so this view asks for the permission at most once.
     */
    private boolean mPermissionAsked;
    /**
     * Set in takePicture and cleared on the executor thread, hence volatile.
     */
    private volatile boolean mTaking;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CameraControl getCameraControl() {
        return mControl;
    }

    /**
     * Opens the first back camera. Without the permission it asks once through the permission
     * callback; refreshPermission opens it after the grant.
     */
    public void start() {
        if (mCamera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (!mPermissionAsked && mControl.mPermissionCallback != null) {
                mPermissionAsked = true;
                mControl.mPermissionCallback.onRequestPermission();
            }
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop ends as soon as mCamera is set, so the first back camera in index order is
        // used.
        for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(i);
                    mSensorOrientation = info.orientation;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // Without a back camera, start does nothing. Display rotation and flash are set before the
        // preview starts, and startPreview waits if the surface is not ready yet.
        if (mCamera != null) {
            mCamera.setDisplayOrientation(rotation());
            mControl.applyFlash();
            startPreview();
        }
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mCamera != null) {
            mCamera.setDisplayOrientation(rotation());
        }
    }

    /**
     * Writes the photo, turned upright, to file and hands its bitmap to callback on a background
     * thread. A shot that cannot be decoded or written is dropped.
     */
    public void takePicture(final File file, final PhotoCallback callback) {
        // A call while a shot is in progress, or with no open camera, is ignored.
        if (mCamera == null || mTaking) {
            return;
        }
        mTaking = true;
        // The angle is captured now, so turning the device before the picture arrives does not
        // change this shot.
        final int rotation = rotation();
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = decode(data, rotation);
                            if (bitmap != null && save(bitmap, file)) {
                                callback.onPictureTaken(bitmap);
                            }
                            // The flag is cleared whether or not the shot was saved, so the next
                            // takePicture is allowed.
                            mTaking = false;
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            // takePicture throws when the capture cannot start; clearing the flag keeps later
            // shots possible.
            mTaking = false;
            e.printStackTrace();
        }
    }

    /**
     * Decodes at most about 2560 px on the long side and turns the image by rotation degrees.
     */
    private static Bitmap decode(byte[] data, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. inSampleSize then doubles until the long side fits:
        // a 4000x3000 photo gives 4000 > 2560, then 2000, so it is decoded at 2 as 2000x1500.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2560) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes a JPEG at quality 95 and reports false on any exception, which makes takePicture drop
     * the shot.
     */
    private static boolean save(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int rotation() {
        // Adding 360 keeps the value non-negative before %, since Java's % keeps the sign.
        // Example: sensor 90 with screen 270 gives (90 - 270 + 360) % 360 = 180, and sensor 90 in
        // portrait gives 90.
        return (mSensorOrientation - mOrientation + 360) % 360;
    }

    private void startPreview() {
        if (mCamera == null || mHolder == null || mPaused) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        // The camera stays open and only the preview stops; surfaceCreated starts it again.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public class CameraControl {

        private CameraPermissionListener mPermissionCallback;
        private int mFlashMode;

        public void setPermissionCallback(CameraPermissionListener callback) {
            mPermissionCallback = callback;
        }

        /**
         * Called once the permission is granted: opens the camera now.
         */
        public void refreshPermission() {
            start();
        }

        public int getFlashMode() {
            return mFlashMode;
        }

        /**
         * 0 off, 1 torch on while the preview runs.
         */
        public void setFlashMode(int flashMode) {
            mFlashMode = flashMode;
            applyFlash();
        }

        /**
         * Stops the preview and turns the flash off.
         */
        public void pause() {
            mPaused = true;
            if (mCamera != null) {
                mCamera.stopPreview();
            }
            // Pausing also resets the stored flash mode to 0, so after resume the torch stays off
            // until setFlashMode is called again.
            setFlashMode(0);
        }

        public void resume() {
            mPaused = false;
            startPreview();
        }

        private void applyFlash() {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            String mode = mFlashMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = params.getSupportedFlashModes();
            // getSupportedFlashModes is null for a camera without flash, and an unsupported mode
            // leaves the parameters unchanged.
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                mCamera.setParameters(params);
            }
        }
    }
}
