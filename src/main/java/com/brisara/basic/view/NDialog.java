/*
 * Wraps an AlertDialog around a subclass layout and keeps window settings (size, corner radii,
 * colour, dim, bottom placement) in fields until show() applies them to the window; the chained
 * setters return the dialog so calls can be strung together. Cancel and listener setters act on
 * the AlertDialog at once. Screen size is read once, in the constructor.
 */
package com.brisara.basic.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brisara.basic.R;

/**
 * Base of the app's dialogs: an AlertDialog whose content is getLayoutId(), inflated in the
 * constructor so subclasses can look their views up right after super(). Size, corners, background,
 * dim and bottom placement are applied to the window on show().
 */
public abstract class NDialog {
    protected Context mContext;
    protected AlertDialog mAlertDialog;
    protected View mContentView;
    /**
     * Stored for subclasses to call from their own buttons; nothing here invokes them.
     */
    protected DialogInterface.OnClickListener positiveOnClickListener;
    protected DialogInterface.OnClickListener negativeOnClickListener;
    protected int screenWith;
    protected int screenHeight;
    protected int dialogWidth;
    protected int dialogHeight;
    private float topCornersRadius;
    private float bottomCornersRadius;
    private int dialogBgColor = Color.WHITE;
    /**
     * Negative means keep the window's default dim; show() only sets it when it is 0 or more.
     */
    private float dimAmount = -1;
    private boolean fromBottom;

    public NDialog(Context context) {
        mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWith = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The default width is four fifths of the screen, e.g. 1080 pixels gives 864.
        dialogWidth = screenWith * 4 / 5;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // getLayoutId is called before subclass fields are initialised, so it must not depend on
        // them.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setView(mContentView);
    }

    public abstract int getLayoutId();

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void show() {
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (window == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(dialogBgColor);
        // GradientDrawable takes x and y radii per corner in the order top-left, top-right,
        // bottom-right, bottom-left, so the first four values round the top and the last four the
        // bottom.
        background.setCornerRadii(new float[]{topCornersRadius, topCornersRadius, topCornersRadius, topCornersRadius,
                bottomCornersRadius, bottomCornersRadius, bottomCornersRadius, bottomCornersRadius});
        window.setBackgroundDrawable(background);
        // With fromBottom off, the window keeps its default gravity and animation.
        if (fromBottom) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_anim);
        }
        if (dimAmount >= 0) {
            window.setDimAmount(dimAmount);
        }
        // AlertDialog's window blocks the soft keyboard unless these flags are cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The size is set last, after show, so values from the setters apply to this showing.
        window.setLayout(dialogWidth, dialogHeight);
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public NDialog setPositiveOnClickListener(DialogInterface.OnClickListener listener) {
        positiveOnClickListener = listener;
        return this;
    }

    public NDialog setNegativeOnClickListener(DialogInterface.OnClickListener listener) {
        negativeOnClickListener = listener;
        return this;
    }

    public NDialog setCancelable(boolean cancelable) {
        // Acts on the dialog at once, unlike the window settings.
        mAlertDialog.setCancelable(cancelable);
        return this;
    }

    public NDialog setCanceledOnTouchOutside(boolean cancel) {
        mAlertDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The width and height setters, like the other window setters, take effect at the next show().
     */
    public NDialog setDialogWidth(int width) {
        dialogWidth = width;
        return this;
    }

    public NDialog setDialogHeight(int height) {
        dialogHeight = height;
        return this;
    }

    /**
     * Full screen width.
     */
    public NDialog setDialogMaxWidth() {
        // Uses the width captured in the constructor.
        dialogWidth = screenWith;
        return this;
    }

    /**
     * Radius in pixels of the two top corners and of the two bottom corners.
     */
    public NDialog setDialogCornersRadius(float topRadius, float bottomRadius) {
        topCornersRadius = topRadius;
        bottomCornersRadius = bottomRadius;
        return this;
    }

    public NDialog setDialogBgColor(int color) {
        dialogBgColor = color;
        return this;
    }

    public NDialog setDimAmount(float amount) {
        dimAmount = amount;
        return this;
    }

    /**
     * Shown at the screen's bottom, sliding in and out.
     */
    public NDialog isFromBottom(boolean fromBottom) {
        this.fromBottom = fromBottom;
        return this;
    }

    public NDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        mAlertDialog.setOnShowListener(listener);
        return this;
    }

    public NDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mAlertDialog.setOnDismissListener(listener);
        return this;
    }
}
