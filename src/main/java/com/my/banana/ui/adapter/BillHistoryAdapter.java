/*
 * Turns the history list of a Bills object into list rows, each showing an icon, an amount, a type
 * label, a description, and a trade number with a time. The numeric type code of each entry
 * decides the icon, amount and label. getCount and getView read bills.getHistory() on every call
 * and hold no copy, so the rows follow whatever list the Bills object holds when the list asks.
 * Rows are recycled through a ViewHolder kept in each view's tag. The passed Context supplies the
 * suffix strings, while rows are inflated through the application instance.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Bills;

public class BillHistoryAdapter extends BaseAdapter {

    /**
     * Stored by reference from the constructor; getBills hands back this same instance.
     */
    private Bills bills;
    private Context context;

    public BillHistoryAdapter(Bills bills, Context context){
        this.bills = bills;
        this.context = context;
    }

    public Bills getBills() {return bills;}

    @Override
    public int getCount() {
        return bills.getHistory().size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds the six child views of one inflated bill_item row, so a recycled row skips the
     * findViewById lookups.
     */
    static private class ViewHolder{
        ImageView closeIcon;
        TextView coinsView;
        TextView descView;
        TextView tradeView;
        TextView typeView;
        TextView tipView;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is nothing to recycle, so the row is inflated, its children are
        // looked up once and the holder goes into the tag; otherwise that tag is read back.
        if(view == null){
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.bill_item, null);
            holder = new ViewHolder();
            holder.closeIcon = view.findViewById(R.id.close_icon);
            holder.descView = view.findViewById(R.id.desc);
            holder.tradeView = view.findViewById(R.id.trade);
            holder.coinsView = view.findViewById(R.id.coins);
            holder.typeView = view.findViewById(R.id.type_tv);
            holder.tipView = view.findViewById(R.id.m_tip_tv);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        Bills.HistoryBean bill = bills.getHistory().get(position);

        // The type is stored as text and parsed here; a non-numeric value throws
        // NumberFormatException before any field of the row is set.
        int type = Integer.parseInt(bill.getType());
        // Visibility is reset first because type 15 hides the amount, and a recycled row would
        // otherwise keep it hidden for other types.
        holder.coinsView.setVisibility(View.VISIBLE);
        // Coin types (0, 9 and 10 with a minus sign; 1, 11 and 6 with a plus sign) parse the fee
        // as a double and cast it to int. For example, type 0 with fee "12.7" shows "-12" followed
        // by the coins suffix. Money types (3, 4, 12, 13, 14 and 18) show the fee text unchanged
        // with a currency suffix.
        switch (type) {
            case 0:
            case 9:
            case 10:
                holder.closeIcon.setImageResource(R.mipmap.logo);
                holder.coinsView.setText("-" + ((int) Double.parseDouble(bill.getFee())) + context.getString(R.string.coins));
                holder.typeView.setText(R.string.spend_coins);
                break;
            case 1:
                holder.closeIcon.setImageResource(R.mipmap.logo);
                holder.coinsView.setText("+" + ((int) Double.parseDouble(bill.getFee())) + context.getString(R.string.coins));
                holder.typeView.setText(R.string.coins_change);
                break;

            case 11:
                holder.closeIcon.setImageResource(R.drawable.earn_bills);
                 holder.coinsView.setText("+" + ((int) Double.parseDouble(bill.getFee())) + context.getString(R.string.coins));
                holder.typeView.setText("金币红包");
                break;

            case 3:
                holder.closeIcon.setImageResource(R.mipmap.icon_pay_alipayf);
                holder.coinsView.setText(bill.getFee() + context.getString(R.string.yuan));
                holder.typeView.setText(R.string.change_coin);
                break;
            case 4:
                holder.closeIcon.setImageResource(R.drawable.wechat_pay_f);
                holder.coinsView.setText(bill.getFee() + context.getString(R.string.yuan));
                holder.typeView.setText(R.string.charge_coin);
                break;
            case 12:
            case 14:
                holder.closeIcon.setImageResource(R.mipmap.icon_pay_alipayf);
                holder.coinsView.setText(bill.getFee() + context.getString(R.string.yuan));
                holder.typeView.setText(R.string.charge_vip);
                break;

            case 13:
                holder.closeIcon.setImageResource(R.drawable.wechat_pay_f);
                holder.coinsView.setText(bill.getFee() + context.getString(R.string.yuan));
                holder.typeView.setText(R.string.charge_vip);
                break;

            case 6:
                holder.closeIcon.setImageResource(R.drawable.video);
                holder.coinsView.setText("+" + ((int) Double.parseDouble(bill.getFee())) + context.getString(R.string.coins));
                holder.typeView.setText(R.string.earn_coin);
                break;
            // Only this case hides the amount, and the reset above shows it again when the view is
            // reused for another type.
            case 15:
                holder.coinsView.setVisibility(View.GONE);
                holder.typeView.setText("会员导出");
                holder.closeIcon.setImageResource(R.mipmap.logo);
                break;
            // Type 17 and the default case show the raw fee text with no sign and no suffix.
            case 17:
                holder.coinsView.setText(bill.getFee());
                holder.typeView.setText("奖励金币");
                holder.closeIcon.setImageResource(R.mipmap.logo);
                break;

            case 18:
                holder.coinsView.setText(bill.getFee()+"元");
                holder.typeView.setText("真人配音");
                holder.closeIcon.setImageResource(R.mipmap.logo);
                break;

            default:
                holder.coinsView.setText(bill.getFee());
                holder.typeView.setText("培音客服");
                holder.closeIcon.setImageResource(R.mipmap.logo);
                break;
        }
        // Description, trade number and time are set the same way for every type, after the
        // switch.
        holder.descView.setText(bill.getDescription());
        holder.tradeView.setText("NO. " + bill.getTradeno() + "\n" + bill.getTime());

        // Only the last history entry shows the tip view. The else branch is needed because a
        // recycled view that was the last row can land at another position.
        if(position == bills.getHistory().size() - 1){
            holder.tipView.setVisibility(View.VISIBLE);
        }else {
            holder.tipView.setVisibility(View.GONE);
        }

        return view;
    }
}
