/*
 * Shows voice-call earnings the same way ConsumeRecordAdapter shows spending: a -256 header row
 * followed by -255 rows built from VoiceCallRecord, with the layout and binding chosen by the item
 * type in dataList. Rows take the caller's name and photo and the call's income, carry a validity
 * flag based on duration, and have no click action.
 */
package com.norvilia.withme.module.telchat.pay.adapter;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.databinding.CashListHeaderBinding;
import com.norvilia.withme.databinding.CashListItemBinding;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.pay.model.PayItemModel;
import com.norvilia.withme.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EarnRecordAdapter extends DataBindingAdapter {

    Context context;

    public EarnRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId(int position) {
        //-256 为列表头
        if (dataList.getItemType(position) == -256) {
            return R.layout.layout_cash_list_header;
        }
        return R.layout.layout_cash_list_item;
    }

    @Override
    public void bindView(int position, ViewDataBinding binding, Object... data) {
        if (dataList.getItemType(position) == -256) {
            ((CashListHeaderBinding) binding).setText((String) data[0]);
        } else {
            //加载头像图片
            ImageOptions option = ImageOptions.getDefaultOption();
            // The avatar URL comes from the model held by dataList at this position, with
            // ic_default_icon as the fallback.
            option.ofDefaultImage(R.drawable.ic_default_icon).ofUrl(((PayItemModel) (dataList.getItemData(position))).getPhoto());
            ImageLoadManager.getInstance().display(((CashListItemBinding) binding).avatar, option);
            ((CashListItemBinding) binding).setItem((PayItemModel) data[0]);
        }
    }

    public void setRecords(List<VoiceCallRecord> records) {
        // Null or empty input returns before setData, so no header is added and the old rows
        // remain.
        if (records == null || records.isEmpty()) return;

        List<DataBindingItem> items = new ArrayList<>();
        items.add(new DataBindingItem(-256, ResourceUtils.getString(R.string.earn_detail)));
        for (int i = 0; i < records.size(); i++) {
            PayItemModel model = buildItem(records.get(i));
            if (model != null) {
                // The header sits above the first record, so no record gets a top code: the last
                // gets 3, the others 0, and a single record 3, so three records give 0, 0, 3.
                int mRadiuType = records.size() > 1 ? (i == records.size() - 1 ? 3 : 0) : 3 ;
                model.setRadiusType(mRadiuType);
                items.add(new DataBindingItem(-255, model));
            }
        }
        setData(items);
    }


    /**
     * Returns null only for a null record; callStart and duration must be numeric strings and
     * getVoiceCaller() must be non-null, or this throws.
     */
    private PayItemModel buildItem(final VoiceCallRecord record) {
        PayItemModel model = null;
        if (record == null) return model;
        model = new PayItemModel();
        model.setDate(DateUtils.formatDate(Long.parseLong(record.getCallStart()), "MM/dd HH:mm"));
        model.setTitle(record.getVoiceCaller().getNickName());
        model.setHighlighted(false);
        model.setSubtitle(DateUtils.formatMinutesSeconds(Long.valueOf(record.getDuration())));
        model.setPhoto(record.getVoiceCaller().getPhoto());
        // valid is true only when DateUtils.toMinutes of the duration is 5 or more, so a result of
        // 4 leaves the row invalid.
        model.setValid(DateUtils.toMinutes(Long.valueOf(record.getDuration())) >= 5);
        SpannableString cell = new SpannableString("￥" + record.getIncome());
        cell.setSpan(new AbsoluteSizeSpan(18, true), 0, cell.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        model.setPrice(cell);
        return model;
    }

}
