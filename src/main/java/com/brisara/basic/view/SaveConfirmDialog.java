/*
 * Builds on InputDialog to make a remark dialog with two buttons and a close icon. With isSave
 * set, the cancel button becomes a second submit: it requires non-empty trimmed input and passes
 * it to SaveListener. Otherwise it just dismisses. The confirm button passes trimmed input to
 * ConfirmListener and rejects empty input only when isMust is set. Click listeners are attached in
 * the constructor and again in show, and cleared in dismiss, so a dialog shown again after dismiss
 * still responds.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.R;

public class SaveConfirmDialog extends InputDialog {
    private SaveListener saveListener;
    private ConfirmListener confirmListener;
    private TextView tvCancel;
    private TextView tvSure;
    private boolean isSave = false;
    private ImageView close;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == close) {
                dismiss();
            } else if (v == tvCancel) {
                if (isSave) {
                    // Trimmed, so whitespace-only input counts as empty and blocks the save,
                    // keeping the dialog open.
                    String trim = et_input.getText().toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        ToastUtils.show("备注信息不能为空！");
                        return;
                    }
                    if (saveListener != null) {
                        saveListener.save(trim);
                    }
                    dismiss();
                } else {
                    dismiss();
                }
            } else if (v == tvSure) {
                String trim = et_input.getText().toString().trim();
                // When isMust is false, empty input passes and the listener receives an empty
                // string.
                if (TextUtils.isEmpty(trim) && isMust) {
                    ToastUtils.show("备注信息不能为空！");
                    return;
                }
                if (confirmListener != null) {
                    confirmListener.confirm(trim);
                }
                dismiss();
            }
        }
    };

    public SaveConfirmDialog(Context context) {
        super(context);
        tvCancel = findViewById(R.id.tv_cancle);
        tvSure = findViewById(R.id.tv_sure);
        close = findViewById(R.id.close);
        tvCancel.setOnClickListener(clickListener);
        tvSure.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
    }

    public SaveConfirmDialog setSave(boolean save) {
        this.isSave = save;
        return this;
    }

    @Override
    public SaveConfirmDialog setDesc(String title, String message, String hint) {
        tv_title.setText(title);
        tv_message.setText(message);
        et_input.setHint(hint);
        return this;
    }

    @Override
    public SaveConfirmDialog setCancelText(String text) {
        // The same view as tvCancel. The close icon is shown only for that exact literal text, and
        // nothing here hides it again.
        TextView textView = findViewById(R.id.tv_cancle);
        textView.setText(text);
        if (TextUtils.equals(text, "保存")) {
            findViewById(R.id.close).setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public SaveConfirmDialog isMust(boolean must) {
        isMust = must;
        return this;
    }

    public SaveConfirmDialog setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }

    public SaveConfirmDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void show() {
        // Re-attached because dismiss cleared all three listeners.
        tvCancel.setOnClickListener(clickListener);
        tvSure.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        super.show();
    }

    @Override
    public void dismiss() {
        if (tvCancel != null) {
            tvCancel.setOnClickListener(null);
        }
        if (tvSure != null) {
            tvSure.setOnClickListener(null);
        }
        if (close != null) {
            close.setOnClickListener(null);
        }
        super.dismiss();
    }

    public interface SaveListener {
        void save(String remark);
    }

    public interface ConfirmListener {
        void confirm(String remark);
    }
}
