package com.quaterel.sensorizer;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.quaterel.sensorizer.android.cordova.PausableCordovaActivity;
import com.pritato.sensorizer.server.SensorizerHost;

import org.apache.cordova.CordovaWebView;

/**
 * Runs the QuateRel web app in a Cordova WebView.
 */
public class QuateRel extends PausableCordovaActivity {

    /**
     * Returns the full url to launch with the web page, including the port.
     */
    protected String getLaunchUrl() {
        // launchUrl must already hold a query string, since the port is added with "&", e.g.
        // "index.html?a=1" gives "index.html?a=1&port=" plus defaultPort.
        return launchUrl + "&port=" + SensorizerHost.defaultPort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String launchUrl = getLaunchUrl();
        if (launchUrl != null) {
            super.loadUrl(launchUrl);
        }
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Sets the user agent and allows media playback without a user gesture.
     */
    @Override
    protected CordovaWebView makeWebView() {
        CordovaWebView webView = super.makeWebView();

        WebSettings settings = ((android.webkit.WebView) webView.getView()).getSettings();
        // Appends to the default agent so the page can detect the Cordova wrapper.
        settings.setUserAgentString(settings.getUserAgentString() + " PhoneGap/Cordova Android");
        // Lets the web app play sound without a tap; this setter needs API 17.
        settings.setMediaPlaybackRequiresUserGesture(false);

        return webView;
    }
}
