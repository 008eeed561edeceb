/*
 * Searchable picker dialog over plain strings, built the same way as BeLongDialog: two thirds of
 * the screen high and four fifths wide, with a list filtered on each query edit and a no-data
 * label when nothing matches. Tapping a row hands the string to OnCheckCWListerner and closes the
 * dialog; cancel just closes it.
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.view.NDialog;
import com.brisara.traffic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询 公司通用 弹出
 */
public class BeLongDialog2 extends NDialog {
    /**
     * Called with no null check on a row tap, so it must be set before the dialog can be used.
     */
    private OnCheckCWListerner onCheckCWListerner;

    public BeLongDialog2(Context context, List<String> dataList) {
        super(context);
        // Integer arithmetic on NDialog's screen sizes: a height of 1280 px becomes 853, and a
        // width of 720 px becomes 576.
        setDialogHeight(screenHeight * 2 / 3);
        setDialogWidth(screenWith * 4 / 5);
        final LinearLayout ll_ccc = findViewById(R.id.ll_ccc);
        // Deferred via post to the UI thread, then applies dialogHeight to the container's layout
        // params.
        ll_ccc.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = ll_ccc.getLayoutParams();
                layoutParams.height = dialogHeight;
                ll_ccc.setLayoutParams(layoutParams);
            }
        });
        final NAdapter<String> nAdapter = new NAdapter<String>(context, R.layout.item_belong, new NAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String cheWu, int position) {
                onCheckCWListerner.onCheckCW(cheWu);
                dismiss();
            }
        }) {
            @Override
            public void onBindViewHolder(NViewHolder holder, String data, int position) {
                // Each row shows the string itself.
                holder.setText(R.id.tv_name, data);
            }
        };
        RecyclerView recycler_view = findViewById(com.brisara.basic.R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setAdapter(nAdapter);
        // The full dataList fills the list first and is reused unfiltered when the query becomes
        // empty.
        nAdapter.replaceData(dataList);
        final TextView tv_no_data = findViewById(R.id.tv_no_data);
        // Empty data at open shows only the no-data label.
        if (nAdapter.getItemCount() != 0) {
            recycler_view.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            recycler_view.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
        findViewById(com.brisara.basic.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((EditText) findViewById(R.id.et_query)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                if (TextUtils.isEmpty(string)) {
                    nAdapter.replaceData(dataList);
                } else {
                    // Keeps, in their original order, the strings that contain the query as a
                    // case-sensitive substring; entries must be non-null for contains to be called
                    // on them. Example: the query 12 keeps A123 and 12 but drops 1-2.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        String datum = dataList.get(i);
                        if (datum.contains(string)) {
                            list.add(datum);
                        }
                    }
                    nAdapter.replaceData(list);
                }
                // Visibility is recomputed after every edit from the adapter's item count.
                if (nAdapter.getItemCount() != 0) {
                    recycler_view.setVisibility(View.VISIBLE);
                    tv_no_data.setVisibility(View.GONE);
                } else {
                    recycler_view.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_belong;
    }

    /**
     * Chainable setter that returns this.
     */
    public BeLongDialog2 setOnCheckCWListerner(OnCheckCWListerner onCheckCWListerner) {
        this.onCheckCWListerner = onCheckCWListerner;
        return this;
    }

    /**
     * Receives the chosen string once per tap, just before the dialog dismisses.
     */
    public interface OnCheckCWListerner {
        void onCheckCW(String name);
    }
}
