/*
 * Every touch reaches onTouchEvent, which feeds the scale and gesture detectors and handles
 * dragging itself. Each zoom or pan changes the matrix by post operations, and fixTrans then
 * clamps the translation, applies the matrix and notifies the listener. normalizedScale tracks the
 * zoom relative to the fitted image, apart from the matrix scale. fitImageToView resets both
 * whenever the drawable or the view size changes. The public getters invert the matrix to report
 * the visible area as fractions of the drawable.
 */
package com.galvinix.csoleto.tabs.GestorImagenes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms (pinch, double tap toggles) and pans (drag) its image through the image
 * matrix. Zoom 1 is the whole image fitted and centred in the view; the zoom goes from 1 to 3.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * onMove is called from fixTrans, that is after each pinch step, double tap or drag move, but
     * not when the image is refitted.
     */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix matrix;
    /**
     * Scratch copy of the matrix values, reused by fixTrans and viewToImage.
     */
    private final float[] m = new float[9];
    /**
     * Zoom relative to the fitted image. For example, a fit scale of 0.5 with normalizedScale 2
     * gives a matrix scale of 1.0.
     */
    private float normalizedScale = 1f;
    /**
     * Pointer position at the previous move. Null means the next move only records a position
     * without panning.
     */
    private PointF last;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From zoom 1, the factor is 2.5. From any other zoom, for example 1.8, the factor
                // is 1/1.8, which returns to 1.
                float target = isZoomed() ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                scaleImage(target / normalizedScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a tap that is not part of a double tap counts as a click. This lets click
                // listeners work although onTouchEvent consumes every event.
                return performClick();
            }
        });
        fitImageToView();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
        touchImageViewListener = l;
    }

    // The super constructor may set a drawable before init: matrix is still null then.
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImageToView();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    /** Zoom 1: the whole image, scaled to fit and centred. */
    private void fitImageToView() {
        if (matrix == null) return;
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Every call drops the current zoom and pan, so changing the image or resizing the view
        // always shows the whole image again.
        normalizedScale = 1f;
        // This covers a view not laid out yet or a drawable without intrinsic size. onSizeChanged
        // fits the image again once the view has a size.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw == 0 || vh == 0) {
            matrix.reset();
            setImageMatrix(matrix);
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: for a 1080x1920 view and a 2000x1000 image, scale = min(0.54, 1.92) = 0.54. The
        // image becomes 1080x540 and is moved down by (1920-540)/2 = 690.
        float scale = Math.min(vw / dw, vh / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        setImageMatrix(matrix);
    }

    private void scaleImage(float factor, float focusX, float focusY) {
        float newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, normalizedScale * factor));
        // The factor is recomputed so the matrix applies only the zoom actually allowed. For
        // example, at 2.8 a pinch factor of 1.5 is clamped to 3, giving a factor of 3/2.8.
        factor = newScale / normalizedScale;
        normalizedScale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTrans();
    }

    /** Keeps the image on screen: centred on an axis where it is smaller than the view, else no empty border. */
    private void fixTrans() {
        Drawable d = getDrawable();
        if (d != null) {
            matrix.getValues(m);
            // The on-screen image size is the intrinsic size times the current matrix scale.
            m[Matrix.MTRANS_X] = fixAxis(m[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * m[Matrix.MSCALE_X]);
            m[Matrix.MTRANS_Y] = fixAxis(m[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * m[Matrix.MSCALE_Y]);
            matrix.setValues(m);
        }
        setImageMatrix(matrix);
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    private static float fixAxis(float trans, float viewSize, float imageSize) {
        // Example: for a view of 1080, an image of 540 gets translation 270. An image of 2160 is
        // held within [-1080, 0], so 100 becomes 0 and -1500 becomes -1080.
        if (imageSize <= viewSize) return (viewSize - imageSize) / 2f;
        return Math.max(viewSize - imageSize, Math.min(0, trans));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling. Returning true keeps the rest
        // of the gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (last == null) {
                    last = new PointF(event.getX(), event.getY());
                } else if (!scaleDetector.isInProgress() && getDrawable() != null) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTrans();
                    last.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The first pointer may change: the drag starts again from the next move.
                last = null;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public boolean isZoomed() {
        // The exact comparison holds because fitImageToView sets exactly 1 and the clamp in
        // scaleImage lands exactly on MIN_ZOOM.
        return normalizedScale != 1f;
    }

    /** Centre of the view in image coordinates, each axis 0..1 of the drawable; null without image. */
    public PointF getScrollPosition() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        // With the image fitted and centred, this gives (0.5, 0.5).
        PointF p = viewToImage(getWidth() / 2f, getHeight() / 2f, false);
        return new PointF(p.x / d.getIntrinsicWidth(), p.y / d.getIntrinsicHeight());
    }

    /** Visible part of the drawable, each axis 0..1; null without image. */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Clipping keeps the result within 0..1 when the view edges lie beyond the image. At zoom
        // 1 the result is (0, 0, 1, 1).
        PointF topLeft = viewToImage(0, 0, true);
        PointF bottomRight = viewToImage(getWidth(), getHeight(), true);
        return new RectF(topLeft.x / dw, topLeft.y / dh, bottomRight.x / dw, bottomRight.y / dh);
    }

    private PointF viewToImage(float x, float y, boolean clip) {
        Drawable d = getDrawable();
        matrix.getValues(m);
        // Only the scale and translation are inverted, because this class only ever scales and
        // translates the matrix.
        float ix = (x - m[Matrix.MTRANS_X]) / m[Matrix.MSCALE_X];
        float iy = (y - m[Matrix.MTRANS_Y]) / m[Matrix.MSCALE_Y];
        if (clip) {
            // The drawable is not null-checked here: both callers return null before calling when
            // no image is set.
            ix = Math.max(0, Math.min(d.getIntrinsicWidth(), ix));
            iy = Math.max(0, Math.min(d.getIntrinsicHeight(), iy));
        }
        return new PointF(ix, iy);
    }
}
