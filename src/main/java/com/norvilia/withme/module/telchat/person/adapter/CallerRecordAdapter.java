/*
 * Lists calls as rows built from the caller side of each VoiceCallRecord, optionally with a header
 * row showing the missed-call count from AngelStore. Each item carries a type code that
 * getLayoutId and bindView both read to choose between the header and record layouts, so they must
 * match what loadMissedHeader and showCallRecords add. Only callers whose role is 1 are marked as
 * angels and get a tap handler. That handler fetches the angel and opens AngelDetailActivity, or
 * shows a toast when parsing yields null.
 */
package com.norvilia.withme.module.telchat.person.adapter;

import android.app.Activity;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.databinding.CallRecordListHeaderBinding;
import com.norvilia.withme.databinding.CallRecordListItemBinding;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.telchat.detail.AngelDetailActivity;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.person.model.ProfileViewModel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallerRecordAdapter extends DataBindingAdapter {

  public CallerRecordAdapter(Context context) {
    super(context);
  }

  // item type -256 is the header, -255 a call record
  @Override public int getLayoutId(int position) {
    return dataList.getItemType(position) == -256 ?
        R.layout.layout_callrecord_list_header :
        R.layout.layout_callrecord_list_item ;
  }

  @Override public void bindView(int position, ViewDataBinding binding, Object... items) {
    // Header rows hold a plain String as their item data, so it is cast directly, while record
    // rows hold a ProfileViewModel.
    if (dataList.getItemType(position) == -256) {
      ((CallRecordListHeaderBinding) binding).setText((String) items[0]);
    } else {
      ImageOptions imageOptions = ImageOptions.getDefaultOption();
      imageOptions.ofDefaultImage(
          R.drawable.ic_default_icon
      ).ofUrl(((ProfileViewModel) dataList.getItemData(position)).getPhoto());
      ImageLoadManager.getInstance().display(
          ((CallRecordListItemBinding) binding).avatar, imageOptions);
      ((CallRecordListItemBinding) binding).setItem((ProfileViewModel) items[0]);
    }
  }

  /**
   * Adds one header item whose text is title_miss_call formatted with the missed-call count read
   * at this moment. The text is stored in the item, so it does not change until this method is
   * called again.
   */
  public void loadMissedHeader() {
    List<DataBindingItem> dataBindingItemList = new ArrayList<>();
    dataBindingItemList.add(
        new DataBindingItem(-256, String.format(
            ResourceUtils.getString(R.string.title_miss_call), AngelStore.getMissCallCount())
    ));
    addData(dataBindingItemList);
  }

  public void showCallRecords(Activity activity, List<VoiceCallRecord> callRecordList) {

    List<DataBindingItem> dataBindingItemList = new ArrayList<>();
    for (int i = 0; i < callRecordList.size(); i++) {

      ProfileViewModel item = buildCallerItem(activity, callRecordList.get(i));

      // 1: only item, 2: first, 3: last, 0: in between
      int before = 1;
      // Corner types follow the same rule as CalleeRecordAdapter: two records give 2 then 3, and
      // four give 2, 0, 0, 3.
      if (callRecordList.size() > 1) {
        before = i == 0 ? 2 : i == callRecordList.size() - 1 ?
            3 : 0;
      }
      item.setCornerType(before);
      dataBindingItemList.add(new DataBindingItem(-255, item));
    }
    addData(dataBindingItemList);

  }

  private ProfileViewModel buildCallerItem(final Activity activity, final VoiceCallRecord record) {
    ProfileViewModel item = new ProfileViewModel();
    // Every caller row gets record type 0, accepted 0 and an empty status text, whatever the
    // record itself holds.
    item.setAngel(record.getVoiceCaller().getRole() == 1);
    item.setPhoto(record.getVoiceCaller().getPhoto());
    item.setRecordType(0);
    item.setAccepted(0);
    item.setStatusText("");
    item.setNickName(record.getVoiceCaller().getNickName());
    item.setTimeText(formatCallTime(record));
    // setOnClickListener is never called for rows whose caller is not an angel.
    if (item.isAngel()) {
      item.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          TelChatApi.retrieveVoiceAngel(record.getVoiceCaller().getUid(), new EmptyHttpCallback() {

            @Override public void onSuccess(JSONObject response) {
              super.onSuccess(response);

              VoiceAngel angel = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<VoiceAngel>() {});
              // A null parse result is the only case reported here with a toast. A failed request
              // is left to EmptyHttpCallback's own handling.
              if (angel != null) {
                AngelDetailActivity.start(activity, angel);
              } else {
                ToastUtil.showRes(R.string.outgo_fail);
              }
            }
          });
        }
      });
    }
    return item;
  }

  private String formatCallTime(VoiceCallRecord record) {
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
    // Unlike the callee version, this text gains a wait segment made of callout, the raw
    // getCallWait value and the second label, joined to the date and time by " | ". The date part
    // follows the same today, yesterday, MM/dd or yyyy/MM/dd rules.
    String waitTime = ResourceUtils.getString(R.string.callout) + String.valueOf(record.getCallWait()) + ResourceUtils.getString(R.string.second);
    return  callDate + " " + callTime + " | " + waitTime;
  }
}
