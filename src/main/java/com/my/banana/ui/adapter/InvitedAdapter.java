/*
 * Lists invited users with one row per Bills.HistoryBean, showing the item's user id, name and
 * time. onCreateViewHolder inflates item_invited into an InvitedHolder, which looks up its text
 * views once, and bindItem fills them for each position.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.ui.adapter.rv.ListDataAdapter;
import com.my.utils.strings.StringUtil;

public class InvitedAdapter extends ListDataAdapter<Bills.HistoryBean> {

  public InvitedAdapter(Context context) {
    super(context);
  }

  @Override
  public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new InvitedHolder();
  }

  private final class InvitedHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
    private final TextView idView;
    private final TextView nameView;
    private final TextView timeView;

    public InvitedHolder() {
      super(R.layout.item_invited);
      ImageView typeIvView = (ImageView) findViewById(R.id.type_iv);
      idView = (TextView) findViewById(R.id.id_tv);
      nameView = (TextView) findViewById(R.id.name_tv);
      timeView = (TextView) findViewById(R.id.time_tv);
    }

    @Override
    public void bindItem(int position) {

      Bills.HistoryBean info = InvitedAdapter.this.getItem(position);
      // An empty name, as judged by StringUtil.isEmpty, shows the placeholder "未知"; the else
      // branch also overwrites any name left from the row this recycled holder showed before.
      if (!StringUtil.isEmpty(info.getName())) {
        nameView.setText(info.getName());
      } else {
        nameView.setText("未知");
      }

      // Time and user id are shown as given, with no placeholder for empty values.
      timeView.setText(info.getTime());
      idView.setText(info.getUserid());
    }
  }

}
