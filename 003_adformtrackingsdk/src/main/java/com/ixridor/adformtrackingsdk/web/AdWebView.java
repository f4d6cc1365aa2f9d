/*
 * WebView with JavaScript enabled that logs each page console message through Utils.d and loads
 * HTML strings as UTF-8 text/html under a fixed file base URL, so tracking page scripts can run.
 */
package com.ixridor.adformtrackingsdk.web;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.utils.Utils;

public class AdWebView extends WebView {


	public static final String MIME = "text/html";

	public static final String ENCODING = "utf-8";

	private static final String baseURL = "file://Android";

	public AdWebView(Context context) {
		super(context);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				Utils.d("WebChromeClient:JS:onConsoleMessage: " + consoleMessage);
				return super.onConsoleMessage(consoleMessage);
			}
		});
	}

	public void loadData(String data) {
		// No history URL is passed, so the base URL alone sets the page's origin.
		loadDataWithBaseURL(baseURL, data, MIME, ENCODING, null);
	}

}
