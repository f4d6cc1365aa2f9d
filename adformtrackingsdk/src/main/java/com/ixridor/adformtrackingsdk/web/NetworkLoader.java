package com.ixridor.adformtrackingsdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;

/**
 * One web view is used for all loads. Only the most recent load's track point and events are
 * remembered for the callback.
 */
public class NetworkLoader {

    /** Name of the JS interface exposed to the web view */
    public final static String NATIVE_JS_INTERFACE = "AdformNativeJs";

    // JS callbacks headers
    /** Call back for script finished loading */
    private static final String JS_CB_CONTENT_LOADED = NATIVE_JS_INTERFACE + ".contentLoaded";
    /** Call back for text printing */
    private static final String JS_CB_PRINT = NATIVE_JS_INTERFACE + ".nativePrint";
    /** Call back for configuration preset */
    private static final String JS_CB_CONFIGURATION_PRESET =
            NATIVE_JS_INTERFACE
            + ".configurationPreset";
    /** Call back for starting application */
    private static final String JS_CB_STARTACTIVITY = NATIVE_JS_INTERFACE + ".startApp";
    /** Call back for sending error */
    private static final String JS_CB_ERROR = NATIVE_JS_INTERFACE + ".gotError";
    /** Callback functions */
    public final static String NATIVE_JS_CALLBACK_HEADER =
            "<script type=\"text/javascript\">\n"
            + "function finishedLoading() {\n"
            + "   "
            + JS_CB_CONTENT_LOADED
            + "(document.documentElement.outerHTML);\n"
            + "};\n"
            + "function nativePrint(call) {\n"
            + "   "
            + JS_CB_PRINT
            + "(call);\n"
            + "};\n"
            + "function startApp(call) {\n"
            + "   "
            + JS_CB_STARTACTIVITY
            + "(call);\n"
            + "};\n"
            + "function gotError(){\n"
            + "   "
            + JS_CB_ERROR
            + "();\n"
            + "};\n"
            + "window.onload = function(){finishedLoading();};\n"
            + "window.onerror = function(){gotError();};\n"
            + "</script>\n";
    private Context context;
    private AdWebView webView;
    private TrackPoint loadingTrackPoint = null;
    private ArrayList<FBEvent> loadingEvents;
    private LoadCallbacks listener;
    /** Handler to load on UI thread */
    private Handler handler;
    /** Advertising id */
    private String advertisingId;
    /** Default parameters sent with each track point */
    private final DefaultParameters defaultParameters;

    public NetworkLoader(Context ctx, LoadCallbacks cb) {
        this.context = ctx;
        webView = new AdWebView(ctx);
        // The name must match NATIVE_JS_INTERFACE, which the callback header scripts call.
        webView.addJavascriptInterface(this, NATIVE_JS_INTERFACE);
        // Posting to the main looper keeps all web view calls on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        defaultParameters = new DefaultParameters();
        listener = cb;

        // Cookie syncing is started and cookies accepted so requests made by the web view keep
        // their cookies.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        /* enable cookies to be used by webview */
        cookieManager.setAcceptCookie(true);
    }

    /** Load tracker to webview without events */
    public void load(TrackPoint trackPoint) {
        load(trackPoint, null);
    }

    /** Load tracker to webview */
    public synchronized void load(TrackPoint trackPoint, ArrayList<FBEvent> fbEvents) {
        try {
            /* populate information at this point, otherwise advertising id will be missing */
            defaultParameters.populateDefaultParameters(this.context, this.advertisingId);
            // A second load before contentLoaded overwrites these, so the callback reports only
            // the latest.
            loadingTrackPoint = trackPoint;
            loadingEvents = fbEvents;
            final String javascript = JSBuilder3.start(trackPoint, defaultParameters)
                    .setCallbackHeader(NATIVE_JS_CALLBACK_HEADER)
                    .setEvents(fbEvents)
                    .build();
            // build returns null on a JSON failure, and that null is what gets posted for loading.
            Utils.w(javascript);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Load data in webview
                    webView.loadData(javascript);
                }
            });
        } catch (BuildException e) {
            // On a build failure only a log line is written, and no callback fires.
            Utils.e(e.getMessage());
        }
    }

    /** Set advertising id */
    public void setAdvertisingId(String adid) {
        this.advertisingId = adid;
    }

    /** Return advertising id if it was set */
    public String getAdvertisingId() {
        return this.advertisingId;
    }

    // Callbacks

    /**
     * Callback that is when script loaded, content is loaded if you need to access it
     */
    @JavascriptInterface
    public synchronized void contentLoaded(String content) {
        // JavaScript interface methods run on a background thread, not the UI thread, so the
        // listener must handle threading itself. The lock keeps a load from setting the fields
        // until they are reported and cleared.
        if (listener != null) {
            listener.onLoadingFinished(loadingTrackPoint, loadingEvents);
        }
        // Cleared after notifying so a later page load cannot report a stale track point.
        loadingTrackPoint = null;
        loadingEvents = null;
    }

    @JavascriptInterface
    public void nativePrint(String text) {
    }

    @JavascriptInterface
    public void startApp(String packageName) {
    }

    @JavascriptInterface
    public void gotError() {
    }

    /**
     * Listener for script loading
     */
    public static interface LoadCallbacks {

        /** Called when script has loaded content succesfully */
        void onLoadingFinished(TrackPoint trackPoint, ArrayList<? extends CustomVars> fbEvents);
    }
}
