/*
 * Click listener that captures an adapter, a view holder, a pledge, a position and a text view
 * when created. On each click it hands them, with the clicked view, to a static method of
 * JiePledgeKindAdapter, which does the work.
 */
package com.brisara.traffic.jiepledge.adapter;

import android.view.View;
import android.widget.TextView;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.traffic.jiepledge.bean.JiePledge;

public final class JiePledgeKindAdapterClickListener
  implements View.OnClickListener
{
  private final JiePledgeKindAdapter adapter;
  private final NAdapter.NViewHolder holder;
  private final JiePledge pledge;
  private final int position;
  private final TextView textView;
  
  public JiePledgeKindAdapterClickListener(JiePledgeKindAdapter paramJiePledgeKindAdapter, NAdapter.NViewHolder paramNViewHolder, JiePledge paramJiePledge, int paramInt, TextView paramTextView)
  {
    adapter = paramJiePledgeKindAdapter;
    holder = paramNViewHolder;
    pledge = paramJiePledge;
    position = paramInt;
    textView = paramTextView;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // The captured values are final, so each row needs a listener built with its own pledge and
    // position.
    JiePledgeKindAdapter._lambda$CJgveg9hyocIAUtkHeC1nRkr7_M(adapter, holder, pledge, position, textView, paramView);
  }
}
