/*
 * Bottom-anchored, full-width sheet that offers three cover sources: local gallery, camera and
 * recommended covers. The constructor sets the layout before initViews looks up the three rows.
 * Each fluent setter attaches a caller's click listener to one row and returns the dialog for
 * chaining.
 */
package com.norvilia.withme.module.timeline.group.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.dialog.BaseDialog;

/**
 * 文件说明：设置小屋封面dialog，弹出式
 */
public class GroupCoverDialog extends BaseDialog {

    private LinearLayout localGalleryLayout, cameraLayout, commendatoryLayout;

    public GroupCoverDialog(Context activity) {
        super(activity);
        setContentView(R.layout.popup_group_cover_view);
        setGravityFullWidth(Gravity.BOTTOM);
        initViews();
    }

    /**
     * The constructor calls this after setContentView, so the rows exist before any setter uses
     * them.
     */
    public void initViews() {
        localGalleryLayout = (LinearLayout) findViewById(R.id.local_gallery_layout);
        cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        commendatoryLayout = (LinearLayout) findViewById(R.id.commendatory_layout);
    }

    /**
     * 本地相册
     */
    public GroupCoverDialog setLocalGalleryListener(View.OnClickListener listener) {
        // A null listener is ignored, so any listener already on the row stays in place.
        if (listener != null) {
            localGalleryLayout.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 照相机
     */
    public GroupCoverDialog setCameraListener(View.OnClickListener listener) {
        if (listener != null) {
            cameraLayout.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 推荐封面
     */
    public GroupCoverDialog setCommendatoryListener(View.OnClickListener listener) {
        if (listener != null) {
            commendatoryLayout.setOnClickListener(listener);
        }
        return this;
    }
}
