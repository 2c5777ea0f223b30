/*
 * Keeps its own matrix for zoom and pan: pinch and double tap go through zoomBy, one-finger drags
 * translate the matrix, and both then call keepInView before applying it. The first zoom switches
 * to the MATRIX scale type, starting from the current image matrix so the picture does not jump;
 * notZoomed restores the saved scale type.
 */
package com.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms by pinch or double tap (up to the maximum zoom) and pans while zoomed.
 * notZoomed() shows the whole image again.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    /**
     * The scale type from XML, restored whenever zoom returns to 1.
     */
    private final ScaleType baseScaleType;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Current scale relative to the laid-out image; zoomBy keeps it between 1 and maxZoom.
     */
    private float zoom = 1f;
    private float maxZoom = 3f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: when zoomed it resets, otherwise it doubles the scale around
                // the tapped point, capped at maxZoom.
                if (zoom > 1f) {
                    notZoomed();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Drops any zoom and pan, so the image shows as laid out.
     */
    public void notZoomed() {
        zoom = 1f;
        matrix.reset();
        setScaleType(baseScaleType);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (zoom == 1f && getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The factor is applied to the total and then clamped, and only the ratio is posted to the
        // matrix; e.g. zoom 2.5, factor 2 and maxZoom 3 give a target of 3 and a post-scale of
        // 1.2.
        float target = Math.max(1f, Math.min(maxZoom, zoom * factor));
        matrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        keepInView();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps its edges from
     * leaving gaps.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, float size) {
        // When the image is no larger than the view on this axis, it is centred; e.g. start 10,
        // end 110 and size 300 give (300-100)/2 - 10 = 90, moving it to 100..200.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two pointers lifts, the drag anchor moves to the other one so the
                // next move does not jump; if index 0 lifts, index 1 remains.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }
}
