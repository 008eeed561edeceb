/*
 * Shows one labelled form row whose value lives in one of three views, chosen by type: an edit box
 * (type 1 adds a clear button, type 3 does not), a tap-to-select text (type 2), or a read-only
 * text (type 4). value() and value(String) always read and write whichever view matches the
 * current type, and setdisable/setSelectable/setEditable carry the current value across when the
 * type switches. An optional DictData list maps between stored codes and displayed descriptions.
 * Error handling works as in the date cell: error() highlights the row and snapshots the value,
 * and any later edit that changes the value clears the error through reset().
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.ListUtils;
import com.brisara.traffic.jiepledge.bean.DictData;

import java.util.List;

public class FormItemCell extends LinearLayout implements TextWatcher, FormBase {

    private boolean must;
    private int length;
    // 2 数字，3 小数，其他 普通
    private int input;
    //1 输入框(带清除按钮)，2 可选择(点击弹框)，3 输入框，4 禁用状态
    private int type;
    /**
     * Used in default hints and in the empty-value toast; setTvTitle changes only the label, not
     * this field.
     */
    public String title;
    private String hint;
    /**
     * Code/description pairs set through setItem and searched by dictValue and valueItem; may be
     * null.
     */
    List<DictData> dictList;

    private TextView tv_require_tag;
    private TextView tv_title;
    private LinearLayout linear_et;
    private EditText text_et;
    private ImageView iv_clear;
    private LinearLayout linear_select;
    private TextView text_select;
    private RelativeLayout linear_disable;
    private TextView text_disable;
    private TextView tv_error;
    private LinearLayout ll_content;
    private ImageView text_disable_tag;
    private ImageView add_icon;

    //选择监听器
    public interface OnFormItemClickListener {
        void OnClick(FormItemCell cell);
    }

    public interface ChangeListener {
        void OnEditChange(String oldValue, String newValue);
    }

    ChangeListener changeListener;
    /**
     * Text captured in beforeTextChanged, passed as the old value to changeListener once the edit
     * completes.
     */
    String oldValue = null;

    /**
     * Snapshot of value() taken by error(); null while no error is shown.
     */
    public String errString;
    public String waringText;
    private int integerNum = 3;//整数位数
    private int digitsNum = 2;//小数位数

    View.OnClickListener onClickListener;

    public FormItemCell setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;

        return this;
    }

    public FormItemCell(Context context) {
        super(context);
        init(context, null);
    }

    public FormItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FormItemCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_form_item_cell, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormItemCell);

        // Defaults when an attribute is absent: optional, input code 1 (plain text), no length
        // limit, and type 4 (read-only).
        must = typedArray.getBoolean(3, false);
        input = typedArray.getInt(1, 1);
        length = typedArray.getInt(2, Integer.MAX_VALUE);
        type = typedArray.getInt(5, 4);
        title = typedArray.getString(4);
        hint = typedArray.getString(0);

        typedArray.recycle();

        // Normalising a missing hint to an empty string keeps setType on its title-based hint
        // branch.
        if (TextUtils.isEmpty(hint)) hint = "";

        tv_require_tag = findViewById(R.id.tv_require_tag);
        tv_title = findViewById(R.id.tv_title);
        linear_et = findViewById(R.id.linear_et);
        text_et = findViewById(R.id.text_et);
        iv_clear = findViewById(R.id.iv_clear);
        linear_select = findViewById(R.id.linear_select);
        text_select = findViewById(R.id.text_select);
        linear_disable = findViewById(R.id.linear_disable);
        text_disable = findViewById(R.id.text_disable);
        tv_error = findViewById(R.id.tv_error);
        ll_content = findViewById(com.brisara.basic.R.id.ll_content);//点击整个item
        text_disable_tag = findViewById(R.id.text_disable_tag);  //电话标签
        add_icon = findViewById(R.id.add_icon);//改动图标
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

        // Input codes other than 2 and 3 keep the EditText's layout-defined input type.
        if (input == 2) {
            text_et.setInputType(2);
        } else if (input == 3) {
            text_et.setInputType(8194);
        }

        // The length cap applies only to the edit box; select and read-only texts are set through
        // value(String) without this filter.
        text_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        text_et.addTextChangedListener(this);
        text_et.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button's visibility is updated only when focus changes, not on each
                // keystroke, and only type 1 ever shows it.
                if (hasFocus && type == 1 && !text_et.getText().toString().isEmpty()) {
                    iv_clear.setVisibility(VISIBLE);
                } else {
                    iv_clear.setVisibility(GONE);
                }
            }
        });

        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                text_et.setText("");
            }
        });

        setType();
    }

    public void setType(int type) {
        this.type = type;

        setType();
    }

    private void setType() {
        // Every type other than 2 and 4, including unknown codes, falls through to the edit-box
        // layout.
        if (type == 2) {
            linear_select.setVisibility(VISIBLE);
            linear_disable.setVisibility(GONE);
            linear_et.setVisibility(GONE);

            if (TextUtils.isEmpty(hint)) {
                text_select.setHint("请选择" + title);
            } else {
                text_select.setHint("请选择" + hint);
            }
        } else if (type == 4) {
            linear_select.setVisibility(GONE);
            linear_disable.setVisibility(VISIBLE);
            linear_et.setVisibility(GONE);
        }else {
            linear_select.setVisibility(GONE);
            linear_disable.setVisibility(GONE);
            linear_et.setVisibility(VISIBLE);

            if (TextUtils.isEmpty(hint)) {
                text_et.setHint("请输入" + title);
            } else {
                text_et.setHint("请输入" + hint);
            }
        }
    }

    public void setTvTitle(String titlename) {
        tv_title.setText(titlename);
        // Updates only the label and the edit hint; title keeps its old text, so select hints and
        // toasts still use the original title.
        text_et.setHint("请输入" + titlename);
    }

    @Override
    public String value() {
        if (type == 2) {
            return text_select.getText().toString();
        } else if(type == 4){
            return text_disable.getText().toString();
        }else{
            // Only the edit box's text is trimmed, so moving a value between types drops its outer
            // whitespace.
            return text_et.getText().toString().trim();
        }
    }

    public void value(String text) {
        if (type == 2) {
            text_select.setText(text);
        } else if(type == 4){
            text_disable.setText(text);
        }else {
            text_et.setText(text);
        }

        // Writing a value that differs from the error snapshot clears the error at once; for the
        // edit box, setText also triggers afterTextChanged, which runs reset().
        if (errString != null && !errString.equals(text)) {
            forceSet();
        }
    }

    public void dictValue(String value) {//根据code查找desc并显示
        // Shows the desc of the first entry whose code equals value; with an empty value, no list,
        // or no match, the displayed text is left unchanged.
        if (!TextUtils.isEmpty(value) && !ListUtils.isEmpty(dictList)) {
            for (int i = 0; i < dictList.size(); i++) {
                DictData api = dictList.get(i);
                if (value.equals(api.code)) {
                    this.value(api.desc);

                    return;
                }
            }
        }
    }

    public DictData valueItem() {//根据显示的desc查找对应项
        // The reverse of dictValue: returns the first entry whose desc equals the displayed text,
        // or null.
        if (!TextUtils.isEmpty(value()) && !ListUtils.isEmpty(dictList)) {
            for (int i = 0; i < dictList.size(); i++) {
                DictData api = dictList.get(i);
                if (TextUtils.equals(api.desc, value())) {
                    return api;
                }
            }
        }

        return null;
    }

    public FormItemCell setItem(List<DictData> dictList) {
        this.dictList = dictList;

        return this;
    }

    public FormItemCell Click(final OnFormItemClickListener onClickListener) {

        linear_select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked when the tap happens, not when the listener is attached, so
                // switching away from type 2 silences an existing listener.
                if (type != 2) {
                    return;
                }

                if (type == 2) {
                    onClickListener.OnClick(FormItemCell.this);
                }
            }
        });

        return this;
    }

    @Override
    public void error(String error) {
        waringText = error;

        errString = value();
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
        // Clears the error only once the current value no longer equals the snapshot; with no
        // snapshot this does nothing.
        if (errString != null && !errString.equals(value())) {
            forceSet();
        }
    }

    @Override
    public void forceSet() {
        tv_title.setTextColor(Color.parseColor("#444444"));
        tv_title.getPaint().setFakeBoldText(false);
        waringText = null;

        errString = null;
        tv_error.setText("");
        tv_error.setVisibility(GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        oldValue = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so typing anything different from the snapshotted value removes the
        // error highlight.
        reset();
        if (changeListener != null) {
            changeListener.OnEditChange(oldValue, s.toString());
        }
    }

    public void setHint(String hint) {
        this.text_et.setHint(hint);
    }

    public void setInputNum(int integerNum, int digitsNum) {
        // The watcher below reads these captured copies, so later changes to the fields do not
        // affect it; each call adds another watcher while earlier ones stay attached.
        final int integerNum1 = integerNum;
        final int digitsNum1 = digitsNum;
        this.integerNum = integerNum;
        this.digitsNum = digitsNum;
        text_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //保证小数点后位数不超过设定位数
                if (s.toString().contains(".")) {
                    // Counts the digits after the first dot and cuts the text to digitsNum of
                    // them. Example with digitsNum 2: "12.345" has its dot at 2 and length 6, so
                    // 6-1-2 = 3 > 2 and the text becomes substring(0, 5) = "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > digitsNum1) {
                        String s1 = s.toString().subSequence(0, s.toString().indexOf(".") + digitsNum1 + 1).toString();
                        text_et.setText(s1);
                        text_et.setSelection(s1.length());
                    }
                }
                //只输入小数点时前面补0
                if (s.toString().trim().substring(0).equals(".")) {
                    // A lone "." becomes "0.", with the cursor after the dot at index 2.
                    String s1 = "0" + s;
                    text_et.setText(s1);
                    text_et.setSelection(2);
                }
                //保证小数点前只能输入一个0
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    // A leading 0 may only be followed by a dot, so "07" is cut back to "0", a
                    // toast is shown, and the remaining checks are skipped.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        text_et.setText(s.subSequence(0, 1));
                        text_et.setSelection(1);
                        ToastUtils.show("里程数单位为万公里，保留2位小数，四舍五入");
                        return;
                    }
                }
                //保证输入整数位数不能超过设定位数
                if (!s.toString().contains(".")) {
                    // With no dot, the text is cut to integerNum characters; with integerNum 3,
                    // "12345" becomes "123".
                    if (s.toString().length() > integerNum1) {
                        String s1 = s.toString().substring(0, integerNum1);
                        text_et.setText(s1);
                        text_et.setSelection(s1.length());
                        ToastUtils.show("里程数单位为万公里，保留2位小数，四舍五入");
                    }
                }
            }
        });
    }

    @Override
    public boolean checkValid() {
        return checkValid(false);
    }

    public boolean checkValid(boolean toast) {
        // A hidden cell passes even if required, because only this view's own visibility is
        // checked; the blank test trims the value first.
        if (must && this.getVisibility() == VISIBLE && TextUtils.isEmpty(value().trim())) {
            if (toast) {
                ToastUtils.show(title + "不能为空！");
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
        // INVISIBLE keeps the marker's space so that titles line up across required and optional
        // rows.
        tv_require_tag.setVisibility(must ? VISIBLE : INVISIBLE);
    }

    /**
     * 设为禁用状态（不能点击）
     */
    public void setdisable(){
        // The value is read before the switch and written back after it, because each type keeps
        // its own view and the new view would otherwise show stale text.
        String s = value();
        setType(4);
        value(s);
    }

    /**
     * 设为选择输入框
     */
    public void setSelectable(){
        String s = value();
        setType(2);
        value(s);
    }

    /**
     * 设为可编辑
     */
    public void setEditable(){
        setEditable(false);
    }

    /**
     * 设为可编辑
     */
    public void setEditable(boolean isModifiable){
        String s = value();
        setType(isModifiable ? 1 : 3);
        value(s);
    }

    /**
     * 电话号码标签点击拨号
     */
    public void setDisableTagClick(String phoneNo, String customerName, String businessNo) {
        // With an empty number nothing is attached, and the tag keeps whatever visibility it
        // already had.
        if (!TextUtils.isEmpty(phoneNo)) {
            text_disable_tag.setVisibility(VISIBLE);
            // A tap opens the dialer with the number and also sends a request recording the call
            // with the business number and customer details; the response is subscribed to without
            // any handlers.
            View.OnClickListener listener = v -> {
                Context context =  FormItemCell.this.getContext();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
                context.startActivity(intent);
                Requestt.requestJson(Api.getDefaultService().orderCallSave(BodyCreater.getInstance()
                        .put("bn", businessNo).put("customerName", customerName)
                        .put("customerMobile", phoneNo).create())).subscribe();
            };
            // The listener is placed on the whole row container, not on the tag image alone.
            ll_content.setOnClickListener(listener);
        }
    }

    /**
     * 更改图标
     */
    public ImageView getAddIcon(int resId) {
        // Sets the image and shows the icon, then returns it so the caller can attach listeners.
        add_icon.setImageResource(resId);
        add_icon.setVisibility(VISIBLE);
        return add_icon;
    }

    //填入占位文字并设为透明色
    public FormItemCell setNoContent(){
        // Through value(String) the placeholder goes into the view for the current type, so
        // value() then returns "x" and a required check passes.
        this.value("x");
        // Colour 0 is fully transparent, but it applies only to the read-only text, so the
        // placeholder stays visible unless the type is 4.
        text_disable.setTextColor(0);
        return this;
    }

}
