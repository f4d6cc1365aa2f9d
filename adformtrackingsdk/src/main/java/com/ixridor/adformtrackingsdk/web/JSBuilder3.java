/*
 * Builds the HTML page for a track point. The page loads the remote trackpoint script and declares
 * an adfJson object holding version, tracker, an event name chosen by track type, and a data
 * object built from DefaultParameters and any events. It then calls adf.createOrder when the track
 * point has parameters, and adf.post with the track point id and page name. Callers use start with
 * both inputs, optionally setCallbackHeader and setEvents, then build. build throws BuildException
 * when either input is missing or the section name is null, and returns null when building the
 * JSON fails.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.interfaces.CustomParams;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that assists in building the HTML page with the tracking JS
 */
public class JSBuilder3 {

    /**
     * json object trackers versions
     */
    public static final String VERSION = "1.0";
    /**
     * Written both into adfJson and into the page title.
     */
    public static final String TRACKER = "Android.1.1";
    public static final String FACEBOOK_API = "2.2";
    /**
     * Ends with an open head element, so the callback header that build inserts after it lands
     * inside head.
     */
    public String HEADER_1 =
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n"
            + "\"http://www.w3.org/TR/html4/loose.dtd\">\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n";
    public String HEADER_2 =
            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"
            + "<title>"
            + TRACKER
            + "</title>\n"
            + "</head>\n" + "<body>\n";

    public final String FOOTER = "</body>\n</html>";
    private TrackPoint trackPoint;
    private DefaultParameters defaultParameters;
    private String callbackHeader;
    private ArrayList<FBEvent> events;

    private JSBuilder3(TrackPoint trackPoint, DefaultParameters defaultParameters) {
        this.trackPoint = trackPoint;
        this.defaultParameters = defaultParameters;
    }

    public static JSBuilder3 start(TrackPoint trackPoint, DefaultParameters defaultParameters) {
        return new JSBuilder3(trackPoint, defaultParameters);
    }

    /**
     * Creates the HTML based on params
     */
    public String build() throws BuildException {
        if (trackPoint == null) {
            throw new BuildException("TrackPoint is missing.");
        }
        if (defaultParameters == null) {
            throw new BuildException("DefaultParameters are missing.");
        }

        try {
            // Built before any markup, so a JSONException here reaches the catch block before
            // anything is appended.
            JSONObject adfJson = formData();
            StringBuilder sb = new StringBuilder();
            sb.append(HEADER_1);

            // callbacks header if needed
            sb.append(!TextUtils.isEmpty(callbackHeader) ? callbackHeader : "");

            sb.append(HEADER_2);

            sb.append(
                    "    <script type=\"text/javascript\" "
                    + "src=\"https://track.adform.net/serving/scripts/trackpoint/\"></script>\n");
            sb.append("    <script type=\"text/javascript\">\n");

            sb.append("        var adfJson = {\n");
            sb.append("            \"version\": \"" + VERSION + "\",\n");
            sb.append("            \"tracker\": \"" + TRACKER + "\",\n");
            // The four checks compare one type, so at most one event line is written; a type
            // matching none of them leaves adfJson without an event.
            if (this.trackPoint.getType() == TrackPoint.TrackType.DOWNLOAD) {
                sb.append("            \"event\": \"MOBILE_APP_INSTALL\",\n");
            }
            if (this.trackPoint.getType() == TrackPoint.TrackType.UPDATE) {
                sb.append("            \"event\": \"MOBILE_APP_UPDATE\",\n");
            }
            if (this.trackPoint.getType() == TrackPoint.TrackType.START) {
                sb.append("            \"event\": \"MOBILE_APP_START\",\n");
            }
            if (this.trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
                sb.append("            \"event\": \"CUSTOM_APP_EVENT\",\n");
            }
            // toString(4) indents the nested data with four spaces per level.
            sb.append("            \"data\": " + adfJson.toString(4) + "\n");
            sb.append("        };\n");

            /*  Form order data */
            JSONObject jsonOrder = formOrder(this.trackPoint.getParameters());
            // formOrder returns null for null or empty parameters, so createOrder is only called
            // when there is order data.
            if (jsonOrder != null) {
                sb.append(String.format("        adf.createOrder(%s);\n", jsonOrder.toString(4)));
            }


            // The id is inserted unquoted and the page name goes between single quotes without
            // escaping; formPageName's BuildException is not caught here, so it propagates and the
            // partial page is discarded.
            sb.append(String.format("        adf.post(%s,'%s', adfJson);\n",
                                    this.trackPoint.getTrackPointId(),
                                    formPageName()
            ));

            sb.append("    </script>\n");
            sb.append(FOOTER);

            return sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure yields null instead of an exception, so callers must handle a null
            // page.
            return null;
        }
    }

    /**
     * Sets custom call back header, that is used in order that Android may get information from JS
     */
    public JSBuilder3 setCallbackHeader(String header) {
        callbackHeader = header;
        return this;
    }

