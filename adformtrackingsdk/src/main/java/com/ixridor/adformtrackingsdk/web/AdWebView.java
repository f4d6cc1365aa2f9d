package com.ixridor.adformtrackingsdk.web;

import android.content.Context;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.utils.Utils;

public class AdWebView extends WebView {


    public static final String MIME = "text/html";
    public static final String ENCODING = "utf-8";
    private static final String baseURL = "file://Android";

    /**
     * Enables JavaScript and sets a chrome client that logs JS console messages
     */
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The setter exists only from API 16, so older devices skip it and keep the platform
            // default. The page only loads a script, so it needs no access to other origins.
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Utils.d("WebChromeClient:JS:onConsoleMessage: " + consoleMessage);
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Loads html data to the web view
     */
    public void loadData(String html) {
        // Every page gets the same base URL, MIME type and encoding, and a null history URL.
        loadDataWithBaseURL(baseURL, html, MIME, ENCODING, null);
    }
}
