/*
 * Builds a complete HTML page, as a string, that loads the remote trackpoint script and runs one
 * tracking post made from a TrackPoint and the device's DefaultParameters. Callers get an instance
 * from start, chain the optional setters for callback header, events and SIM state, then call
 * build. build checks both inputs, then writes device and event data from formData, order
 * variables from formOrder and each product from formProductItem. It ends with an adf.post call
 * whose page name comes from formPageName. The setters only store fields that build reads, so they
 * take effect only if called before build.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.entities.ProductItem;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.interfaces.CustomParams;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript injection builder for version 3.
 */

public class JSBuilder3 {

    /**
     * Written literally into the adfJson script object; TRACKER is also used as the page title.
     */
    public static final String VERSION = "1.0";
    public static final String TRACKER = "Android.1.1";
    /**
     * Sent as facebook_api inside the data object.
     */
    public static final String FACEBOOK_API = "2.2";
    /**
     * Middle segment of the page name, between application name and section name.
     */
    private static final String PLATFORM_NAME = "Android";

    /**
     * Opens the document up to the head tag; the optional callback header is placed between
     * HEADER_1 and HEADER_2, so it ends up inside head.
     */
    public String HEADER_1 = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n" +
            "\"http://www.w3.org/TR/html4/loose.dtd\">\n" +
            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
            "<head>\n";

    /**
     * Closes head and opens body, where the tracking scripts follow.
     */
    public String HEADER_2 = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
            "<title>" + TRACKER + "</title>\n" +
            // this hack will avoid favicon requests.
            "<link rel=\"icon\" href=\"data:;base64,=\">\n" +
            "</head>\n" +
            "<body>\n";
    public final String FOOTER = "</body>\n" +
            "</html>";
    private TrackPoint trackPoint;
    private DefaultParameters defaultParameters;

    /**
     * Extra events added to custom_events_file, only for START and REGULAR track points; null or
     * empty adds nothing.
     */
    private ArrayList<FBEvent> events;
    /**
     * Boxed so that null means withSimCardState was never called, in which case var1 is left out
     * of the order.
     */
    private Boolean isSimCardInserted;
    private String callbackHeader;

    /**
     * Instances come only from start, which takes the two inputs that build requires to be
     * non-null.
     */
    private JSBuilder3(TrackPoint trackPoint, DefaultParameters defaultParameters) {
        this.trackPoint = trackPoint;
        this.defaultParameters = defaultParameters;
    }

    public static JSBuilder3 start(TrackPoint trackPoint, DefaultParameters defaultParameters) {
        return new JSBuilder3(trackPoint, defaultParameters);
    }

