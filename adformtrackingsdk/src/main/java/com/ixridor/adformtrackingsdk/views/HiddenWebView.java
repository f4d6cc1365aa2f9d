/*
 * A WebView with JavaScript enabled that renders HTML strings under a fixed file base URL. Its
 * chrome client logs timeouts, console messages and every kind of JS dialog, then defers to the
 * default handling. The three-argument loadData is overridden to do nothing, so content only
 * arrives through the single-argument loadData. As a LoadBridgeHandler it logs loaded content and
 * whether the CookieManager holds cookies, and leaves the other callbacks empty.
 */
package com.ixridor.adformtrackingsdk.views;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.utils.Utils;

public class HiddenWebView extends WebView implements JavaScriptBuilder.LoadBridgeHandler {

    /**
     * The origin given to loaded HTML. Relative URLs in the page resolve against it.
     */
    private static final String baseURL = "file://Android";
    public interface WebViewCallback {
    }
    private WebViewCallback mWebViewCallback;
    private String htmlString;

    /**
     * Logs each posted runnable and then queues it normally.
     */
    @Override
    public boolean post(Runnable action) {
        Utils.d("got post");
        return super.post(action);
    }

    public HiddenWebView(Context context) {
        super(context);
        // JavaScript must be on for the script pages built by JavaScriptBuilder to run.
        this.getSettings().setJavaScriptEnabled(true);

        this.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsTimeout() {
                Utils.d("WebChromeClient: JS: Timeout");
                return super.onJsTimeout();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Utils.d("WebChromeClient: JS: onConsoleMessage: "+ consoleMessage);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                Utils.d("WebChromeClient: BeforeUnload: " + message+ "JsResult: "+ result);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Utils.d("WebChromeClient: JsPrompt: " + message+ "JsPromptResult: "+ result);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Utils.d("WebChromeClient: JsConfirm: " + message+ "JsResult: "+ result);

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Utils.d("WebChromeClient: JsAlert: " + message+ "JsResult: "+ result);

                return super.onJsAlert(view, url, message, result);
            }

        });
    }

    /**
     * Ignores every argument, so callers using the standard three-argument form load nothing.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {


    }
    public  void loadData(String data){
        // Loads the page as UTF-8 HTML with no history URL, going through the base-URL variant
        // instead of the disabled three-argument loadData.
        loadDataWithBaseURL(baseURL, data, "text/html", "utf-8",null);

    }
    @Override
    public void onJSContentLoaded(String content) {

        Utils.d(content);
        // CookieManager is process-wide, so this reports cookies from any WebView in the app, not
        // just this one.
        CookieManager cookieManager = CookieManager.getInstance();

        if(cookieManager.hasCookies()) {
            Utils.d("Cookies: there are some cookies");
        }else{
            Utils.d("Cookies: there are not cookies");
        }
    }

    @Override
    public void onNativePrint(String nativePrint) {
        Utils.d(nativePrint);
    }

    @Override
    public void onConfigurationPreset(String configuredParam) {

    }

    @Override
    public void onStartApp(String packageName) {

    }

    @Override
    public void onError(TrackPoint point) {

    }
}
