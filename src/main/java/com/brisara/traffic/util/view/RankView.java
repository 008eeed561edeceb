/*
 * Clickable header with a label and two arrows that moves through three states on each tap. State
 * 0 is plain, state 1 tints the label and down_arrow with sign_current, and state 2 tints the
 * label and up_arrow. mType holds the state, and the StateListener gets each new value after the
 * colors change. reset returns to state 0 without notifying.
 */
package com.brisara.traffic.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisara.traffic.R;

public class RankView extends FrameLayout{

    private TextView txt;
    private ImageView up_arrow;
    private ImageView down_arrow;

    private int mType = 0;
    private StateListener listener;

    public RankView(Context context, AttributeSet attrs){
        super(context, attrs);
        inflate(context, R.layout.rank_view, this);

        // The label text is the attribute at index 0 of the RankView styleable array.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RankView);
        String text = array.getString(0);
        array.recycle();

        txt = (TextView) findViewById(R.id.txt);
        txt.setText(text);
        up_arrow = (ImageView) findViewById(R.id.up_arrow);
        down_arrow = (ImageView) findViewById(R.id.down_arrow);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pre-increment, then wrap: state 2 becomes 3 % 3 = 0, so taps go 0, 1, 2, 0 and
                // so on.
                mType = (++mType) % 3;
                switch (mType){
                    case 0:
                        txt.setTextColor(getResources().getColor(R.color.color333));
                        up_arrow.setColorFilter(getResources().getColor(R.color.rank_arrow));
                        down_arrow.setColorFilter(getResources().getColor(R.color.rank_arrow));
                        break;
                    case 1:
                        txt.setTextColor(getResources().getColor(R.color.sign_current));
                        up_arrow.setColorFilter(getResources().getColor(R.color.rank_arrow));
                        down_arrow.setColorFilter(getResources().getColor(R.color.sign_current));
                        break;
                    case 2:
                        txt.setTextColor(getResources().getColor(R.color.sign_current));
                        up_arrow.setColorFilter(getResources().getColor(R.color.sign_current));
                        down_arrow.setColorFilter(getResources().getColor(R.color.rank_arrow));
                        break;
                }

                // The listener receives this view and the new state after the colors are applied.
                if(listener != null){
                    listener.onStateChange(RankView.this, mType);
                }
            }
        });
    }

    public int getType(){
        return mType;
    }

    public void setTitle(String title){
        txt.setText(title);
    }

    /**
     * 重置状态
     */
    public void reset(){
        // Unlike a click, this does not call the listener.
        mType = 0;
        txt.setTextColor(getResources().getColor(R.color.color333));
        up_arrow.setColorFilter(getResources().getColor(R.color.rank_arrow));
        down_arrow.setColorFilter(getResources().getColor(R.color.rank_arrow));
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener{
        void onStateChange(View dv, int type);
    }
}
