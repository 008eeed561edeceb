/*
 * Eye icon that, on each click, switches an attached EditText between masked and plain text and
 * swaps between the closed-eye and open-eye images.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;

import com.brisara.basic.R;

public class EyeImageView extends AppCompatImageView {
    private EditText editText;
    /**
     * Starts true to match the closed-eye image; clicks do nothing until setEditText has supplied
     * a field.
     */
    private boolean hidden = true;

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EyeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.eye_close);
        setOnClickListener(view -> {
            if (editText != null) {
                if (hidden) {
                    setImageResource(R.drawable.eye_open);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    setImageResource(R.drawable.eye_close);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                hidden = !hidden;
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                editText.setSelection(editText.getText().toString().length());
            }
        });

    }
}
