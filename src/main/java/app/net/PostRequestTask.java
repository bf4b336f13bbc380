package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.model.EventCode;
import app.model.ResultCode;
import app.util.parse.ResponseParser;
import app.util.log.ExceptionFormatter;
import app.util.crypto.CryptoCodec;
import app.util.network.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Posts the encrypted packet of an ApiMessage on a separate thread. It then hands the updated
 * message to a Handler, with msg.what set to its event code.
 */
public class PostRequestTask implements Runnable {
    private final String tag = PostRequestTask.class.getName();
    private final int connectTimeout = 30000;
    private final int readTimeout = 30000;

    private Context context = null;
    private Handler handler = null;
    private Thread thread = null;
    private ApiMessage request = null;

    /**
     * Each close is attempted separately and failures are only logged, so all three are always
     * tried.
     */
    private void closeQuietly(HttpURLConnection connection, OutputStream os, ByteArrayOutputStream bytes) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                Log.e(tag, ExceptionFormatter.format(e));
            }
        }
        if ( bytes != null ) {
            try {
                bytes.close();
            } catch (Exception e) {
                Log.e(tag, ExceptionFormatter.format(e));
            }
        }
        if ( connection != null ) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Log.e(tag, ExceptionFormatter.format(e));
            }
        }
    }

    /**
     * Keeps the session value from the Set-Cookie header as the session id that later requests
     * send back. Replies without that header or without the session cookie name leave the session
     * id unchanged.
     */
    private void storeCookie(HttpURLConnection connection) {
        final String key = "Set-Cookie";
        String cookie = connection.getHeaderField(key);
        if ( cookie == null ) {
            return;
        }

        // Everything after the name up to the next ';' (or the end) is taken. For example, with the
        // name "X=", the header "X=ab12; Path=/" stores "ab12", and so does "X=ab12".
        int index = cookie.indexOf(AppConstants.getSessionCookieName());
        if ( index < 0 ) {
            return;
        }

        // cut out the session value up to ';'
        int end = cookie.indexOf(";", index);
        String result = cookie.substring(index + AppConstants.getSessionCookieName().length(), end < 0 ? cookie.length() : end);
        // store to user instance
        UserSettings.getInstance().setSessionId(result);
    }

    /**
     * Returns the response bytes still encrypted. Any failure propagates to run().
     */
    private byte[] doPost() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        HttpURLConnection connection = null;
        OutputStream os = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            URL url = new URL(this.request.getUrl());
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // prepare connection
            if ( !UserSettings.getInstance().getSessionId().isEmpty() ) {
                // A cookie is sent only once a session id has been stored, for example by
                // storeCookie on an earlier reply.
                connection.setRequestProperty("cookie", String.format("%s%s", AppConstants.getSessionCookieName(), UserSettings.getInstance().getSessionId()));
            }
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // write output string buffer to connection.
            byte[] encryptedBuffer = new CryptoCodec().encrypt(request.getPacket().toString(), UserSettings.getInstance().getPrivateKey(), AppConstants.getCharset());
            os = connection.getOutputStream();
            // The body is the ciphertext itself, even though Content-type says application/json.
            os.write(encryptedBuffer, 0, encryptedBuffer.length);
            os.flush();

            // prepare response body
            int result = -1;
            while ( (result = connection.getInputStream().read()) != -1 ) {
                bytes.write(result);
            }

            // The session cookie is stored only after the body has been read.
            storeCookie(connection);
        } catch (Throwable e) {
            // resources are released here only once the output stream was opened
            if ( os != null ) {
                closeQuietly(connection, os, bytes);
            }
            throw e;
        }
        closeQuietly(connection, os, bytes);

        return bytes.toByteArray();
    }

    /**
     * Fields are overwritten on each call, so an instance handles one request at a time. When the
     * network is down, no thread starts, and the handler, if any, gets Network_NotAlive at once on
     * the caller's thread.
     */
    public void execute(Context context, Handler handler, ApiMessage request) {
        this.context = context;
        this.handler = handler;
        this.request = request;

        // 네트웍 Alive 여부 확인
        if (NetworkUtil.isAlive(context)) {
            thread = new Thread(this, "HttpPost");
            thread.start();
        } else {
            if ( this.handler != null ) {
                final Message msg = Message.obtain();
                msg.what = request.getEventCode();
                request.setCode(ResultCode.Network_NotAlive.getCode());
                request.setMessage(ResultCode.Network_NotAlive.getMessage());
                msg.obj = request;
                this.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void run() {
        try {
            byte[] content = doPost();
            // An empty response counts as Etc_Error.
            if ( content != null && content.length > 0 ) {
                request.setCode(ResultCode.Success.getCode());
                request.setMessage(ResultCode.Success.getMessage());
                request.setFlags(EventCode.None.getCode());
                try {
                    final CryptoCodec codec = new CryptoCodec();
                    content = codec.decrypt(content, UserSettings.getInstance().getPrivateKey(), AppConstants.getCharset());
                    request.setParams(ResponseParser.parse(content).getParams());
                } catch (Exception e) {
                    request.setFlags(EventCode.AppClose.getCode());
                    request.setCode(ResultCode.Permission_Deny.getCode());
                    request.setMessage(ResultCode.Permission_Deny.getMessage());
                    Log.e(tag, ExceptionFormatter.format(e));
                }
            } else {
                request.setCode(ResultCode.Etc_Error.getCode());
                request.setMessage(ResultCode.Etc_Error.getMessage());
            }
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
        // The handler receives request after every attempt, successful or not.
        try {
            if ( handler != null  ) {
                final Message msg = Message.obtain();
                msg.what = request.getEventCode();
                msg.obj = request;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }
}
