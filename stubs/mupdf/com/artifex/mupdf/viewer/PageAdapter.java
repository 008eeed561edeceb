// Stand-in for MuPDF's PageAdapter (com.artifex.mupdf.viewer), a renderer the registry doesn't
// serve: one plain view per page, labelled with its page number, in place of the rendered page.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    public PageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText("第 " + (position + 1) + " 页");
        return page;
    }
}
