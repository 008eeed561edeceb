/*
 * Bottom dialog that lists one tappable row per given string and reports the tapped string to a
 * listener. The constructor styles the dialog, builds an ItemView for each entry and wires cancel
 * to dismiss. The listener may be attached after construction because onClick reads it at tap
 * time, and a tap with a listener set passes the row's text back and closes the dialog.
 */
package com.brisara.traffic.home.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisara.basic.R;
import com.brisara.basic.view.NDialog2;
import com.brisara.traffic.main.utils.CommonUtils;

import java.util.List;

public class ImageChoiceDialog extends NDialog2 implements View.OnClickListener {

    private OnClickImageDialogListener onClickImageDialogListener;

    @Override
    public int getLayoutId() {
        return com.brisara.traffic.R.layout.dialog_image;
    }


    public ImageChoiceDialog setOnClickImageDialogListener(OnClickImageDialogListener onClickImageDialogListener) {
        this.onClickImageDialogListener = onClickImageDialogListener;
        return this;
    }

    public ImageChoiceDialog(Context context, List<String> list) {
        super(context);
        isFromBottom(true);
        hasBottmInterval(true);
        // Width leaves a 15dp margin on each side: if dp2px returns 45, the width is screenWith
        // minus 90.
        setDialogWidth(screenWith - CommonUtils.dp2px(context, 15) * 2);
        setInterval(CommonUtils.dp2px(context, 15));
        setDialogBgColor(Color.TRANSPARENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Looked up right after super, so the layout must already be in place by then; a null list
        // would throw at list.size() below.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_content);

        for (int i = 0; i < list.size(); i++) {
            ItemView itemView = new ItemView(context, list.get(i).toString());
            // This dialog is the click listener only for item rows, which is what lets onClick
            // cast its view to ItemView; cancel gets its own listener.
            itemView.setOnClickListener(this);
            linearLayout.addView(itemView);
        }

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing and the dialog stays open.
        if (onClickImageDialogListener != null) {
            onClickImageDialogListener.onClickImageDialog(((ItemView) v).getString());
            this.dismiss();
        }
    }

    public static class ItemView extends FrameLayout {

        private String string;
        public ItemView(Context context,String str) {
            super(context);
            LayoutInflater.from(context).inflate(com.brisara.traffic.R.layout.dialog_iamge_item,this);
            this.string = str;
            ((TextView)findViewById(com.brisara.traffic.R.id.tv_item)).setText(string);
        }

        public String getString() {
            return string;
        }
    }

    public interface OnClickImageDialogListener {
        void onClickImageDialog(String str);
    }
}
