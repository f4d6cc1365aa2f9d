/*
 * Older, stateful way to build the same tracking page. setTrackingPoint and the setters fill
 * fields, getFULLString renders them through loadHtml, and once setWebView registers it the object
 * also serves as the AdformNativeJs bridge. The page-name flags are static, so all instances share
 * them. contentLoaded clears those flags and the per-point fields after each page, so the next
 * point starts fresh. Script values are JS-escaped and image URL values HTML-encoded.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.entities.TrackPointOld;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class JavaScriptBuilder {
    private static final String JS_CB_CONTENT_LOADED = "AdformNativeJs.contentLoaded";
    private static final String JS_CB_PRINT = "AdformNativeJs.nativePrint";
    private static final String JS_CB_CONFIGURATION_PRESET = "AdformNativeJs.configurationPreset";
    private static final String JS_CB_STARTACTIVITY = "AdformNativeJs.startApp";
    private static final String JS_CB_ERROR = "AdformNativeJs.gotError";
    private static final String NATIVE_JS_INTERFACE = "AdformNativeJs";
    /**
     * The same callback script as NetworkLoader: onload sends the page HTML to contentLoaded, and
     * onerror calls gotError.
     */
    private static final String NATIVE_JS_CALLBACK_HEADER = "<script type=\"text/javascript\">\nfunction finishedLoading() {\n   "
            + JS_CB_CONTENT_LOADED
            + "(document.documentElement.outerHTML);\n};\n"
            + "function nativePrint(call) {\n   "
            + JS_CB_PRINT
            + "(call);\n};\n"
            + "function startApp(call) {\n   "
            + JS_CB_STARTACTIVITY
            + "(call);\n};\n"
            + "function gotError(){\n   "
            + JS_CB_ERROR + "();\n};\n"
            + "window.onload = function(){finishedLoading();};\nwindow.onerror = function(){gotError();};\n</script>\n";
    private static final String APPLICATION_START_EVENT = "Start";
    private static final String APPLICATION_DOWNLOAD_EVENT = "Download";
    /**
     * Static, so it is shared by all instances; while set, the next page name reports the Download
     * event.
     */
    private static boolean mIsFirstRun = false;
    private static final String BEGINNING = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
    private static final String END = "</body>\n</html>";
    /**
     * Starts true, so each page reports the Start event until contentLoaded clears the flag.
     */
    private static boolean mApplicationStarted = true;
    private String mScript;
    private String mHead;
    private String mHeader;
    private String mVariable;
    private String mNoScript;
    private String mPageName;
    private String mTpid;
    private String pm;
    private String mDefaultApplicationName;
    private String mApplicationName;
    private String mSectionName;
    private String mAdvertisingIDorOdin;
    private String mCustomParameters;
    private String mCustomParametersName;
    private Map<String, String> mHashMapCustomParameters;
    private WebView mWebView;
    private LoadBridgeHandler mHandler;
    private TrackPointOld mPoint;

    /**
     * The custom parameter text starts empty, while the other fields start null.
     */
    public JavaScriptBuilder() {
        pm = null;

        mCustomParametersName = null;
        mHashMapCustomParameters = null;
        mSectionName = null;
        mApplicationName = null;
        mAdvertisingIDorOdin = null;
        mCustomParameters = "";
        mTpid = null;
    }

    /**
     * A null id is only logged and the point is still applied. The id and app name are always
     * replaced. Section, parameter name and parameters are copied only when non-null, so otherwise
     * the earlier values stay.
     */
    public void setTrackingPoint(TrackPointOld point) {
        if(point.getTrackPointId() == null) {
            try {
                throw new TrackingHandlerException("missed tracking point");
            } catch (TrackingHandlerException e) {
                Utils.d(e.toString());
            }

        }
        pm = point.getTrackPointId();
        mApplicationName = point.getAppName();

        if (point.getSectionName() != null) {
            mSectionName = point.getSectionName();
        }
        if (point.getParametersName() != null) {
            mCustomParametersName = point.getParametersName();
        }

        if (point.getParameters() != null) {
            mHashMapCustomParameters = point.getParameters();
        }
        mPoint = point;
    }

    public void setReferrer(String tpidReferrer) {
        mTpid = tpidReferrer;
    }


    public boolean isApplicationStarted() {
        return mApplicationStarted;
    }

    /**
     * Static flag: setting it on one instance changes the next page name for every instance.
     */
    public void setApplicationStarted(boolean applicationStarted) {
        mApplicationStarted = applicationStarted;
    }

    public void setAdvertisingID(String advertisingID) {
        this.mAdvertisingIDorOdin = advertisingID;
    }

    public void setApplicationName(String applicationName) {
        this.mApplicationName = applicationName;
    }

    public void setIsFirstRun(boolean isFirstRun) {
        mIsFirstRun = isFirstRun;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    /**
     * Replaces the map used for both the order object and the itm URL part; null removes both.
     */
    public void addCustomParameters(Map<String, String> parameters) {

        this.mHashMapCustomParameters = parameters;

    }

    /**
     * Runs loadHtml first so every part reflects the current fields. It then joins the html tag,
     * callback script, meta and title, heading, tracking script, noscript pixel and closing tags.
     */
    public String getFULLString() {
        loadHtml();

        return BEGINNING + NATIVE_JS_CALLBACK_HEADER + mHead
                + mHeader + mScript  + mNoScript + END;
    }

    private void loadHtml() {

        // The null id is stored back as the text null, so the field keeps that value for later
        // pages and adid reads "null" in both forms.
        if (mAdvertisingIDorOdin == null) {
            mAdvertisingIDorOdin = "null";
        }

        mPageName = getPageName();
        String tpidLine = getTpid();

        // Either empty or starting with its own comma, because the divider line before it ends
        // without one.
        String order = getOrderHashMap();

        mVariable = "var _adftrack = {                                                    \n" + " pm: "
                + pm + ",                                             \n" + " adid: \"" + escapeJs(mAdvertisingIDorOdin)
                + "\",                     \n"
                + tpidLine
                + " pagename: encodeURIComponent(" + mPageName
                + "),            \n"
                + " divider: encodeURIComponent('|')                            \n"
                + " "
                + order
                + "                                               \n"
                + "};                                                           \n";
        // The loader inserts an async script from the tracking server before the page's first
        // script element.
        mScript = "<script type=\"text/javascript\">                                  \n" + mVariable
                + "(function(){                                                         \n"
                + "var s=document.createElement('script');                              \n"
                + "    s.type='text/javascript';                                        \n"
                + "    s.async=true;"
                + "s.src='https://track.adform.net/serving/scripts/trackpoint/async/';  \n"
                + "var x = document.getElementsByTagName('script')[0];                  \n"
                + "    x.parentNode.insertBefore(s, x);})();                            \n" + "</script>";

        mHeader = "<h1>TrackingPixelId: " + pm + "</h1>                               \n";
        mHead = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>                                                    \n"
                + "    <title>New Web Project</title>                                   \n";

        // The pixel URL repeats the script's values in HTML-encoded form; tpid and itm are
        // appended only when present.
        mNoScript = "<noscript>                                                           <p style=\"margin:0;padding:0;border:0;\">                               "
                + "<img src=\"https://track.adform.net/Serving/TrackPoint/?pm="
                + pm
                + "" + "&adid=" + escapeHtml(mAdvertisingIDorOdin) + ""
                + tPidforNoScript()
                + "&ADFPageName=" + escapeHtml(mPageName)
                + "&ADFdivider=|"
                + getItem() + "\"/>" +

                "    </p>" +

                "</noscript>";
    }

    private String getbottom() {
        return "\"width=\"1\"height=\"1\"alt=\"\"";

    }

    /**
     * Empty without parameters. Example: {a=1} gives &itm={ followed by the HTML-encoded text
     * 'a':'1' and then }.
     */
    private String getItem() {
        String item = "";
        if (mHashMapCustomParameters != null) {
            item = "&itm={" + escapeHtml(getStringFromMapForNonScript(mHashMapCustomParameters))
                    + "}";
        }

        return item;
    }

    private String getOrderHashMap() {
        String order = "";
        if (mHashMapCustomParameters != null) {
            order = ", order: {"
                    + getStringFromHashMap(mHashMapCustomParameters) + "}";
        }

        return order;
    }

    /**
     * Joins entries as 'key':'value' separated by commas, in map iteration order and without
     * escaping, so {a=1,b=2} gives 'a':'1','b':'2'. An empty map gives an empty string.
     */
    public static String getStringFromMapForNonScript(Map<String, String> map) {
        String itemString = "";
        int block = 0;
        for (String key : map.keySet()) {
            if (block == 0) {
                itemString = "'" + key + "'" + ":" + "'" + map.get(key) + "'";
            } else {
                itemString = itemString + "," + "'" + key + "'" +  ":" + "'" + map.get(key) + "'";
            }
            block++;
        }
        return itemString;
    }

    /**
     * Same join, but with JS-escaped keys and values. A null map gives an empty string.
     * Example {a=1}: 'a':'1'.
     */
    public static String getStringFromHashMap(Map<String, String> map) {
        String itemString = "";
        if (map == null) {
            return "";
        }
        int block = 0;
        for (String key : map.keySet()) {
            if (block == 0) {
                itemString = "'" + escapeJs(key) + "'" + ":" + "'" + escapeJs(map.get(key)) + "'";

            } else {
                itemString = itemString + "," + "'" + escapeJs(key) + "'" + ":" + "'" + escapeJs(map.get(key))
                        + "'";
            }
            block++;
        }
        return itemString;
    }

    /**
     * Example: referrer ref gives tpid: "ref" followed by a comma and newline; the line is empty
     * when no referrer is set.
     */
    private String getTpid() {
        String tpidLine = "";
        if (mTpid != null) {
            tpidLine = "tpid: " + "\"" + escapeJs(mTpid) + "\"" + ",\n";
        }
        return tpidLine;
    }

    private String tPidforNoScript() {
        String tpid = "";
        if (mTpid != null) {
            tpid = "&tpid=" + escapeHtml(mTpid) + "";

        }
        return tpid;
    }

    /**
     * Chooses the name in priority order: first run, application start, section, then the
     * application name alone. Example for app Shop: first run gives '<Shop>|<Download>', a start
     * gives '<Shop>|<Start>', and later a section Cart gives '<Shop>|<Cart>'. The result is also
     * stored in mPageName.
     */
    private String getPageName() {
        if (mIsFirstRun) {
            mPageName = ("'" + "<" + escapeJs(mApplicationName) + ">" + "|"
                    + "<" + APPLICATION_DOWNLOAD_EVENT + ">" + "'");
        } else if (mApplicationStarted) {
            mPageName = ("'" + "<" + escapeJs(mApplicationName) + ">" + "|" + "<"
                    + APPLICATION_START_EVENT + ">" + "'");
        } else if (mSectionName != null) {
            mPageName = ("'" + "<" + escapeJs(mApplicationName) + ">" + "|" + "<" + escapeJs(mSectionName) + ">"
                    + "'");
        } else {
            mPageName = ("'" + "<" + escapeJs(mApplicationName) + ">" + "'");
        }
        return mPageName;
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    /**
     * Reads the cookies for track.adform.net and picks uid and cid. Each ;-separated pair is split
     * at =, spaces are removed and the value is cut at its first comma. Example: uid=123, x; cid=9
     * gives uid 123 and cid 9. Both stay as the text null when no cookie is found.
     */
    private void reloadCookies() {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie("track.adform.net");
        String uidCookieValue = "null";
        String cidCookieValue = "null";
        // Check if cookie was obtained.
        if (cookie != null) {

            String[] rawCookieParams = cookie.split(";");

            for (int i = 0; i < rawCookieParams.length; i++) {
                String[] keys = rawCookieParams[i].split("=");
                keys[0] = keys[0].replaceAll("[ ]", "");
                keys[1] = keys[1].replaceAll("[ ]", "");

                int commaIndex = keys[1].indexOf(",");

                if (commaIndex != -1) {
                    keys[1] = keys[1].substring(0, commaIndex);
                }
                if (keys[0].equals("cid")) {
                    cidCookieValue = keys[1];
                }
                if (keys[0].equals("uid")) {
                    uidCookieValue = keys[1];
                }
            }
        }
    }

    /**
     * Clears both static flags, so later pages report sections instead of Start or Download. It
     * also clears the app name, section and parameter fields, so a point lacking them does not
     * inherit the previous ones. The handler then gets the page HTML.
     */
    @JavascriptInterface
    public void contentLoaded(String html) {
        // Callback from JS
        mApplicationStarted = false;
        mIsFirstRun = false;
        mSectionName = null;
        mApplicationName = null;
        mCustomParameters = null;
        mCustomParametersName = null;
        mHashMapCustomParameters = null;

        if (mHandler != null) {
            mHandler.onJSContentLoaded(html);
        }
    }

    @JavascriptInterface
    public void nativePrint(String text) {
        // Callback from JS
        if (mHandler != null) {
            mHandler.onNativePrint(text);
        }
    }

    @JavascriptInterface
    public void startApp(String packageName) {
        // Callback from JS
        if (mHandler != null) {
            mHandler.onStartApp(packageName);
        }
    }

    @JavascriptInterface
    public void gotError() {
        Utils.d("error");
    }

    /**
     * Registers this object as the AdformNativeJs bridge on the given WebView so the callback
     * script can reach the methods above.
     */
    public void setWebView(WebView wv) {
        mWebView = wv;
        wv.addJavascriptInterface(this, NATIVE_JS_INTERFACE);
    }

    public void setHandler(LoadBridgeHandler handler) {
        mHandler = handler;
    }

    /**
     * Each entry adds a comma, a newline, key: 'value' and another newline, so {a=1} gives ,\na:
     * '1'\n; values are not escaped.
     */
    public void setCustomParameters(HashMap<String, String> customMap,
                                    String name) {
        mCustomParameters = "";

        for (Map.Entry<String, String> entry : customMap.entrySet()) {
            mCustomParameters = mCustomParameters + ",\n" + entry.getKey()
                    + ": " + "'" + entry.getValue() + "'" + "\n";
        }
        mCustomParametersName = name;

    }

    /**
     * Receives bridge events: contentLoaded, nativePrint and startApp each forward here when a
     * handler is set.
     */
    public interface LoadBridgeHandler {

        public void onConfigurationPreset(String text);

        public void onNativePrint(String text);

        public void onStartApp(String text);

        public void onJSContentLoaded(String html);
    }

}
