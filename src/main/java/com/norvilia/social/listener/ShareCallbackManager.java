/*
 * Keeps a process-wide map from platform to listener. A caller registers before starting a share
 * or login, and the callback side looks the listener up by the same SHARE_MEDIA.
 */
package com.norvilia.social.listener;

import com.norvilia.social.share.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the listener of a pending share or login per platform until its callback activity reads it.
 */
public class ShareCallbackManager {

    private static ShareCallbackManager instance;

    private final Map<SHARE_MEDIA, ShareListener> listeners = new HashMap<>();

    public static synchronized ShareCallbackManager getInstance() {
        if (instance == null) {
            instance = new ShareCallbackManager();
        }
        return instance;
    }

    public void register(SHARE_MEDIA media, ShareListener listener) {
        listeners.put(media, listener);
    }

    public ShareListener getListener(SHARE_MEDIA media) {
        // Returns null when none is registered. Lookup does not remove the entry; only clear does,
        // and registering again replaces it.
        return listeners.get(media);
    }

    public void clear() {
        listeners.clear();
    }
}
