/*
 * Holds one bitmap and a matrix that fits it to the view. fit recomputes the matrix after loading,
 * rotating or resizing, and onDraw paints with it. crop runs the matrix backwards to turn a view
 * rectangle into bitmap pixels. The change listener hears only about rotations.
 */
package com.pellalia.pictoword.ocr.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an image file fitted to the view on black. crop cuts out the part of the image under a
 * rectangle given in view coordinates; rotate turns the image.
 */
public class CropView extends View {

    public interface CropChangeListener {
        void onCropChange();
    }

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private CropChangeListener mListener;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropChangeListener(CropChangeListener listener) {
        mListener = listener;
    }

    /**
     * Loads the image, at most about 2560 px on the long side; null clears the view.
     */
    public void setFilePath(String path) {
        // Cleared first, so a path that fails to decode leaves the view empty, since decodeFile
        // returns null.
        mBitmap = null;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // The long side is halved until it fits: 6000 px gives 6000, then 3000, then 1500 at
            // inSampleSize 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2560) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(path, options);
        }
        fit();
    }

    public void rotate(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy replaces the bitmap, so later crops use its axes; a 90 degree turn
        // swaps width and height before refitting.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        fit();
        if (mListener != null) {
            mListener.onCropChange();
        }
    }

    /**
     * The part of the image under rect (view coordinates), or null when rect misses the image.
     */
    public Bitmap crop(Rect rect) {
        if (mBitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // Example: a 2000x1500 bitmap in a 1000x1000 view has scale 0.5 and is moved down by 125,
        // so the view rect (100, 125, 600, 500) maps back to (200, 0, 1200, 750) in the bitmap.
        mMatrix.invert(inverse);
        RectF area = new RectF(rect);
        inverse.mapRect(area);
        Rect part = new Rect();
        area.round(part);
        // intersect clips the part to the bitmap and returns false when they do not overlap.
        if (!part.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, part.left, part.top, part.width(), part.height());
    }

    private void fit() {
        mMatrix.reset();
        // Before layout the width is 0, so the matrix stays identity and onSizeChanged fits again
        // later.
        if (mBitmap != null && getWidth() > 0) {
            // The smaller ratio makes the whole image fit, and the translation centres the
            // leftover space on both axes.
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                    (getHeight() - mBitmap.getHeight() * scale) / 2);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
    }
}
