/*
 * Shows a recycler list of Bills.HistoryBean rows, each with an expandable text body whose expand
 * state is read from the item. ListDataAdapter holds the items, onCreateViewHolder builds one
 * BillHolder per view, and bindItem fills a holder for a position. An ExpandListener changes the
 * arrow on look_tv as the text expands or collapses.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.ui.adapter.rv.ListDataAdapter;
import com.my.banana.ui.view.ExpandTextView;

public class BillAdapter extends ListDataAdapter<Bills.HistoryBean> {

  public BillAdapter(Context context) {
    super(context);
  }

  @Override
  public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new BillHolder();
  }

  private final class BillHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
    private final TextView titleView;
    private final ExpandTextView contentView;
    private final TextView timeView;
    private final TextView lookView;

    public BillHolder() {
      super(R.layout.bill_item_character);
      ImageView typeIvView = (ImageView) findViewById(R.id.type_iv);
      titleView = (TextView) findViewById(R.id.title_tv);
      timeView = (TextView) findViewById(R.id.time_tv);
      lookView = (TextView) findViewById(R.id.look_tv);
      contentView = (ExpandTextView) findViewById(R.id.content_etv);
    }

    @Override
    public void bindItem(int position) {
      final Bills.HistoryBean info = BillAdapter.this.getItem(position);

      // Every row gets the same fixed text and only the expanded flag comes from the item, so a
      // recycled holder shows the state stored on its new item, not the state of the row it showed
      // before.
      contentView.setTextWithListener("老凤祥珠宝静宁店2周年店庆活动火爆开启！2019年6月3号至7月\n3号，黄金铂金大优惠，银饰珠宝折上折! 活动期间全场6.5折起! \n多重厚礼欢乐送！买黄金送银饰，买钻石送黄金，买白金送电器。", info.isExpanded(), new ExpandListener());
      contentView.setChanged(info.isExpanded());

    }

    /**
     * Points the lookView arrow up while the full text shows and down while it is truncated; when
     * the text needs no truncation the icon is left as it was.
     */
    private class ExpandListener implements ExpandTextView.ExpandStateListener {

      @Override
      public void onFullTextShown() {
        AppViewUtil.setRightDrawable(BillAdapter.this.getContext(), lookView, R.drawable.arrow_up);
      }

      @Override
      public void onTextTruncated() {
        AppViewUtil.setRightDrawable(BillAdapter.this.getContext(), lookView, R.drawable.arrow_down);
      }

      @Override
      public void onNotTruncated() {
      }
    }

  }

}
