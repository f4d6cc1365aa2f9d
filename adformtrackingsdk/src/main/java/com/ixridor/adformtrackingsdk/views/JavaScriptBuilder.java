/*
 * Builds an HTML tracking page for one track point and also serves as the JavaScript bridge object
 * that the page calls back into. Callers set the track point, advertising id, referrer tpid and
 * run flags, then getFULLString() runs loadHtml() to rebuild the head, heading, script and
 * noscript parts and joins them. The script part declares a _adftrack object and inserts the async
 * trackpoint script, while the noscript part sends the same values as query parameters of an image
 * URL. Once setWebView() registers this object, the page's onload calls contentLoaded. That call
 * clears the per-point fields and the two static run flags before it forwards the markup to the
 * handler.
 */
package com.ixridor.adformtrackingsdk.views;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.MissedTrackingPixelException;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class JavaScriptBuilder {
    private String mHeader;
    private String mScript;
    private String mNoScript;
    private String mCustomParameters = "";
    private String mPageName;
    /**
     * loadHtml replaces null with the text "null", so the adid written is then the quoted string
     * "null".
     */
    private String mAdvertisingIDorOdin;
    /**
     * When null, both the tpid property in the script and the tpid query parameter are left out.
     */
    private String mTpid = null;
    private String mDefaultApplicationName;
    /**
     * Static, so one value is shared by every instance in the process: setIsFirstRun on any
     * builder changes the page name that all builders produce, and contentLoaded clears it.
     */
    private static boolean mIsFirstRun;
    /**
     * Written into the script as a bare token, not quoted, so it must already be a JavaScript
     * literal such as a numeric id; null prints as null.
     */
    private String pm = null;
    /**
     * Starts true, so pages built before any page finishes loading are named with the Start event,
     * unless the first-run flag is set.
     */
    private static boolean mApplicationStarted = true;

    private  String mApplicationName = null;

    private String mSectionName = null;
    private String mCustomParametersName = null;
    private String mVariable;
    private String mHead;
    /**
     * When non-null it adds an order object to the script and an itm parameter to the noscript
     * URL; null leaves both out.
     */
    private Map<String, String> mHashMapCustomParameters = null;
    /**
     * May be null; every bridge callback checks it before forwarding.
     */
    private LoadBridgeHandler mHandler;



    private WebView mWebView;
    private TrackPoint mPoint;


    /**
     * Receives the page's callbacks through contentLoaded, nativePrint, startApp and gotError.
     */
    public interface LoadBridgeHandler {
        void onJSContentLoaded(String content);

        void onNativePrint(String nativePrint);

        void onConfigurationPreset(String configuredParam);

        void onStartApp(String packageName);

        void onError(TrackPoint point);
    }

    /**
     * The point must be non-null. A missing id is only logged at debug level, and pm still becomes
     * null. The app name is always replaced, even with null, while the section, parameter name and
     * parameters keep their earlier values when the point's value is null.
     */
    public void setTrackingPoint(TrackPoint point) {

        if (point.getTrackPointId() == null) {
            try {
                throw new MissedTrackingPixelException("missed tracking point");
            } catch (MissedTrackingPixelException e) {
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
        // Kept so that gotError can hand it to the handler.
        mPoint = point;
    }


    public void setReferrer(String tpid) {
        mTpid = tpid;
    }

    public boolean isApplicationStarted() {
        return mApplicationStarted;
    }

    /**
     * Writes the static flag, so the change applies to every instance.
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


    /**
     * Writes the static flag; true makes every instance name its page with the Download event.
     */
    public void setIsFirstRun(boolean isFirstRun) {
        mIsFirstRun = isFirstRun;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }


    private static final String NATIVE_JS_INTERFACE = "AdformNativeJs";
    private static final String JS_CB_CONTENT_LOADED = NATIVE_JS_INTERFACE + ".contentLoaded";
    private static final String JS_CB_PRINT = NATIVE_JS_INTERFACE + ".nativePrint";
    private static final String JS_CB_CONFIGURATION_PRESET = NATIVE_JS_INTERFACE + ".configurationPreset";
    private static final String JS_CB_STARTACTIVITY = NATIVE_JS_INTERFACE + ".startApp";
    private static final String JS_CB_ERROR = NATIVE_JS_INTERFACE + ".gotError";

    /**
     * window.onload passes the whole rendered markup to contentLoaded, and window.onerror calls
     * gotError with no arguments.
     */
    private static final String NATIVE_JS_CALLBACK_HEADER =
            "<script type=\"text/javascript\">\n" +
                    "function finishedLoading() {\n" +
                    "   " + JS_CB_CONTENT_LOADED + "(document.documentElement.outerHTML);\n" +
                    "};\n" +
                    "function nativePrint(call) {\n" +
                    "   " + JS_CB_PRINT + "(call);\n" +
                    "};\n" +
                    "function startApp(call) {\n" +
                    "   " + JS_CB_STARTACTIVITY + "(call);\n" +
                    "};\n" +
                    "function gotError(){\n" +
                    "   " + JS_CB_ERROR + "();\n" +
                    "};\n" +
                    "window.onload = function(){finishedLoading();};\n" +
                    "window.onerror = function(){gotError();};\n" +
                    "</script>\n";
    private static final String APPLICATION_START_EVENT = "Start";
    private static final String APPLICATION_DOWNLOAD_EVENT = "Download";

    private static final String BEGINNING = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
    private static final String END = "</body>\n" +
            "</html>";

    /**
     * Replaces the map outright, null included; null removes both the order and the itm output.
     */
    public void addCustomParameters(Map<String, String> parameters) {
        mHashMapCustomParameters = parameters;
    }

    /**
     * Each call rebuilds every part from the current fields, so setter calls made between builds
     * take effect in the next page.
     */
    public String getFULLString() {
        loadHtml();
        return BEGINNING + NATIVE_JS_CALLBACK_HEADER + mHead + mHeader + mScript +mNoScript+ END;
    }

    private void loadHtml() {
        // The text "null" is stored back into the field, so later builds keep it until
        // setAdvertisingID sets a new value.
        if (mAdvertisingIDorOdin == null) {
            mAdvertisingIDorOdin = "null";
        }

        // The result is a quoted JavaScript string literal such as '<Shop>|<Start>', which is
        // placed inside encodeURIComponent below.
        mPageName = getPageName();
        String tpidLine = getTpid();
        // Empty when no parameters are set, so divider ends the object; otherwise the value starts
        // with a comma, as in , order: {'a':'1'}.
        String order = getOrderHashMap();

        // Example: pm 123, no id, no tpid, app Shop, not a first run, application started, no
        // parameters gives pm: 123, adid: "null", pagename: encodeURIComponent('<Shop>|<Start>'),
        // divider: encodeURIComponent('|').
        mVariable = "var _adftrack = {                                                    \n"
                + " pm: "      + pm + ",                                             \n"
                + " adid: \""  + escapeJs(mAdvertisingIDorOdin) + "\",                     \n"
                + tpidLine
                + " pagename: encodeURIComponent(" + mPageName + "),            \n"
                + " divider: encodeURIComponent('|')                            \n"
                + " " + order
                + "                                               \n"
                + "};                                                           \n";

        // _adftrack is declared before the async script element is created and inserted ahead of
        // the page's first script element.
        mScript = "<script type=\"text/javascript\">                                  \n"
                + mVariable
                + "(function(){                                                         \n"
                + "var s=document.createElement('script');                              \n"
                + "    s.type='text/javascript';                                        \n"
                + "    s.async=true;"
                + "s.src='https://track.adform.net/serving/scripts/trackpoint/async/';  \n"
                + "var x = document.getElementsByTagName('script')[0];                  \n"
                + "    x.parentNode.insertBefore(s, x);})();                            \n"
                + "</script>";

        // pm is HTML-escaped here because it lands in element text rather than in script.
        mHeader = "<h1>TrackingPixelId: " + escapeHtml(pm) + "</h1>                               \n";

        mHead = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>                                                    \n"
                + "    <title>New Web Project</title>                                   \n";
        // Values land in an HTML attribute, so they are HTML-escaped. The page name keeps its
        // JavaScript quotes, so '<Shop>|<Start>' becomes
        // &ADFPageName=&#39;&lt;Shop&gt;|&lt;Start&gt;&#39;.
        mNoScript =
                "<noscript>                                                           "
                        +"<p style=\"margin:0;padding:0;border:0;\">                               "
                        +"<img src=\"https://track.adform.net/Serving/TrackPoint/?pm=" + escapeHtml(pm) + ""
                        + "&adid=" + escapeHtml(mAdvertisingIDorOdin) + ""
                        + tPidforNoScript()
                        + "&ADFPageName=" + escapeHtml(mPageName)
                        + "&ADFdivider=|"
                        + getItem()
                        +"\"/>"
                        +"    </p>"
                        +"</noscript>";
    }

    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * & is replaced first so that the entities added by the later replacements are not escaped
     * again; null becomes the text null.
     */
    private static String escapeHtml(String value) {
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    private String getbottom() {
        return "\"width=\"1\"" +
                        "height=\"1\"" +
                        "alt=\"\"";
    }

    /**
     * Only the keys and values are HTML-escaped; the braces and the quotes around them stay raw,
     * e.g. {a=1} gives &itm={'a':'1'}.
     */
    private String getItem() {
        String item = "";

        if (mHashMapCustomParameters != null) {
            item = "&itm={"+getStringFromMapForNonScript(mHashMapCustomParameters) +"}";
        }


        return item;
    }

    private String getOrderHashMap() {
        String order = "";
        if (mHashMapCustomParameters != null) {
            order = ", order: {" + getStringFromHashMap(mHashMapCustomParameters) + "}";
        }
        return order;
    }

    /**
     * Joins entries as 'key':'value' separated by commas in the map's iteration order; an empty
     * map gives an empty string, and a null value gives 'null'.
     */
    private String getStringFromMapForNonScript(Map<String, String> map){
        String string = "";
        int i =0;
        for (String key : map.keySet()) {
            if (i == 0) {
                string = "'" + escapeHtml(key) + "'" + ":" + "'"+escapeHtml(map.get(key))+"'" ;
            } else {
                string += "," + "'" + escapeHtml(key) + "'" + ":" + "'"+escapeHtml(map.get(key))+"'";
            }
            i++;
        }
        return string;
    }
    /**
     * The same join as above, but with escapeJs on each key and value, for use inside the script's
     * order object; example {a=1} gives 'a':'1'.
     */
    private String getStringFromHashMap(Map<String, String> map) {
        String string = "";
        if (map != null) {
            int i = 0;
            for (String key : map.keySet()) {
                if (i == 0) {
                    string = "'" + escapeJs(key) + "'" + ":" + "'" + escapeJs(map.get(key)) + "'";
                } else {
                    string += "," + "'" + escapeJs(key) + "'" + ":" + "'" + escapeJs(map.get(key)) + "'";
                }
                i++;
            }
        } else {
            return "";
        }
        return string;
    }


    /**
     * The line ends with a comma and a newline so that pagename follows it, e.g. tpid 123 gives
     * tpid: "123",.
     */
    private String getTpid() {
        if (mTpid != null) {
            return "tpid: \"" + escapeJs(mTpid) + "\",\n";
        }
        return "";
    }

    private String tPidforNoScript() {
        String tpid ="";
        if (mTpid != null) {
            return "&tpid=" + escapeHtml(mTpid)+"";
        }
        return tpid;
    }

    /**
     * Priority: first run, then application start, then section, then the app name alone. Example:
     * app Shop with section Cart, with neither flag set, gives '<Shop>|<Cart>'. A null app name
     * gives '<null>', because escapeJs turns null into the text null.
     */
    private String getPageName() {
        if (mIsFirstRun) {
            mPageName = "'<" + escapeJs(mApplicationName) + ">" + "|<" + APPLICATION_DOWNLOAD_EVENT + ">'";
        } else
        if (mApplicationStarted) {
            mPageName = "'<" + escapeJs(mApplicationName) + ">" + "|<" + APPLICATION_START_EVENT + ">'";
        } else
        if (mSectionName != null) {
            mPageName = "'<" + escapeJs(mApplicationName) + ">" + "|<" + escapeJs(mSectionName) + ">'";
        } else {
            mPageName = "'<" + escapeJs(mApplicationName) + ">'";
        }
        return mPageName;
    }

    private void reloadCookies(){
        String cidCookieValue = "null";
        String uidCookieValue = "null";

        String cookies = CookieManager.getInstance().getCookie("track.adform.net");


        if (cookies != null){

            String[] rawCookieParams = cookies.split(";");

            for (int i = 0; i < rawCookieParams.length; i++) {
                String[] keys = rawCookieParams[i].split("=");
                keys[0] = keys[0].replaceAll("[ ]", "");
                keys[1] = keys[1].replaceAll("[ ]", "");

                int commaIndex = keys[1].indexOf(",");

                if(commaIndex != -1){
                    keys[1] = keys[1].substring(0, commaIndex);
                }

                if (keys[0].equals("cid")){
                    cidCookieValue = keys[1];
                }

                if(keys[0].equals("uid")){
                    uidCookieValue = keys[1];
                }

            }
        }
    }

    /**
     * Called on the WebView's bridge thread, not the UI thread. It clears both static flags, so
     * every later build by any instance falls through to the section or plain name. It also clears
     * the app name, so setTrackingPoint or setApplicationName must run before the next build.
     */
    @JavascriptInterface
    public void contentLoaded(String content) {
        mApplicationStarted = false;mIsFirstRun   = false;
        // pm, tpid, advertising id and mPoint are kept for the next build.
        mSectionName= null;mApplicationName=null;mCustomParameters=null;
        mCustomParametersName=null;mHashMapCustomParameters=null;


        if (mHandler != null) {
            mHandler.onJSContentLoaded(content);
        }

    }

    @JavascriptInterface
    public void nativePrint(String nativePrint) {
        if (mHandler != null) {
            mHandler.onNativePrint(nativePrint);
        }
    }

    /**
     * Only forwards the string passed by the page's startApp function; this class starts nothing
     * itself.
     */
    @JavascriptInterface
    public void startApp(String packageName) {
        if(mHandler!= null){
            mHandler.onStartApp(packageName);
        }
    }

    /**
     * Hands over mPoint, the last point given to setTrackingPoint, or null when none was set.
     */
    @JavascriptInterface
    public void gotError() {
        Utils.d("error");
        if(mHandler!= null)
            mHandler.onError(mPoint);
    }


    public void setWebView(final WebView webView) {
        mWebView = webView;
        webView.addJavascriptInterface(this, NATIVE_JS_INTERFACE);
    }

    public void setHandler(LoadBridgeHandler handler) {
        mHandler = handler;
    }

    /**
     * Stores the map in place of any parameters set earlier, and it then drives the order and itm
     * output. The joined text is kept only in mCustomParameters. A null map throws
     * NullPointerException in the loop.
     */
    public void setCustomParameters( HashMap<String, String> hashMap, String customParametersName) {
        String parameters = "";
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            parameters += ",\n" + entry.getKey() + ": " + "'" + entry.getValue() + "'\n";
        }

        mCustomParameters = parameters;
        mHashMapCustomParameters = hashMap;
        mCustomParametersName = customParametersName;
    }

    @Override
    public String toString() {
        return "JavaScriptBuilder{" +
                ", mHashMapCustomParameters=" + mHashMapCustomParameters +
                ", mCustomParametersName='" + mCustomParametersName + '\'' +
                ", mSectionName='" + mSectionName + '\'' +
                ", mApplicationName='" + mApplicationName + '\'' +
                ", pm='" + pm + '\'' +
                ", mDefaultApplicationName='" + mDefaultApplicationName + '\'' +
                ", mTpid='" + mTpid + '\'' +
                ", mPageName='" + mPageName + '\'' +
                ", mCustomParameters='" + mCustomParameters + '\'' +
                ", mAdvertisingIDorOdin='" + mAdvertisingIDorOdin + '\'' +
                '}';
    }
}
