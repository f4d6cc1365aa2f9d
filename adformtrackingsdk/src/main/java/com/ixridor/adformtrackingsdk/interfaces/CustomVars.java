/*
 * Exposes an event record's id, name, log time, integer value to sum and ui string.
 */
package com.ixridor.adformtrackingsdk.interfaces;

public interface CustomVars {

    long getId();
    String getEventName();
    long getLogTime();
    int getValueToSum();
    String getUi();
}
