/*
 * Horizontal radio group with a divider between buttons, built from a map of label to option code.
 * setOptions and setDisableOptions add one text-only button per map key and check the button whose
 * code equals the given option. getCheckOption maps the checked button's label back through the
 * same map to its code, or returns -1 when no button is checked.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brisara.basic.R;
import com.brisara.basic.utils.CommonUtils;

import java.util.Map;

public class MyRadioGroup extends RadioGroup {
    /**
     * Label-to-code map from the last setOptions or setDisableOptions call, used by
     * getCheckOption.
     */
    private Map<String, Integer> optionMap;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_radio));
        setShowDividers(SHOW_DIVIDER_MIDDLE);

    }

    public MyRadioGroup setOptions(Map<String, Integer> options, int option) {
        optionMap = options;
        // Buttons follow the map's key order and are appended after any existing children.
        for (String key : options.keySet()) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setBackgroundResource(R.drawable.radio_check);
            radioButton.setTextColor(getResources().getColorStateList(R.drawable.radio_text_check));
            radioButton.setText(key);
            radioButton.setTextSize(11f);
            // A drawable with no bitmap removes the radio circle, leaving only the background and
            // the text.
            radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            // Side padding is 30 dp for one or two options and 8 dp for three or more.
            int left = (int) CommonUtils.dp2px(options.size() < 3 ? 30 : 8);
            int top = (int) CommonUtils.dp2px(6);

            radioButton.setPadding(left, top, left, top);
            addView(radioButton);
            if (option == options.get(key)) {
                // RadioGroup gives a child without an id a generated one when it is added, so the
                // id is valid here, after addView.
                check(radioButton.getId());
            }
        }
        return this;
    }

    public MyRadioGroup setDisableOptions(Map<String, Integer> options, int option) {
        optionMap = options;
        for (String key : options.keySet()) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setBackgroundResource(R.drawable.radio_check_disable);
            radioButton.setTextColor(getResources().getColorStateList(R.drawable.radio_text_check));
            radioButton.setText(key);
            radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            // Disabled style: side padding is 30 dp for one or two options and 15 dp for three or
            // more, with 8 dp vertical padding and the default text size.
            int left = (int) CommonUtils.dp2px(options.size() < 3 ? 30 : 15);
            int top = (int) CommonUtils.dp2px(8);
            radioButton.setPadding(left, top, left, top);
            addView(radioButton);
            if (option == options.get(key)) {
                check(radioButton.getId());
            }
        }
        return this;
    }

    public int getCheckOption() {
        int option = -1;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to RadioButton, so only buttons added by the setters may live in
            // this group.
            RadioButton childView = (RadioButton) getChildAt(i);
            if (childView.isChecked()) {
                CharSequence text = childView.getText();
                option = optionMap.get(text);
                break;
            }
        }
        return option;
    }

    public boolean isCheck() {
        return getCheckOption() != -1;
    }
}
