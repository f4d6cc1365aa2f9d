/*
 * Builds the HTML page that fires a tracking pixel for one TrackPoint. A fluent chain sets the
 * header, advertising id and referrer, then build() writes a page whose script defines the
 * _adftrack object and loads an asynchronous tracking script, plus a noscript image URL carrying
 * the same values. Values placed in JavaScript go through escapeJs and values placed in the image
 * URL through escapeHtml. printValue joins each key, value and postfix, while extractMap and
 * getPageName render the parameters and page name for both forms; build() must come last.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.Map;

public class JSBuilder2 {
    private static final String BEGINNING = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
    private static final String END = "</body>\n</html>";

    private TrackPoint trackPoint;
    private String header;
    private String advertisingId;
    private String referrer;

    private JSBuilder2(TrackPoint tp) {
        trackPoint = tp;
    }

    /**
     * The only way to create a builder; a null point is accepted here and rejected later by
     * build(), which throws BuildException.
     */
    public static JSBuilder2 start(TrackPoint tp) {
        return new JSBuilder2(tp);
    }

    /**
     * Raw markup put right after the opening html tag, without escaping; NetworkLoader passes its
     * callback script here.
     */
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

    public JSBuilder2 printParams(){
        Utils.w("JSBuilder:"+this);
        return this;
    }

    public String build() throws BuildException {
        if (trackPoint == null) {
            throw new BuildException("TrackPoint is missing.");
        }

        StringBuilder outputHead = new StringBuilder();
        outputHead.append(BEGINNING);
        if (header != null) {
            outputHead.append(header);
        }

        String pageName = getPageName();

        outputHead.append("<meta http-equiv=\"Content-Type\" content=\"text/html; ");
        outputHead.append("charset=utf-8\"/>                                                    \n");
        outputHead.append("    <title>New Web Project</title>                                   \n");
        outputHead.append(printValue("<h1>TrackingPixelId: ", trackPoint.getTrackPointId(), "</h1>                               \n", false));

        outputHead.append("<script type=\"text/javascript\">                                  \n");
        outputHead.append("var _adftrack = {                                                    \n");
        outputHead.append(printValue(" pm: ", trackPoint.getTrackPointId(), ",                                             \n", false));
        // A null advertising id is not skipped: printValue appends it as the text null, giving
        // adid: "null".
        outputHead.append(printValue(" adid: \"", escapeJs(advertisingId), "\",                     \n", false));
        // The tpid line is left out entirely when the referrer is null.
        outputHead.append(printValue("tpid: \"", escapeJs(referrer), "\",\n", true));
        // pageName is already a quoted JS string such as '<Shop>|<Cart>', so it goes in without
        // further escaping.
        outputHead.append(" pagename: encodeURIComponent(");
        outputHead.append(pageName);
        outputHead.append("),            \n");
        outputHead.append(" divider: encodeURIComponent('|')                            \n");
        outputHead.append(" ");
        // The leading comma is needed because the divider line ends without one; for null or empty
        // parameters extractMap returns null and the whole order entry is dropped.
        outputHead.append(printValue(", order: ", extractMap(trackPoint.getParameters(), false), null, true));
        outputHead.append("                                               \n");
        outputHead.append("};                                                           \n");
        outputHead.append("(function(){                                                         \n");
        outputHead.append("var s=document.createElement('script');                              \n");
        outputHead.append("    s.type='text/javascript';                                        \n");
        outputHead.append("    s.async=true;");
        outputHead.append("s.src='https://track.adform.net/serving/scripts/trackpoint/async/';  \n");
        outputHead.append("var x = document.getElementsByTagName('script')[0];                  \n");
        outputHead.append("    x.parentNode.insertBefore(s, x);})();                            \n");
        outputHead.append("</script>");

        outputHead.append("<noscript>                                                       ");
        outputHead.append("    <p style=\"margin:0;padding:0;border:0;\">                       ");
        outputHead.append("        <img src=\"https://track.adform.net/Serving/TrackPoint/");
        // The same values as the script, HTML-encoded for the image URL; tpid and itm are omitted
        // when null, but adid is not.
        outputHead.append(printValue("?pm=", trackPoint.getTrackPointId(), null, false));
        outputHead.append(printValue("&adid=", escapeHtml(advertisingId), null, false));
        outputHead.append(printValue("&tpid=", escapeHtml(referrer), null, true));
        outputHead.append(printValue("&ADFPageName=", escapeHtml(pageName), null, false));
        outputHead.append("&ADFdivider=|");
        outputHead.append(printValue("&itm=", escapeHtml(extractMap(trackPoint.getParameters(), true)), null, true));
        outputHead.append("\"/>");
        outputHead.append("    </p>");
        outputHead.append("</noscript>");

        outputHead.append(END);
        return outputHead.toString();
    }

    /**
     * Returns null for a null or empty map. Example {a=1,b=2}: bare keys with JS-escaped values
     * give {a:'1',b:'2'}. With useBracketsOnKey, quoted keys and raw values give
     * {'a':'1','b':'2'}, which the caller HTML-encodes as a whole.
     */
    private String extractMap(Map<String, String> map, boolean useBracketsOnKey) {
        if (map != null && map.size() == 0 || map == null) {
            return null;
        }
        StringBuilder tmp = new StringBuilder();
        tmp.append("{");
        for (String key : map.keySet()) {
            if (useBracketsOnKey) {
                tmp.append(printValue("'" + key + "':'", map.get(key), "',", false));
            } else {
                tmp.append(printValue(key + ":'", escapeJs(map.get(key)), "',", false));
            }
        }

        // Removes the trailing comma left by the last entry; empty maps have already returned, so
        // there is always one to remove.
        if (map.size() != 0) {
            tmp.deleteCharAt(tmp.length() - 1);
        }

        tmp.append("}");
        return tmp.toString();
    }

    /**
     * A null value yields an empty string when returnEmptyOnValueNull is set; otherwise it is
     * appended as the text null. A null or empty postfix is skipped.
     */
    private String printValue(String key, Object value, String postfix, boolean returnEmptyOnValueNull) {
        if (value == null && returnEmptyOnValueNull) {
            return "";
        } else {
            StringBuilder tmp = new StringBuilder();
            tmp.append(key);
            tmp.append(value);
            if (!TextUtils.isEmpty(postfix)) {
                tmp.append(postfix);
            }
            return tmp.toString();
        }
    }

    /**
     * Example: app Shop with section Cart gives '<Shop>|<Cart>', single quotes included; without a
     * section it gives '<Shop>'. The names are JS-escaped, so a quote or bracket inside them
     * cannot end the string.
     */
    private String getPageName() {
        StringBuilder pageName = new StringBuilder();
        pageName.append("'").append("<").append(escapeJs(trackPoint.getAppName())).append(">");
        if (trackPoint.getSectionName() != null) {
            pageName.append("|").append("<").append(escapeJs(trackPoint.getSectionName())).append(">");
        }
        pageName.append("'");
        return pageName.toString();
    }

    private static String escapeJs(Object value) {
        if (value == null) {
            return null;
        }
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeHtml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }


    @Override
    public String toString() {
        return "JSBuilder2{" +
                "trackPoint=" + trackPoint +
                ", referrer='" + referrer + '\'' +
                ", advertisingId='" + advertisingId + '\'' +
                '}';
    }

}
