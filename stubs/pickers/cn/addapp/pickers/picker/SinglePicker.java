// Stand-in for the pickers library's SinglePicker (cn.addapp.pickers.picker), which the registry
// doesn't serve: show() opens a dialog listing the items (each item's toString()); a tap reports
// the item to the OnItemPickListener, and showClearWithListener adds a "清空" button. The wheel
// look setters (loop, lines, shadow, weights) have no wheel to style here; the text size and
// unselected text colour style the list rows.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;

public class SinglePicker<T> {
    public interface OnClearListener {
        void onClear();
    }

    private final Activity activity;
    private final List<T> items;
    private OnItemPickListener<T> onItemPickListener;
    private OnClearListener onClearListener;
    private int textSize = 16;
    private Integer textColor;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setCanLoop(boolean canLoop) {
    }

    public void setLineVisible(boolean visible) {
    }

    public void setShadowVisible(boolean visible) {
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setWeightEnable(boolean enable) {
    }

    public void setWeightWidth(float weight) {
    }

    /**
     * The colour is ignored here because rows use only the unselected colour. The library colours
     * the centred item with it.
     */
    public void setSelectedTextColor(int color) {
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setUnSelectedTextColor(int color) {
        textColor = color;
    }

    public OnItemPickListener<T> getOnItemPickListener() {
        return onItemPickListener;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    public void showClearWithListener(boolean show, OnClearListener listener) {
        onClearListener = show ? listener : null;
    }

    public void show() {
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextSize(textSize);
                if (textColor != null) {
                    row.setTextColor(textColor);
                }
                return row;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setAdapter(adapter, (dialog, which) -> {
                    if (onItemPickListener != null) {
                        onItemPickListener.onItemPicked(which, items.get(which));
                    }
                })
                .setNegativeButton("取消", null);
        if (onClearListener != null) {
            builder.setNeutralButton("清空", (dialog, which) -> onClearListener.onClear());
        }
        builder.show();
    }
}
