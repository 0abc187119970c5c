/*
 * Plays a swipeable sequence of travel cards read from the local node cache, and shows the date,
 * address and content text of the current card over the pager. loadTravels gets the list through
 * NATIVE_REQUEST. Its ResultCallback hands the list to TravelAdapter, fills the text from the
 * first card, and hides the control table, which starts playback. Each page change refreshes the
 * text. The control table and backEnabled share one state: while the table is hidden and cards
 * play, Back opens the table. While the table is shown, Back goes to BaseFragment. Leaving the
 * screen also opens the table and releases the wake lock.
 */
package com.norvilia.withme.module.travel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMTravel;
import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.travel.adapter.TravelAdapter;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.anim.visibility.VisibilityListener;
import com.norvilia.withme.ui.viewpager.TravelViewPager;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeTravelFragment extends BaseFragment implements ViewPager
		.OnPageChangeListener{
    private final String TAG = "TimeTravelFragment";

    private TravelViewPager viewPager;
    private TravelAdapter adapter;

	private TextView dateText;
	private TextView weekText;
	private TextView contentText;
	private ImageView locationIcon;
	private View hoverView;
	private View tableView;
	private View statusLayout;

	/**
	 * True while the table is hidden and cards are playing. handleKeyDown reads it to decide
	 * whether Back opens the table or goes to BaseFragment.
	 */
	private boolean backEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutRes(R.layout.fragment_time_travel_view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        viewPager = (TravelViewPager) findViewTyped(R.id.travel_viewpager);

		dateText = (TextView) findViewTyped(R.id.node_date);
		weekText = (TextView) findViewTyped(R.id.node_week);
		locationIcon = (ImageView) findViewTyped(R.id.ic_location_icon);
		contentText = (TextView) findViewTyped(R.id.node_content);

		hoverView = findViewTyped(R.id.travel_hover);
		tableView = findViewTyped(R.id.travel_table);

		statusLayout = findViewTyped(R.id.status_layout);
		// The close button sits inside the status layout, so the user can leave while loading or
		// on the empty state before any card exists.
		findChildAndBindClick(statusLayout, R.id.action_close, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishHost();
			}
		});

        adapter = new TravelAdapter(getActivity());
        // The adapter needs the pager so that a finished card animation can call scrollToNext.
        adapter.setViewPager(viewPager);
        viewPager.setAdapter(adapter);
        // The adapter is registered before the fragment, so on a page change it starts and stops
        // animations, and then the fragment updates the text.
        viewPager.addOnPageChangeListener(adapter);
        viewPager.addOnPageChangeListener(this);
		bindButtons();

		loadTravels();
	}

	private void bindButtons(){
		viewPager.setOnViewPagerClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTravelTable();
			}
		});

		tableView.findViewById(R.id.travel_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTravelTable();
			}
		});

		tableView.findViewById(R.id.travel_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list sets the adapter's count to 0 and drops the old pages before the
				// status layout reappears and the reload starts.
				adapter.setTravels(new ArrayList<WMTravel>());
				statusLayout.setVisibility(View.VISIBLE);
				loadTravels();
			}
		});

		tableView.findViewById(R.id.travel_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishHost();
			}
		});

		tableView.findViewById(R.id.node_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail button looks up the travel under the current page, then finds its
				// node in NodeCache by native_id. The same toast is shown if either is missing.
				int currentPos = viewPager.getCurrentItem();
				WMTravel travel = adapter.getTravel(currentPos);
				if (travel == null) {
					ToastUtil.showText("找不到该节点");
				} else {
					WMNode node = NodeCache.getInstance(getActivity()).findModelByNativeId(travel.native_id);
					// Detail opens only for a node that was found and whose status is below 90.
					// The page data is a NodeBao with type 0 and effectTime 0, keyed by the node's
					// native id.
					if(node != null && node.status < 90){
						NodeBao bao = new NodeBao();
						bao.type = 0;
						bao.native_node_id = node.native_id;
						bao.effectTime = 0;

						PageType pageType = new PageType();
						pageType.type = 0;
						pageType.data = bao;
						FixDetailActivity.start(getContext(), pageType);
					}else{
						ToastUtil.showText("找不到该节点");
					}
				}
			}
		});

	}

	/**
	 * Pauses every live card and shows the controls. It is skipped when the fragment is detached,
	 * because onPause and the click handlers can call it late.
	 */
	public void showTravelTable(){
		if(getActivity() != null) {
			adapter.stopAll();
			tableView.setVisibility(View.VISIBLE);
			hoverView.setClickable(true);

			// With the table open, Back is no longer captured here and falls through to
			// BaseFragment.
			backEnabled = false;
		}
	}

	public void hideTravelTable(){
		if(getActivity() != null) {
			// Undoes the hover view's clickable state set by showTravelTable, then resumes only
			// the card on the current page.
			hoverView.setOnClickListener(null);
			hoverView.setClickable(false);
			hoverView.setFocusable(false);

			adapter.playCurrent();
			tableView.setVisibility(View.GONE);
			backEnabled = true;
		}
	}

	public void loadTravels() {
		// Puts the status layout into its loading state. The callback replaces it with a fade-out
		// on success or with the empty state.
		ViewStateUtils.showLoadingState(statusLayout);

		NATIVE_REQUEST.execute(new NATIVE_REQUEST.Task() {
			@Override
			public Object call() {
				return NodeCache.getInstance(getActivity()).listTravelCards();
			}
		}, new ResultCallback() {
			@Override
			public void onResult(int resultCode, Object... values) {
				// Only result code 1 with a non-null first value counts as a loaded list. Anything
				// else, or an empty list, shows the empty state.
				if (resultCode == 1 && values!=null && values.length>0) {
					List<WMTravel> travels =
							values[0]==null ? null : (List<WMTravel>)values[0];

					if (travels != null && travels.size() > 0) {
						int fastFade = R.anim.fast_fade_out;
						AnimationHelper.showWithAnimation(
								statusLayout, fastFade,
								new VisibilityListener(statusLayout));

						adapter.setTravels(travels);
						if (travels.size() > 0) {
							showTravel(travels.get(0));
						} else {
							showTravel(null);
						}
						// Hiding the table calls playCurrent, which resumes the first card once
						// its page exists.
						hideTravelTable();
					} else {
						ViewStateUtils.showEmptyState(statusLayout);
					}
				} else {
					ViewStateUtils.showEmptyState(statusLayout);
				}
			}
		});
	}

	public void showTravel(WMTravel travel){
		// A null travel clears all three text fields. The date shows only the range 0 to 10 of
		// travel.date.
		dateText.setText(travel == null ? "" : StringUtil.substringRange(travel.date, 0, 10));
		weekText.setText(travel == null ? "" : travel.address);
		// weekText holds the address, so the location icon is hidden whenever the address is
		// blank, and also when the travel is null.
		locationIcon.setVisibility(
				StringUtil.isBlank(weekText.getText().toString()) ? View.GONE : View.VISIBLE
		);
		contentText.setText(travel == null ? "" : StringUtil.splitSentences(ContentFormatter.toContent(travel.content)));
	}

	@Override
	public void onPause() {
		// The table is shown before pausing, so every card animation stops and the user returns to
		// the paused controls, not to playback in progress.
		showTravelTable();
		super.onPause();

		// The wake lock is held only between onResume and onPause.
		AppUtils.releaseWakeLock();
	}

	@Override
	public void onResume(){
		super.onResume();

		AppUtils.acquireWakeLock(getActivity());
	}

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // getTravel returns null for a position with no card, and showTravel then clears the text.
        showTravel(adapter.getTravel(viewPager.getCurrentItem()));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean triggered = false;
		// While playing, Back opens the controls and consumes the key. A second Back, with the
		// table open, goes to BaseFragment.
		if(keyCode == KeyEvent.KEYCODE_BACK && backEnabled){
			showTravelTable();
			triggered = true;
		}else{
			triggered = super.handleKeyDown(keyCode, event);
		}

		return triggered;
	}
}
