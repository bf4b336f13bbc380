/*
 * Runs one HTTP download on its own thread, reading the whole body of the request's URL into
 * memory. On a 200 reply it stores the Success code and the body bytes on the ApiMessage as its
 * extra. On any other status it stores Etc_Error and the body text as the message. When an
 * exception escapes, it is logged and the request keeps whatever code it already had. In every
 * case the same ApiMessage is then posted to the Handler under DownloadDialogClose.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.api.ApiMessage;
import app.model.EventCode;
import app.model.ResultCode;
import app.util.log.ExceptionFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private final String tag = DownloadThread.class.getName();
    private Handler handler = null;
    private ApiMessage request = null;

    public DownloadThread(Handler handler, ApiMessage request) {
        this.handler = handler;
        this.request = request;
    }

    /**
     * Reads the body one byte at a time, and each byte becomes one char with the same value from 0
     * to 255. The stream is closed in finally, and a failure to close is only logged.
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

    public void download() {
        // The whole body is buffered in memory and handed to the request only after the 200 check.
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            URL url = new URL(this.request.getUrl());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // Reads up to 1024 bytes per call. Only count bytes are written each time, so a short
            // final read adds no stale bytes.
            byte[] buffer = new byte[1024];
            int count = 0;
            in = new BufferedInputStream(connection.getInputStream());
            while ( (count = in.read(buffer)) != -1) {
                extra.write(buffer, 0, count);
            }

            // The status is checked only after the body has been read in full.
            if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                request.setCode(ResultCode.Success.getCode());
                request.setExtra(extra);
            } else {
                request.setCode(ResultCode.Etc_Error.getCode());
                String content = readResponse(connection);
                request.setMessage(content);
            }
        } catch (Exception e) {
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

        // Reached whether or not the try threw, so the handler always gets the request back once.
        Message msg = Message.obtain();
        msg.what = EventCode.DownloadDialogClose.getCode();
        msg.obj = this.request;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        download();
    }
}
