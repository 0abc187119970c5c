/*
 * Shows voice-call spending as a header row followed by one tappable row per call. setRecords puts
 * a -256 header item first and a -255 item per record, and getLayoutId and bindView read the type
 * back from dataList to pick the header or item layout. A tap refetches the callee through
 * TelChatApi and, on success, starts a call through VoiceCallManager, so the context must be a
 * BaseActivity.
 */
package com.norvilia.withme.module.telchat.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.databinding.CashListHeaderBinding;
import com.norvilia.withme.databinding.CashListItemBinding;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.pay.model.PayItemModel;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsumeRecordAdapter extends DataBindingAdapter {

    Context context;

    public ConsumeRecordAdapter(Context context) {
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
        // Null or empty input returns early, so no header is added and the previous rows remain.
        if (records == null || records.isEmpty()) return;

        List<DataBindingItem> items = new ArrayList<>();
        // The header takes position 0, so record i sits at list position i + 1.
        items.add(new DataBindingItem(-256, ResourceUtils.getString(R.string.cosume_detail)));
        for (int i = 0; i < records.size(); i++) {
            PayItemModel model = buildItem(records.get(i));
            if (model != null) {
                // No record gets a top-corner code because the header sits above the first one:
                // the last gets 3, the others 0, and a single record also gets 3, so three records
                // give 0, 0, 3.
                int mRadiuType = records.size() > 1 ? (i == records.size() - 1 ? 3 : 0) : 3 ;
                model.setRadiusType(mRadiuType);
                items.add(new DataBindingItem(-255, model));
            }
        }
        setData(items);
    }

    /**
     * Returns null only for a null record; callStart and duration must be numeric strings and
     * getVoiceCallee() must not be null, or building throws.
     */
    private PayItemModel buildItem(final VoiceCallRecord record) {
        PayItemModel model = null;
        if (record == null) return model;
        model = new PayItemModel();
        model.setDate(DateUtils.formatDate(Long.parseLong(record.getCallStart()), "MM/dd HH:mm"));
        // Title and photo come from the callee, whereas EarnRecordAdapter uses the caller.
        model.setTitle(record.getVoiceCallee().getNickName());
        model.setHighlighted(false);
        model.setSubtitle(DateUtils.formatMinutesSeconds(Long.valueOf(record.getDuration())));
        model.setPhoto(record.getVoiceCallee().getPhoto());
        // The consume value is appended as is, without rounding, and the whole text is sized 18dp.
        SpannableString cell = new SpannableString("￥" + record.getConsume());
        cell.setSpan(new AbsoluteSizeSpan(18, true), 0, cell.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        model.setPrice(cell);
        model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap only shows a toast; otherwise a loading dialog stays
                // up until the request's onFinish dismisses it.
                if (NetWorkUtil.isNetworkConnected(context)) {
                    LoadingDialog.showLoading((Activity) context, ResourceUtils.getString(R.string.outgoing));
                    //需要重新拉取天使信息
                    TelChatApi.retrieveVoiceAngel(record.getVoiceCallee().getUid(), new EmptyHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The wrapped JSON response is parsed into a VoiceAngel, and a null
                            // result is handled like a failed request.
                            VoiceAngel angel = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<VoiceAngel>() {
                            });
                            if (angel == null) {
                                ToastUtil.showRes(R.string.outgo_fail);
                            } else {
                                VoiceCallManager.getInstance().callAngel((BaseActivity) context, angel);
                            }
                        }

                        @Override
                        public void onFinish() {
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg) {
                            ToastUtil.showRes(R.string.outgo_fail);
                        }
                    });
                } else {
                    ToastUtil.showRes(R.string.network_is_not_available);
                }
            }
        });
        return model;
    }

}
