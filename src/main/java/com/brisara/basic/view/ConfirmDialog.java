/*
 * Builds a confirmation dialog from dialog_confirm with a title, an optional description and sure
 * and cancel buttons. The constructors bind the views and wire each button to the positive or
 * negative listener inherited from NDialog, passing 1 or 2 as the button code. Either button then
 * dismisses the dialog. The chainable setters change a button's text or hide it, and hiding cancel
 * also hides the divider beside it.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brisara.basic.R;
import com.brisara.basic.utils.CommonUtils;

public class ConfirmDialog extends NDialog {

    public TextView tv_sure, tv_cancle;
    public View v_divider;
    public TextView tv_desc;

    public ConfirmDialog(Context context, String title) {
        this(context, title, "");
    }

    public ConfirmDialog(Context context, String title, String desc) {
        super(context);

        setDialogCornersRadius(CommonUtils.dp2px(3), CommonUtils.dp2px(3));
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        tv_sure = findViewById(R.id.tv_sure);
        tv_cancle = findViewById(R.id.tv_cancle);
        v_divider = findViewById(R.id.v_divider);
        tv_desc = findViewById(R.id.tv_desc);
        // The description is shown only when desc is non-empty and the layout has tv_desc;
        // otherwise that view keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(desc)) {
            if (tv_desc != null) {
                tv_desc.setText(desc);
                tv_desc.setVisibility(View.VISIBLE);
            }
        }
        tv_sure.setTextColor(context.getResources().getColor(R.color.dialog_btn));
        tv_cancle.setTextColor(context.getResources().getColor(R.color.dialog_btn));

        // The listener is read at click time, so a positive listener set after construction still
        // takes effect, and the dialog is dismissed whether or not one exists.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveOnClickListener != null) {
                    positiveOnClickListener.onClick(mAlertDialog, 1);
                }
                dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeOnClickListener != null)
                    negativeOnClickListener.onClick(mAlertDialog, 2);
                dismiss();
            }
        });
    }

    public ConfirmDialog setMsgGravity(int gravity) {
        // tv_desc may be absent from the layout, so the gravity is applied only when it was found.
        if (tv_desc != null) {
            tv_desc.setGravity(gravity);
        }
        return this;
    }

    public ConfirmDialog setSureText(String text) {
        if (TextUtils.isEmpty(text)) {
            tv_sure.setVisibility(View.GONE);
        } else {
            tv_sure.setVisibility(View.VISIBLE);
            tv_sure.setText(text);
        }
        return this;
    }

    /**
     * Passing null or "" hides the cancel button and its divider, which leaves sure as the only
     * button; non-empty text shows both again.
     */
    public ConfirmDialog setCancelText(String text) {
        if (TextUtils.isEmpty(text)) {
            tv_cancle.setVisibility(View.GONE);
            if (v_divider != null) {
                v_divider.setVisibility(View.GONE);
            }
        } else {
            tv_cancle.setVisibility(View.VISIBLE);
            tv_cancle.setText(text);
            if (v_divider != null) {
                v_divider.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }
}
