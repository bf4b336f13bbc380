/*
 * File helpers used when saving images. saveBitmapAsJpeg creates the target file, opens a stream
 * over it and writes the bitmap as JPEG at quality 100. The stream is closed in finally, and
 * errors from closing are ignored.
 */
package app.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
    /**
     * 지정된 장소에 파일을 생성한다.
     */
    public static void createFile(String fullPath) throws IOException {
        File file = new File(fullPath);
        file.createNewFile();
    }

    /**
     * 주어진 경로에 파일이 존재하면 삭제한다.
     * 존재하지 않으면 무시한다.
     */
    public static boolean deleteFile(String fullPath) {
        File file = new File(fullPath);
        if (file.exists()) {
            // Returns the result of the delete when the file exists, and true when it is already
            // absent.
            return file.delete();
        } else {
            return true;
        }
    }

    /**
     * Bitmap 이미지를 지정한 장소에 Compress Jpeg 형식으로 저장한다.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String fullPath) throws IOException {
        OutputStream out = null;

        try {
            createFile(fullPath);
            out = new FileOutputStream(fullPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ex) {
            }
        }
    }
}
