/*
 * Intercepts WebView navigation to mailto: links that contain attachLog=true and sends them
 * through LogEmailer, which attaches logs, instead of letting the WebView open them.
 * QueryStringParser supplies the address, subject and body. If parsing fails or throws, an error
 * is logged and the URL goes on to Cordova's default handling.
 */
package com.quaterel.sensorizer.android.cordova.plugin;

import com.quaterel.sensorizer.android.LogEmailer;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.utils.QueryStringParser;
import com.pritato.sensorizer.server.utils.Utils;

import java.util.Map;

import org.apache.cordova.CordovaPlugin;

public class LogEmailerPlugin extends CordovaPlugin {

    @Override
    public boolean onOverrideUrlLoading(String url){
        if (url.startsWith("mailto:") && url.contains("attachLog=true")) {
            try {
                String emailAddress = QueryStringParser.parseEmailAddress(url);
                Map<String, String> queryParams = QueryStringParser.parseQueryParams(url);

                // A null parameter map or an empty address makes the link unusable. Subject and
                // body may still be null below.
                if (queryParams == null || Utils.isEmpty(emailAddress)) {
                    Debug.error("Failed to parse query string of mailto: link");
                }
                else {
                    String subject = queryParams.get("subject");
                    String body = queryParams.get("body");

                    LogEmailer emailer = new LogEmailer(webView.getContext());
                    emailer.sendEmailWithLogs(emailAddress, subject, body);

                    // Returning true tells Cordova the URL was handled, so the WebView does not
                    // load it.
                    return true;
                }
            } catch (Exception e) {
                Debug.errorWithCause("Failed to parse URI of mailto: link", e);
            }
        }

        return super.onOverrideUrlLoading(url);
    }
}
