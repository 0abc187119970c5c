/*
 * A checked exception with a fixed message and no cause, raised when the camera can't be opened.
 */
package com.norvilia.withme.ui.videorecorder.recorder;

/**
 * The camera can't be had: another user holds it, or there is none.
 */
public class AlreadyUsedException extends Exception {

    public AlreadyUsedException() {
        super("The camera is in use or missing");
    }
}
