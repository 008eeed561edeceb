/*
 * Wraps a popup holding an image layout. The constructor inflates pop_image without a parent, puts
 * it in a full-width PopupWindow and wires the close icon to dismiss it. show() then drops the
 * popup below an anchor view, and it is the popup, not this FrameLayout, that appears on screen.
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brisara.basic.utils.CommonUtils;
import com.brisara.traffic.R;
import com.brisara.traffic.main.bean.Annex;

import java.util.List;

public class PopImageView extends FrameLayout {
    private PopupWindow popupWindow;
    private ImageView iv_CLBZZS, iv_QTZM, iv_close;

    public PopImageView(Context context, List<Annex> annexItem) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_image, null);
        iv_CLBZZS = contentView.findViewById(R.id.iv_CLBZZS);
        iv_QTZM = contentView.findViewById(R.id.iv_QTZM);
        iv_close = contentView.findViewById(R.id.iv_close);
        // The final true makes the popup focusable, so it takes touches and the back key while it
        // is open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With exactly one annex, the first image view is shown and the second is hidden; other
        // sizes keep the layout's visibility.
        if (annexItem != null && annexItem.size() != 0) {
            if (annexItem.size() == 1) {
                iv_CLBZZS.setVisibility(VISIBLE);
                iv_QTZM.setVisibility(GONE);
                Annex annex = annexItem.get(0);
            }
        }

        iv_close.setOnClickListener(v -> popupWindow.dismiss());
    }

    public void show(View anchorView) {
        // Uses the value returned by CommonUtils.sp2px(5) as the vertical offset below the anchor.
        popupWindow.showAsDropDown(anchorView, 0, (int) CommonUtils.sp2px(5));
    }
}
