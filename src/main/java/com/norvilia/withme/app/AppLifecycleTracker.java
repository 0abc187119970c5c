/*
 * Keeps a list of created activities, counts resumed ones, and reloads or clears the WMImageView
 * entries registered under an activity's hash code when it resumes or stops. Every pause schedules
 * a delayed check on LifecycleHandler. When no activity is resumed and another app is on top, that
 * check resets the guide flag and empties BitmapCache.
 */
package com.norvilia.withme.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.module.app.imageloader.BitmapCache;
import com.norvilia.withme.ui.imageview.ref.WeakViewNode;
import com.norvilia.withme.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private static String TAG ="WithMeLifecycle";

	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Goes up on each resume and down on each pause, so zero means no activity of this app is
	 * currently resumed.
	 */
	private int  foregroundCount = 0; // 前台activity数量


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if(!activities.contains(activity)){
			activities.add(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		WeakViewNode<WMImageView> viewNode =  WMImageView.viewsByActivity.get(activity.hashCode());
		// Walks the linked list of weak view nodes and skips views whose referent is already gone;
		// the walk ends at the first node whose ref is null.
		while (viewNode !=null && viewNode.ref!=null){
			WMImageView imageView = viewNode.ref.get();
			if(imageView !=null)  imageView.reload();
			viewNode = viewNode.next;
		}
		foregroundCount++;

	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Removing the pending check means only the last pause within 500 ms runs it. Going from
		// activity A to B pauses A and then resumes B, so the count is back to 1 when the check
		// runs and nothing is cleared.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 500);
		foregroundCount--;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		WeakViewNode<WMImageView> viewNode =  WMImageView.viewsByActivity.get(activity.hashCode());
		while (viewNode !=null && viewNode.ref!=null){
			WMImageView imageView = viewNode.ref.get();
			if(imageView !=null) imageView.clearImage();
			viewNode = viewNode.next;
		}

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if(activities.contains(activity)){
			activities.remove(activity);
		}
		Logger.log(TAG,activity.getClass().getSimpleName()+"Destroyed");
	}


	static class LifecycleHandler extends WeakHandler<AppLifecycleTracker> {
		public LifecycleHandler(AppLifecycleTracker handlerBase) {
			super(handlerBase);
		}

		@Override
		public void handleWeakMessage(AppLifecycleTracker sender, Message msg) {
			switch (msg.what) {
				case 1:
					// 应用已退到后台
					if(sender.foregroundCount==0 && AppUtils.isOtherAppOnTop(AppInitializer.appContext)){
						UserStore.setGuideDone(false);
						BitmapCache.getInstance().clear();
					}
					break;
				default:
					break;
			}
		}
	}

	private Handler handler = new LifecycleHandler(this);


	/**
	 * Returns the live list, so callers see and can change the tracker's own state.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	public void clearActivities() {
		activities.clear();
	}
}
