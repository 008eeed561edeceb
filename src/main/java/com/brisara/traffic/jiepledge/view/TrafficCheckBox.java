/*
 * A checkbox row bound to one CarOfficeUpData.Material, whose display text is the label and whose
 * isCheck sets the starting state. Each click flips a local flag together with the icon. Callers
 * read isChecked and getCode (material.value) to collect selections, and clear() unchecks the row;
 * material.isCheck itself is never written back.
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisara.traffic.R;
import com.brisara.traffic.util.bean.CarOfficeUpData;

public class TrafficCheckBox extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private boolean isChecked;
    private CarOfficeUpData.Material material;

    public TrafficCheckBox(Context context, CarOfficeUpData.Material material) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_box, this);
        this.material = material;
        imageView = (ImageView) findViewById(R.id.iv_check);
        textView = (TextView) findViewById(R.id.tv_check);
        isChecked = material.isCheck;
        imageView.setImageResource(isChecked ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
        textView.setText(material.display);
        // The icon is swapped before the flag flips, so the image always matches the new isChecked
        // value.
        setOnClickListener(v -> {
            if (isChecked) {
                imageView.setImageResource(R.mipmap.check_box_uncheck);
            } else {
                imageView.setImageResource(R.mipmap.check_box_check);
            }
            isChecked = !isChecked;
        });

    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getCode() {
        return material.value;
    }

    /**
     * Resets the flag and icon directly, without going through the click listener.
     */
    public void clear() {
        isChecked = false;
        imageView.setImageResource(R.mipmap.check_box_uncheck);
    }
}
