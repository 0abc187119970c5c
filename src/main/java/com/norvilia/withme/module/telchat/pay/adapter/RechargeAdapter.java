/*
 * Lists recharge packages in a BaseAdapter and starts payment for the one tapped. setRecharges
 * swaps the list and refreshes, and getView recycles rows through ViewHolder, fills the amount,
 * bonus and button text, and picks a background by position. The pay button opens a bottom menu
 * whose choices call PayLauncher.launch with the package id and a channel code.
 */
package com.norvilia.withme.module.telchat.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.telchat.pay.base.PayLauncher;
import com.norvilia.withme.module.telchat.pay.model.Recharge;
import com.norvilia.withme.ui.popup.BottomMenuPopup;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<Recharge> recharges;

    public RechargeAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The list reference is kept as given and notifyDataSetChanged redraws the rows; null is
     * accepted and yields zero rows.
     */
    public void setRecharges(List<Recharge> recharges) {
        this.recharges = recharges;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recharges == null ? 0 : recharges.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecharge(position);
    }

    public Recharge getRecharge(int position) {
        // A null list or a position at or past the end gives null instead of throwing.
        return recharges == null || position >= recharges.size() ? null : recharges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_angel_recharge_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The package is captured as final so that the click listener, set anew on every bind,
        // opens the dialog for the package now shown even when the row view is recycled.
        final Recharge recharge = getRecharge(position);

        holder.moneyView.setText(recharge.getMoney() + "金币");
        //活动显示
        if (recharge.getAdditionFlag() == 1) {
            // Bonus text shows only when additionFlag is 1; any other value hides the view with
            // GONE, which also resets recycled rows.
            holder.extraView.setVisibility(View.VISIBLE);
            holder.extraView.setText("限时 +" + recharge.getAddition());
        } else {
            holder.extraView.setVisibility(View.GONE);
        }
        holder.payButton.setText(recharge.getMoney() + "元");
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRechargeDialog(recharge);
            }
        });
        //背景选择
        if (getCount() == 1) {
            // A single row uses the all-round background; otherwise the first, last and middle
            // rows differ, so three rows get top, center, bottom.
            convertView.setBackgroundResource(R.drawable.selector_white_round_item_all);
        } else if (position == 0) {
            convertView.setBackgroundResource(R.drawable.selector_white_round_item_top);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.selector_white_round_item_bottom);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_white_round_item_center);
        }
        return convertView;
    }

    /**
     * The angel_pay_weixin item passes channel 2 and angel_pay_alipay passes 1 to
     * PayLauncher.launch, each closing the menu afterward; the cancel item is added with a null
     * listener.
     */
    private void showRechargeDialog(final Recharge recharge) {
        final BottomMenuPopup menu = new BottomMenuPopup(activity);
        menu.setTitleAndColor("充值" + recharge.getMoney() + "元", ResourceUtils.getColor(R.color.app_angel_green));
        menu.addItemRes(R.string.angel_pay_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLauncher.launch(activity, recharge.getId(), 2);
                menu.dismiss();
            }
        }).addItemRes(R.string.angel_pay_alipay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLauncher.launch(activity, recharge.getId(), 1);
                menu.dismiss();
            }
        }).addItemColor(R.string.cancel, ResourceUtils.getColor(R.color.app_gray), null).showCenter();
    }


    /**
     * Holds the three text views found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView moneyView;
        public TextView extraView;
        public TextView payButton;

        public ViewHolder(View convertView) {
            moneyView = (TextView) convertView.findViewById(R.id.recharge_value);
            extraView = (TextView) convertView.findViewById(R.id.recharge_extra);
            payButton = (TextView) convertView.findViewById(R.id.recharge_btn);
        }

    }

}