    private JSONObject formData()
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sdk", defaultParameters.getSdk());
        // Optional keys such as advertiser_id, tpid and attribution are left out entirely rather
        // than written as null.
        if (defaultParameters.getAdvertisingId() != null) {
            json.put("advertiser_id", defaultParameters.getAdvertisingId());
        }
        json.put("advertiser_tracking_enabled", defaultParameters.isAdvertisingIdEnabled());
        json.put("application_tracking_enabled", defaultParameters.isApplicationTrackingEnabled());
        json.put("application_package_name", defaultParameters.getApplicationPackageName());
        json.put("bundle_version", defaultParameters.getBundleVersion());
        // The short version is stored as a string.
        json.put("bundle_short_version", String.valueOf(defaultParameters.getBundleShortVersion()));
        String ref = defaultParameters.getReferrer();
        if (!TextUtils.isEmpty(ref)) {
            json.put("tpid", ref);
        }
        json.put("extinfo", defaultParameters.getExtInfo());
        if (defaultParameters.getAttributionId() != null) {
            json.put("attribution", defaultParameters.getAttributionId());
        }
        json.put("format", "json");
        json.put("auto_publish", false);
        // This data-level event differs from adfJson's: START, UPDATE and REGULAR all share
        // CUSTOM_APP_EVENTS here.
        if (this.trackPoint.getType() == TrackPoint.TrackType.DOWNLOAD) {
            json.put("event", "MOBILE_APP_INSTALL");
        }
        if (this.trackPoint.getType() == TrackPoint.TrackType.START
                || this.trackPoint.getType() == TrackPoint.TrackType.UPDATE
                || this.trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
            json.put("event", "CUSTOM_APP_EVENTS");
        }
        json.put("facebook_api", FACEBOOK_API);
        // Only START and REGULAR get custom_events_file, and it is written even when the array
        // ends up empty.
        if (this.trackPoint.getType() == TrackPoint.TrackType.START
                || this.trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
            JSONArray array = new JSONArray();
            if (events != null && events.size() > 0) {
                for (final FBEvent fbEvent : events) {
                    // Each FBEvent is passed as both the variables and the parameters, so its
                    // extra params are added too.
                    JSONObject object = formCustomEventFileObject(fbEvent, fbEvent);
                    if (object != null) {
                        array.put(object);
                    }
                }
            }
            if (!TextUtils.isEmpty(this.trackPoint.getEventName())) {
                // The track point's own event is added after the stored events, with null params,
                // so only the core fields are written.
                JSONObject object = formCustomEventFileObject(this.trackPoint, null);
                if (object != null) {
                    array.put(object);
                }
            }
            json.put("custom_events_file", array);
        }
        return json;
    }

    protected JSONObject formCustomEventFileObject(final CustomVars customVar, final CustomParams customParams) {
        try {
            // An anonymous JSONObject subclass fills itself in an instance initializer; a
            // JSONException from put is caught below and gives null, which callers skip.
            return new JSONObject() {
                {
                    put("_eventName",customVar.getEventName());
                    put("_logTime",customVar.getLogTime());
                    // _valueToSum is written only when positive, so zero and negative values are
                    // left out.
                    if(customVar.getValueToSum()>0)
                        put("_valueToSum", customVar.getValueToSum());

                    if (!TextUtils.isEmpty(customVar.getUi())) {
                        put("_ui",customVar.getUi());
                    } else {
                        put("_ui", "no_ui");
                    }
                    // Params are added after the core keys, so a param named like _ui replaces
                    // that value.
                    if(customParams!=null && customParams.getParams()!=null && customParams.getParams().size()>0) {
                        for (String key : customParams.getParams().keySet()) {
                            put(key, customParams.getParams().get(key));
                        }
                    }
                }
            };
        }catch(JSONException e){
            e.printStackTrace();
        }
        return null;
    }



    /** Forms order data into json object */
    private JSONObject formOrder(HashMap<String, String> params) throws JSONException {
        if (params == null) {
            return null;
        }
        if (params.size() == 0) {
            return null;
        }

        // Copies each parameter as a string-valued key, in the map's iteration order.
        JSONObject json = new JSONObject();
        for (String param : params.keySet()) {
            json.put(param, params.get(param));
        }
        return json;
    }

    /** Returns page name */
    private String formPageName() throws BuildException {
        // Joins the names with a bar, for example Shop and Cart give Shop|Cart; a null app name
        // becomes the text null by string concatenation.
        String pageName = trackPoint.getAppName();
        if (this.trackPoint.getSectionName() != null) {
            pageName += "|" + this.trackPoint.getSectionName();
        } else {
            // A missing section name stops the whole build, unlike JSBuilder2, which accepts it.
            throw new BuildException("Trying to send TrackPoint with empty section name.");
        }
        return pageName;
    }

    public JSBuilder3 setEvents(ArrayList<FBEvent> events) {
        // Keeps the list itself; it is only read when build runs.
        this.events = events;
        return this;
    }
}
