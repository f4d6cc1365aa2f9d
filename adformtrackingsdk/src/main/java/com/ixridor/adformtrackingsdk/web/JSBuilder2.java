/*
 * Builds an HTML page as one string that declares a JavaScript tracking object and then injects an
 * asynchronous remote tracking script, with a noscript image URL repeating the same values as
 * query parameters. Callers get an instance from start with a TrackPoint, chain the optional
 * setters, then call build. Every value comes from the TrackPoint or the setters and is inserted
 * into the markup as given, without quoting or escaping. Each fragment passes through printValue,
 * which either prints a null value as the text null or drops the whole fragment.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.Map;

/**
 * Class that assists in building the HTML page with the tracking JS
 */
@Deprecated
public class JSBuilder2 {

    /**
     * Opens only the html element, while END closes both body and html.
     */
    private static final String
            BEGINNING =
            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";

    private static final String END = "</body>\n</html>";
    private TrackPoint trackPoint;
    private String header;
    private String referrer;
    private String advertisingId;

    private JSBuilder2(TrackPoint trackPoint) {
        this.trackPoint = trackPoint;
    }

    public static JSBuilder2 start(TrackPoint trackPoint) {
        return new JSBuilder2(trackPoint);
    }

    public JSBuilder2 setHeader(String header) {
        this.header = header;
        return this;
    }

    public JSBuilder2 setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public JSBuilder2 setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        return this;
    }

    public JSBuilder2 printParams() {
        Utils.w("JSBuilder:" + toString());
        return this;
    }

    /**
     * Creates the HTML based on params
     */
    public String build() throws BuildException {

        // Only the TrackPoint is required; the header, referrer and advertising id may each be
        // null.
        if (trackPoint == null) {
            throw new BuildException("TrackPoint is missing.");
        }


        StringBuilder sb = new StringBuilder();

        sb.append(BEGINNING);

        // The header is inserted as raw markup right after the html tag.
        if (header != null) {
            sb.append(header);
        }

        // The page name is already a quoted JS string literal, so the script can pass it straight
        // to encodeURIComponent.
        String pageName = getPageName();
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; ");
        sb.append("charset=utf-8\"/>                                                    \n");
        sb.append("    <title>New Web Project</title>                                   \n");
        sb.append(printValue(
                "<h1>"
                        + "TrackingPixelId: "
                ,
                              trackPoint.getTrackPointId()
                ,
                              "</h1>                               \n",
                              false
        ));
        sb.append("<script type=\"text/javascript\">                                  \n");
        sb.append("var _adftrack = {                                                    \n");
        // The id goes in without quotes, so it becomes a bare JS value.
        sb.append(printValue(" pm: ",
                              trackPoint.getTrackPointId(),
                              ",                                             \n",
                              false
        ));
        // A null advertising id is still written, as the quoted string "null".
        sb.append(printValue(" adid: \"",
                              advertisingId,
                              "\",                     \n",
                              false
        ));
        // Unlike adid, the whole tpid property is left out when the referrer is null.
        sb.append(printValue(
                "tpid: \"",
                referrer,
                "\",\n",
                              true
        ));
        sb.append(" pagename: encodeURIComponent(");
        sb.append(pageName);
        sb.append("),            \n");
        sb.append(" divider: encodeURIComponent('|')                            \n");
        // The divider line has no trailing comma, so the order fragment carries its own leading
        // comma; with null or empty parameters extractMap returns null, the fragment is dropped
        // and divider stays the last property.
        sb.append(" ");
        sb.append(printValue(", order: ",
                              extractMap(trackPoint.getParameters(), false),
                              null,
                              true
        ));
        sb.append("                                               \n");
        sb.append("};                                                           \n");
        sb.append("(function(){                                                         \n");
        sb.append("var s=document.createElement('script');                              \n");
        sb.append("    s.type='text/javascript';                                        \n");
        sb.append("    s.async=true;");
        sb.append(
                "s.src='https://track.adform.net/serving/scripts/trackpoint/async/';  \n");
        sb.append("var x = document.getElementsByTagName('script')[0];                  \n");
        sb.append("    x.parentNode.insertBefore(s, x);})();                            \n");
        sb.append("</script>");

        sb.append("<noscript>                                                       ");
        sb.append("    <p style=\"margin:0;padding:0;border:0;\">                       ");
        sb.append("        <img src=\"https://track.adform.net/Serving/TrackPoint/");


        // These query values are appended without URL encoding.
        sb.append(printValue("?pm=",
                              trackPoint.getTrackPointId(),
                              null,
                              false
        ));
        sb.append(printValue("&adid=",
                              advertisingId,
                              null,
                              false

        ));
        sb.append(printValue(
                "&tpid=",
                referrer,
                null,
                              true
        ));
        // The page name keeps its single quotes here, so they become part of the URL.
        sb.append(printValue("&ADFPageName=",
                              pageName,
                              null,
                              false
        ));
        sb.append("&ADFdivider=|");
        // Uses the quoted-key form of the map, for example {'a':'1'}, and drops itm when there are
        // no parameters.
        sb.append(printValue("&itm=",
                              extractMap(trackPoint.getParameters(), true),
                              null,
                              true
        ));

        sb.append("\"/>");
        sb.append("    </p>");
        sb.append("</noscript>");

        sb.append(END);
        return sb.toString();
    }

    /** Serializes the map into a JS object literal, or null if the map is null or empty */
    private String extractMap(Map<String, String> hashMap, boolean useBracketsOnKey) {
        // Returning null, rather than "{}", lets the caller's printValue call drop the whole
        // fragment.
        if ((hashMap != null && hashMap.size() == 0) || hashMap == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Entries follow the map's own iteration order. With useBracketsOnKey false, {a=1, b=2}
        // gives {a:'1',b:'2'}; with it true, {'a':'1','b':'2'}.
        for (String key : hashMap.keySet()) {
            if (useBracketsOnKey) {
                sb.append(printValue("'" + key + "':'", hashMap.get(key), "',", false));
            } else {
                sb.append(printValue(key + ":'", hashMap.get(key), "',", false));
            }
        }
        // remove last comma if not empty map
        if (hashMap.size() != 0) {
            // Removes the comma left by the last entry's "'," postfix.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /** Print key-value pair */
    private String printValue(String key, Object value, String postfix, boolean returnEmptyOnValueNull) {
        // skip null values if requested
        if (value == null && returnEmptyOnValueNull) {
            // When nulls are not skipped, StringBuilder.append writes a null value as the text
            // null.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append(value);
        // A null or empty postfix adds nothing.
        if (!TextUtils.isEmpty(postfix)) {
            sb.append(postfix);
        }
        return sb.toString();

    }

    /**
     * Wraps the names in angle brackets and single quotes, for example app Shop and section Cart
     * give '<Shop>|<Cart>'; with no section it is '<Shop>'.
     */
    private String getPageName() {
        StringBuilder sb = new StringBuilder();
        sb.append("'");
        sb.append("<");
        sb.append(trackPoint.getAppName());
        sb.append(">");
        if (trackPoint.getSectionName() != null) {
            sb.append("|");
            sb.append("<");
            sb.append(trackPoint.getSectionName());
            sb.append(">");
        }
        sb.append("'");
        return sb.toString();
    }

    /**
     * Used by printParams for the warning log; the header is not included.
     */
    @Override
    public String toString() {
        return "JSBuilder2{" +
                "trackPoint=" + trackPoint +
                ", referrer='" + referrer + '\'' +
                ", advertisingId='" + advertisingId + '\'' +
                '}';
    }


}
