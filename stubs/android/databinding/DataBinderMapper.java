// Stand-in for the data-binding runtime (android.databinding), which is not served here: the table that the build generates in an app with data binding, from each binding layout to its generated binding class.
package android.databinding;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.databinding.CallRecordListHeaderBinding;
import com.norvilia.withme.databinding.CallRecordListItemBinding;
import com.norvilia.withme.databinding.CashListHeaderBinding;
import com.norvilia.withme.databinding.CashListItemBinding;
import com.norvilia.withme.databinding.CouponListItemBinding;
import com.norvilia.withme.databinding.RechargeRecordItemBinding;

class DataBinderMapper {

    /**
     * Null for a layout that is not a binding layout.
     */
    static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.layout_callrecord_list_header) {
            return CallRecordListHeaderBinding.inflate(view, bindingComponent);
        } else if (layoutId == R.layout.layout_callrecord_list_item) {
            return CallRecordListItemBinding.inflate(view, bindingComponent);
        } else if (layoutId == R.layout.layout_cash_list_header) {
            return CashListHeaderBinding.inflate(view, bindingComponent);
        } else if (layoutId == R.layout.layout_cash_list_item) {
            return CashListItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.layout_coupon_list_item) {
            return CouponListItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.layout_recharge_record_list_item) {
            return RechargeRecordItemBinding.bind(view, bindingComponent);
        }
        return null;
    }
}
