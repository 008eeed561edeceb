/*
 * Full-size error panel that shows a message and wires its retry view to the click listener passed
 * in by its owner; setError replaces the message text.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisara.basic.R;

public class ErrorLayout extends FrameLayout {

    private TextView tv_error;

    public ErrorLayout(Context context, OnClickListener onClickListener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_error, this);
        tv_error = findViewById(R.id.tv_error);
        ((TextView) findViewById(R.id.tv_again)).setOnClickListener(onClickListener);
        // Consume clicks so they don't reach views underneath
        this.setOnClickListener(view -> {

        });
    }

    public void setError(String error) {
        this.tv_error.setText(error);
    }

}
