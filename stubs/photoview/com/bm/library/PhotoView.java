// Stand-in for PhotoView (com.bm.library), which the registry doesn't serve: an ImageView that,
// once enable() is called, zooms with a two-finger pinch (1x to 4x, by scaling the view) and goes
// back to 1x on a double tap.
package com.bm.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private ScaleGestureDetector scaler;
    private GestureDetector taps;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enable() {
        scaler = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        // Double tap only goes back to 1x, and nothing pans. PhotoView also zooms in on double tap
        // and pans.
        taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(1f);
                return true;
            }
        });
    }

    private void zoom(float scale) {
        float clamped = Math.max(1f, Math.min(4f, scale));
        setScaleX(clamped);
        setScaleY(clamped);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaler == null) {
            return super.onTouchEvent(event);
        }
        scaler.onTouchEvent(event);
        taps.onTouchEvent(event);
        return true;
    }
}
