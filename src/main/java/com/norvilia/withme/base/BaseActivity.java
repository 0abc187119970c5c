/*
 * Base screen that records what an activity acquires (broadcast receivers, bound service
 * connections, dialogs, popup windows, result listeners and delayed tasks) so that onDestroy can
 * unregister, unbind, clear and cancel them in one place. Receivers, state-listener callbacks and
 * posted runnables are wrapped so they reach the caller's code only while isDestroyedOrFinishing
 * is false. A back press goes first to dismissTopOverlay, which closes one showing dialog, popup
 * or loading dialog before the default back runs. Key presses go first to the fragment passed to
 * setCurrentFragment. onResume may launch the lock screen, and onPause stops voice playback and
 * clears toasts and the loading dialog.
 */
package com.norvilia.withme.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalriria.umeng.library.UmengFragmentActivity;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.lifecycle.ComponentCleaner;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.module.lockscreen.launcher.LockScreenLauncher;
import com.norvilia.withme.module.permission.PermissionManager;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity
        extends UmengFragmentActivity {

    /**
     * Wrapper receivers created by registerActionReceiver; the list is made on first use, and
     * onDestroy unregisters every entry and drops the list.
     */
    private List<BroadcastReceiver>  receivers ;

    /**
     * Dialogs that dismissDialog-style back handling can close; list order decides which showing
     * dialog is closed first, and a dialog added twice is listed twice.
     */
    private List<Dialog> dialogs ;

    /**
     * Popup windows for back handling; unlike dialogs, each window is stored at most once.
     */
    private List<PopupWindow> popupWindows ;

    /**
     * Every connection bound through bindServiceClass, kept so onDestroy can unbind each one.
     */
    private List<ServiceConnection> serviceConnections  = null ;

    /**
     * Set in onDestroy before super.onDestroy, so callbacks fired during teardown already see the
     * activity as gone.
     */
    private boolean destroyed = false ;

    /**
     * True only between onResume and onPause.
     */
    private boolean resumed   = false ;

    /**
     * Each listener receives every onActivityResult call, in the order added; cleared only in
     * onDestroy.
     */
    private List<ActivityResultListener> activityResultListeners = new ArrayList<>() ;

    /**
     * Becomes true on the first focus gain and stays true; losing focus does not reset it.
     */
    private boolean windowFocused = false ;

    /**
     * Runs postDelayedIfAlive tasks; onDestroy calls cancelAll so pending tasks are dropped.
     */
    private CancellableHandler handler = new CancellableHandler();

    /**
     * Null until the connection made by bindUploadService reports connected, and null again after
     * a disconnect.
     */
    private UploadCheckService uploadService = null ;

    /**
     * Gates the lock-screen launch in onResume; a change takes effect at the next resume.
     */
    private boolean lockScreenEnabled = true;

    /**
     * Gets first chance at key events in onKeyDown; cleared in onDestroy.
     */
    private BaseFragment currentFragment;

    public void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setLockScreenEnabled(boolean enabled) {
        this.lockScreenEnabled = enabled;
    }

    /**
     * Lets the content draw under a translucent status bar.
     */
    public void setImmersiveBar(boolean immersive) {
        // Passing false does not remove the flag if an earlier call added it.
        if (immersive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Binds through bindServiceClass so the connection is unbound in onDestroy; the service
     * arrives asynchronously, so getUploadService can still return null right after this call.
     */
    public void bindUploadService() {
        bindServiceClass(UploadCheckService.class, new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                uploadService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to UploadCheckService.LocalBinder, so this works only with a
                // service that returns that binder type.
                uploadService = ((UploadCheckService.LocalBinder) service).getService();
                onUploadServiceConnected(uploadService);
            }
        });
    }

    /**
     * Hook run each time the connection is established, after uploadService has been set, so
     * subclasses can call getUploadService from it.
     */
    public void onUploadServiceConnected(UploadCheckService service) {
        // 空实现：由子类覆盖统一处理
    }

    public UploadCheckService getUploadService() {
        return uploadService;
    }

    protected void bindServiceClass(Class<?> clazz , ServiceConnection conn) {
        // BIND_AUTO_CREATE creates the service if it is not already running; the connection is
        // then recorded so onDestroy unbinds it.
        this.bindService(new Intent(this, clazz), conn, Context.BIND_AUTO_CREATE);
        if(serviceConnections == null) {
            serviceConnections = new ArrayList<>();
        }
        serviceConnections.add(conn) ;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) this.windowFocused = true ;
    }

    public boolean isWindowFocused() {
        return windowFocused;
    }

    /**
     * Builds one filter from all given actions and registers a wrapper instead of the caller's
     * receiver. The wrapper forwards only while the activity is neither destroyed nor finishing,
     * and it is unregistered only in onDestroy because callers never get a handle to it.
     */
    protected void registerActionReceiver(BroadcastReceiver receiver, String... actions) {
        IntentFilter intentFilter = new IntentFilter() ;
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        BroadcastReceiver targetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isDestroyedOrFinishing() && receiver != null) {
                    receiver.onReceive(context, intent);
                }
            }
        };
        super.registerReceiver(targetReceiver, intentFilter);
        if(receivers == null) {
            receivers = new ArrayList<>() ;
        }
        receivers.add(targetReceiver) ;
    }

    /**
     * Finishes this activity when any of the actions is broadcast; once finishing, further
     * broadcasts are ignored by the wrapper.
     */
    protected void registerFinishReceiver(String... actions) {
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish() ;
            }
        },actions);
    }

    public void addDialog(Dialog dialog) {
        if(dialogs == null) {
            dialogs = new ArrayList<>() ;
        }
        dialogs.add(dialog) ;
    }

    public void removeDialog(Dialog dialog) {
        if(dialogs != null) {
            dialogs.remove(dialog) ;
        }
    }

    public void addPopupWindow(PopupWindow popupWindow) {
        if(popupWindows == null) {
            popupWindows = new ArrayList<>() ;
        }
        if(!popupWindows.contains(popupWindow)) {
            popupWindows.add(popupWindow) ;
        }
    }

    public void removePopupWindow(PopupWindow popupWindow) {
        if(popupWindows != null) {
            popupWindows.remove(popupWindow) ;
        }
    }

    public void addStateListener(final StateNotifier.StateListener listener) {
        // Registers under this activity's hashCode with StateNotifier; each callback is re-posted
        // with runOnUiThread and dropped if the activity is destroyed or finishing when it runs.
        StateNotifier.getInstance().addListener(this.hashCode(), new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(final boolean dataChanged) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isDestroyedOrFinishing()) {
                            listener.onStateChanged(dataChanged);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing until the upload service has connected.
     */
    public void refreshUploadStatus() {
        if (getUploadService() != null) {
            getUploadService().checkForUpdate();
        }
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    public WithMeApplication getWithMeApplication() {
        return ((WithMeApplication) getApplication());
    }

    /**
     * 子类可以覆盖此方法，重新定义哪些type不采用手势锁屏
     */
    public boolean isLockExempt(int fontScaleType) {
        return false ;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ActivityLife", getClass().getSimpleName()+" onResume()");
        this.resumed = true ;

        // Checked on every resume, not only at creation, so returning to the foreground launches
        // the lock screen again while UserStore.isGuideDone() is false, unless the subclass
        // exempts the value from UserStore.getFontScale().
        if (lockScreenEnabled && !UserStore.isGuideDone() && !isLockExempt(UserStore.getFontScale())) {
            LockScreenLauncher.launch(this);
        }
    }


    @Override
    public void onPause() {
        Log.i("ActivityLife", getClass().getSimpleName() + " onPause()");
        // Voice playback, the loading dialog and toasts are stopped each time the screen leaves
        // the foreground, so they do not carry over to the next screen.
        VoicePlayer.stop();
        super.onPause();
        this.resumed = false ;
        ToastUtil.dismissLoadingDialog();
        ToastUtil.cancelToast();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Turns true as soon as finish() is called, before onDestroy, so wrapped callbacks stop as
     * early as possible.
     */
    public boolean isDestroyedOrFinishing() {
        return this.destroyed || this.isFinishing() ;
    }

    @Override
    protected void onDestroy() {
        Log.i("ActivityLife", getClass().getSimpleName() + " onDestroy()");
        // Teardown order: loading dialog, receivers, tracked dialogs and popups, service
        // connections, result listeners, then pending handler work. Dialogs and popups are only
        // removed from tracking here, and this method does not call dismiss on them.
        LoadingDialog.dismissLoading(this);
        if(receivers != null && receivers.size() > 0) {
            for(BroadcastReceiver receiver : receivers) {
                unregisterReceiver(receiver);
            }
            receivers.clear();
            receivers = null ;
        }

        if(dialogs != null && dialogs.size() > 0) {
            dialogs.clear();
            dialogs = null ;
        }

        if(popupWindows != null && popupWindows.size() > 0) {
            popupWindows.clear();
            popupWindows = null;
        }

        if(serviceConnections != null && serviceConnections.size() > 0) {
            for(ServiceConnection conn: serviceConnections) {
                unbindService(conn);
            }
            serviceConnections.clear();
            serviceConnections = null;
        }
        this.activityResultListeners.clear();
        ComponentCleaner.releaseActivity(this);

        // Drops any task still queued by postDelayedIfAlive so none runs after destruction.
        handler.cancelAll();

        destroyed = true ;
        currentFragment = null;
        super.onDestroy();

        // Runs after super.onDestroy, on the root content view.
        ViewUtil.releaseView(findViewById(android.R.id.content));
    }

    @Override
    public void onBackPressed() {
        // A back press closes at most one overlay; the slide animation and default back run only
        // when nothing was showing.
        if(!dismissTopOverlay()) {
            ViewUtil.slideInFromLeft(BaseActivity.this);
            super.onBackPressed();
        }
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Returns true after dismissing exactly one overlay. If a dialog and a popup are both showing,
     * the first press closes the first showing dialog in the order it was added, the second press
     * closes the popup, and the third falls through to normal back.
     */
    public boolean dismissTopOverlay() {
        if (dialogs != null && dialogs.size() > 0) {
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) { dialog.dismiss(); return true; }
            }
        }
        if (popupWindows != null && popupWindows.size() > 0) {
            for (PopupWindow pop : popupWindows) {
                if (pop.isShowing()) { pop.dismiss(); return true; }
            }
        }
        // The loading dialog is checked last, through LoadingDialog's own state rather than a
        // tracked list.
        if (LoadingDialog.isLoading()) {
            LoadingDialog.dismissLoading();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the current fragment consumes the key, and the activity's default
        // handling is skipped.
        if (currentFragment != null && currentFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Liveness is checked when the task fires, not when it is posted. For example, if a task is
     * posted with a 500 ms delay and finish() is called at 200 ms, the task is skipped. A null
     * runnable is accepted and ignored.
     */
    public void postDelayedIfAlive(final Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (runnable != null && !isDestroyedOrFinishing()) {
                        runnable.run();
                    }
                }
            }, delay);
        }
    }

    public void postSafe(Runnable runnable) {
        postDelayedIfAlive(runnable, 0L);
    }

    public void onScreenLockChanged(boolean locked) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded to PermissionManager after the default handling; the
        // permissions array is not passed on.
        PermissionManager.getInstance().dispatchActivityResult(this, requestCode, grantResults);
    }

    /**
     * Unchecked cast: if T does not match the real view class, the ClassCastException appears at
     * the caller's assignment, not here.
     */
    public <T extends View> T findViewTyped(int id){
        return (T) findViewById(id);
    }

    /**
     * A null parent yields null instead of throwing.
     */
    public <T extends View> T findChildView(View v,int id) {
        if (v == null) {
            return null;
        }
        return (T)v.findViewById(id);
    }

    /**
     * Unlike findChildView, v must not be null; the listener is bound only if the child exists.
     */
    public <T extends View> T findChildAndBindClick(View v,int id, View.OnClickListener listener) {
        View view = v.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T)view;
    }

    /**
     * Returns null and binds nothing when the id is not in the current layout.
     */
    public <T extends View> T bindClick(int id,View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T)view;
    }

    public <T extends View> T setViewVisible(int id, boolean isVis) {
        View view = findViewById(id);
        if (view != null) {
            // false gives GONE, not INVISIBLE, so the view's layout space collapses.
            view.setVisibility(isVis ? View.VISIBLE : View.GONE);
        }
        return (T)view;
    }

    public <T extends View> T setViewText(int id, String text) {
        View view = findViewById(id);
        // Views that are not TextViews are left unchanged but are still returned.
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }

        return (T)view;
    }


    /**
     * Every registered listener receives every result whatever its requestCode, so each listener
     * must filter on requestCode itself.
     */
    public interface ActivityResultListener{
        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                // Launch-intent extras are copied before super.onSaveInstanceState, so any key of
                // the same name that super writes replaces the copied value.
                outState.putAll(getIntent().getExtras());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Listeners cannot be removed one by one; the list is cleared only in onDestroy.
     */
    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the default handling, calling each listener in the order it was added.
        for (ActivityResultListener listener : activityResultListeners) {
            listener.onResult(requestCode, resultCode, data);
        }
    }
}
