/*
 * A button that stays disabled until every registered condition holds: each EditText and TextView
 * non-empty, each CheckBox checked, each MyRadioGroup reporting isCheck, and each stored String
 * non-empty. The setChange overloads register these sources. EditTexts, CheckBoxes and radio
 * groups re-evaluate the state when they change, while TextViews and Strings are only read when
 * another source changes or checkState is called. The overridden setEnabled also swaps text colour
 * and background so the look follows the state.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.brisara.basic.R;

import java.util.ArrayList;
import java.util.List;

public class StateButton extends AppCompatButton {

    private List<EditText> mEditTexts;
    private List<CheckBox> mCheckBoxs;
    private List<TextView> mTextViews;
    private List<MyRadioGroup> mMyRadioGroups;
    private List<String> mStrings;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts disabled even with no sources; with none registered, checkState would enable it,
        // since getButtonEnabled then returns true.
        setEnabled(false);
        setStateListAnimator(null);
        mEditTexts = new ArrayList<>();
        mCheckBoxs = new ArrayList<>();
        mTextViews = new ArrayList<>();
        mMyRadioGroups = new ArrayList<>();
        mStrings = new ArrayList<>();
    }

    public StateButton setChange(EditText... texts) {
        if (texts == null) {
            return this;
        }
        // Each call adds another watcher and list entry; calling twice with the same field
        // registers it twice and nothing removes entries.
        for (EditText text : texts) {
            mEditTexts.add(text);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setEnabled(getButtonEnabled());
                }
            });
        }
        return this;
    }

    public StateButton setChange(CheckBox... checkBoxs) {
        if (checkBoxs == null) {
            return this;
        }
        for (CheckBox checkBox : checkBoxs) {
            mCheckBoxs.add(checkBox);
            // setOnCheckedChangeListener replaces any listener the checkbox already had.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setEnabled(getButtonEnabled()));
        }
        return this;
    }

    public StateButton setChange(TextView... textViews) {
        if (textViews == null) {
            return this;
        }
        for (TextView textView : textViews) {
            // No listener is attached, so a later text change here does not update the button
            // until checkState or another source fires.
            mTextViews.add(textView);
        }
        return this;
    }

    public StateButton setChange(MyRadioGroup... radioGroups) {
        if (radioGroups == null) {
            return this;
        }
        for (MyRadioGroup radioGroup : radioGroups) {
            mMyRadioGroups.add(radioGroup);
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> setEnabled(getButtonEnabled()));
        }
        return this;
    }

    public StateButton setChange(String... strings) {
        if (strings == null) {
            return this;
        }
        for (String s : strings) {
            // Only the value at call time is kept; to change it, a new string must be added, and
            // an empty one keeps the button disabled for good.
            mStrings.add(s);
        }
        return this;
    }

    /**
     * Checks run in order and stop at the first failing condition.
     */
    private boolean getButtonEnabled() {
        for (EditText editText : mEditTexts) {
            // Not trimmed, so text made only of spaces counts as filled.
            if (TextUtils.isEmpty(editText.getText().toString()))
                return false;
        }
        for (CheckBox checkBox : mCheckBoxs) {
            if (!checkBox.isChecked()) {
                return false;
            }
        }
        for (TextView textView : mTextViews) {
            if (TextUtils.isEmpty(textView.getText().toString())) {
                return false;
            }
        }
        for (MyRadioGroup group : mMyRadioGroups) {
            if (!group.isCheck()) {
                return false;
            }
        }
        for (String str : mStrings) {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    public void checkState() {
        setEnabled(getButtonEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Colour and background change with every call, so the look follows setEnabled from any
        // caller, not just the condition checks.
        if (enabled) {
            setTextColor(Color.WHITE);
            setBackgroundResource(R.drawable.bg_gradient_enable);
        } else {
            setTextColor(Color.GRAY);
            setBackgroundResource(R.drawable.bg_gradient_unenable);
        }
    }
}
