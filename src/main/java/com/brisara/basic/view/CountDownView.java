package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Button for sending a code: start() disables it and counts 60 seconds down as "59" + suffix ...;
 * at zero it shows its normal text again and can be clicked again.
 */
public class CountDownView extends AppCompatTextView {
    private static final int SECONDS = 60;

    private String normalText = "获取验证码";
    private int normalColor = Color.parseColor("#2E7CF6");
    private String countSuffix = "s";
    private int countColor = Color.GRAY;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // At one tick a second, 60 shows at start, then 59 down to 1, and the normal text at
            // 0.
            remaining--;
            if (remaining > 0) {
                setText(remaining + countSuffix);
                postDelayed(this, 1000);
            } else {
                showNormal();
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        showNormal();
    }

    /**
     * @param normalText  text when it can be clicked
     * @param normalColor its colour
     * @param borderColor colour of the outline
     * @param countSuffix put after the seconds left while counting, e.g. "s重新发送"
     * @param countColor  text colour while counting
     */
    public void setStyle(String normalText, int normalColor, int borderColor, String countSuffix, int countColor) {
        this.normalText = normalText;
        this.normalColor = normalColor;
        this.countSuffix = countSuffix;
        this.countColor = countColor;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        background.setStroke((int) getResources().getDisplayMetrics().density, borderColor);
        setBackground(background);
        // While counting, a new suffix shows from the next tick. The new count colour applies only
        // at the next start().
        if (remaining <= 0) {
            showNormal();
        }
    }

    public void start() {
        // Drops any pending tick, so a second start() restarts at 60 instead of running two
        // chains.
        removeCallbacks(tick);
        remaining = SECONDS;
        // A disabled view ignores clicks until the count ends.
        setEnabled(false);
        setTextColor(countColor);
        setText(remaining + countSuffix);
        postDelayed(tick, 1000);
    }

    private void showNormal() {
        // remaining = 0 also tells setStyle that no count is running.
        remaining = 0;
        setEnabled(true);
        setTextColor(normalColor);
        setText(normalText);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks so the runnable does not go on posting to a detached view.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
