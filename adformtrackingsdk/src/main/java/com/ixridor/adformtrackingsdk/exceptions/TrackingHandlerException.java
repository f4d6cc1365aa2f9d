package com.ixridor.adformtrackingsdk.exceptions;

/**
 * Thrown by the tracking handler when a call can not be served, e.g. tracking is disabled or not
 * started. The facade only logs its message.
 */
public class TrackingHandlerException extends Exception {
    public TrackingHandlerException(String detailMessage) {
        super(detailMessage);
    }
}
