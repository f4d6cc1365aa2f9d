package com.ixridor.adformtrackingsdk.exceptions;

/**
 * Thrown when a tracking page can not be built from the given track point.
 */
public class BuildException extends Exception {
    public BuildException(String detailMessage) {
        super(detailMessage);
    }
}
