/*
 * Builds rows for a withdrawal history list from CashRecordDetail records, using one item layout.
 * setRecords maps the records through buildItem, stamps a position-based radius type and passes
 * the rows to setData, and bindView binds the stored model. Each row's click listener shows a
 * checking notice for withdrawals whose status is not "1".
 */
package com.norvilia.withme.module.telchat.pay.adapter;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.databinding.CashListItemBinding;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.module.telchat.model.CashRecordDetail;
import com.norvilia.withme.module.telchat.pay.model.PayItemModel;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawRecordAdapter extends DataBindingAdapter {

    Context context;

    public WithdrawRecordAdapter(Context context) {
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

    public void setRecords(List<CashRecordDetail> records) {
        if (records == null || records.isEmpty()) return;

        List<DataBindingItem> items = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            PayItemModel model = buildItem(records.get(i));
            if (model != null) {
                // One record gets 1; with several, the first gets 2, the last 3 and the rest 0, so
                // four records give 2, 0, 0, 3.
                int mRadiuType = records.size() > 1 ? (i == 0 ? 2 : (i == records.size() - 1 ? 3 : 0)) : 1;
                model.setRadiusType(mRadiuType);
                items.add(new DataBindingItem(model));
            }
        }
        setData(items);
    }

    /**
     * Returns null only for a null record; createTime must parse as a long and getStatus() must be
     * non-null.
     */
    private PayItemModel buildItem(CashRecordDetail rechargeRecord) {
        PayItemModel model = null;
        if (rechargeRecord == null) return model;
        model = new PayItemModel();
        model.setSubtitle(ResourceUtils.getString(R.string.order_no) + " " + rechargeRecord.outTradeNo);
        model.setDate(DateUtils.formatDate(Long.parseLong(rechargeRecord.createTime), "MM/dd"));
        model.setTitle(DateUtils.formatDate(Long.parseLong(rechargeRecord.createTime), "HH:mm"));
        // Only a status of exactly "1" marks the row selected, and the click handler later reads
        // this flag.
        model.setSelected(rechargeRecord.getStatus().equals("1"));
        //1 支付宝，2 微信，3 无来源
        if (!StringUtil.isBlank(rechargeRecord.source)) {
            // A blank source gives 3, while a non-blank source other than ALIPAY or WEIXIN sets no
            // status.
            if (rechargeRecord.source.equalsIgnoreCase("ALIPAY")) {
                model.setStatus(1);
            } else if (rechargeRecord.source.equalsIgnoreCase("WEIXIN")) {
                model.setStatus(2);
            }
        }else{
            model.setStatus(3);
        }

        SpannableString cell = new SpannableString(ResourceUtils.getString(R.string.withdraw2) + rechargeRecord.price);
        // The 20dp span starts at index 2, so the first two characters keep their normal size; the
        // combined text must be at least two characters long or setSpan throws.
        cell.setSpan(new AbsoluteSizeSpan(20, true), 2, cell.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        model.setPrice(cell);
        // model is reassigned above, so a final copy is needed for the anonymous listener.
        final PayItemModel finalModel = model;
        model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice appears only for unselected rows with a non-blank source; selected
                // rows and status 3 rows do nothing on tap.
                if(!finalModel.isSelected() && finalModel.getStatus() != 3){
                    final MessageDialog dialog = new MessageDialog(context);
                    dialog.setTitleRes(R.string.order_checking_title).setContentRes(R.string.order_checking_message).setIknownButtonResColor(R.string.iknown, R.color.app_angel_green, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        return model;
    }

}
