/*
 * Pager adapter that inflates one page per travel card, loads the photo for type 1 cards, and
 * drives each page's TravelImageView animation. Live pages are kept by position in two maps: image
 * views for playback control, and root views for getPageView. Both are filled in createItemView
 * and emptied in destroyItem. A page's animation starts when that page is selected and stops on
 * every other live page, and the end of an animation scrolls the pager to the next card. The
 * fragment calls stopAll and playCurrent when the control table opens or closes.
 */
package com.norvilia.withme.module.travel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.model.WMTravel;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.ui.imageview.TravelImageView;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.norvilia.withme.ui.viewpager.PageViewProvider;
import com.norvilia.withme.ui.viewpager.TravelViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelAdapter extends BasePageAdapter implements ViewPager.OnPageChangeListener, PageViewProvider {
	private HashMap<Integer, TravelImageView> imageViews = new HashMap<>();
	private SparseArray<View> itemViews = new SparseArray<>();

	private Context context;
	private LayoutInflater inflater;
	private List<WMTravel> travels;

	private TravelViewPager viewPager;

	/**
	 * Cleared by the first createItemView call and never set again. Only that first page starts by
	 * itself, and later pages start through onPageSelected or playCurrent.
	 */
	private boolean firstLoad = true;

	public TravelAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setViewPager(TravelViewPager pager) {
		this.viewPager = pager;
	}

	public void setTravels(List<WMTravel> travels) {
		this.travels = travels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return travels == null ? 0 : travels.size();
	}

	public WMTravel getTravel(int position) {
		// Returns null for a negative position, a missing list, or a position past the end. With 3
		// travels, position 3 gives null.
		return position < 0 || travels == null || position >= travels.size() ? null : travels.get(position);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		return createItemView(container, position);
	}

	public View createItemView(final ViewGroup container, final int position) {
		View root = inflater.inflate(R.layout.item_travel_image, container, false);
		TravelImageView imageView = (TravelImageView)root.findViewById(R.id.travel_image);
		// createItemView reads travels directly, so it relies on the pager asking only for
		// positions below getCount.
		loadImage(position, imageView, travels.get(position));

		container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Keyed by pager position. Creating the same position again overwrites the old entries.
		imageViews.put(position, imageView);
		itemViews.put(position, root);

		// When a card finishes, the pager advances, so animations chain through the cards one
		// after another.
		imageView.setTravelAnimListener(new TravelImageView.TravelAnimListener() {
			@Override
			public void onTravelEnd() {
				if(viewPager != null){
					viewPager.scrollToNext();
				}
			}
		});

		if (firstLoad) {
			firstLoad = false;
			imageView.startTravel();
		}

		return root;
	}

    private void loadImage(final int position, final TravelImageView imageView, WMTravel travel) {
        // Type 0 and any unknown type get no image. Only type 1 loads one, with both photoUrl and
        // sourceAddress passed in the options, a white placeholder and empty color, no fade, and
        // size L.
        switch (travel.type){
            default:
            case 0:
                break;

            case 1:
            	ImageOptions options = ImageOptions.getDefaultOption()
						.ofDefaultImage(R.drawable.white_bg)
						.ofResetView(false)
                        .ofFadeDur(0)
						.ofUrl(travel.photoUrl)
						.ofPath(travel.sourceAddress)
						.ofEmptyColor(Color.WHITE);
				ImageLoadManager.getInstance().display(imageView, ImageSize.SIZE_L, options);
				break;
        }
    }

	public void stopAll() {
		if(imageViews.size() > 0){
			for(TravelImageView imageView : imageViews.values()){
				imageView.stopTravel();
			}
		}
	}

	public void playCurrent() {
		// Resumes, rather than restarts, the current page's animation. It does nothing if that
		// page is not live, and it needs setViewPager to have been called.
		if(imageViews.get(viewPager.getCurrentItem()) != null){
			imageViews.get(viewPager.getCurrentItem()).resumeTravel();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The animation is stopped and the drawable released before the entry is removed, so a
		// destroyed page neither keeps animating nor holds its image.
		if(imageViews.get(position) != null){
			imageViews.get(position).stopTravel();
			imageViews.get(position).setImageDrawable(null);
			imageViews.remove(position);
		}

		itemViews.remove(position);

		super.destroyItem(container, position, object);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Walks every live page. With pages 0, 1 and 2 live and page 1 selected, pages 0 and 2
		// stop and page 1 starts.
		for(Map.Entry<Integer, TravelImageView> entry : imageViews.entrySet()){
			int pos = entry.getKey();
			if(pos != position){
				imageViews.get(pos).stopTravel();
			}else{
				imageViews.get(pos).startTravel();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public View getPageView(int position) {
		// Returns null for a position whose page is not currently instantiated.
		return itemViews.get(position);
	}
}
