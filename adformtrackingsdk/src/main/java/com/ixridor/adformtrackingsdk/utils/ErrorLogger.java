package com.ixridor.adformtrackingsdk.utils;

/**
 * Error log of the static facade: every message goes out under Constants.TAG.
 */
public class ErrorLogger {

    public void e(String message) {
        Utils.e(message);
    }
}
