/*
 * Shows photos in a grid with a selected or unselected mark, and toggles selection on request up
 * to maxCount, with a toast when the limit is reached.
 */
package com.brisara.basic.imagePicker.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.imagePicker.album.entity.Photo;

import java.util.ArrayList;

public class MultipleMediaAdapter extends NAdapter<Photo> {

    /**
     * Selected photos in selection order; membership uses Photo equality through contains and
     * remove.
     */
    private ArrayList<Photo> selectItemList;
    private int maxCount;

    public MultipleMediaAdapter(Context mContext, int viewId,OnItemClickListener listener,int maxCount) {
        super(mContext, viewId,listener);
        this.maxCount = maxCount;
        selectItemList = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, Photo item, int position) {
        ImageView itemImg = (ImageView) holder.getView(R.id.media_thumbnail);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_sign);
        Glide.with(mContext).load(item.uri).into(itemImg);
        imageView.setImageResource(selectItemList.contains(item) ? R.drawable.selected : R.drawable.unselected);
    }

    public ArrayList<Photo> getSelectItemList() {
        // Returns the live list, so changes made by the caller affect the marks.
        return selectItemList;
    }

    public void setSelectItem(Photo item) {
        if (selectItemList.contains(item)) {
            selectItemList.remove(item);
        } else {
            // A full selection blocks the add; with maxCount 3 and three picked, a fourth tap only
            // shows the toast.
            if (selectItemList.size() >= maxCount) {
                Toast.makeText(mContext, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                selectItemList.add(item);
            }
        }
        // Redraws all rows so the toggled mark updates.
        notifyDataSetChanged();
    }

}
