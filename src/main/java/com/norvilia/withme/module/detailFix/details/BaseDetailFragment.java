/*
 * Base for detail pages hosted by FixDetailActivity. Subclasses say when an action bar is wanted
 * and how to build it; refreshEventCor creates it once and hands it to the host for binding, and
 * finishDetail asks the host to drop this page's item.
 */
package com.norvilia.withme.module.detailFix.details;

import android.os.Bundle;

import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.adapter.BaseBao;
import com.norvilia.withme.utils.ToastUtil;

public abstract class BaseDetailFragment extends BaseFragment {
    private BaseBao detailBao;
    private EventCor eventCor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Stored only for finishDetail; when arguments are missing, a toast is shown and the
            // host is closed.
            detailBao = (BaseBao) getArguments().getSerializable("detail_bao");
        } else {
            ToastUtil.showText("找不到节点");
            finishHost();
        }
    }

    public abstract boolean shouldShowEventCor();

    public abstract EventCor createEventCor();

    /**
     * The bar is built at most once and later calls rebind the same object; nothing happens until
     * shouldShowEventCor returns true.
     */
    public final void refreshEventCor() {
        if (shouldShowEventCor() && !isUnavailable()) {
            if (eventCor == null) {
                eventCor = createEventCor();
            }
            if (eventCor != null) {
                ((FixDetailActivity) (getActivity())).bindActionItems(this, eventCor);
            }
        }

    }

    public void finishDetail() {
        if (!isUnavailable()) {
            ((FixDetailActivity) (getActivity())).removeItem(detailBao);
        }
    }
}
