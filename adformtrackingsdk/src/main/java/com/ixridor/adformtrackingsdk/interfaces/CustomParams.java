/*
 * Supplies a caller-defined map of custom parameter names to values.
 */
package com.ixridor.adformtrackingsdk.interfaces;

import java.util.HashMap;

public interface CustomParams {

    HashMap<String, Object> getParams();
}
