/*
 * Fragment base built around one liveness rule, isUnavailable (destroyed, detached, no activity or
 * no view), which guards posted work, state-listener callbacks and forwarded broadcasts. The
 * layout set by setLayoutRes is inflated in onCreateView. onDestroy marks the fragment destroyed,
 * cancels pending delayed work and releases its view. Receivers are registered through the host
 * BaseActivity, so they are unregistered when the activity is destroyed, not the fragment.
 */
package com.norvilia.withme.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.umeng.library.UmengFragment;
import com.norvilia.withme.base.lifecycle.ComponentCleaner;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.module.permission.PermissionManager;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewUtil;

public class BaseFragment extends UmengFragment {

    /**
     * Must be set before onCreateView runs; otherwise it stays 0.
     */
    private int layoutRes;
    private boolean destroyed = false ;

    private CancellableHandler handler = new CancellableHandler() ;

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If getView already returns a view, that view is returned instead of inflating a new one.
        View view = getView();
        if (view == null) {
            view = inflater.inflate(layoutRes, container, false);
        }
        return view;
    }

    public UploadCheckService getUploadService() {
        // Assumes the host is a BaseActivity; returns null whenever the fragment is unavailable.
        return isUnavailable() ? null : ((BaseActivity) getActivity()).getUploadService();
    }

    public void addStateListener(final StateNotifier.StateListener listener) {
        StateNotifier.getInstance().addListener(this.hashCode(), new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(final boolean dataChanged) {
                // Liveness is checked twice: postSafe checks it before handing the runnable to the
                // UI thread, and run() checks it again, because the fragment can become
                // unavailable in between.
                postSafe(new Runnable() {
                    @Override
                    public void run() {
                        if(!isUnavailable()) {
                            listener.onStateChanged(dataChanged);
                        }
                    }
                });
            }
        });
    }

    public void refreshUploadStatus() {
        if (getUploadService() != null) {
            getUploadService().checkForUpdate();
        }
    }

    /**
     * Null before onCreateView has returned a view and after the view is gone.
     */
    public final View findViewOrNull(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    /**
     * Checks liveness only at post time; runOnUiThread runs the runnable at once when already on
     * the UI thread. postNow instead checks liveness when the task runs.
     */
    public void postSafe(Runnable runnable) {
        if(runnable != null && !isUnavailable()) {
            getActivity().runOnUiThread(runnable);
        }
    }


    public void finishHost() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    public void sendBroadcastSafe(Intent intent) {
        if(getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Requires a BaseActivity host. The wrapper stays registered with the activity after this
     * fragment is destroyed, until the activity's onDestroy, but it stops forwarding once the
     * fragment is unavailable.
     */
    protected void registerActionReceiver(final BroadcastReceiver receiver, String... actions) {
        ((BaseActivity)getActivity()).registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() != null && !isUnavailable()) {
                    receiver.onReceive(context, intent);
                }
            }
        },actions);
    }

    public boolean isUnavailable() {
        // For example, after the view is destroyed but before onDestroy, getView is null, so this
        // already returns true.
        return destroyed || isDetached() || getActivity() == null  || getView() == null;
    }


    @Override
    public void onPause() {
        super.onPause();
        VoicePlayer.stop();
        ToastUtil.dismissLoadingDialog();
        ToastUtil.cancelToast();
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so callbacks fired during teardown see the fragment as
        // destroyed.
        destroyed = true ;

        ComponentCleaner.releaseFragment(this);
        super.onDestroy();

        // Pending postDelayedIfAlive tasks are cancelled after the superclass teardown.
        handler.cancelAll();
        ViewUtil.releaseView(getView());
    }

    @Override
    public void setArguments(Bundle args) {
        // A null argument is replaced by an empty Bundle, so getArguments is non-null after any
        // setArguments call.
        super.setArguments(args==null?new Bundle() : args);
    }

    /**
     * Liveness is checked when the task fires; a null runnable is accepted and ignored.
     */
    public void postDelayedIfAlive(final Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (runnable != null && !isUnavailable()) {
                        runnable.run();
                    }
                }
            }, delay);
        }
    }

    public void postNow(Runnable runnable) {
        postDelayedIfAlive(runnable, 0L);
    }

    /**
     * BaseActivity calls this only for the fragment passed to setCurrentFragment; return true to
     * consume the key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards grant results to PermissionManager after the default handling.
        PermissionManager.getInstance().dispatchFragmentResult(this, requestCode, grantResults);
    }

    public <T extends View> T findViewTyped(int id){
        return (T) findViewOrNull(id);
    }

    public <T extends View> T findChildView(View v,int id) {
        if (v == null) {
            return null;
        }
        return (T) v.findViewById(id);
    }



    /**
     * Returns null for a null parent; the listener is bound only when the child is found.
     */
    public <T extends View> T findChildAndBindClick(View v,int id, View.OnClickListener listener) {
        if (v == null) {
            return null;
        }
        T view = (T)v.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public <T extends View> T bindClick(int id,View.OnClickListener listener) {
        View view = findViewOrNull(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T)view;
    }

    /**
     * false gives GONE, so the view's layout space collapses.
     */
    public <T extends View> T setViewVisible(int id, boolean isVis) {
        View view = findViewOrNull(id);
        if (view != null) {
            view.setVisibility(isVis ? View.VISIBLE : View.GONE);
        }
        return (T)view;
    }


}
