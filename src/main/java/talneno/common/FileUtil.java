package talneno.common;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the talneno library: a file as Base64 text, a stream's bytes.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** The file's bytes as Base64 (no line breaks); null when it cannot be read. */
    public static String encodeBase64(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = readBytes(new FileInputStream(file));
            return bytes.length == 0 && file.length() > 0 ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBytes(InputStream in) {
        return FileUtils.readBytes(in);
    }
}
