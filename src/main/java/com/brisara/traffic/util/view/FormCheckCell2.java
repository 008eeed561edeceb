/*
 * Form cell that lets the user pick one DictData option from a grid, with a title, a required
 * marker and an inline error line. setItem routes the options into one of two RecyclerViews: three
 * fixed columns for short lists, a styled span for longer ones. Taps arrive in onItemClick, which
 * records currentItem, mirrors it into both adapters for highlighting, clears a stale error
 * through reset and notifies the Listener. error, reset and forceSet share errString and
 * waringText, so an error raised for one selection disappears once the selection changes.
 */
package com.brisara.traffic.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.ListUtils;
import com.brisara.traffic.jiepledge.bean.DictData;
import com.brisara.traffic.jiepledge.view.FormBase;
import com.brisara.traffic.util.tools.DisplayUtils;

import java.util.List;

public class FormCheckCell2 extends RelativeLayout implements FormBase, NAdapter.OnItemClickListener<DictData> {

    Context context;
    RecyclerView recycler_view1, recycler_view2;
    private TextView tv_mainText, tv_error, tv_require_tag;
    private ImageView icon_mp;
    DictAdapter simpleAdapter1, simpleAdapter2;

    boolean isRequire;
    boolean canCheck;
    /**
     * Selected option; null means nothing is chosen, and value() then returns null.
     */
    private DictData currentItem;
    String mainText;
    /**
     * Desc of the selection at the moment error or redHint ran; reset compares it with the current
     * value.
     */
    public String errString;
    public String waringText;
    List<DictData> dictList;

    Listener listener;

    /**
     * Attributes are read by raw position in the FormCheckCell2 styleable array (0 canCheck,
     * default true; 1 isRequire, default false; 2 title; 4 span, default 4), so they depend on
     * that array's attribute order.
     */
    public void init(Context ctx, AttributeSet attributeSet) {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        this.context = ctx;

        TypedArray array = ctx.obtainStyledAttributes(attributeSet, R.styleable.FormCheckCell2);
        mainText = array.getString(2);
        isRequire = array.getBoolean(1, false);
        canCheck = array.getBoolean(0, true);
        int span = array.getInt(4, 4);
        array.recycle();

        tv_mainText = findViewById(R.id.tv_mainText);
        tv_error = findViewById(R.id.tv_error);
        tv_require_tag = findViewById(R.id.tv_require_tag);
        recycler_view1 = findViewById(R.id.recycler_view1);
        recycler_view2 = findViewById(R.id.recycler_view2);
        icon_mp = findViewById(R.id.icon_mp);

        if (!TextUtils.isEmpty(mainText)) {
            tv_mainText.setText(mainText);
        }
        if (isRequire) {
            tv_require_tag.setVisibility(VISIBLE);
        } else {
            tv_require_tag.setVisibility(INVISIBLE);
        }
        simpleAdapter1 = new DictAdapter(ctx, this);
        simpleAdapter2 = new DictAdapter(ctx, this);

        // The short-list grid starts with three columns, so up to three options fit on one row;
        // only the long-list grid uses the styled span.
        recycler_view1.setLayoutManager(new GridLayoutManager(ctx, 3));
        recycler_view2.setLayoutManager(new GridLayoutManager(ctx, span));

        recycler_view1.setAdapter(simpleAdapter1);
        recycler_view2.setAdapter(simpleAdapter2);
    }

    public boolean showMP() {
        // Returns true and blocks further taps when an option is selected; otherwise it hides the
        // icon and leaves canCheck unchanged.
        if (!TextUtils.isEmpty(value())) {
            icon_mp.setVisibility(VISIBLE);
            disable();
            return true;
        } else {
            icon_mp.setVisibility(GONE);
            return false;
        }
    }

    public FormCheckCell2 setTxtTitleSize(float txtTitleSize) {
        tv_mainText.setTextSize(txtTitleSize);
        return this;
    }

