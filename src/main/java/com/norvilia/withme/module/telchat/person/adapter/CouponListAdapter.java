/*
 * Builds one coupon row for each usable VoiceCoupon, putting the formatted expiry date, the
 * activity description and a fixed subtitle into a PersonItemViewModel that bindView binds to the
 * coupon layout.
 */
package com.norvilia.withme.module.telchat.person.adapter;

import android.content.Context;
import android.databinding.ViewDataBinding;

import com.norvilia.withme.R;
import com.norvilia.withme.databinding.CouponListItemBinding;
import com.norvilia.withme.base.adapter.DataBindingAdapter;
import com.norvilia.withme.base.adapter.DataBindingItem;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.person.model.PersonItemViewModel;
import com.norvilia.withme.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends DataBindingAdapter {

  Context context;


  public CouponListAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override public int getLayoutId(int position) {
    return R.layout.layout_coupon_list_item;
  }

  @Override public void bindView(int position, ViewDataBinding binding, Object... items) {
    PersonItemViewModel item = (PersonItemViewModel) items[0];
    ((CouponListItemBinding) binding).setItem(item);
  }

  public void loadCoupons(List<VoiceCoupon> couponList) {
    // A null or empty list returns before setData is reached, so the rows already shown stay in
    // place.
    if (couponList == null || couponList.isEmpty()) return;
    List<DataBindingItem> dataBindingItemList = new ArrayList<>();
    for (int i = 0; i < couponList.size(); i++) {
      VoiceCoupon coupon = couponList.get(i);
      // Null entries are skipped so that one bad element does not stop the rest from loading.
      if (coupon == null)
        continue;
      // coupons with status 9 are not listed
      if (coupon.getCouponStatus() == 9)
        continue;
      PersonItemViewModel item = new PersonItemViewModel();
      item.setHint(
          "有效期至" + DateUtils.formatDate(coupon.getExpDate(), "yyyy/MM/dd")
      );
      item.setTitle(coupon.getActivityDesc());

      // The coupon status value itself is passed as the icon resource id.
      item.setIconResId(coupon.getCouponStatus());
      item.setSubtitle(
          "用于拨打电话给0级天使(未接通不计)"
      );
      // Coupon rows are explicitly given no click listener.
      item.setClickListener(null);
      dataBindingItemList.add(new DataBindingItem(item));
    }

    setData(dataBindingItemList);

  }
}
