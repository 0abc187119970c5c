/*
 * A ViewPager adapter that shows one angel photo per page. Each page is inflated, its image is
 * loaded through ImageLoadManager, and the page is added to the container at full size. The photo
 * list is kept by reference as passed in.
 */
package com.norvilia.withme.module.telchat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvilia.withme.R;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.model.VoiceAngelPhoto;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;

import java.util.List;

public class AngelPhotoPageAdapter extends BasePageAdapter {

    private Context context;

    private List<VoiceAngelPhoto> photos;

    public AngelPhotoPageAdapter(Context context, List<VoiceAngelPhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null photo list yields zero pages, so instantiateItem is never asked for a position.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated with attachToRoot false and added below with explicit MATCH_PARENT
        // sizes.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.page_item_angel_photo, container, false);
        VoiceAngelPhoto photo = photos.get(position);
        ImageOptions photoOptions = ImageOptions.getDefaultOption();
        photoOptions.ofImageSize(ImageSize.SIZE_L).ofResetView(true).ofFadeDur(0).ofUrl(photo.getPhoto()).ofDefaultImage(R.drawable.angel_photo_default_bg).ofTransparentBg(true);
        ImageLoadManager.getInstance().display((ImageView) layoutView.findViewById(R.id.photo), photoOptions);
        container.addView(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The page view itself is returned as the page key.
        return layoutView;
    }

}