    /**
     * 设置表单标题大小
     * @param size 字体dp大小
     */
    public FormCheckCell2 setTxtTitleSizeDp(float size) {
        // The context must be an Activity, or this cast throws ClassCastException.
        tv_mainText.setTextSize(DisplayUtils.dp2sp(size, (Activity) getContext()));
        return this;
    }

    public FormCheckCell2 setTxtTitle(String txtTitle) {
        tv_mainText.setText(txtTitle);
        return this;
    }

    public FormCheckCell2 setItem(List<DictData> item) {
        if (item == null) {
            return this;
        }
        this.dictList = item;

        // Only the visible grid gets the new list: with span 4, five options fill two rows of
        // recycler_view2, while three go on one row of recycler_view1. currentItem is not cleared,
        // so an earlier selection still counts as the value.
        if (item.size() > 3) {
            recycler_view2.setVisibility(VISIBLE);
            simpleAdapter2.replaceData(item);
            recycler_view1.setVisibility(GONE);
        } else {
            recycler_view2.setVisibility(GONE);
            recycler_view1.setVisibility(VISIBLE);
            simpleAdapter1.replaceData(item);
        }

        return this;
    }

    public FormCheckCell2 setSingleItem(List<DictData> item) {
        if (item == null) {
            return this;
        }
        this.dictList = item;

        // Gives the short grid four columns from now on, including later setItem calls with three
        // or fewer options.
        recycler_view1.setLayoutManager(new GridLayoutManager(context, 4));
        recycler_view2.setVisibility(GONE);
        recycler_view1.setVisibility(VISIBLE);
        simpleAdapter1.replaceData(item);

        return this;
    }

    public DictData valueItem() {
        return currentItem;
    }

    private String valueString() {
        return currentItem != null ? currentItem.desc : null;
    }

    public void value(String code) {
        // Ignored when no options are loaded or code is null; if no code matches, the previous
        // selection is kept.
        if (ListUtils.isEmpty(dictList) || code == null) {
            return;
        }

        for (int i = 0; i < dictList.size(); i++) {
            DictData drawListBean = dictList.get(i);
            // The first matching option wins, and both adapters are updated so whichever grid is
            // visible shows the highlight.
            if (code.equals(drawListBean.code)) {
                currentItem = drawListBean;
                simpleAdapter1.setClick(currentItem);
                simpleAdapter2.setClick(currentItem);
                return;
            }
        }

    }

    public void value(DictData dictData) {
        if (ListUtils.isEmpty(dictList) || dictData == null) {
            return;
        }
        for (int i = 0; i < dictList.size(); i++) {
            DictData self = dictList.get(i);
            // dictData.code must be non-null; the list's own instance is stored, not the argument.
            if (dictData.code.equals(self.code)) {
                currentItem = self;
                simpleAdapter1.setClick(currentItem);
                simpleAdapter2.setClick(currentItem);
                return;
            }
        }
    }

    @Override
    public boolean checkValid() {
        // Optional cells are always valid; required ones need a selection, whatever error is
        // showing.
        if (!isRequire) {
            return true;
        }
        if (currentItem == null) {
            return false;
        }

        return true;
    }

    public FormCheckCell2 setRequire(boolean isRequire) {
        this.isRequire = isRequire;
        if (isRequire) {
            tv_require_tag.setVisibility(VISIBLE);
        } else {
            tv_require_tag.setVisibility(INVISIBLE);
        }
        return this;
    }

    @Override
    public void error(String error) {
        waringText = error;
        errString = valueString();
        if (!TextUtils.isEmpty(waringText)) {
            tv_error.setVisibility(VISIBLE);
            tv_error.setText(waringText);
        } else {
            tv_error.setVisibility(GONE);
        }
        // The title turns red and bold even when the message is empty; only the message line is
        // hidden then.
        tv_mainText.setTextColor(Color.parseColor("#f53d3d"));
        tv_mainText.getPaint().setFakeBoldText(true);
    }