    /**
     * Returns the full HTML page; throws BuildException when an input or the section name is
     * missing, and returns null if any JSON step fails.
     */
    public String build() throws BuildException {
        if (trackPoint == null) {
            throw new BuildException("TrackPoint is missing.");
        }
        if (defaultParameters == null) {
            throw new BuildException("DefaultParameters are missing.");
        }

        try {
            final JSONObject jsonObject = formData();
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(HEADER_1);
            // Custom markup is inserted as is; null or empty adds nothing.
            stringBuilder.append(!TextUtils.isEmpty(this.callbackHeader) ? this.callbackHeader : "");
            stringBuilder.append(HEADER_2);
            stringBuilder.append("    <script type=\"text/javascript\" src=\"https://track.adform.net/serving/scripts/trackpoint/\"></script>\n");
            // Replaces XMLHttpRequest.prototype.send with a wrapper that calls the original send
            // and then evaluates the response text as script, which the inline comment ties to
            // container tags.
            stringBuilder.append("    <script type=\"text/javascript\">\n"
                    + "        XMLHttpRequest.prototype.send = (function (_super) { // Workaround to enable container tags.\n"
                    + "            return function () {\n"
                    + "                var result = _super.apply(this, arguments);\n"
                    + "                if (this.responseText !== undefined && this.responseText !== null && this.reponse !== '') {\n"
                    + "                    eval(this.responseText);\n"
                    + "                }\n"
                    + "                return result;\n"
                    + "            };\n"
                    + "        })(XMLHttpRequest.prototype.send);\n"
                    + "    </script>\n"
            );
            stringBuilder.append("    <script type=\"text/javascript\">\n");
            // ADFDEVID is declared only when an advertising id exists; JSONObject.quote turns the
            // id into an escaped, double-quoted JavaScript string.
            if (defaultParameters.getAdvertisingId() != null) {
                stringBuilder.append(String.format("        var ADFDEVID = %s;\n", JSONObject.quote(defaultParameters.getAdvertisingId())));
            }
            stringBuilder.append("        var adfJson = {\n");
            stringBuilder.append("            \"version\": \"" + VERSION + "\",\n");
            stringBuilder.append("            \"tracker\": \"" + TRACKER + "\",\n");
            // At most one event line is written, chosen by type; a type outside these four gets
            // none. These labels are separate from the event field that formData puts into data,
            // which uses other values.
            if (trackPoint.getType() == TrackPoint.TrackType.DOWNLOAD) {
                stringBuilder.append("            \"event\": \"MOBILE_APP_INSTALL\",\n");
            }
            if (trackPoint.getType() == TrackPoint.TrackType.UPDATE) {
                stringBuilder.append("            \"event\": \"MOBILE_APP_UPDATE\",\n");
            }
            if (trackPoint.getType() == TrackPoint.TrackType.START) {
                stringBuilder.append("            \"event\": \"MOBILE_APP_START\",\n");
            }
            if (trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
                stringBuilder.append("            \"event\": \"CUSTOM_APP_EVENT\",\n");
            }
            stringBuilder.append("            \"data\": ");
            // Indented by four spaces and embedded directly as a JavaScript object literal.
            stringBuilder.append(jsonObject.toString(4));
            stringBuilder.append("\n");
            stringBuilder.append("        };\n");
            // formOrder returns null when there is neither SIM state nor parameters; an empty
            // createOrder call is still written when products exist, so every addProduct is
            // preceded by createOrder.
            final JSONObject orderData = formOrder(trackPoint.getParameters());
            if (orderData != null) {
                stringBuilder.append(String.format("        adf.createOrder(%s);\n", orderData.toString(4)));
            } else if (trackPoint.getProducts() != null && trackPoint.getProducts().getItms() != null && trackPoint.getProducts().getItms().size() > 0) {
                stringBuilder.append("        adf.createOrder({});\n");
            }
            if (trackPoint.getProducts() != null && trackPoint.getProducts().getItms() != null) {
                for (ProductItem productItem : trackPoint.getProducts().getItms()) {
                    final JSONObject productsData = formProductItem(productItem);
                    if (productsData != null) {
                        stringBuilder.append(String.format("        adf.addProduct(%s);\n", productsData.toString(4)));
                    }
                }
            }
            // The track point id is inserted unquoted as a raw script value, while the page name
            // is quoted; for app "Shop" and section "Cart" this gives "Shop|Android|Cart". A
            // BuildException from formPageName is not caught here and reaches the caller.
            stringBuilder.append(String.format("        adf.post(%s,%s, adfJson);\n", trackPoint.getTrackPointId(), JSONObject.quote(formPageName())));
            stringBuilder.append("    </script>\n");
            stringBuilder.append(FOOTER);
            return stringBuilder.toString();
        } catch (JSONException e) {
            // A JSONException only prints its stack trace and falls through to return null, so
            // callers must handle null as well as BuildException.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each non-null product field under a lowercase key; an item with every field null
     * yields an empty object, which still produces adf.addProduct({}).
     */
    private JSONObject formProductItem(ProductItem productItem) throws JSONException {
        final JSONObject productItemJsonObject = new JSONObject();

        if (productItem.getCategoryName() != null) {
            productItemJsonObject.put("categoryname", productItem.getCategoryName());
        }
        if (productItem.getCategoryId() != null) {
            productItemJsonObject.put("categoryid", productItem.getCategoryId());
        }
        if (productItem.getProductName() != null) {
            productItemJsonObject.put("productname", productItem.getProductName());
        }
        if (productItem.getProductId() != null) {
            productItemJsonObject.put("productid", productItem.getProductId());
        }
        if (productItem.getWeight() != null) {
            productItemJsonObject.put("weight", productItem.getWeight());
        }
        if (productItem.getStep() != null) {
            productItemJsonObject.put("step", productItem.getStep());
        }
        if (productItem.getProductSales() != null) {
            productItemJsonObject.put("productsales", productItem.getProductSales());
        }
        if (productItem.getProductCount() != null) {
            productItemJsonObject.put("productcount", productItem.getProductCount());
        }
        if (productItem.getCustom() != null) {
            productItemJsonObject.put("custom", productItem.getCustom());
        }

        return productItemJsonObject;
    }

    /**
     * Stores markup that build inserts into the head; call before build.
     */
    public JSBuilder3 setCallbackHeader(String callbackHeader) {
        this.callbackHeader = callbackHeader;
        return this;
    }

    //data
    private JSONObject formData() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("sdk", defaultParameters.getSdk());
        if (defaultParameters.getAdvertisingId() != null) {
            jsonObject.put("advertiser_id", defaultParameters.getAdvertisingId());
        }
        // Both tracking flags are always written, unlike the optional advertising id.
        jsonObject.put("advertiser_tracking_enabled", defaultParameters.isAdvertisingIdEnabled());
        jsonObject.put("application_tracking_enabled", defaultParameters.isApplicationTrackingEnabled());
        jsonObject.put("application_package_name", defaultParameters.getApplicationPackageName());
        jsonObject.put("bundle_version", defaultParameters.getBundleVersion());
        // String.valueOf makes the short version a string whatever its original type.
        jsonObject.put("bundle_short_version", String.valueOf(defaultParameters.getBundleShortVersion()));
        final String referrer = defaultParameters.getReferrer();
        // The referrer is sent as tpid only when it is non-empty.
        if (!TextUtils.isEmpty(referrer)) {
            jsonObject.put("tpid", referrer);
        }
        jsonObject.put("extinfo", defaultParameters.getExtInfo());
        if (defaultParameters.getAttributionId() != null) {
            jsonObject.put("attribution", defaultParameters.getAttributionId());
        }
        jsonObject.put("format", "json");
        jsonObject.put("auto_publish", false);
        // DOWNLOAD gets the install event; START, UPDATE and REGULAR share CUSTOM_APP_EVENTS; any
        // other type has no event field.
        if (trackPoint.getType() == TrackPoint.TrackType.DOWNLOAD) {
            jsonObject.put("event", "MOBILE_APP_INSTALL");
        }
        if (trackPoint.getType() == TrackPoint.TrackType.START || trackPoint.getType() == TrackPoint.TrackType.UPDATE || trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
            jsonObject.put("event", "CUSTOM_APP_EVENTS");
        }
        jsonObject.put("facebook_api", FACEBOOK_API);

        // The array is built for START and REGULAR only: stored events first, then the track
        // point's own event if it has a name, so two events plus a named track point give three
        // entries. Entries that come back null are skipped.
        if (trackPoint.getType() == TrackPoint.TrackType.START || trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
            final JSONArray jsonArray = new JSONArray();
            if (events != null && events.size() > 0) {
                for (FBEvent event : events) {
                    // The event serves as both variable source and parameter source, so its own
                    // parameters become extra keys; the track point below is passed with null
                    // parameters and adds only the base fields.
                    JSONObject customEventObject = formCustomEventFileObject(event, event);
                    if (customEventObject != null) {
                        jsonArray.put(customEventObject);
                    }
                }
            }

            if (!TextUtils.isEmpty(trackPoint.getEventName())) {
                JSONObject customEventObject = formCustomEventFileObject(trackPoint, null);
                if (customEventObject != null) {
                    jsonArray.put(customEventObject);
                }
            }
            jsonObject.put("custom_events_file", jsonArray);
        }
        return jsonObject;
    }

    //data/custom_event_file
    protected JSONObject formCustomEventFileObject(final CustomVars customVar, final CustomParams customParams) {
        try {
            final JSONObject jsonObject = new JSONObject() {{
                put("_eventName", customVar.getEventName());
                put("_logTime", customVar.getLogTime());
                if (customVar.getValueToSum() > 0) put("_valueToSum", customVar.getValueToSum());
                if (!TextUtils.isEmpty(customVar.getUi())) {
                    put("_ui", customVar.getUi());
                } else {
                    put("_ui", "no_ui");
                }
                if (customParams != null && customParams.getParams() != null && customParams.getParams().size() > 0) {
                    final Set<String> keys = customParams.getParams().keySet();
                    for (String key : keys) {
                        put(key, customParams.getParams().get(key));
                    }
                }
            }};
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //adf_order
    private JSONObject formOrder(HashMap<String, String> params) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        if (isSimCardInserted != null) {
            if (isSimCardInserted) {
                jsonObject.put("var1", "Sim inserted");
            } else {
                jsonObject.put("var1", "Sim not inserted");
            }
        }

        if (params != null && params.size() != 0) {
            for (String key : params.keySet()) {
                jsonObject.put(key, params.get(key));
            }
        }

        if (jsonObject.length() == 0) {
            return null;
        } else {
            return jsonObject;
        }
    }

    //pageName = application name | PLATFORM_NAME | section name
    private String formPageName() throws BuildException {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(trackPoint.getAppName());
        stringBuilder.append("|");
        stringBuilder.append(PLATFORM_NAME);
        if (trackPoint.getSectionName() != null) {
            stringBuilder.append("|");
            stringBuilder.append(trackPoint.getSectionName());
            return stringBuilder.toString();
        } else {
            throw new BuildException("Trying to send TrackPoint with empty section name.");
        }
    }

    /**
     * Keeps the given list itself; its contents are read when build runs.
     */
    public JSBuilder3 setEvents(ArrayList<FBEvent> events) {
        this.events = events;
        return this;
    }

    /**
     * Sets the state used for var1 in the order; when this is not called, var1 is left out.
     */
    public JSBuilder3 withSimCardState(boolean isSimCardInserted) {
        this.isSimCardInserted = isSimCardInserted;
        return this;
    }
}
