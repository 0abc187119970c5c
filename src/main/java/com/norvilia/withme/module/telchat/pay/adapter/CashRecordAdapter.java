/*
 * Builds rows for a recharge history list from CashRecordDetail records. setRecords maps each
 * record through buildItem to a PayItemModel, stamps a position-based radius type and passes the
 * list to setData. bindView only casts the stored model and binds it, as every row shares one
 * layout.
 */
package com.norvilia.withme.module.telchat.pay.adapter;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.databinding.CashListItemBinding;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.module.telchat.model.CashRecordDetail;
import com.norvilia.withme.module.telchat.pay.model.PayItemModel;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CashRecordAdapter extends DataBindingAdapter {

    Context context;

    public CashRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.layout_cash_list_item;
    }

    @Override
    public void bindView(int position, ViewDataBinding binding, Object... data) {
        PayItemModel model = (PayItemModel) data[0];
        ((CashListItemBinding) binding).setItem(model);
    }

    /**
     * Null or empty input returns before setData, so the rows already shown stay.
     */
    public void setRecords(List<CashRecordDetail> records) {
        if (records == null || records.isEmpty()) return;

        List<DataBindingItem> items = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            PayItemModel model = buildItem(records.get(i));
            if (model != null){
                // One record gets 1; with several, the first gets 2, the last 3 and the rest 0, so
                // three records give 2, 0, 3.
                int mRadiuType = records.size() > 1 ? (i == 0 ? 2 : (i == records.size() - 1 ? 3 : 0)) : 1;
                model.setRadiusType(mRadiuType);
                items.add(new DataBindingItem(model));
            }
        }
        setData(items);
    }


    /**
     * Returns null only for a null record; createTime must be a numeric string or Long.parseLong
     * throws.
     */
    private PayItemModel buildItem(CashRecordDetail rechargeRecord) {
        PayItemModel model = null;
        if (rechargeRecord == null) return model;
        model = new PayItemModel();
        model.setDate(DateUtils.formatDate(Long.parseLong(rechargeRecord.createTime), "MM/dd"));
        model.setTitle(DateUtils.formatDate(Long.parseLong(rechargeRecord.createTime), "HH:mm"));
        //1 支付宝，2 微信，4 官方赠送
        if (!StringUtil.isBlank(rechargeRecord.source)) {
            // A blank source sets no status, and any non-blank source other than the two named
            // here becomes 2.
            if (rechargeRecord.source.equalsIgnoreCase("ALIPAY")) {
                model.setStatus(1);
            } else if (rechargeRecord.source.equalsIgnoreCase("WithMe_newer")) {
                model.setStatus(4);
            } else{
                model.setStatus(2);
            }
        }
        model.setSelected(true);
        model.setHighlighted(false);
        // Amounts are truncated to int, so "30.9" becomes 30; price "30" with additionPrice "5"
        // reads ￥30充35币.
        int price = Float.valueOf(rechargeRecord.price).intValue();

        int total = price + Float.valueOf(rechargeRecord.additionPrice).intValue();
        String desc = "￥" + String.valueOf(price) + "充" + String.valueOf(total) + "币";
        if (model.getStatus() == 4) {
            desc = "官方赠送" + String.valueOf(price) + "币";
            // Gift rows show an expiry time instead of the order number; the leading space in the
            // format separates the time from the label.
            String endtime = DateUtils.formatDate(Long.valueOf(rechargeRecord.getExpDate()), " MM/dd HH:mm");
            model.setSubtitle(ResourceUtils.getString(R.string.bribery_exp_date) + endtime);
        } else {
            model.setSubtitle(ResourceUtils.getString(R.string.order_no) + " " + rechargeRecord.outTradeNo);
        }
        SpannableString cell = new SpannableString(desc);
        // true makes 20 a dip size; the span covers the whole text.
        cell.setSpan(new AbsoluteSizeSpan(20, true), 0, cell.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        model.setPrice(cell);
        return model;
    }

}
