/*
 * Loads tracking pages in a hidden AdWebView and reports back when each one finishes. load()
 * builds the page with JSBuilder2, prefixed by a callback script, and posts it to the main thread.
 * The page's window.onload then calls contentLoaded through the AdformNativeJs bridge, which hands
 * the recorded TrackPoint to the LoadCallbacks listener and clears it. setAdvertisingId must be
 * called before load() for the id to appear in the page.
 */
package com.ixridor.adformtrackingsdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.Utils;

/**
 * Constructs ad webview used to load tracking code
 * call {@link NetworkLoader#load(TrackPoint)} to start loading.
 *
 */
public class NetworkLoader {
    //region static members
    public static final String NATIVE_JS_INTERFACE = "AdformNativeJs";
    private static final String JS_CB_CONTENT_LOADED = NATIVE_JS_INTERFACE + ".contentLoaded";
    private static final String JS_CB_PRINT = NATIVE_JS_INTERFACE + ".nativePrint";
    private static final String JS_CB_CONFIGURATION_PRESET = NATIVE_JS_INTERFACE + ".configurationPreset";
    private static final String JS_CB_STARTACTIVITY = NATIVE_JS_INTERFACE + ".startApp";
    private static final String JS_CB_ERROR = NATIVE_JS_INTERFACE + ".gotError";
    /**
     * Script placed at the top of every page. It defines JS functions that forward to the bridge
     * methods below, sends the page's outer HTML to contentLoaded on window.onload, and calls
     * gotError on window.onerror.
     */
    public static final String NATIVE_JS_CALLBACK_HEADER = "<script type=\"text/javascript\">\nfunction finishedLoading() {\n   "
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
    //endregion
    private AdWebView webView;
    private String advertisingId;
    private Handler handler;
    private LoadCallbacks listener;
    /**
     * The point whose page is in flight, set by load and cleared by contentLoaded under this
     * object's lock; a newer load replaces it.
     */
    private TrackPoint loadingTrackPoint = null;

    public NetworkLoader(Context context, LoadCallbacks cb) {
        webView = new AdWebView(context);
        // Exposes this object's @JavascriptInterface methods to page scripts under the name the
        // callback header calls.
        webView.addJavascriptInterface(this, NATIVE_JS_INTERFACE);
        handler = new Handler(Looper.getMainLooper());
        listener = cb;

        // Cookies are accepted so the tracking domain can keep its cookies between loads.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    public synchronized void load(final TrackPoint trackPoint) {
        try {

            loadingTrackPoint = trackPoint;
            // The referrer is read from PersistentStorage on each load, so a later change applies
            // to the next page.
            final String javascript = JSBuilder2.start(trackPoint)
                    .setHeader(NATIVE_JS_CALLBACK_HEADER)
                    .setAdvertisingId(advertisingId)
                    .setReferrer(PersistentStorage.getInstance().getReferrer())
                    .printParams()
                    .build();

            // Building happens on the caller's thread, and the WebView is touched only on the main
            // looper. A BuildException, raised for a null point, is only logged and nothing is
            // posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadData(javascript);
                }
            });
        } catch (BuildException e) {
            Utils.e(e.getMessage());
        }
    }

    //region javascript interface
    @JavascriptInterface
    public synchronized void contentLoaded(String html) {
        // Callback from JS. The lock keeps a load from setting the point until it is reported
        // and cleared.
        if (listener != null) {
            listener.onLoadingFinished(loadingTrackPoint);
        }
        loadingTrackPoint = null;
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
    //endregion

    //region getters and setters
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
    //endregion

    //region Interfaces
    public interface LoadCallbacks {
        void onLoadingFinished(TrackPoint trackPoint);
    }
    //endregion
}
