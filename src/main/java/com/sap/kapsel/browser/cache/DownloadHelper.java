/*
 * Shared HTTP client for GET downloads into a file and text POSTs. Both are built on open, which
 * sets 30-second timeouts, disables caching and copies the browser's cookies, and on
 * getResponseStream, which admits only status 200. Every request opens its own connection and
 * disconnects it in a finally block. The instance holds no fields besides the singleton reference.
 */
package com.sap.kapsel.browser.cache;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Downloads the cache buster files from the server that serves the web application. Requests carry
 * the browser's cookies of the application url, so they run in the session the web page opened.
 */
public class DownloadHelper {

    /**
     * Milliseconds, applied both to connecting and to each wait for data, so a stalled server
     * fails after 30 s without data rather than the whole transfer being capped.
     */
    private static final int TIMEOUT = 30000;
    private static DownloadHelper _helper;

    /**
     * The result of a file download.
     */
    public static class DownloadResult {
        private final String _contentType;

        DownloadResult(String contentType) {
            _contentType = contentType;
        }

        /**
         * @return the content type the server sent, or null if it sent none
         */
        public String getContentType() {
            return _contentType;
        }
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still share one instance.
     */
    public synchronized static DownloadHelper getInstance() {
        if (_helper == null) {
            _helper = new DownloadHelper();
        }
        return _helper;
    }

    /**
     * Posts the body to the url and returns the response body.
     *
     * @param url            - the url
     * @param body           - the request body
     * @param applicationUrl - the url whose cookies are sent
     * @return the response body
     * @throws IOException if the request fails or the server does not answer 200
     */
    public String postData(String url, String body, String applicationUrl) throws IOException {
        HttpURLConnection connection = open(url, applicationUrl);
        try {
            // Method and output mode must be set before getOutputStream, because opening the
            // output stream starts the request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The body is always sent as UTF-8, matching the charset declared in Content-Type.
                out.write(body.getBytes(Charset.forName("UTF-8")));
            } finally {
                out.close();
            }
            // The status is read only after the body stream is closed, so the full request has
            // been sent; a non-200 answer throws here and the outer finally still disconnects.
            InputStream in = getResponseStream(connection, url);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try {
                copy(in, content);
            } finally {
                in.close();
            }
            // The response is decoded as UTF-8 whatever charset the server declares.
            return new String(content.toByteArray(), Charset.forName("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads the url into the destination file. A failed download leaves no file behind.
     *
     * @param url            - the url
     * @param dest           - the destination file
     * @param applicationUrl - the url whose cookies are sent
     * @return the result holding the content type
     * @throws IOException if the download fails or the server does not answer 200
     */
    public DownloadResult downloadFile(String url, File dest, String applicationUrl) throws IOException {
        HttpURLConnection connection = open(url, applicationUrl);
        try {
            // A non-200 status throws before the destination is opened, so no file is created in
            // that case.
            InputStream in = getResponseStream(connection, url);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // Covers failures of creating, writing and closing the file; the partial file is
                // deleted before rethrowing, so callers never find a truncated download.
                dest.delete();
                throw e;
            } finally {
                in.close();
            }
            // The content type comes from headers already received, so it is still available after
            // the streams are closed.
            return new DownloadResult(connection.getContentType());
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url, String applicationUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        // Cookies are looked up for the application url, not for the requested url, so the request
        // carries the page's session even when the two differ; a null url or an empty cookie
        // string sends no Cookie header.
        if (applicationUrl != null) {
            String cookies = CookieManager.getInstance().getCookie(applicationUrl);
            if (cookies != null && cookies.length() > 0) {
                connection.setRequestProperty("Cookie", cookies);
            }
        }
        return connection;
    }

    private InputStream getResponseStream(HttpURLConnection connection, String url) throws IOException {
        // Any other status, including 204 or 304, is treated as failure and the body is not read.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
