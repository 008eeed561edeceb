/*
 * Binds album grid cells: each cell is sized to a square that fills one grid column, and shows
 * either a camera tile or the photo's thumbnail loaded with Glide.
 */
package com.brisara.basic.imagePicker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.ui.RecyclerGridDecoration;

public class AlbumMediaAdapter extends NAdapter<Photo> {

    public AlbumMediaAdapter(Context mContext,OnItemClickListener listener) {
        super(mContext, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_media;
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, Photo item, int position) {
        ImageView media_thumbnail = (ImageView) holder.getView(R.id.media_thumbnail);
        ImageView iv_camera = (ImageView) holder.getView(R.id.iv_camera);
        int measureSize = 0;
        // Takes the first item decoration as a RecyclerGridDecoration, whose span count and
        // spacing give the cell width.
        RecyclerGridDecoration recyclerGridDecoration = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
        if (recyclerGridDecoration != null) {
            // The width left after the gaps between columns is split evenly; 1080 px wide, 4
            // columns and 8 px spacing give (1080 - 3 × 8) / 4 = 264.
            int itemWidth = (mRecyclerView.getMeasuredWidth() - (recyclerGridDecoration.getSpanCount() - 1) * recyclerGridDecoration.getSpacing()) / recyclerGridDecoration.getSpanCount();
            measureSize = itemWidth;
        }
        // A zero size, such as before the list has been measured, keeps the cells' current layout
        // params.
        if (measureSize != 0) {
            media_thumbnail.setLayoutParams(new FrameLayout.LayoutParams(measureSize, measureSize));
            iv_camera.setLayoutParams(new FrameLayout.LayoutParams(measureSize, measureSize));
        }
        media_thumbnail.setVisibility(item.cameraEnable ? View.GONE : View.VISIBLE);
        iv_camera.setVisibility(item.cameraEnable ? View.VISIBLE : View.GONE);
        if (media_thumbnail.getVisibility() == View.VISIBLE && item.uri != null) {
            Glide.with(mContext).load(item.uri).into(media_thumbnail);
        }
    }
}
