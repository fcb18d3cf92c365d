/*
 * Intercepts every navigation from the interstitial page and returns true, so the WebView never
 * loads a URL itself.
 */
package com.a.a.interstitial;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InterstitialWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();

        // A scheme containing the marker is an internal command, and only a host containing close
        // acts on it. Any other scheme is handed off as an external link.
        if (scheme.contains("avocarrot")) {
            String host = Uri.parse(url).getHost();
            if (host.contains("close")) {
                InterstitialManager.getInstance().getDelegate().onCloseRequested();
            }
        } else {
            InterstitialManager.getInstance().openExternalUrl(url);
        }

        return true;
    }
}
