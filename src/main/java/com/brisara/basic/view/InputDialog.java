/*
 * Dialog with a title, a message and one text field, sized to four fifths of the base dialog's
 * screen width. Confirming with an empty field shows a toast and keeps the dialog open, unless
 * isMust is false. Otherwise the text goes to the OnInputListener and the dialog closes. The soft
 * keyboard opens when the dialog shows and is hidden when it is dismissed.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.R;

public class InputDialog extends NDialog {
    private OnInputListener onInputListener;
    protected EditText et_input;
    protected TextView tv_message;
    protected TextView tv_title;
    public boolean isMust = true;

    public InputDialog(Context context) {
        super(context);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_title = (TextView) findViewById(R.id.tv_title);
        setDialogWidth(screenWith * 4 / 5);
        findViewById(R.id.tv_cancle).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(view -> {
            String input = et_input.getText().toString();
            // When isMust is false an empty field passes, so the listener can receive an empty
            // string.
            if (TextUtils.isEmpty(input) && isMust) {
                ToastUtils.show("请输入");
                return;
            }
            onInputListener.onInput(input);
            dismiss();
        });
        setOnShowListener(dialogInterface -> {
            // Posted to the field so that the focus and keyboard request run after the shown
            // dialog's view has been attached.
            et_input.post(() -> {
                et_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_input, 0);
            });
        });
        setOnDismissListener(dialogInterface -> {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the input field's window token, which is why the field must still belong to the
            // dialog's window at dismissal.
            imm.hideSoftInputFromWindow(et_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        });
    }

    /**
     * The first argument becomes the title, the second the message text and the third the hint
     * inside the input field.
     */
    public InputDialog setDesc(String text, String hint, String btnTxt) {
        tv_title.setText(text);
        tv_message.setText(hint);
        et_input.setHint(btnTxt);
        return this;
    }


    public InputDialog setCancelText(String text) {
        TextView tv_cancle = findViewById(R.id.tv_cancle);
        tv_cancle.setText(text);
        return this;
    }

    public InputDialog isMust(boolean isMust) {
        this.isMust = isMust;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_input;
    }

    public InputDialog setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
        return this;
    }

    public interface OnInputListener {
        void onInput(String input);
    }
}
