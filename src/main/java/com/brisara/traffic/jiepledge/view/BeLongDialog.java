/*
 * Searchable picker dialog over a list of CheWu records. It sizes itself to two thirds of the
 * screen height and four fifths of its width, lists each record's name, and re-filters the list on
 * every edit of the query box. Tapping a row passes that record to the registered
 * OnCheckCWListerner and dismisses the dialog; the cancel button only dismisses. An empty result
 * swaps the list for a no-data label.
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
import com.brisara.traffic.jiepledge.bean.CheWu;

import java.util.ArrayList;
import java.util.List;

public class BeLongDialog extends NDialog {
    /**
     * Read without a null check when a row is tapped, so setOnCheckCWListerner must run before the
     * user can pick a row.
     */
    private OnCheckCWListerner onCheckCWListerner;

    public BeLongDialog(Context context, List<CheWu> dataList) {
        super(context);
        // screenHeight and screenWith come from NDialog; e.g. a height of 1920 px gives 1280, and
        // a width of 1080 px gives 864.
        setDialogHeight(screenHeight * 2 / 3);
        setDialogWidth(screenWith * 4 / 5);
        final LinearLayout ll_ccc = findViewById(R.id.ll_ccc);
        // Posted to run later on the UI thread, where it forces the container to the dialogHeight
        // set above.
        ll_ccc.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = ll_ccc.getLayoutParams();
                layoutParams.height = dialogHeight;
                ll_ccc.setLayoutParams(layoutParams);
            }
        });
        final NAdapter<CheWu> nAdapter = new NAdapter<CheWu>(context, R.layout.item_belong, new NAdapter.OnItemClickListener<CheWu>() {
            @Override
            public void onItemClick(View view, CheWu cheWu, int position) {
                onCheckCWListerner.onCheckCW(cheWu);
                dismiss();
            }
        }) {
            @Override
            public void onBindViewHolder(NViewHolder holder, CheWu cheWu, int position) {
                holder.setText(R.id.tv_name, cheWu.name);
            }
        };
        RecyclerView recycler_view = findViewById(com.brisara.basic.R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setAdapter(nAdapter);
        // Starts with the full list; this same dataList is restored whenever the query is cleared.
        nAdapter.replaceData(dataList);
        final TextView tv_no_data = findViewById(R.id.tv_no_data);
        // Shows the list when it has rows, otherwise only the no-data label.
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
                    // Case-sensitive substring match on name, e.g. the query AB keeps XABY but not
                    // xaby. Every name must be non-null, since contains is called on it, and the
                    // original order is kept.
                    List<CheWu> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        CheWu cheWu = dataList.get(i);
                        if (cheWu.name.contains(string)) {
                            list.add(cheWu);
                        }
                    }
                    nAdapter.replaceData(list);
                }
                // Re-run after each edit so the empty state follows the filtered count.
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
     * Returns this so the call can be chained after the constructor.
     */
    public BeLongDialog setOnCheckCWListerner(OnCheckCWListerner onCheckCWListerner) {
        this.onCheckCWListerner = onCheckCWListerner;
        return this;
    }

    public interface OnCheckCWListerner {
        void onCheckCW(CheWu data);
    }
}
