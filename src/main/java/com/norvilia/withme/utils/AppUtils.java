/*
 * Static helpers for device details, foreground-task checks, a screen wake lock and the current
 * process name. The task checks each ask ActivityManager.getRunningTasks(1) for only the top task
 * and compare its components with this app's package or a given activity class. The wake lock
 * lives in one static field, so acquireWakeLock and releaseWakeLock form a pair shared by every
 * caller in the process. getCurrentProcessName feeds isMainProcess and can block while it polls.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.norvilia.withme.app.config.AppInitializer;

import java.util.List;

public class AppUtils {

    /**
     * Holds the single wake lock; non-null exactly while it is held through acquireWakeLock, and
     * cleared by releaseWakeLock so the next acquire builds a fresh one.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static boolean enabled = true;
    private static boolean active = false;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static final String getDeviceModel(){
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * True only when the top task's top activity belongs to neither this app nor a package whose
     * name starts with "com.android.", so system UI on top counts as not another app.
     */
    public static boolean isOtherAppOnTop(Context context){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()) && !topActivity.getPackageName().startsWith("com.android.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the activity's canonical class name with the top task's top activity class name; a
     * null activity or a class with no canonical name, such as an anonymous class, gives false.
     */
    public static boolean isActivityOnTop(Activity activity) {
        boolean isOnTop = false;
        if (activity != null && !TextUtils.isEmpty(activity.getClass().getCanonicalName())) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (null != runningTaskInfoList && runningTaskInfoList.size() > 0) {
                ComponentName cpn = runningTaskInfoList.get(0).topActivity;
                if (activity.getClass().getCanonicalName().equals(cpn.getClassName())) {
                    isOnTop = true;
                }
            }
        }
        return isOnTop;
    }

    /**
     * A null context falls back to AppInitializer.appContext; returns true only when the top task
     * was started by this package and holds more than one activity.
     */
    public static boolean hasStackedActivities(Context context){
        if (context == null){
            context = AppInitializer.appContext;
        }
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0){
            ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(0);
            if (taskInfo.baseActivity.getPackageName().equals(packageName) && taskInfo.numActivities > 1){
                return true;
            }
        }
        return false;
    }

    public static boolean canResolveIntent(Intent intent, PackageManager packageManager){
        return (intent.resolveActivity(packageManager) != null);
    }

    /**
     * Does nothing while a lock is already held, so repeated calls never stack acquisitions and a
     * single releaseWakeLock undoes them.
     */
    public static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE
            // makes the screen stay on a little longer after release instead of turning off at
            // once.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "WithMe");
            wakeLock.acquire();
        }
    }

    /**
     * Safe to call when nothing is held; it releases and forgets the shared lock.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The main process of an Android app is named after its package, while extra processes carry a
     * suffix such as ":remote", so comparing the two names tells them apart.
     */
    public static boolean isMainProcess(Context context){
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * Finds this pid among the running app processes and, if it is not listed yet, sleeps 100 ms
     * and scans again, so the call blocks its thread until a name is found.
     */
    public static final String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String process = null;
        while (TextUtils.isEmpty(process)) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    process = processInfo.processName;
                    break;
                }
            }

            // An interrupt during the sleep is only printed and the loop goes on, so it cannot end
            // the wait.
            if (TextUtils.isEmpty(process)) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {

                break;
            }
        }
        return process;
    }
}
