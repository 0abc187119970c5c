/*
 * Turns a list of voice call records into rows of one call-record layout, each a ProfileViewModel
 * built from the callee's photo, nickname, accepted flag and call start time. showCallRecords
 * builds every row with buildCalleeItem, tags it with a corner type from its place in the list and
 * passes the batch to addData. bindView then loads each row's avatar through ImageLoadManager and
 * binds the model. Tapping a row fetches the callee as a VoiceAngel and starts a call to it
 * through VoiceCallManager.
 */
package com.norvilia.withme.module.telchat.person.adapter;

import android.app.Activity;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.databinding.CallRecordListItemBinding;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.person.model.ProfileViewModel;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.DateUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalleeRecordAdapter extends DataBindingAdapter {

  public CalleeRecordAdapter(Context context) {
    super(context);
  }

  /**
   * Every position uses the same item layout, since this adapter never adds header rows.
   */
  @Override public int getLayoutId(int position) {
    return R.layout.layout_callrecord_list_item ;
  }

  /**
   * The photo URL is read from dataList at this position while the bound model comes from
   * items[0]; ic_default_icon is set as the default image.
   */
  @Override public void bindView(int position, ViewDataBinding binding, Object... items) {
    ImageOptions imageOptions = ImageOptions.getDefaultOption();
    imageOptions.ofDefaultImage(
        R.drawable.ic_default_icon
    ).ofUrl(((ProfileViewModel) dataList.getItemData(position)).getPhoto());
    ImageLoadManager.getInstance().display(
        ((CallRecordListItemBinding) binding).avatar, imageOptions);
    ((CallRecordListItemBinding) binding).setItem((ProfileViewModel) items[0]);
  }

  public void showCallRecords(Activity activity, List<VoiceCallRecord> callRecordList) {

    List<DataBindingItem> dataBindingItemList = new ArrayList<>();
    for (int i = 0; i < callRecordList.size(); i++) {
      ProfileViewModel item = buildCalleeItem(activity, callRecordList.get(i));
      // 1: only item, 2: first, 3: last, 0: in between
      int before = 1;
      // With three records the loop gives corner types 2, 0, 3, while a single record keeps 1.
      if (callRecordList.size() > 1) {
        before = i == 0 ? 2 : i == callRecordList.size() - 1 ?
                3 : 0;
      }
      item.setCornerType(before);
      dataBindingItemList.add(new DataBindingItem(-255, item));
    }
    addData(dataBindingItemList);

  }

  private ProfileViewModel buildCalleeItem(final Activity activity, final VoiceCallRecord record) {
    ProfileViewModel item = new ProfileViewModel();
    item.setAngel(false);
    item.setPhoto(record.getVoiceCallee().getPhoto());
    // Record type 1 marks these as callee rows, where the caller adapter uses 0. The status text
    // is chatted only when accepted equals 1; any other value gives not_chat.
    item.setRecordType(1);
    item.setAccepted(record.getAccepted());
    item.setStatusText(record.getAccepted() == 1 ? ResourceUtils.getString(R.string.chatted) : ResourceUtils.getString(R.string.not_chat));
    item.setNickName(record.getVoiceCallee().getNickName());
    item.setTimeText(formatCallTime(record));
    item.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        TelChatApi.retrieveVoiceAngel(record.getVoiceCallee().getUid(), new EmptyHttpCallback() {

          @Override public void onSuccess(JSONObject response) {
            super.onSuccess(response);

            VoiceAngel angel = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<VoiceAngel>() {});
            // The activity is cast to BaseActivity here, so showCallRecords must receive a
            // BaseActivity or this tap throws ClassCastException.
            VoiceCallManager.getInstance().callAngel(((BaseActivity) activity), angel);
          }
        });
      }
    });
    return item;
  }

  private String formatCallTime(VoiceCallRecord record) {
    // callStart is a millisecond timestamp held as a string, and a non-numeric value makes
    // Long.parseLong throw NumberFormatException. The date becomes today, yesterday, MM/dd for an
    // earlier day of the current year (substring(5) drops the "yyyy/" prefix) or the full
    // yyyy/MM/dd otherwise, then a space and HH:mm.
    String callDate = DateUtils.formatDate(Long.parseLong(record.getCallStart()), "yyyy/MM/dd");
    String currentDate = DateUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd");
    String yesterdayDate = DateUtils.formatDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "yyyy/MM/dd");

    if (currentDate.equals(callDate)) {
      callDate = ResourceUtils.getString(R.string.today);
    } else if (yesterdayDate.equals(callDate)) {
      callDate = ResourceUtils.getString(R.string.yesterday);
    } else if (callDate.substring(0, 4).equals(currentDate.substring(0, 4))) {
      callDate = callDate.substring(5);
    }
    String callTime = DateUtils.formatDate(Long.parseLong(record.getCallStart()), "HH:mm");
    return  callDate + " " + callTime ;
  }

}
