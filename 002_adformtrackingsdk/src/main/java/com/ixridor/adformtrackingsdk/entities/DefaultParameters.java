/*
 * Gathers per-app and per-device values that go along with tracking requests: SDK name, package,
 * app versions, creation time, current activity, advertising id and consent state.
 * populateDefaultParameters fills the fields from the Context and Utils helpers, and the getters
 * expose them. Consent values come from stored preferences when Utils reports a consent platform
 * present, and otherwise from the SDK's static settings.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.Context;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DefaultParameters {
    protected String advertisingId;
    protected boolean advertisingIdEnabled;
    protected String sdk;
    protected String applicationPackageName;
    protected boolean applicationTrackingEnabled;
    protected String[] urlSchemes;
    protected String bundleVersion;
    protected int bundleShortVersion;
    protected String attributionId;
    protected long created;
    protected String ui;
    /**
     * Null means no consent value is known; otherwise it holds 1 or 0.
     */
    protected Integer gdpr = null;
    protected String gdprConsent = null;

    public static final String EXTRA_APP_EVENTS_INFO_FORMAT_VERSION = "a1";

    public static final String SDK_VALUE = "android";

    /**
     * A null context returns at once and leaves every field at its current value.
     */
    public void populateDefaultParameters(Context context, String advertisingIdentifier, boolean useFacebookAttribution) {
        if (context == null) return;
        sdk = "android-1.3.1";
        applicationTrackingEnabled = true;
        // The attribution id is only looked up when the flag is set; otherwise it keeps its
        // previous value.
        if (useFacebookAttribution) {
            attributionId = Utils.getAttributionId(context);
        }
        created = (new Date()).getTime();
        ui = Utils.getActivityName(context);
        advertisingId = advertisingIdentifier;
        // The enabled flag follows only from whether an id was passed, with no other check.
        advertisingIdEnabled = (advertisingIdentifier != null);
        applicationPackageName = Utils.getPackageName(context);
        bundleVersion = Utils.getAppVersionName(context);
        bundleShortVersion = Utils.getAppVersionCode(context);
        boolean cmpPresent = Utils.getCMPPresent(context);
        // When a consent platform is present, both values are read from preferences; otherwise the
        // static settings are used.
        if (cmpPresent) {
            gdpr = Utils.getGdprFromPreferences(context);
            gdprConsent = Utils.getGdprConsentStringFromPreferences(context);
        } else {
            // A Boolean true maps to 1 and false to 0; null leaves gdpr as it was.
            if (AdformTrackingSdk.getGdpr() != null) {
                gdpr = AdformTrackingSdk.getGdpr() ? 1 : 0;
            }
            gdprConsent = AdformTrackingSdk.getGdprConsent();
        }
    }

    /**
     * An IllegalArgumentException from the storage singleton is logged and turns into a null
     * referrer.
     */
    public String getReferrer() {
        try {
            return PersistentStorage.getInstance().getReferrer();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns four strings in fixed order: format version, package name, version code as text, and
     * version name; for example, version code 42 is added as "42".
     */
    public ArrayList<String> getExtInfo() {
        ArrayList<String> extInfo = new ArrayList<>();
        extInfo.add(EXTRA_APP_EVENTS_INFO_FORMAT_VERSION);
        extInfo.add(applicationPackageName);
        extInfo.add(String.valueOf(bundleShortVersion));
        extInfo.add(bundleVersion);
        return extInfo;
    }

    @Override
    public String toString() {
        return "DefaultParameters{"
                + ", advertisingIdEnabled=" + advertisingIdEnabled
                + ", sdk='" + sdk + '\''
                + ", applicationPackageName='" + applicationPackageName + '\''
                + ", applicationTrackingEnabled=" + applicationTrackingEnabled
                + ", urlSchemes=" + Arrays.toString(urlSchemes)
                + ", bundleVersion='" + bundleVersion + '\''
                + ", bundleShortVersion='" + bundleShortVersion + '\''
                + ", attributionId='" + attributionId + '\''
                + ", created=" + created
                + ", ui='" + ui + '\''
                + '}';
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

    public Integer getGdpr() {
        return gdpr;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }
}
