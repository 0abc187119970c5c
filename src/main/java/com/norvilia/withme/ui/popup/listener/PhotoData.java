/*
 * One photo's local path and remote url; either may be empty.
 */
package com.norvilia.withme.ui.popup.listener;

/**
 * One photo of a photo popup: a local path and a remote url, either may be empty.
 */
public interface PhotoData {
    String getPath();

    String getUrl();
}
