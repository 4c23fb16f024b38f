package com.lorranor.trainlivepnrstatus.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the screens' GET requests and returns the reply body as text, or "" on any failure, so
 * that the screens offer their Retry dialogs.
 */
public class cls_Main {
    /**
     * Volatile so that closeConnect, run on another thread, disconnects the connection most
     * recently opened.
     */
    private volatile HttpURLConnection connection;

    public String funSendGET(String url, String referer) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Referer", referer);
            // The read timeout limits each wait for data, not the whole body.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Timeouts, an HTTP error status, a bad URL and a disconnect by closeConnect all end
            // here. An empty body also gives "", the same as a failure.
            return "";
        }
    }

    /** The URL's https scheme makes the connection an HttpsURLConnection. */
    public String funSendGETHTTPS(String url, String referer) {
        return funSendGET(url, referer);
    }

    /** Aborts the request under way, if any. */
    public void closeConnect() {
        // Read once, so a connection replaced meanwhile can't slip between the check and the call.
        HttpURLConnection open = connection;
        if (open != null)
            open.disconnect();
    }
}
