/*
 * Checked exception that only passes its detail message to Exception.
 */
package com.ixridor.adformtrackingsdk;

public class MissedTrackingPixelException extends Exception {
    public MissedTrackingPixelException(String detailMessage) {
        super(detailMessage);
    }
}
