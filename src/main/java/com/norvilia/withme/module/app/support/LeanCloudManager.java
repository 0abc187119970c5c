/*
 * Registers the current device installation with LeanCloud push through a lazily made singleton.
 */
package com.norvilia.withme.module.app.support;

import com.avos.avoscloud.AVInstallation;

/**
 * LeanCloud 推送：登录后登记本设备，推送才会送达;
 */
public class LeanCloudManager {

    private static LeanCloudManager instance;

    public static synchronized LeanCloudManager getInstance() {
        if (instance == null) {
            instance = new LeanCloudManager();
        }
        return instance;
    }

    public void registerDevice() {
        // The save runs asynchronously, so registerDevice returns before it finishes.
        AVInstallation.getCurrentInstallation().saveInBackground();
    }
}
