/*
 * Shows each WMHouseTemplate as a row with an image and a name, and turns a tap into the picker's
 * answer. createView inflates the rows and computeTag fills them with the image and name. The
 * string that computeTag returns is what isTagMatching checks in isViewUpToDate. bindView attaches
 * the click. How the answer is delivered depends on the static
 * PictureTemplateActivity.resultAction, which this adapter shares with that activity.
 */
package com.norvilia.withme.module.timeline.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.timeline.common.PictureTemplateActivity;
import com.norvilia.withme.utils.StringUtil;

/**
 * Server wallpaper templates of PictureTemplateActivity. A tapped row ends the picker with type 1
 * and the template as "houseTemplate", as a broadcast when an action is given, otherwise as the
 * activity result.
 */
public class TemplateAdapter extends BaseListAdapter<WMHouseTemplate> {

    public TemplateAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show before any items are set.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads the list directly and so assumes that items are set.
        return getItems().get(position);
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_house_template, parent, false);
    }

    @Override
    public boolean isViewUpToDate(int position, View convertView) {
        return isTagMatching(getItems().get(position), convertView);
    }

    @Override
    public String computeTag(int position, View convertView) {
        WMHouseTemplate template = getItems().get(position);
        ImageLoadManager.getInstance().display((ImageView) convertView.findViewById(R.id.template_image),
                ImageSize.SIZE_L, template.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);
        ((TextView) convertView.findViewById(R.id.template_name)).setText(template.houseTemplateName);
        // The template's toString becomes the row's tag, which isTagMatching checks later in
        // isViewUpToDate.
        return String.valueOf(template);
    }

    @Override
    public void bindView(int position, View convertView) {
        final WMHouseTemplate template = getItems().get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be the picker activity itself, since it is cast to an
                // Activity, used for the answer and then finished.
                Activity activity = (Activity) getContext();
                // When resultAction is set, the answer goes out as a broadcast with that action
                // and no activity result is set; otherwise it becomes the RESULT_OK result.
                if (!StringUtil.isBlank(PictureTemplateActivity.resultAction)) {
                    Intent result = new Intent(PictureTemplateActivity.resultAction);
                    result.putExtra("type", 1);
                    // The cast requires WMHouseTemplate to be Parcelable; both branches put the
                    // same two extras.
                    result.putExtra("houseTemplate", (Parcelable) template);
                    activity.sendBroadcast(result);
                } else {
                    Intent result = new Intent();
                    result.putExtra("type", 1);
                    result.putExtra("houseTemplate", (Parcelable) template);
                    activity.setResult(Activity.RESULT_OK, result);
                }
                // The activity is finished in both branches, so one tap always closes the picker.
                activity.finish();
            }
        });
    }
}
