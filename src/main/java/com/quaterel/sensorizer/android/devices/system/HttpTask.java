/*
 * Performs an HTTP request each time send is called and reports the outcome as a Toast. An RxJava
 * Observable runs fetchResponse on the IO scheduler and delivers its single result or error on the
 * Android main thread. fetchResponse takes the URL from command and reads arguments by position:
 * [0] is the method, [2] the body and, from index 4, header name/value pairs. showResult then
 * reshapes the body with the expression in arguments[1] before displaying it.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.widget.Toast;

import co.galdafen.galdafen.R;

import com.pritato.sensorizer.server.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Makes an HTTP request.
 */
public class HttpTask extends AndroidSystemDevice {

    @Override
    public void send(final double[] values) {

        // Emits exactly one string and completes, or reports the IOException from the request;
        // Toasts can only be shown from the main thread, hence observeOn.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                try {
                    subscriber.onNext(fetchResponse());
                    subscriber.onCompleted();
                }
                catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // This also shows the "Server returned ..." text that fetchResponse builds for a
                // non-200 status.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String response) {
                showResult(response);
            }

            public void showResult(String response) {

                String result = response;
                try {
                    // A malformed pattern or a bad group reference in the replacement throws here
                    // and is shown as "Invalid Regex" instead.
                    result = applyRegex(result);
                }
                catch (Exception e) {
                    result = "Invalid Regex: " + e.getLocalizedMessage();
                }

                // An empty body, or a replacement that deletes everything, is shown as the success
                // string.
                if (Utils.isEmpty(result)) {
                    result = context.getResources().getString(R.string.httptask_success);
                }

                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Applies the regex specified in arguments[1] to the response.
     */
    private String applyRegex(String response) {
        if (arguments.length > 1) {
            String regex = arguments[1];
            if (!Utils.isEmpty(regex)) {

                // Given "s/foo/bar/", split drops the trailing empty string and yields
                // ["s","foo","bar"], so foo is replaced by bar; the first segment is never read. A
                // pattern with no slash gives one segment and falls through to the full-match
                // branch.
                String[] regexDelims = regex.split("/");
                //s/search/replace/ form: replaces every match
                if (regexDelims.length >= 3) {
                    String searchRegex = regexDelims[1];
                    String replaceRegex = regexDelims[2];
                    response = response.replaceAll(searchRegex, replaceRegex);
                }
                //Otherwise keeps the response only if all of it matches
                else {
                    // Matching here ignores case, while the replaceAll branch is case-sensitive.
                    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(response);
                    if (matcher.matches()) {
                        response = matcher.group();
                    }
                }
            }
        }
        return response;
    }

    /**
     * Connects to the URL given by the command, using the method in arguments[0],
     * and returns the start of the response.
     */
    private String fetchResponse() throws IOException {

        InputStream is = null;
        OutputStream os = null;

        try {
            String urlString = command;

            // arguments must hold at least one element, or this index throws; an empty method
            // defaults to GET.
            String method = arguments[0];
            if (Utils.isEmpty(method)) {
                method = "GET";
            }

            String regex = null;
            if (arguments.length > 1) {
                regex = arguments[1];
            }

            String contentStr = null;
            if (arguments.length > 2) {
                contentStr = arguments[2];
            }


            String contentType = null;
            if (arguments.length > 3) {
                contentType = arguments[3];
            }

            boolean isContentPresent = !Utils.isEmpty(contentStr);

            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();

            try {

                // Both timeouts are in milliseconds: 10 s to read, 15 s to connect.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod(method);
                conn.setDoInput(true);

                conn.setUseCaches(false);

                if (isContentPresent) {
                    conn.setDoOutput(true);
                    // The length counts bytes in the platform default charset, the same charset
                    // PrintWriter(os) writes with, so the declared length and the bytes sent
                    // agree.
                    conn.setFixedLengthStreamingMode(contentStr.getBytes().length);
                }

                //Set headers
                for (int i =5; i < arguments.length; i+=2) {
                    // Pairs are read as [4]/[5], [6]/[7] and so on; a name with no value after it
                    // is ignored, and an empty name skips its pair.
                    final String header = arguments[i-1];
                    final String headerValue = arguments[i];
                    if (!Utils.isEmpty(header)) {
                        conn.setRequestProperty(header, headerValue);
                    }
                }

                // The body is written after the headers because getOutputStream opens the
                // connection, and request properties can no longer be set after that.
                if (isContentPresent) {
                    os = conn.getOutputStream();
                    PrintWriter pw = new PrintWriter(os);
                    try {
                        pw.write(contentStr);
                    } finally {
                        pw.close();
                    }
                }

                // If getOutputStream already opened the connection, this call is ignored.
                conn.connect();

                final int response = conn.getResponseCode();
                // Only 200 counts as success, so 201 or 204 are also raised as errors.
                if (response != 200) {
                    String responseMessage = conn.getResponseMessage();
                    if (responseMessage == null) {
                        responseMessage = "";
                    }

                    throw new IOException("Server returned " + response + " " + responseMessage);
                }
                is = conn.getInputStream();

                // A single read keeps at most the first 144 characters and may return fewer even
                // when more data would follow.
                return readStream(is, 144);

            } finally {
                // Runs after the return value has been read, before the outer finally closes the
                // streams.
                conn.disconnect();
            }

        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /** Reads up to len characters of an InputStream and converts them to a String. */
    private String readStream(InputStream stream, int len) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int read = reader.read(buffer);
        // An empty body makes read return -1 at once, giving an empty string.
        if (read < 0) {
            return "";
        }
        return new String(buffer, 0, read);
    }

}
