/*
 * Keeps the crop frame in view pixels and edits it from touch. ACTION_DOWN picks a corner, the
 * whole frame or nothing; each ACTION_MOVE applies the delta since the last event and reports a
 * copy of the frame; any other action ends the drag. onDraw dims the area around the frame and
 * draws the handles and outline. While loading, it keeps redrawing itself to turn the ring.
 */
package com.pellalia.pictoword.ocr.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellalia.pictoword.R;

/**
 * Crop frame over the image: the outside is dimmed, dragging inside moves the frame, dragging a
 * corner resizes it. showLoading spins a ring in the frame until hideLoading.
 */
public class FrameOverlayView extends View {

    public interface FrameChangeListener {
        void onFrameChange(RectF rect);
    }

    /**
     * Corners are 0..3: bit 1 set means the right edge, bit 2 the bottom edge.
     */
    private static final int NONE = -1;
    /**
     * This value lies above the corner indices 0..3, and drag tests for it before looking at
     * corner bits.
     */
    private static final int MOVE = 4;

    private final RectF mFrame = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private FrameChangeListener mListener;
    private int mDragging = NONE;
    private float mLastX;
    private float mLastY;
    /**
     * volatile because showLoading and hideLoading may run on any thread while onDraw reads it.
     */
    private volatile boolean mLoading;
    private int mSpin;

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setOnFrameChangeListener(FrameChangeListener listener) {
        mListener = listener;
    }

    public Rect getFrameRect() {
        Rect rect = new Rect();
        mFrame.round(rect);
        return rect;
    }

    /**
     * May be called from any thread.
     */
    public void showLoading() {
        mLoading = true;
        postInvalidate();
    }

    public void hideLoading() {
        mLoading = false;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is reset on every size change. Example: a 1080x1920 view gets (54, 192, 1026,
        // 1440).
        mFrame.set(w * 0.05f, h * 0.1f, w * 0.95f, h * 0.75f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = hit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == NONE) {
                    return false;
                }
                drag(x - mLastX, y - mLastY);
                invalidate();
                if (mListener != null) {
                    mListener.onFrameChange(new RectF(mFrame));
                }
                break;
            default:
                mDragging = NONE;
                break;
        }
        // The position is stored after every event, ACTION_DOWN included, so the first move's
        // delta is measured from the touch-down point.
        mLastX = x;
        mLastY = y;
        // Returning false on a down outside the frame lets the gesture go to views below, and this
        // view gets no more events from it.
        return mDragging != NONE;
    }

    private int hit(float x, float y) {
        // A corner is hit within 24 dp on both axes, which at density 2 is a 96 px square. Corners
        // are tested before the inside, so a touch near a corner resizes rather than moves.
        float reach = 24 * mDensity;
        for (int i = 0; i < 4; i++) {
            float cx = (i & 1) == 0 ? mFrame.left : mFrame.right;
            float cy = (i & 2) == 0 ? mFrame.top : mFrame.bottom;
            if (Math.abs(x - cx) < reach && Math.abs(y - cy) < reach) {
                return i;
            }
        }
        return mFrame.contains(x, y) ? MOVE : NONE;
    }

    /**
     * Moves the frame or its dragged corner, keeping it inside the view and at least 48 dp wide
     * and high.
     */
    private void drag(float dx, float dy) {
        float min = 48 * mDensity;
        if (mDragging == MOVE) {
            // The move is clamped so no edge leaves the view. Example: with left at 10 and dx -30,
            // dx becomes -10 and the frame stops at 0.
            dx = Math.max(-mFrame.left, Math.min(dx, getWidth() - mFrame.right));
            dy = Math.max(-mFrame.top, Math.min(dy, getHeight() - mFrame.bottom));
            mFrame.offset(dx, dy);
            return;
        }
        if ((mDragging & 1) == 0) {
            // Each edge keeps at least min from the opposite edge and stays inside the view. At
            // density 2, with right at 500, left can go no further than 404.
            mFrame.left = Math.max(0, Math.min(mFrame.left + dx, mFrame.right - min));
        } else {
            mFrame.right = Math.min(getWidth(), Math.max(mFrame.right + dx, mFrame.left + min));
        }
        if ((mDragging & 2) == 0) {
            mFrame.top = Math.max(0, Math.min(mFrame.top + dy, mFrame.bottom - min));
        } else {
            mFrame.bottom = Math.min(getHeight(), Math.max(mFrame.bottom + dy, mFrame.top + min));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // Four rectangles cover the view outside the frame: top and bottom strips across the full
        // width, then the two sides between them.
        canvas.drawRect(0, 0, w, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);

        mPaint.setColor(Color.WHITE);
        float handle = 6 * mDensity;
        for (int i = 0; i < 4; i++) {
            float cx = (i & 1) == 0 ? mFrame.left : mFrame.right;
            float cy = (i & 2) == 0 ? mFrame.top : mFrame.bottom;
            canvas.drawRect(cx - handle, cy - handle, cx + handle, cy + handle, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawRect(mFrame, mPaint);

        if (mLoading) {
            float r = 24 * mDensity;
            float cx = mFrame.centerX();
            float cy = mFrame.centerY();
            mPaint.setStrokeWidth(4 * mDensity);
            // The arc spans 270 degrees from mSpin. Each frame moves it 12 degrees and asks for
            // another draw in 40 ms, about a full turn every 1.2 s, until hideLoading clears
            // mLoading.
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), mSpin, 270, false, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(16 * mDensity);
            canvas.drawText(getResources().getString(R.string.scan_recognising), cx, cy + r + 24 * mDensity, mPaint);
            mSpin = (mSpin + 12) % 360;
            postInvalidateDelayed(40);
        }
    }
}
