/*
 * Fetches a URL's body as text through three calls made in order: connect builds the URL and the
 * connection object, read performs the request and collects the body, and closeConnection releases
 * it. Failures are logged, not thrown.
 */
package com.pelnovo.forecasts.HTTPService;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPDownloader {

    final String LOG_TAG = "***HTTPDownloader";
    URL mUrl;
    HttpURLConnection mURLConnection;

    public HTTPDownloader() {

    }

    public void connect(String url) {
        try {
            // Spaces become '+' so that query text containing spaces still forms a valid URL.
            mUrl = new URL(url.replace(' ', '+'));
            Log.d(LOG_TAG, "Starting download url:" + mUrl);
            mURLConnection = (HttpURLConnection) mUrl.openConnection();
        } catch (MalformedURLException e) {
            Log.e("***MalformedURLException ", e.getMessage());
        } catch (IOException e) {
            Log.e("***IOException ", e.getMessage());
        }

    }

    public String read() {
        String result = "";
        try {
            // getResponseCode sends the request, so the network exchange happens here and not in
            // connect.
            Log.d(LOG_TAG, "Starting download " + mUrl + "..." +
                String.valueOf(mURLConnection.getResponseCode()));
            InputStream in = new BufferedInputStream(mURLConnection.getInputStream());
            InputStreamReader isw = new InputStreamReader(in);
            // Reads one char at a time in the platform default charset. After an IOException,
            // whatever was read so far is returned, or "" if nothing was.
            int data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                result += current;
            }
        } catch (IOException e) {
            Log.e("***IOException1 ", e.getMessage());
        }
        return result;
    }

    public void closeConnection() {
        mURLConnection.disconnect();
    }
}
