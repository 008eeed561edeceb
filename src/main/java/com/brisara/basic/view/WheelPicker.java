/*
 * Draws a list as a vertical wheel whose position is a single pixel offset. Touch moves change the
 * offset directly. Release runs a Scroller fling whose end is snapped to the nearest item, and
 * computeScroll advances the offset until that scroll finishes; select() then fixes the current
 * item and notifies the listener. replaceData and setCurrentPosition stop any running scroll
 * before moving the offset.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items labelled by toString(). Dragging or flinging scrolls it; it always comes
 * to rest on one item, the current one, drawn in the middle. A new current item (from scrolling or
 * setCurrentPosition) is reported to the OnWheelChangeListener.
 */
public class WheelPicker<T> extends View {
    private static final int VISIBLE_COUNT = 5;

    /**
     * The wheel's own copy of the items; replaceData clears and refills it.
     */
    private final List<T> mData = new ArrayList<>();
    private int mCurrentPosition;
    private int mItemHeight;
    /**
     * Scroll offset in pixels; item i sits in the middle when it equals i * mItemHeight.
     */
    private int mOffset;
    private float mLastY;
    private final Paint mTextPaint;
    private final Paint mLinePaint;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private OnWheelChangeListener<T> onWheelChangeListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Every row is 40 dp tall; offsets and snapping are multiples of this, e.g. 120 pixels at
        // density 3.
        mItemHeight = (int) (40 * density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStrokeWidth(density);
        mScroller = new Scroller(context);
    }

    public void replaceData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mScroller.forceFinished(true);
        // Keeps the old position when it still fits and clamps it to the new last item otherwise;
        // an empty list gives min(p, -1), then 0. No change is reported here.
        mCurrentPosition = Math.max(0, Math.min(mCurrentPosition, mData.size() - 1));
        mOffset = mCurrentPosition * mItemHeight;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        mScroller.forceFinished(true);
        // Out-of-range positions are clamped to the first or last item.
        select(Math.max(0, Math.min(position, mData.size() - 1)));
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public T getCurrentItem() {
        // Null only when the list is empty.
        return mData.isEmpty() ? null : mData.get(mCurrentPosition);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> onWheelChangeListener) {
        this.onWheelChangeListener = onWheelChangeListener;
    }

    private void select(int position) {
        mOffset = position * mItemHeight;
        invalidate();
        // The listener hears only a real change of position; with no data the offset moves but
        // nothing is reported.
        if (position != mCurrentPosition && !mData.isEmpty()) {
            mCurrentPosition = position;
            if (onWheelChangeListener != null) {
                onWheelChangeListener.onWheelSelected(this, mData.get(position), position);
            }
        }
    }

    private int maxOffset() {
        // The offset at which the last item is centred; 0 for an empty or one-item list.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding, and a width of one and a half row heights over the
        // minimum.
        int height = resolveSize(mItemHeight * VISIBLE_COUNT + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth() + (int) (mItemHeight * 1.5f), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        if (mData.isEmpty()) {
            return;
        }
        // The item centred now: an offset of 250 with rows of 120 rounds 2.08 to item 2.
        int middle = Math.round((float) mOffset / mItemHeight);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // Draws three rows on each side of it (two visible plus one), so rows sliding in at the
        // edges are already painted.
        for (int i = middle - VISIBLE_COUNT / 2 - 1; i <= middle + VISIBLE_COUNT / 2 + 1; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(y - centerY) / mItemHeight;
            mTextPaint.setColor(distance < 0.5f ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            // Alpha falls with distance over 3 rows, floored at 0.2: the centre gets 255, one row
            // off 170, three rows off 51.
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (VISIBLE_COUNT / 2 + 1))));
            canvas.drawText(String.valueOf(mData.get(i)), centerX, y + baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            // With no items, touches are not taken, so the parent gets them.
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps scrolling parents from stealing the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up raises the offset; it is clamped between the first and last item.
                mOffset = Math.max(0, Math.min(maxOffset(), mOffset + (int) (mLastY - event.getY())));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The velocity is negated because a finger moving up (negative y velocity) must
                // raise the offset; a fling ending at 430 with rows of 120 snaps to 480.
                mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                // Glide to the item nearest to where the fling would end, and rest there.
                int target = Math.max(0, Math.min(maxOffset(), Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight));
                // At least 200 ms, so even a short snap is animated.
                int duration = Math.max(200, mScroller.getDuration());
                // The fling is only used to find its end; it is stopped and replaced by a scroll
                // to the snapped target.
                mScroller.forceFinished(true);
                mScroller.startScroll(0, mOffset, 0, target - mOffset, duration);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            if (mScroller.isFinished()) {
                // When the scroll ends, the nearest item becomes current and is reported if it
                // changed.
                select(Math.round((float) mOffset / mItemHeight));
            } else {
                invalidate();
            }
        }
    }

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(WheelPicker wheelPicker, T item, int position);
    }
}