    /**
     * Same message and snapshot handling as error, but it leaves the title's color and weight
     * alone.
     */
    public void redHint(String error){
        waringText = error;
        errString = valueString();
        if (!TextUtils.isEmpty(waringText)) {
            tv_error.setVisibility(VISIBLE);
            tv_error.setText(waringText);
        } else {
            tv_error.setVisibility(GONE);
        }
    }

    @Override
    public void reset() {
        // Keeps the error only when the snapshot and the current value are both null or are equal.
        // An error raised with nothing chosen (errString null) clears as soon as any option is
        // picked, and one raised on desc "A" clears when "B" is picked.
        if (!((errString == null) ^ (valueString() == null))) {
            if (errString == null) {
                return;
            } else if (errString.equals(valueString())) {
                return;
            }
        }

        forceSet();
    }

    @Override
    public void forceSet() {
        // Clears unconditionally, restoring the normal title color and weight that error changed.
        tv_mainText.setTextColor(Color.parseColor("#444444"));
        tv_mainText.getPaint().setFakeBoldText(false);
        waringText = null;
        errString = null;
        tv_error.setText("");
        tv_error.setVisibility(GONE);
    }

    @Override
    public String value() {
        return valueString();
    }

    public void clear() {
        currentItem = null;
        simpleAdapter1.clear();
        simpleAdapter2.clear();
    }

    /**
     * Unselects without touching the options shown.
     */
    public void clearCheck() {
        currentItem = null;
        simpleAdapter1.setClick(null);
        simpleAdapter2.setClick(null);
    }

    public void enable() {
        this.canCheck = true;
    }

    /**
     * Blocks only user taps; value(...) can still select from code.
     */
    public void disable() {
        this.canCheck = false;
    }

    public FormCheckCell2 setOnCheckListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onCheck(DictData currentItem);
    }

    public FormCheckCell2(Context context) {
        super(context);
        init(context, null);
    }

    public FormCheckCell2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public FormCheckCell2(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    public FormCheckCell2(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        init(context, attributeSet);
    }

    @Override
    public void onItemClick(View view, DictData data, int position) {
        // Taps are ignored while disabled, and a filter returning true vetoes the choice before
        // any state changes.
        if (!canCheck) {
            return;
        }
        if (filterListener != null) {
            if (filterListener.filter(data)) {
                return;
            }
        }

        // Tapping the already selected option selects it again instead of toggling it off.
        currentItem = data;
        simpleAdapter1.setClick(currentItem);
        simpleAdapter2.setClick(currentItem);
        // Called after the new selection is stored, so reset compares it against the error
        // snapshot.
        reset();
        if (listener != null) {
            listener.onCheck(currentItem);
        }
    }

    FilterListener filterListener;

    public FormCheckCell2 setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
        return this;
    }

    public interface FilterListener {
        boolean filter(DictData currentItem);
    }


    public static class DictAdapter extends NAdapter<DictData> {

        /**
         * Matched by code, not by identity, so an instance with an equal code from another list
         * still highlights.
         */
        private DictData checkedItem;

        public DictAdapter(Context context, NAdapter.OnItemClickListener onItemClickListener) {
            super(context, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(NViewHolder holder, DictData dict, int position) {
            TextView tv = (TextView) holder.getView(R.id.tv_itemmm);
            tv.setText(dict.desc);

            if (checkedItem != null) {
                if (checkedItem.code.equals(dict.code)) {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundResource(R.drawable.btn_form_bg_blue);
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.shape_normal));
                    tv.setBackgroundResource(R.drawable.btn_form_bg_white);
                }
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.shape_normal));
                tv.setBackgroundResource(R.drawable.btn_form_bg_white);
            }
        }

        /**
         * Stores the item (null means none) and redraws every row.
         */
        public void setClick(DictData dict) {
            if (dict == null) {//未选中
                checkedItem = dict;
                notifyDataSetChanged();
            } else {
                checkedItem = dict;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_gv_form_cell;
        }
    }

    /**
     * Called from init during construction, so a subclass override runs before the subclass's own
     * fields are initialised.
     */
    protected int getLayoutId() {
        return R.layout.form_check_cell2;
    }

}
