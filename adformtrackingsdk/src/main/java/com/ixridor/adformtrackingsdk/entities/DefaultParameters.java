/*
 * Collects identifiers describing the running application, filled in one pass by
 * populateDefaultParameters and then read back through getters. getExtInfo packs part of that
 * state into a JSON array in a fixed order. getReferrer reads the stored referrer from
 * PersistentStorage on each call instead of keeping it in a field.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.Context;

import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

public class DefaultParameters {


    /**
     * True exactly when populateDefaultParameters received a non-null advertising id.
     */
    protected boolean advertisingIdEnabled;

    protected String sdk;

    protected String applicationPackageName;

    protected String[] urlSchemes;

    protected String bundleVersion;

    protected int bundleShortVersion;

    protected String attributionId;

    /**
     * Milliseconds since the epoch at the moment the parameters were populated.
     */
    protected long created;

    protected String ui;

    protected String advertisingId;

    protected boolean applicationTrackingEnabled;

    public static final String SDK_VALUE = "android";


    public static final String EXTRA_APP_EVENTS_INFO_FORMAT_VERSION = "a1";

    public void populateDefaultParameters(Context context, String advertisingId) {

        // With a null context nothing is filled in, so the fields keep their defaults: null
        // strings, false flags and zero numbers.
        if (context == null)
            return;
        sdk = SDK_VALUE;
        applicationTrackingEnabled = true;
        attributionId = Utils.getAttributionId(context);
        created = new Date().getTime();
        ui = Utils.getActivityName(context);
        this.advertisingId = advertisingId;
        // Derived from the argument, so passing null both clears the id and marks it disabled.
        advertisingIdEnabled = (advertisingId != null);
        applicationPackageName = Utils.getPackageName(context);
        bundleVersion = Utils.getAppVersionName(context);
        bundleShortVersion = Utils.getAppVersionCode(context);

    }


    public String getReferrer() {
        String referrer = null;

        // An IllegalArgumentException is printed and the method returns null, the same result as
        // having no stored referrer.
        try {
            referrer = PersistentStorage.getInstance().getReferrer();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return referrer;
    }

    public JSONArray getExtInfo() {
        // The element order is fixed: format tag, package name, version code, version name. For
        // example, package com.example.app with code 12 and name 1.2 gives
        // ["a1","com.example.app",12,"1.2"]. Before population the name slots hold null and the
        // code holds 0.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(EXTRA_APP_EVENTS_INFO_FORMAT_VERSION);

        jsonArray.put(applicationPackageName);
        jsonArray.put(bundleShortVersion);
        jsonArray.put(bundleVersion);

        return jsonArray;
    }

    @Override
    public String toString() {
        return "DefaultParameters{" +
                ", advertisingIdEnabled=" + advertisingIdEnabled +
                ", sdk='" + sdk + '\'' +
                ", applicationPackageName='" + applicationPackageName + '\'' +
                ", applicationTrackingEnabled=" + applicationTrackingEnabled +
                ", urlSchemes=" + Arrays.toString(urlSchemes) +
                ", bundleVersion='" + bundleVersion + '\'' +
                ", bundleShortVersion='" + bundleShortVersion + '\'' +

                ", attributionId='" + attributionId + '\'' +
                ", created=" + created +
                ", ui='" + ui + '\'' +
                '}';
    }


    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isAdvertisingIdEnabled() {
        return advertisingIdEnabled;
    }


    public String getSdk() {
        return sdk;
    }

    public String getApplicationPackageName() {
        return applicationPackageName;
    }

    public boolean isApplicationTrackingEnabled() {
        return applicationTrackingEnabled;
    }

    public String[] getUrlSchemes() {
        return urlSchemes;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public int getBundleShortVersion() {
        return bundleShortVersion;
    }


    public String getAttributionId() {
        return attributionId;
    }

    public long getCreated() {
        return created;
    }

    public String getUi() {
        return ui;
    }


}
