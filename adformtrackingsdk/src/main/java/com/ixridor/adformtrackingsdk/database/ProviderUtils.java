package com.ixridor.adformtrackingsdk.database;

import android.net.Uri;

public class ProviderUtils {

    //TODO: do not forget to put into strings.xml file string name adform_content_provider_authorities and AUTHORITY parameter you choose for your App

    public static String AUTHORITY;

    public static Uri getUri(final String tableName) {
        return Uri.parse("content://" + AUTHORITY + "/" + tableName);
    }

}
