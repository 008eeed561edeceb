package com.brisara.basic.view;

import android.content.Context;
import android.view.View;

import com.brisara.basic.R;

import java.util.List;

/**
 * One-wheel picker over a list of items labelled by toString(); sure hands back the item and its
 * position. With a clear listener set, a clear button is shown as well.
 */
public class OptionPicker extends BasePicker {
    private WheelPicker<Object> wheel_option;
    private OnOptionSelectListener onOptionSelectListener;
    private OnClearListener onClearListener;

    public OptionPicker(Context context) {
        super(context);
        // The picker_option layout must hold wheel_option and tv_clear as well as the base
        // buttons.
        wheel_option = findViewById(R.id.wheel_option);
        // Clear closes the picker even when no listener is set.
        findViewById(R.id.tv_clear).setOnClickListener(v -> {
            if (onClearListener != null) {
                onClearListener.onClear();
            }
            dismiss();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.picker_option;
    }

    @SuppressWarnings("unchecked")
    public OptionPicker setItems(List<?> items) {
        // The wheel only stores the items and calls toString() on them, so any element type fits
        // the cast.
        wheel_option.replaceData((List<Object>) items);
        return this;
    }

    public OptionPicker setOnOptionSelectListener(OnOptionSelectListener onOptionSelectListener) {
        this.onOptionSelectListener = onOptionSelectListener;
        return this;
    }

    public OptionPicker setClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
        // Visibility follows the listener; passing null hides the clear button again.
        findViewById(R.id.tv_clear).setVisibility(onClearListener != null ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void onSure() {
        Object item = wheel_option.getCurrentItem();
        // An empty list has nothing to hand back.
        if (item != null && onOptionSelectListener != null) {
            // The position of the item at rest. During a glide, it is the last item the wheel
            // settled on.
            onOptionSelectListener.onOptionSelect(item, wheel_option.getCurrentPosition());
        }
        dismiss();
    }

    public interface OnOptionSelectListener {
        void onOptionSelect(Object item, int position);
    }

    public interface OnClearListener {
        void onClear();
    }
}
