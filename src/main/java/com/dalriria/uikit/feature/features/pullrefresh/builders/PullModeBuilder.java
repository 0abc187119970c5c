/*
 * Groups the modes a pull can use, one enum for downward pulls and one for upward.
 */
package com.dalriria.uikit.feature.features.pullrefresh.builders;

public interface PullModeBuilder {
    public enum DownPullMode {
        PULL_SMOOTH, 
        PULL_AUTO, 
        PULL_STAND
    }

    public enum UpPullMode {
        PULL_SMOOTH, 
        PULL_STAY_REFRESH, 
        PULL_STAND
    }
}
