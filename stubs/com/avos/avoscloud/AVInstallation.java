// Stand-in for the LeanCloud push SDK, which these machines cannot have: registering the device is a no-op (no push server here; a push arrives only as the broadcast that receiver.AvosPushReceiver reads, sent by whoever runs the app).
package com.avos.avoscloud;

public class AVInstallation {

    private static final AVInstallation CURRENT = new AVInstallation();

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public void saveInBackground() {
    }
}
