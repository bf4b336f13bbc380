/*
 * Fetches the request's URL on its own thread and reports progress to an optional DownloadDialog.
 * The request sends the stored session cookie and uses 30-second connect and read timeouts. The
 * body goes into memory; the callback first receives the content length as its maximum and then
 * the running byte total after each chunk. On a 200 reply the request gets the Success message,
 * code and body bytes, and the callback receives complete(true). A non-200 reply or any exception
 * sets Etc_Error and leads to complete(false). Each path sends exactly one complete call.
 */
package app.net;

import android.util.Log;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.DownloadDialog;
import app.model.ResultCode;
import app.util.log.ExceptionFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetThread extends Thread {
    private final String tag = HttpGetThread.class.getName();
    private DownloadDialog callback = null;
    private ApiMessage request = null;

    public HttpGetThread(DownloadDialog callback, ApiMessage request) {
        this.callback = callback;
        this.request = request;
    }

    /**
     * Turns the body into a String one byte per char, each byte keeping its value from 0 to 255.
     * The stream is closed in finally, and a close failure is only logged.
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        InputStream in = null;
        try {
            in = connection.getInputStream();
            StringBuilder sb = new StringBuilder();
            int b = -1;
            while ((b = in.read()) != -1) {
                sb.append((char) b);
            }
            return sb.toString();
        } finally {
            try {
                if ( in != null ) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(tag, ExceptionFormatter.format(e));
            }
        }
    }

    private void fetch() {
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            URL url = new URL(request.getUrl());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // The cookie header is the session cookie name followed directly by the stored
            // session id, with nothing between them.
            connection.setRequestProperty("cookie", String.format("%s%s", AppConstants.getSessionCookieName(), UserSettings.getInstance().getSessionId()));

            byte[] buffer = new byte[1024];
            int count = 0;
            // This running count of received bytes goes to setProgress. For example, chunks of
            // 1024 and 300 bytes report 1024 and then 1324.
            int total = 0;
            if ( callback != null ) {
                // HttpURLConnection returns -1 here when the reply carries no length, so the
                // dialog's maximum can be -1.
                callback.setMax(connection.getContentLength());
            }
            in = new BufferedInputStream(connection.getInputStream());
            while ( (count = in.read(buffer)) != -1) {
                total += count;
                extra.write(buffer, 0, count);

                if ( callback != null ) {
                    callback.setProgress(total);
                }
            }

            // The status is read only after the body loop has finished.
            if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                request.setMessage(ResultCode.Success.getMessage());
                request.setCode(ResultCode.Success.getCode());
                request.setExtra(extra);
                if ( callback != null ) {
                    callback.complete(true);
                }
                // Returning here skips the complete(false) below, so a successful fetch signals
                // completion once, after finally closes the stream.
                return;
            } else {
                String content = readResponse(connection);
                request.setMessage(content);
                request.setCode(ResultCode.Etc_Error.getCode());
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a timeout or an I/O error, leaves a generic
            // Etc_Error message and code on the request.
            request.setMessage(ResultCode.Etc_Error.getMessage());
            request.setCode(ResultCode.Etc_Error.getCode());
            Log.e(tag, ExceptionFormatter.format(e));
        } finally {
            try {
                if ( in != null ) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(tag, ExceptionFormatter.format(e));
            }
        }
        // Reached after a non-200 reply or a caught exception.
        if ( callback != null ) {
            callback.complete(false);
        }
    }

    @Override
    public void run() {
        fetch();
    }
}
