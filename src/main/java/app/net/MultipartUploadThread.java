/*
 * Sends a POST whose multipart/form-data body has two parts. The first, "uploadParams", holds the
 * request packet encrypted with the user's private key. The second, "files", holds the raw bytes
 * of the file at filePath. File progress goes to the UploadProgressDialog, which must be non-null
 * because it is called without a check. Any non-empty reply counts as success: it is decrypted and
 * parsed into the request's params, and a decrypt or parse failure changes the result to
 * Permission_Deny with the AppClose flag. finish(true) follows any non-empty reply, while
 * finish(false) follows an empty reply or an exception.
 */
package app.net;

import android.util.Log;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.UploadProgressDialog;
import app.model.EventCode;
import app.model.ResultCode;
import app.util.parse.ResponseParser;
import app.util.log.ExceptionFormatter;
import app.util.crypto.CryptoCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>암호화된 요청 파라미터와 파일을 multipart/form-data 포맷으로 업로드한다.</p>
 */
public class MultipartUploadThread extends Thread {
    private final String tag = MultipartUploadThread.class.getName();
    private String filePath;
    private String lineEnd = "\r\n"; // 줄 바꿈
    private String twoHyphens = "--"; // 라인과 라인 사이에 '--' (하이픈) 필요
    /**
     * Under the multipart format this boundary must not occur inside any part's content. Each part
     * opens with "--", the boundary and CRLF, and the body ends with "--", the boundary, "--" and
     * CRLF.
     */
    private String boundary = "****A*C*M*E*.*E*X*A*M*P*L*E****"; // 임의의 문자열
    private UploadProgressDialog progressListener = null;
    private ApiMessage request = null;

    public MultipartUploadThread(UploadProgressDialog progressListener, String filePath, ApiMessage request) {
        this.progressListener = progressListener;
        this.filePath = filePath;
        this.request = request;
    }

    private void upload() {
        FileInputStream fis = null;
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        // bufferSize is always min(available(), 1024), so a chunk never exceeds 1024 bytes.
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int bytesSent = 0;

        try {
            fis = new FileInputStream(filePath);
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection)url.openConnection();

            connection.setDoInput(true); // 서버로 부터 응답 수신
            connection.setDoOutput(true); // Output (Ex. POST)를 위해 true 설정
            connection.setUseCaches(false); // 캐쉬 설정
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST"); // 전송방식은 POST
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
            // Same cookie format as the other requests: session cookie name immediately followed
            // by the session id.
            connection.setRequestProperty("cookie", String.format("%s%s", AppConstants.getSessionCookieName(), UserSettings.getInstance().getSessionId()));

            // write data
            dos = new DataOutputStream(connection.getOutputStream());
            // Opening delimiter of the first part. The blank line written after the headers
            // separates them from the part content.
            dos.writeBytes(String.format("%s%s%s", this.twoHyphens, this.boundary, this.lineEnd));
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadParams\"" + this.lineEnd);
            dos.writeBytes("Content-Transfer-Encoding: binary" + this.lineEnd);
            dos.writeBytes(this.lineEnd);

            // 입력된 매개변수를 DataOutputStream 에 저장한다.
            byte[] encryptedBuffer = new CryptoCodec().encrypt(request.getPacket().toString(), UserSettings.getInstance().getPrivateKey(), AppConstants.getCharset());
            // The encrypted bytes are written raw. The trailing CRLF ends the part before the next
            // delimiter.
            dos.write(encryptedBuffer, 0, encryptedBuffer.length);
            dos.writeBytes(this.lineEnd);

            // 전송할 파일 파트의 헤더를 쓴다.
            dos.writeBytes(String.format("%s%s%s", this.twoHyphens, this.boundary, this.lineEnd));
            // The filename sent is filePath exactly as given, directory components included.
            dos.writeBytes(String.format("Content-Disposition: form-data; name=\"files\";filename=\"%s\"%s", filePath, this.lineEnd));
            dos.writeBytes("Content-Transfer-Encoding: binary" + this.lineEnd);
            dos.writeBytes(this.lineEnd);
            dos.flush();
            // available() serves as the file size for setMax.
            bytesAvailable = fis.available();
            bufferSize = Math.min( bytesAvailable, (1024 * 1));
            this.progressListener.setMax(bytesAvailable);
            buffer = new byte[bufferSize];

            // 파일을 읽어서 출력 스트림에 저장한다.
            bytesRead = fis.read(buffer, 0, bufferSize);
            // For a 2500-byte file, the chunks are 1024, 1024 and 452, and progress reports 1024,
            // 2048 and 2500. available() then returns 0, so bufferSize becomes 0, read(buffer, 0,
            // 0) returns 0 and the loop ends. An empty file never enters the loop, and setMax
            // receives 0.
            while ( bytesRead > 0 ) {
                dos.write(buffer, 0, bufferSize);
                bytesSent += bufferSize;
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, 1024);

                this.progressListener.setProgress(bytesSent);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            // The CRLF ends the file part, and the delimiter with a trailing "--" closes the whole
            // body.
            dos.writeBytes(String.format("%s", this.lineEnd));
            dos.writeBytes(String.format("%s%s%s%s", this.twoHyphens, this.boundary, this.twoHyphens, this.lineEnd));
            dos.flush();
            // Closing the output finishes the request body before the reply is read. The second
            // close in finally only logs a failure.
            dos.close();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read = -1;
            while ( (read = connection.getInputStream().read()) != -1 ) {
                bytes.write(read);
            }

            // Success depends only on a non-empty reply body; the status code is never read.
            if (bytes.size() > 0) {
                request.setCode(ResultCode.Success.getCode());
                request.setMessage(ResultCode.Success.getMessage());
                request.setFlags(EventCode.None.getCode());
                // A decrypt or parse failure replaces the Success values just set, yet
                // finish(true) below still runs.
                try {
                    final CryptoCodec codec = new CryptoCodec();
                    byte[] content = codec.decrypt(bytes.toByteArray(), UserSettings.getInstance().getPrivateKey(), AppConstants.getCharset());
                    request.setParams(ResponseParser.parse(content).getParams());
                } catch (Exception e) {
                    request.setFlags(EventCode.AppClose.getCode());
                    request.setCode(ResultCode.Permission_Deny.getCode());
                    request.setMessage(ResultCode.Permission_Deny.getMessage());
                    Log.e(tag, ExceptionFormatter.format(e));
                }
                this.progressListener.finish(true);
                // finish is sent once: the return skips finish(false) below (finally still closes).
                return;
            } else {
                // An empty reply body sets Etc_Error and falls through to finish(false).
                request.setCode(ResultCode.Etc_Error.getCode());
                request.setMessage(ResultCode.Etc_Error.getMessage());
            }
        } catch (Exception e) {
            // Exceptions from opening the file, connecting, encrypting or writing land here, and
            // finish(false) follows.
            request.setMessage(ResultCode.Etc_Error.getMessage());
            request.setCode(ResultCode.Etc_Error.getCode());
            Log.e(tag, ExceptionFormatter.format(e));
        } finally {
            // Each resource is released in its own try, so a failed close is logged and the later
            // releases still run.
            if ( fis != null ) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.e(tag, ExceptionFormatter.format(e));
                }
            }
            if ( dos != null ) {
                try {
                    dos.close();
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
        // Reached only after an empty reply or a caught exception, because the success path
        // returns early.
        this.progressListener.finish(false);
    }

    @Override
    public void run() {
        upload();
    }
}
