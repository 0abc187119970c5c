/*
 * A grid or list adapter for voice-chat angels. It keeps a list of angels with the current user's
 * own entry removed and binds each one into a recycled card row. A row shows the photo, name,
 * price, level, praise count and photo count, plus a coupon badge when the first available coupon
 * covers the angel's level. Lists passed to setAngels or replaceAngelsFrom are filtered in place
 * and then kept by reference.
 */
package com.norvilia.withme.module.telchat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.ui.imageview.AngelCardImageView;

import java.util.Iterator;
import java.util.List;

public class AngelListAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so that a recycled row is not searched again with findViewById.
     * The card image gets a radius of 6 on its two top corners only.
     */
    static class ViewHolder {
        AngelCardImageView image;
        TextView name;
        TextView price;
        TextView zanCount;
        TextView level;
        TextView status;
        ImageView couponIcon;
        TextView photoNum;

        public ViewHolder(View layoutView) {
            image = (AngelCardImageView) layoutView.findViewById(R.id.angel_image);
            image.setLeftUpRadius(6);
            image.setRightUpRadius(6);
            name = (TextView) layoutView.findViewById(R.id.angel_name);
            price = (TextView) layoutView.findViewById(R.id.angel_price);
            zanCount = (TextView) layoutView.findViewById(R.id.count_zan);
            level = (TextView) layoutView.findViewById(R.id.count_level);
            status = (TextView) layoutView.findViewById(R.id.angel_status);
            // The coupon view is cast to WMImageView but stored as a plain ImageView, so the
            // layout must hold a WMImageView under this id.
            couponIcon = (WMImageView)layoutView.findViewById(R.id.coupon);
            photoNum = (TextView) layoutView.findViewById(R.id.angel_photo_num);
        }
    }

    /**
     * Used only to get a LayoutInflater when a new row is created.
     */
    private Context context;

    /**
     * Either null or a list that has already gone through filterOutSelf. A null list gives an
     * empty adapter.
     */
    private List<VoiceAngel> angels;

    public AngelListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is changed in place, because own entries are removed from it, and then
     * kept as the backing list. The view is refreshed at once.
     */
    public void setAngels(List<VoiceAngel> angels) {
        this.angels = filterOutSelf(angels);
        notifyDataSetChanged();
    }

    //保留index及之后的数据，并追加新的数据
    public void replaceAngelsFrom(int index, List<VoiceAngel> angels) {
        // If nothing is loaded yet, or the index is at or past the end, the new list simply
        // replaces everything. For example, with 5 items loaded and index 5, the result is just
        // the new items.
        if(this.angels == null || index >= this.angels.size()) {
            this.setAngels(angels);
        } else {
            // A null or empty new list changes nothing here: the old items before index are not
            // dropped.
            if(angels != null && !angels.isEmpty()) {
                // subList is a view of the current list, so addAll goes through to the backing
                // list. With 10 items and index 4, items 4 to 9 stay and the new items follow
                // them.
                List<VoiceAngel> tmpAngels = this.angels.subList(index, this.angels.size());
                tmpAngels.addAll(filterOutSelf(angels));
                this.setAngels(tmpAngels);
            }
        }
    }

    /**
     * Walks the list with an Iterator so that items can be removed while looping. An angel is
     * removed when its uid matches AngelStore's uid or its accid matches AngelStore's account id.
     * The same list, or null, is returned.
     */
    private List<VoiceAngel> filterOutSelf(List<VoiceAngel> angels) {
        if(angels != null && angels.size() > 0) {
            Iterator<VoiceAngel> it = angels.iterator();
            while(it.hasNext()) {
                VoiceAngel angel = it.next();
                if(AngelStore.getUid().equals(angel.getUid()) || AngelStore.getAccId().equals(angel.getAccid())) {
                    it.remove();
                }
            }
        }
        return angels;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return angels == null ? 0 : angels.size();
    }

    @Override
    public Object getItem(int i) {
        return getAngel(i);
    }

    public VoiceAngel getAngel(int i) {
        // Returns null for a null list or an index at or past the end, so getItem never throws for
        // a position beyond the data.
        return angels != null && i < angels.size() ? angels.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position. Ids are not stable across setAngels or
        // replaceAngelsFrom.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        View layoutView = view;
        // Inflates and tags a new holder only when no row is given to recycle. Otherwise the
        // holder stored in the tag is reused.
        if(view == null) {
            layoutView = LayoutInflater.from(context).inflate(R.layout.item_angel_list_item, parent, false);
            holder = new ViewHolder(layoutView);
            layoutView.setTag(holder);
        } else {
            holder = (ViewHolder) layoutView.getTag();
        }
        VoiceAngel angel = getAngel(i);
        ImageOptions photoOptions = ImageOptions.getDefaultOption();
        // ofResetView is set so that a recycled row does not keep showing the previous angel's
        // photo while the new one loads. The default background shows until the load is done.
        photoOptions.ofImageSize(ImageSize.SIZE_L).ofResetView(true).ofFadeDur(0).ofUrl(angel.getPhoto()).ofDefaultImage(R.drawable.angel_photo_default_bg).ofTransparentBg(true);
        ImageLoadManager.getInstance().display(holder.image, photoOptions);
        holder.name.setText(angel.getNickName());
        holder.price.setText(angel.getPrice() + "");
        holder.level.setText("" + angel.getAngelLevel());
        holder.zanCount.setText(String.valueOf(angel.getGoodEvaluate()));
        VoiceCoupon coupon = AngelStore.getFirstAvailableCoupon();
        // The badge needs both an available coupon and an angel level no higher than the coupon's
        // maximum. For example, with levelMax 3, level 2 shows it and level 4 hides it.
        final boolean showCouponicon = coupon != null && angel.getAngelLevel() <= coupon.getLevelMax();
        holder.couponIcon.setVisibility(showCouponicon ? View.VISIBLE : View.GONE);
        // The count appears only for more than one photo. With 3 photos the row shows "3", and
        // with 0 or 1 photo the view is hidden.
        if (angel.photoSize() > 1) {
            holder.photoNum.setText(String.valueOf(angel.photoSize()));
            holder.photoNum.setVisibility(View.VISIBLE);
        } else {
            holder.photoNum.setVisibility(View.GONE);
        }
        // Each case clears the status text. The calling case sets the color to red and other
        // non-OK states set it to gray. The OK case leaves whatever color the recycled row last
        // had.
        switch (angel.getCallStatus()) {
            case VoiceAngel.CALL_STATUS_OK:
                holder.status.setText("");
                break;
            case VoiceAngel.CALL_STATUS_CALLING:
                holder.status.setText("");
                holder.status.setTextColor(ResourceUtils.getColor(R.color.red));
                break;
            default:
                holder.status.setText("");
                holder.status.setTextColor(ResourceUtils.getColor(R.color.app_gray_l));
        }
        return layoutView;
    }

}
