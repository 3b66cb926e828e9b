/*
 * Pinch-to-zoom and one-finger pan for an image view. Each touch event goes first to a
 * ScaleGestureDetector, whose listener scales one shared Matrix about the pinch focus point. It
 * then goes to a drag handler that moves the same matrix by the finger's travel since the last
 * event. Both paths hand the matrix to the view with setImageMatrix.
 */
package com.galvavio.photocrafter.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that the user can pinch to zoom and drag with one finger.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Both gestures add to this one matrix, each post-concatenating in screen coordinates. For
     * example, postScale(2, 2, 50, 50) keeps image point (50, 50) in place, and a following
     * postTranslate(10, 0) moves it to (60, 50).
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view draws with the matrix given to setImageMatrix only in MATRIX mode; other scale
        // types work out their own drawing matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the finger landed, so the first move is measured from there and
                // not from where the last gesture ended.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag with one finger; while pinching, the scale detector moves the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                // Updated even during a pinch, so when dragging resumes the first delta starts
                // from the latest position instead of jumping the image.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true for every event keeps the view receiving the rest of the gesture's MOVE
        // events.
        return true;
    }
}
