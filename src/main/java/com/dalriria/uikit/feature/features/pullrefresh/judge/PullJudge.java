/*
 * Lets a host report whether it can be pulled down or up.
 */
package com.dalriria.uikit.feature.features.pullrefresh.judge;

public interface PullJudge {

    boolean canPullDown();

    boolean canPullUp();
}
