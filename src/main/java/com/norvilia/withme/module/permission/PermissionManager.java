/*
 * Requests one runtime permission at a time for an Activity or support Fragment and routes the
 * system's answer back to the caller's PermissionCallback. A request either answers at once
 * (already granted, or permanently denied) or stores a PendingRequest under the requester's
 * hashCode and asks the system with a code from requestCodeFor. The host must forward its
 * permission result to the matching dispatch method, which rebuilds the same code to find and
 * remove the pending entry. All state lives in the process-wide singleton.
 */
package com.norvilia.withme.module.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionManager {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static PermissionManager instance = null;
    /**
     * Maps a requester-plus-permission hash to a small sequential request code.
     */
    private SparseArray<Integer> requestCodes = new SparseArray<>();
    /**
     * Permissions requested at least once in this process; this lets a false rationale answer be
     * read as "don't ask again" rather than "never asked".
     */
    private Set<Permission> requestedPermissions = new HashSet<>();
    /**
     * Requests still awaiting a result, keyed by requester hashCode, with at most one entry per
     * permission.
     */
    private Map<Integer, List<PendingRequest>> pendingRequests = new ConcurrentHashMap<>(new LinkedHashMap<Integer, List<PendingRequest>>(5));

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public boolean isGranted(Context context, Permission permission) {
        // Below API 23 permissions are granted at install time, so this reports true.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission.getName()) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 为Activity申请权限
     */
    public void requestPermissionFromActivity(final Activity activity, final Permission permission, final PermissionCallback callback) {
        if (!isGranted(activity, permission)) {
            // The rationale check is false both before the first request and after the user chose
            // not to be asked again. requestedPermissions tells these apart, so only a repeat
            // request reaches onPermanentlyDenied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getName()) && requestedPermissions.contains(permission)) {
                ToastUtil.showText("在设置-应用-WithMe-权限中开启" + permission.getExplain() + "权限,以供WithMe正常使用");
                callback.onPermanentlyDenied();
            } else {
                if (!requestedPermissions.contains(permission)) {
                    requestedPermissions.add(permission);
                }
                // The key is the int sum of both hash codes, wrapping on overflow, so the same
                // pair always yields the same code.
                int requestCode = requestCodeFor(activity.hashCode() + permission.hashCode());
                List<PendingRequest> pendingRequest = pendingRequests.get(activity.hashCode());
                if (pendingRequest == null) {
                    pendingRequest = new ArrayList<>();
                }
                // Drops an older entry for the same permission so that only the newest callback
                // receives the result.
                for (int i = 0; i < pendingRequest.size(); i++) {
                    if (pendingRequest.get(i).permission == permission) {
                        pendingRequest.remove(i);
                        break;
                    }
                }
                PendingRequest request = new PendingRequest();
                request.requester = activity;
                request.callback = callback;
                request.permission = permission;
                pendingRequest.add(request);
                pendingRequests.put(activity.hashCode(), pendingRequest);
                // The answer arrives in the activity's permission-result callback, which must call
                // dispatchActivityResult.
                ActivityCompat.requestPermissions(activity, new String[]{permission.getName()}, requestCode);
                Logger.log("PermissionManager", "requestPermissionInActivity:code:" + activity.hashCode() + ";" + permission + ";" + requestCode);
            }
        } else {
            callback.onGranted();
        }
    }

    /**
     * 为Fragment申请权限
     */
    public void requestPermissionFromFragment(final Fragment fragment, final Permission permission, final PermissionCallback callback) {
        // Same flow as the Activity version, but it uses the fragment's own rationale check and
        // requestPermissions so that the result reaches the fragment, which must then call
        // dispatchFragmentResult.
        if (!isGranted(fragment.getContext(), permission)) {
            if (!fragment.shouldShowRequestPermissionRationale(permission.getName()) && requestedPermissions.contains(permission)) {
                ToastUtil.showText("在设置-应用-WithMe-权限中开启" + permission.getExplain() + "权限,以供WithMe正常使用");
                callback.onPermanentlyDenied();
            } else {
                if (!requestedPermissions.contains(permission)) {
                    requestedPermissions.add(permission);
                }
                int requestCode = requestCodeFor(fragment.hashCode() + permission.hashCode());
                List<PendingRequest> pendingRequest = pendingRequests.get(fragment.hashCode());
                if (pendingRequest == null) {
                    pendingRequest = new ArrayList<>();
                }
                for (int i = 0; i < pendingRequest.size(); i++) {
                    if (pendingRequest.get(i).permission == permission) {
                        pendingRequest.remove(i);
                        break;
                    }
                }
                PendingRequest request = new PendingRequest();
                request.requester = fragment;
                request.callback = callback;
                request.permission = permission;
                pendingRequest.add(request);
                pendingRequests.put(fragment.hashCode(), pendingRequest);
                fragment.requestPermissions(new String[]{permission.getName()}, requestCode);
                Logger.log("PermissionManager", "requestPermissionInFragment:code:" + fragment.hashCode() + ";" + permission + ";" + requestCode);
            }
        } else {
            callback.onGranted();
        }
    }

    public void dispatchActivityResult(Activity activity, int requestCode, int[] grantResults) {
        List<PendingRequest> pendingRequest = pendingRequests.get(activity.hashCode());
        if (pendingRequest != null && pendingRequest.size() > 0) {
            // Scans from the newest entry and rebuilds each entry's code to compare with
            // requestCode. The first match is answered and removed, and an unknown code is
            // ignored.
            for (int i = pendingRequest.size() - 1; i >= 0; i--) {
                PendingRequest request = pendingRequest.get(i);
                if (requestCode == requestCodeFor(request.requester.hashCode() + request.permission.hashCode())) {
                    // Only the first grant result is read, since each request asks for one
                    // permission; an empty array, as for an interrupted request, counts as denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        request.callback.onGranted();
                    } else {
                        request.callback.onDenied(request.permission);
                    }
                    pendingRequest.remove(request);
                    break;
                }
            }
        }
    }

    /**
     * Fragment counterpart of dispatchActivityResult, keyed by the fragment's hashCode.
     */
    public void dispatchFragmentResult(Fragment fragment, int requestCode, int[] grantResults) {
        List<PendingRequest> pendingRequest = pendingRequests.get(fragment.hashCode());
        if (pendingRequest != null && pendingRequest.size() > 0) {
            for (int i = pendingRequest.size() - 1; i >= 0; i--) {
                PendingRequest request = pendingRequest.get(i);
                if (requestCode == requestCodeFor(request.requester.hashCode() + request.permission.hashCode())) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        request.callback.onGranted();
                    } else {
                        request.callback.onDenied(request.permission);
                    }
                    pendingRequest.remove(request);
                    break;
                }
            }
        }
    }

    /**
     * Codes are handed out in first-seen order: the first key gets 0, the next new key gets 1, and
     * so on, while a repeated key returns its stored code.
     */
    private int requestCodeFor(int sign) {
        if (requestCodes.get(sign) == null) {
            requestCodes.put(sign, requestCodes.size());
        }
        return requestCodes.get(sign);
    }

    /**
     * Removes every pending request stored under the key (the request methods use the requester's
     * hashCode), so those callbacks are never called.
     */
    public void clearPendingRequests(int sign) {
        pendingRequests.remove(sign);
    }

    /**
     * One outstanding request; requester holds the Activity or Fragment whose hashCode is used to
     * rebuild the request code.
     */
    static class PendingRequest {
        Object requester;
        Permission permission;
        PermissionCallback callback;
    }
}
