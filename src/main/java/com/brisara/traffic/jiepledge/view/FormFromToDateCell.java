/*
 * Shows a form row holding a start value and an end value, each in its own clickable text view,
 * with a title, a required marker and an error line. Attributes read once in init set whether the
 * row is required and what its title is. Callers attach click listeners to the two views and write
 * the chosen values back through startValue(String) and endValue(String). error() shows a message,
 * highlights the title and takes a snapshot of both values; reset() clears the error only after
 * either value differs from that snapshot, and forceSet() clears it at once.
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.traffic.R;

public class FormFromToDateCell extends LinearLayout implements FormBase {

    private boolean must;
    private String title;

    private TextView tv_require_tag;
    private TextView tv_title;
    private TextView time_start;
    private TextView time_end;
    private TextView tv_error;

    /**
     * Values of both views at the moment error() ran; both are null whenever no error is shown,
     * and reset() compares against them.
     */
    String errStringEnd = null;
    String errStringStart = null;
    public String waringText;

    public FormFromToDateCell(Context context) {
        super(context);
        init(context, null);
    }

    public FormFromToDateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormFromToDateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FormFromToDateCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_form_from_to_date_cell, this);

        // Attributes are read by position in the FormFromToDateCell styleable, so indices 0 and 1
        // must match that styleable's index order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormFromToDateCell);

        must = typedArray.getBoolean(0, false);
        title = typedArray.getString(1);

        typedArray.recycle();

        tv_require_tag = findViewById(R.id.tv_require_tag);
        tv_title = findViewById(R.id.tv_title);
        time_start = findViewById(R.id.time_start);
        time_end = findViewById(R.id.time_end);
        tv_error = findViewById(R.id.tv_error);

        // Runs only after every findViewById above, because load() and the methods it calls
        // dereference these views.
        load();
    }

    private void load() {
        setRequire();

        reset();

        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(GONE);
        }

        tv_error.setVisibility(GONE);
    }

    public void checkStatus() {
        forceSet();
    }

    public FormFromToDateCell setStartClickListener(View.OnClickListener clickListener) {
        time_start.setOnClickListener(clickListener);
        return this;
    }

    public FormFromToDateCell setEndClickListener(View.OnClickListener clickListener) {
        time_end.setOnClickListener(clickListener);
        return this;
    }

    public String startValue() {
        return time_start.getText().toString();
    }

    public String endValue() {
        return time_end.getText().toString();
    }

    public FormFromToDateCell endValue(String text) {
        time_end.setText(text);
        return this;
    }

    public FormFromToDateCell startValue(String text) {
        time_start.setText(text);
        return this;
    }

    public TextView getStartView() {
        return time_start;
    }

    public TextView getEndView() {
        return time_end;
    }

    @Override
    public void error(String error) {
        waringText = error;

        // The snapshot lets reset() tell whether the user has changed either value since the error
        // appeared.
        errStringStart = startValue();
        errStringEnd = endValue();

        if (!TextUtils.isEmpty(waringText)) {
            tv_error.setVisibility(VISIBLE);
            tv_error.setText(waringText);
        } else {
            tv_error.setVisibility(GONE);
        }
        tv_title.setTextColor(Color.parseColor("#f53d3d"));
        tv_title.getPaint().setFakeBoldText(true);
    }

    @Override
    public void reset() {
        // Both snapshot strings must be non-empty; if either value was empty when error() ran,
        // this never clears the error and only forceSet() will. Example: snapshot start "A" and
        // end "B"; the user picks start "C", so the start comparison fails and the error is
        // cleared.
        if (!TextUtils.isEmpty(errStringStart) && !TextUtils.isEmpty(errStringEnd)) {
            if (!errStringStart.equals(startValue()) || !errStringEnd.equals(endValue())) {
                forceSet();
            }
        }
    }

    @Override
    public void forceSet() {
        tv_title.setTextColor(Color.parseColor("#444444"));
        tv_title.getPaint().setFakeBoldText(false);
        waringText = null;

        errStringStart = null;
        errStringEnd = null;
        tv_error.setText("");
        tv_error.setVisibility(GONE);
    }

    @Override
    public String value() {
        // Joins the two raw texts with a dash, so start "A" and end "B" give "A-B", and two empty
        // values give just "-".
        return startValue() + "-" + endValue();
    }

    @Override
    public boolean checkValid() {
        return checkValid(false);
    }

    public boolean checkValid(boolean toast) {
        // A required row fails when either value is blank after trimming; an optional row always
        // passes, even with empty values.
        if (must && (TextUtils.isEmpty(startValue().trim()) || TextUtils.isEmpty(endValue().trim()))) {
            if (toast) {
                ToastUtils.show("请正确填写" + title);
            }
            return false;
        }

        return true;
    }

    public void setRequire(boolean require) {
        must = require;
        setRequire();
    }

    private void setRequire() {
        // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether or
        // not the row is required.
        tv_require_tag.setVisibility(must ? VISIBLE : INVISIBLE);
    }
}
