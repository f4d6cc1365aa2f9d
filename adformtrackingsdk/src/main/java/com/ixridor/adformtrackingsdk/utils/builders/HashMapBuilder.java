/*
 * Fluent builder for a string-to-string parameter map. Null keys are skipped, and buildParams
 * returns the same map instance, so later addCustomParam calls also change a map that was already
 * returned.
 */
package com.ixridor.adformtrackingsdk.utils.builders;

import java.util.HashMap;

public class HashMapBuilder {
    private HashMap<String, String> mCustomParams;
    public static HashMapBuilder startCreating(){
        return new HashMapBuilder();
    }

    private HashMapBuilder(){
        mCustomParams = new HashMap<>();
    }

    public HashMapBuilder addCustomParam(String key, String value){
        if(key != null) {
            mCustomParams.put(key, value);
        }
        return this;
    }

    public HashMap<String,String> buildParams(){
        return mCustomParams;
    }
}
