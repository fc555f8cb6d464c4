/*
 * Fills the rows of a list of membership price plans from ChargeInfo entries set through
 * setChargeList. getView reuses row views through a cached VipViewHolder and marks the row at
 * selectedPosition with its own background. It derives the duration label, the sale and
 * crossed-out prices, a discount label and a per-day price from each plan's strings.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.DurationFormatter;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.common.util.AppUtils;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;

import java.util.List;


public class VipPriceAdapter extends BaseAdapter {

  Context context;
  List<ChargeInfo> chargeList;
  /**
   * The caller sets this field and redraws the adapter; getView only reads it to choose each row's
   * background.
   */
  public int selectedPosition = 0;
  int layoutId = R.layout.adapter_vip;

  public VipPriceAdapter(Context context, int layoutId) {
    this.context = context;
    this.layoutId = layoutId;
  }

  @Override
  public int getCount() {
    return (chargeList == null) ? 0 : chargeList.size();
  }

  @Override
  public Object getItem(int i) {
    return chargeList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    // The layout comes from the constructor, so some views may be absent; findViewById then
    // returns null, which is why the optional views are null-checked below.
    final VipViewHolder holder;
    if (view == null) {
      view = LayoutInflater.from(context).inflate(layoutId, null);
      holder = new VipViewHolder();
      holder.layoutView = (LinearLayout) view.findViewById(R.id.layout);
      holder.timeView = (TextView) view.findViewById(R.id.m_time_tv);
      holder.priceView = (TextView) view.findViewById(R.id.m_price_tv);
      holder.oldPriceView = (TextView) view.findViewById(R.id.m_old_price_tv);
      holder.unitView = (TextView) view.findViewById(R.id.m_unit_tv);
      holder.discountView = (TextView) view.findViewById(R.id.m_discount_tv);
      holder.tipView = (TextView) view.findViewById(R.id.m_tip_tv);
      holder.tagView = (GradientView) view.findViewById(R.id.m_tag_tv);
      view.setTag(holder);
    } else {
      holder = (VipPriceAdapter.VipViewHolder) view.getTag();
    }

    // For the selected row, productType "3" gets rect_black_10 and any other type gets
    // bg_vip_selected; every unselected row gets rect_part_white_10.
    if (selectedPosition == position) {
      if (chargeList.get(position).getProductType().equals("3")){
        holder.layoutView.setBackgroundResource(R.drawable.rect_black_10);
      }else {
        holder.layoutView.setBackgroundResource(R.mipmap.bg_vip_selected);
      }

    } else {
      holder.layoutView.setBackgroundResource(R.drawable.rect_part_white_10);
    }
    // The tag is hidden first so a recycled view does not keep the lifetime tag from a previous
    // row.
    holder.tagView.setVisibility(View.GONE);
    // 永久会员
    if (StringUtil.isEmpty(chargeList.get(position).getTitle())) {
      // With no title, quantity is read as months: "12" shows "12个月", and 360 or more shows "终身"
      // with the tag. A non-numeric quantity makes parseInt throw.
      if (Integer.parseInt(chargeList.get(position).getQuantity()) >= 360) {
        holder.timeView.setText("终身");
        holder.tagView.setVisibility(View.VISIBLE);
      } else {
        holder.timeView.setText(chargeList.get(position).getQuantity() + "个月");
      }
    } else {
      holder.timeView.setText(chargeList.get(position).getTitle());
      if (chargeList.get(position).getTitle().contains("终身")) {
        holder.tagView.setVisibility(View.VISIBLE);
      }
    }

    holder.priceView.setText(AppUtils.formatDecimal("#.##", chargeList.get(position).getPromotionPrice()));

    if (holder.oldPriceView != null) {
      //加删除线 Paint.STRIKE_THRU_TEXT_FLAG
      holder.oldPriceView.setText("原价" + AppUtils.formatDecimal("#.##", chargeList.get(position).getPrice()));
      // setFlags replaces every paint flag with strike-through alone, so anti-aliasing is switched
      // back on in the next line.
      holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      holder.oldPriceView.getPaint().setAntiAlias(true);
    }

    if (holder.discountView != null) {
      // The ratio of sale price to original price from AppUtils.divide is scaled to the tenths
      // shown in the label: a result of 0.6 gives 6.0 and shows "限时6折".
      float fprice = AppUtils.divide(chargeList.get(position).getPromotionPrice(), chargeList.get(position).getPrice(), 1);
      float ratio = fprice * 10;
      holder.discountView.setText("限时" + (int) ratio + "折");
    }

    if (holder.tipView != null) {
      // The sale price is spread over the quantity times 30 days: quantity "12" passes the string
      // "360" as the divisor. A result of zero or below is shown as 0.01 so the label never reads
      // 0.
      float per_day = (AppUtils.divide(chargeList.get(position).getPromotionPrice(), "" + Integer.parseInt(chargeList.get(position).getQuantity()) * 30, 1));
      if (per_day <= 0.00f){
        per_day = 0.01f;
      }
      holder.tipView.setText(per_day + "元/天");
    }

    return view;
  }

  public void setChargeList(List<ChargeInfo> chargeList) {
    this.chargeList = chargeList;
  }

  private static class VipViewHolder {
    LinearLayout layoutView;
    TextView timeView;
    TextView priceView;
    TextView oldPriceView;
    TextView unitView;
    TextView discountView;
    TextView tipView;
    GradientView tagView;
  }

}
