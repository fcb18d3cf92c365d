/*
 * A WebView set up for interstitial HTML: navigation goes to InterstitialWebViewClient, scripts
 * run, zoom is off, and the page is fitted to the screen width over a transparent background.
 */
package com.a.a.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

public class InterstitialWebView extends WebView {

    public InterstitialWebView(Context context) {
        // Built on the application context rather than the passed activity, so the view itself
        // holds no reference to the activity.
        super(context.getApplicationContext());
        setWebViewClient(new InterstitialWebViewClient());

        getSettings().setJavaScriptEnabled(true);

        getSettings().setSupportZoom(false);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(true);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(false);
    }

    public void loadHtml(String html) {
        // A null base URL and history URL load the markup as an inline UTF-8 document.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
