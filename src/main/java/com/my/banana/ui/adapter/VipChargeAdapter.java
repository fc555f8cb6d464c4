/*
 * Shows purchasable membership plans in a recycler list, with one row layout per plan kind and a
 * single highlighted selection. getItemViewType sorts each plan into upgrade, lifetime or regular,
 * onCreateViewHolder maps that type to a holder, and each holder's bindItem fills in prices and
 * highlights the row whose position equals selectedPosition. setSelectedPosition moves the
 * highlight by rebinding the new and old rows. setMonths supplies the month count that the upgrade
 * row multiplies its monthly price by, so it should be set before that row binds. Lifetime rows
 * also run a countdown whose deadline persists in preferences across binds.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.PrefsHelper;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.ui.adapter.rv.ListDataAdapter;
import com.my.utils.strings.StringUtil;


public class VipChargeAdapter extends ListDataAdapter<ChargeInfo> {

    /**
     * Index of the highlighted row; it starts at the first row, so position 0 is selected before
     * any call to setSelectedPosition.
     */
    private int selectedPosition = 0;
    /**
     * Used only by the upgrade row; it stays 0 until setMonths is called, which makes that row's
     * total 0.
     */
    private int months = 0;

    public VipChargeAdapter(final Context context) {
        super(context);
    }

    public void setMonths(int months) {
        this.months = months;
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        BaseRecyclerAdapter<?>.BaseViewHolder retHolder;
        // The types come from getItemViewType below: 0 is upgrade, 1 is lifetime, and any other
        // value is regular.
        switch (viewType) {
            case 0:
                retHolder = new UpgradeViewHolder();
                break;
            case 1:
                retHolder = new PermanentViewHolder();
                break;
            default:
                retHolder = new DefaultViewHolder();
                break;
        }
        return retHolder;
    }

    // 0: upgrade product, 1: lifetime/permanent product, 2: regular product
    @Override
    public int getItemViewType(int position) {
        ChargeInfo chargeInfo = getItem(position);
        // Product type "4" is checked first, so an upgrade plan whose title also contains a
        // lifetime keyword still gets the upgrade layout.
        if ("4".equals(chargeInfo.productType)) {
            return 0;
        }
        // A null or empty title falls through to the regular layout.
        if (!TextUtils.isEmpty(chargeInfo.title) && (chargeInfo.title.contains("终身") || chargeInfo.title.contains("永久"))) {
            return 1;
        }
        return 2;
    }

    public void setSelectedPosition(int position) {
        int oldSelectedPosition = selectedPosition;
        // Out-of-range positions leave the selection untouched. The old position is recorded first
        // so that its row can be redrawn after the change.
        if (getItems() == null || getItems().size() <= position) {
            return;
        }
        selectedPosition = position;
        // Both rows are rebound: the new one gains the selected background and the old one loses
        // it. The old row is skipped if the list has shrunk below it.
        notifyItemChanged(position);
        if (oldSelectedPosition != -1 && getItems().size() > oldSelectedPosition) {
            notifyItemChanged(oldSelectedPosition);
        }
    }

    public int getMonths() {
        return months;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Row for an upgrade plan, showing the per-month promotion price, the struck-through monthly
     * list price, the month count and the total.
     */
    private final class UpgradeViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {

        private final TextView upPriceText;
        private final TextView monthText;
        private final TextView totalPriceText;
        private final TextView upOldPriceText;
        private final LinearLayout upLayout;

        private UpgradeViewHolder() {
            super(R.layout.item_vip_up);
            upPriceText = (TextView) findViewById(R.id.m_up_price_tv);
            monthText = (TextView) findViewById(R.id.m_month_tv);
            totalPriceText = (TextView) findViewById(R.id.m_total_price_tv);
            upOldPriceText = (TextView) findViewById(R.id.m_up_old_price_tv);
            upLayout = (LinearLayout) findViewById(R.id.m_up_ll);
        }

        @Override
        public void bindItem(int position) {
            ChargeInfo chargeInfo = getItem(position);

            // The highlight is decided at bind time, so only a rebind, such as the one triggered
            // by setSelectedPosition, changes it.
            if (selectedPosition == position) {
                upLayout.setBackgroundResource(R.drawable.rect_svip_selected_r10);
            } else {
                upLayout.setBackgroundResource(R.drawable.rect_svip_unselected_r10);
            }

            // Each price is turned into a string before being formatted with the pattern #.##.
            upPriceText.setText(AppUtils.formatDecimal("#.##", chargeInfo.getPromotionPrice() + ""));
            upOldPriceText.setText("(原价:¥" + AppUtils.formatDecimal("#.##", chargeInfo.getPrice() + "") + "/月)");
            upOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            upOldPriceText.getPaint().setAntiAlias(true);
            monthText.setText(months + "个月");
            // The total is the promotion price times months; for example, "9.9" and 3 months give
            // about 29.7. The promotion price must parse as a float.
            totalPriceText.setText("¥" + AppUtils.formatDecimal("#.##", Float.parseFloat(chargeInfo.getPromotionPrice()) * months + ""));

        }
    }

    /**
     * Row for a regular plan, showing its duration, price, struck-through list price and a per-day
     * price.
     */
    private final class DefaultViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {

        private final FrameLayout vipFl;
        private final TextView timeText;
        private final TextView priceText;
        private final TextView tipText;
        private final TextView oldPriceText;

        private DefaultViewHolder() {
            super(R.layout.item_vip_default);
            vipFl = (FrameLayout) findViewById(R.id.m_vip_fl);
            timeText = (TextView) findViewById(R.id.m_time_tv);
            tipText = (TextView) findViewById(R.id.m_tip_tv);
            priceText = (TextView) findViewById(R.id.m_price_tv);
            oldPriceText = (TextView) findViewById(R.id.m_old_price_tv);
        }

        @Override
        public void bindItem(int position) {
            ChargeInfo chargeInfo = getItem(position);
            if (selectedPosition == position) {
                vipFl.setBackgroundResource(R.drawable.rect_svip_selected_r10);
            } else {
                vipFl.setBackgroundResource(R.drawable.rect_svip_unselected_r10);
            }

            // Without a title, the duration label falls back to the quantity plus a months suffix.
            if (StringUtil.isEmpty(chargeInfo.getTitle())) {
                timeText.setText(chargeInfo.getQuantity() + "个月");
            } else {
                timeText.setText(chargeInfo.getTitle());
            }

            // The per-day price divides the promotion price by quantity times 30 days; for
            // example, 90 with quantity "3" (90 days) gives 1. The quantity must parse as an
            // integer.
            tipText.setText(AppUtils.divide(
                    chargeInfo.getPromotionPrice(),
                    (Integer.parseInt(chargeInfo.getQuantity()) * 30) + "", 1) + "元/天");
            priceText.setText(AppUtils.formatDecimal("#.##", chargeInfo.getPromotionPrice()));
            oldPriceText.setText("原价" + AppUtils.formatDecimal("#.##", chargeInfo.getPrice()));
            // setFlags replaces all of the paint's flags, which clears anti-aliasing, so the next
            // line turns it back on.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);
        }
    }

    /**
     * Row for a lifetime plan. It has the same fields as the regular row plus a background image
     * that carries the selection state and a countdown.
     */
    private final class PermanentViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {

        private final ImageView bgImage;
        private final TextView timeText;
        private final TextView priceText;
        private final TextView tipText;
        private final TextView descText;
        private final TextView oldPriceText;
        private final CountdownView countdownView;

        private PermanentViewHolder() {
            super(R.layout.item_vip_permanent);
            bgImage = (ImageView) findViewById(R.id.bg_iv);
            timeText = (TextView) findViewById(R.id.m_time_tv);
            priceText = (TextView) findViewById(R.id.m_price_tv);
            tipText = (TextView) findViewById(R.id.m_tip_tv);
            descText = (TextView) findViewById(R.id.description_tv);
            oldPriceText = (TextView) findViewById(R.id.old_price_tv);
            countdownView = (CountdownView) findViewById(R.id.countdown_cv);
        }

        @Override
        public void bindItem(int position) {
            ChargeInfo chargeInfo = getItem(position);
            if (selectedPosition == position) {
                bgImage.setBackgroundResource(R.drawable.rect_svip_selected_r10);
            } else {
                bgImage.setBackgroundResource(R.drawable.rect_svip_unselected_r10);
            }

            if (StringUtil.isEmpty(chargeInfo.getTitle())) {
                timeText.setText(chargeInfo.getQuantity() + "个月");
            } else {
                timeText.setText(chargeInfo.getTitle());
            }

            float dailyPrice = AppUtils.divide(
                    chargeInfo.getPromotionPrice(),
                    (Integer.parseInt(chargeInfo.getQuantity()) * 30) + "", 1);
            // Small results are raised to 0.01 so the per-day label never reads 0; for example,
            // 0.0 is shown as 0.01.
            if (dailyPrice < 0.01) {
                dailyPrice = 0.01f;
            }

            tipText.setText(dailyPrice + "元/天");
            priceText.setText(AppUtils.formatDecimal("#.##", chargeInfo.getPromotionPrice()));
            oldPriceText.setText("原价" + AppUtils.formatDecimal("#.##", chargeInfo.getPrice()));
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);

            // The offer deadline (in seconds) is kept in preferences; once passed, a new one-day window starts
            long timeSecond = System.currentTimeMillis() / 1000;
            // The stored value is 0 when nothing has been saved, which counts as an expired
            // deadline below.
            long timeCache = (Long) PrefsHelper.get(MyApplication.getInstance(), "vip_permanent", 0L);
            long spaceTime = timeCache - timeSecond;

            // An expired or missing deadline is replaced by one exactly 86400 seconds (one day)
            // ahead. It is saved so that later binds and app restarts count down to the same
            // moment. A deadline equal to now is not expired and starts a zero-length countdown.
            if (spaceTime < 0) {
                timeCache = timeSecond + 86400L;
                PrefsHelper.put(MyApplication.getInstance(), "vip_permanent", timeCache);
                spaceTime = 86400L;
            }

            DynamicConfig.Builder builder = new DynamicConfig.Builder();
            // Up to 86400 seconds, the countdown shows hours, minutes and seconds; only a longer
            // remaining time adds a day field.
            if (spaceTime <= 3600L) {
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            } else if (spaceTime <= 86400L) {
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            } else {
                builder.setShowDay(true);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }
            DynamicConfig dynamicConfig = builder.build();
            countdownView.dynamicShow(dynamicConfig);
            // start takes milliseconds, hence the seconds are multiplied by 1000. Each bind
            // restarts the countdown from the remaining time.
            countdownView.start((spaceTime) * 1000);

            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView countdownView) {
                }
            });
        }

    }
}
