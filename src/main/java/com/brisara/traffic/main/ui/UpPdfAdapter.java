/*
 * Grid adapter for a capped list of PDF attachments, with one placeholder add item at the end
 * while editing is on and fewer than max entries are present. An item is either that placeholder,
 * an uploaded file with key and URL, or a drawable-only marker added in read-only mode when there
 * are no files. Binding sizes each cell from the grid decoration, falling back to a third of the
 * screen width. It shows a PDF icon with preview, and delete only while editing, and forwards taps
 * to OnPdfListener. getImageKeys returns the uploaded keys and sets the remaining capacity passed
 * on add.
 */
package com.brisara.traffic.main.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.addapp.pickers.util.ScreenUtils;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.utils.CommonUtils;
import com.brisara.basic.view.GridSpacingItemDecoration2;
import com.brisara.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class UpPdfAdapter extends NAdapter<UpPdfAdapter.Pdf> {
    /**
     * Pdf keeps Object equality, so remove and contains match this exact placeholder instance.
     */
    private Pdf empty;
    private OnPdfListener mListener;
    private int max;
    private boolean edit = true;

    public UpPdfAdapter(Context context, int max, OnPdfListener listener) {
        super(context, null);
        this.mListener = listener;
        this.max = max;
        empty = new Pdf(true, null, null);
        mList.add(empty);
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, final Pdf pic, int position) {
        ImageView iv = (ImageView) holder.getView(R.id.iv);
        ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);
        ImageView iv_preview = (ImageView) holder.getView(R.id.iv_preview);

        GridSpacingItemDecoration2 gridSpacingItemDecoration2 = (GridSpacingItemDecoration2) mRecyclerView.getItemDecorationAt(0);
        int screenWidth = ScreenUtils.widthPixels(mContext);
        // Cell height is a fixed 80 dp.
        int screenHeight = (int) CommonUtils.dp2px(80);


        // Falls back to a third of the screen when no decoration is present. Otherwise the column
        // width is (measured width − (spanCount − 1) × spacing) / spanCount; for example (900 − 2
        // × 15) / 3 = 290 px.
        int spacing = screenWidth / 3;
        if (gridSpacingItemDecoration2 != null) {
            int verticalSpacing = gridSpacingItemDecoration2.getSpacing();
            spacing = (mRecyclerView.getMeasuredWidth() - (gridSpacingItemDecoration2.getSpanCount() - 1) * verticalSpacing) / gridSpacingItemDecoration2.getSpanCount();
        }
        iv.setLayoutParams(new FrameLayout.LayoutParams(spacing, screenHeight));

        // Marker items come first: they show only their drawable, with no controls.
        if (pic.drawable != -1) {
            iv.setImageResource(pic.drawable);
            iv_del.setVisibility(View.GONE);
            iv_preview.setVisibility(View.GONE);
        } else if (pic.isAdd) {
            iv.setImageResource(R.drawable.default_image);
            iv_del.setVisibility(View.GONE);
            iv_preview.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(pic.imageUrl)) {
            // Uploaded files always show the generic PDF icon rather than a thumbnail, and delete
            // appears only while editing.
            iv.setImageResource(R.drawable.ic_pdf);
            if (edit) {
                iv_del.setVisibility(View.VISIBLE);
            } else {
                iv_del.setVisibility(View.GONE);
            }
            iv_preview.setVisibility(View.VISIBLE);
        } else {
            iv.setImageResource(R.drawable.default_image);
            iv_del.setVisibility(View.GONE);
            iv_preview.setVisibility(View.GONE);
        }
        iv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPreview(pic);
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDelPdf(pic);
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the placeholder responds to taps on the main image; with max 3 and 1 file,
                // it passes 2. Uploaded files are opened through iv_preview.
                if (pic.isAdd) {
                    mListener.onAddPdf(UpPdfAdapter.this, max - getImageKeys().size());
                }
            }
        });
    }


    /**
     * The placeholder and the marker both have a null fileKey, so only uploaded files are
     * returned.
     */
    public List<String> getImageKeys() {
        List<String> pics = new ArrayList<>();
        for (int i = 0; i < this.mList.size(); i++) {
            String fileKey = this.mList.get(i).fileKey;
            if (!TextUtils.isEmpty(fileKey)) {
                pics.add(fileKey);
            }
        }
        return pics;
    }

    public void addPic(List<String> fileKeys, List<String> imageUrls) {
        // With nothing to add in read-only mode, the placeholder is swapped for a no-image marker
        // so the grid is not blank; in edit mode empty input is ignored. Non-empty input needs
        // imageUrls at least as long as fileKeys.
        if (fileKeys == null || fileKeys.size() == 0 || imageUrls == null || imageUrls.size() == 0) {
            if (!edit) {
                mList.remove(empty);
                mList.add(new Pdf(R.drawable.detail_default_no_img));
                notifyDataSetChanged();
            }
            return;
        }
        mList.remove(empty);
        for (int i = 0; i < fileKeys.size(); i++) {
            mList.add(new Pdf(false, fileKeys.get(i), imageUrls.get(i)));
        }
        // The size check counts markers as well as files. With max 2, adding 1 file restores the
        // placeholder.
        if (mList.size() < max && edit) {
            mList.add(empty);
        }
        notifyDataSetChanged();
    }

    public void delPic(Pdf pdf) {
        // After any removal, the placeholder is appended at the end if it is absent.
        mList.remove(pdf);
        if (!mList.contains(empty)) {
            mList.add(empty);
        }
        notifyDataSetChanged();
    }

    public void edit(boolean edit) {
        // Turning editing off drops the placeholder and, through the rebind, hides delete. Turning
        // it on does not re-add the placeholder.
        this.edit = edit;
        if (!edit && mList.contains(empty)) {
            mList.remove(empty);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_force_pdf;
    }

    /**
     * Pdf(int) builds a marker with isAdd false, a null key and URL, and a drawable set; every
     * other item keeps drawable at -1.
     */
    public static class Pdf {
        public boolean isAdd;
        public String fileKey;
        public String imageUrl;
        public int drawable = -1;

        public Pdf(boolean isAdd, String fileKey, String imageUrl) {
            this.isAdd = isAdd;
            this.fileKey = fileKey;
            this.imageUrl = imageUrl;
        }

        public Pdf(int drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * onAddPdf receives this adapter and the remaining capacity, while the other two receive the
     * tapped item.
     */
    public interface OnPdfListener {
        void onAddPdf(UpPdfAdapter adapter, int maxSize);

        void onDelPdf(Pdf pic);

        void onPreview(Pdf pic);
    }
}
