/*
 * Grid adapter for a capped set of uploaded videos, where one shared placeholder item at the end
 * lets the user add more. addPic appends server-returned items and restores the placeholder while
 * the list is below max and editing is on; delPic removes an item and restores it; edit(false)
 * drops it. Binding sizes each thumbnail to a column width taken from the grid decoration, shows
 * delete, preview and video controls only for items with an image URL, and sends taps to the
 * OnVideoListener. getImageKeys collects the non-empty file keys, which gives both the uploaded
 * keys and the remaining capacity.
 */
package com.brisara.traffic.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.image.ImageLoader;
import com.brisara.traffic.R;
import com.brisara.traffic.main.utils.CommonUtils;
import com.brisara.basic.view.GridSpacingItemDecoration2;

import java.util.ArrayList;
import java.util.List;

public class UpVideoAdapter extends NAdapter<UpVideoAdapter.Pic> {
    /**
     * Single placeholder instance. Pic keeps Object equality, so remove and contains match this
     * exact object and it must not be replaced.
     */
    private Pic empty;
    private OnVideoListener onVideoListener;
    /**
     * Static, so one flag covers every adapter instance. It is set when a delete is requested and
     * cleared whenever an item with an image URL is bound.
     */
    private static boolean isDeling;
    private int max;
    private boolean edit = true;

    public UpVideoAdapter(Context context, int max, OnVideoListener onVideoListener) {
        super(context, null);
        this.onVideoListener = onVideoListener;
        this.max = max;
        empty = new Pic(true, null, null, null);
        mList.add(empty);
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, final Pic pic, int position) {
        ImageView iv = (ImageView) holder.getView(R.id.iv);
        ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);
        ImageView iv_preview = (ImageView) holder.getView(R.id.iv_preview);
        ImageView iv_video = (ImageView) holder.getView(R.id.iv_video);
        int spacing = 0;
        // The decoration at index 0 must be a GridSpacingItemDecoration2 for this cast to succeed.
        GridSpacingItemDecoration2 gridSpacingItemDecoration2 = (GridSpacingItemDecoration2) mRecyclerView.getItemDecorationAt(0);

        if (gridSpacingItemDecoration2 != null) {
            spacing = gridSpacingItemDecoration2.getSpacing();
            // Column width is the measured width minus the gaps between spans, divided by
            // spanCount. For example, 1000 px with 3 spans and 20 px spacing gives (1000 - 40) / 3
            // = 320 px.
            spacing = (mRecyclerView.getMeasuredWidth() - (gridSpacingItemDecoration2.getSpanCount() - 1) * spacing) / gridSpacingItemDecoration2.getSpanCount();
        }
        // Height is fixed at 80 dp, and the width is applied only when a column width was
        // computed.
        if (spacing != 0) {
            iv.setLayoutParams(new FrameLayout.LayoutParams(spacing, CommonUtils.dp2px(mContext, 80)));
        }
        if (pic.isAdd) {
            iv.setImageResource(R.drawable.default_image);
            iv_del.setVisibility(View.GONE);
            iv_preview.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(pic.imageUrl)) {
            ImageLoader.with(mContext)
                    .load(pic.thumbUrl)
                    .into(iv);
            // Binding an uploaded item clears the delete guard, so deletes are accepted again once
            // the list refreshes and such an item is rebound.
            isDeling = false;
            iv_del.setVisibility(View.VISIBLE);
            iv_preview.setVisibility(View.VISIBLE);
            iv_video.setVisibility(View.VISIBLE);
        } else {
            iv.setImageResource(R.drawable.default_image);
            iv_del.setVisibility(View.GONE);
            iv_preview.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
        }
        iv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoListener.onPreview(pic);
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second delete is rejected with a toast while the first is still pending.
                if (isDeling) {
                    ToastUtils.show("视频正在删除中，请稍后再试");
                    return;
                }
                isDeling = true;
                onVideoListener.onDelVideo(pic);
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pic.isAdd) {
                    // Remaining slots are max minus the uploaded keys; max 5 with 2 uploaded
                    // passes 3. The placeholder has no fileKey, so it is not counted.
                    onVideoListener.onAddVideo(UpVideoAdapter.this, max - getImageKeys().size());
                } else {
                    onVideoListener.onPreview(pic);
                }
            }
        });
    }

    /**
     * Keys come back in list order, skipping the placeholder and any item with a null or empty
     * fileKey.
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

    public void addPic(List<String> fileKeys, List<String> imageUrls, List<String> thumbUrls) {
        // Null or empty key or URL lists are ignored. Otherwise imageUrls and thumbUrls must have
        // at least as many entries as fileKeys, since all three are read by the same index.
        if (fileKeys == null || fileKeys.size() == 0 || imageUrls == null || imageUrls.size() == 0) {
            return;
        }
        // The placeholder is taken off so new items land before it and it can be re-added at the
        // end.
        mList.remove(empty);
        for (int i = 0; i < fileKeys.size(); i++) {
            mList.add(new Pic(false, fileKeys.get(i), imageUrls.get(i), thumbUrls.get(i)));
        }
        // Here mList holds only real items. With max 3, adding 2 leaves room and restores the
        // placeholder; adding 3 does not.
        if (mList.size() < max && edit) {
            mList.add(empty);
        }
        notifyDataSetChanged();
    }

    /**
     * A removal frees room, so the placeholder is appended at the end if it is absent.
     */
    public void delPic(Pic pic) {
        mList.remove(pic);
        if (!mList.contains(empty)) {
            mList.add(empty);
        }
        notifyDataSetChanged();
    }

    /**
     * Turning editing off removes the placeholder. Turning it on does not put it back; only a
     * later delPic, or an addPic below max, restores it.
     */
    public void edit(boolean edit) {
        this.edit = edit;
        if (!edit && mList.contains(empty)) {
            mList.remove(empty);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_force_video;
    }

    /**
     * One grid item. The placeholder has isAdd true and null strings, while uploaded items carry a
     * file key, a full URL and a thumbnail URL.
     */
    public static class Pic {
        public boolean isAdd;
        public String fileKey;
        public String imageUrl;
        public String thumbUrl;

        public Pic(boolean isAdd, String fileKey, String imageUrl, String thumbUrl) {
            this.isAdd = isAdd;
            this.fileKey = fileKey;
            this.imageUrl = imageUrl;
            this.thumbUrl = thumbUrl;
        }
    }

    /**
     * onAddVideo receives this adapter and the remaining capacity, while onDelVideo and onPreview
     * receive the tapped item.
     */
    public interface OnVideoListener {
        void onAddVideo(UpVideoAdapter adapter, int maxSize);

        void onDelVideo(Pic pic);

        void onPreview(Pic pic);
    }
}
