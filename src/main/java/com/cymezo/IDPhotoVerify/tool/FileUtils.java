package com.cymezo.IDPhotoVerify.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.cymezo.IDPhotoVerify.config.Config;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the photo screens: the local path of a picked picture, reading and Base64 of a file, and
 * the photo folder (Config.BASE_FOLDER_NAME) where taken photos are kept by name.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * A file path for a picked picture: the file itself for file:// Uris, the media store's path
     * when it gives one, else a copy of the content in the app's cache.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    path = cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            LogUtil.log("query " + uri + ": " + e.getMessage());
        }
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            LogUtil.log("copy " + uri + ": " + e.getMessage());
            return "";
        }
    }

    public static String getPath(Uri uri, Context context) {
        return getPathFromUri(uri, context);
    }

    /** The bytes of a file, or null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.log("read " + path + ": " + e.getMessage());
            return null;
        }
    }

    /** The file as Base64 (with line breaks, as the backend takes it), or "" when it can't be read. */
    public static String encodeFile(String path) {
        byte[] bytes = readFileBytes(path);
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /** Saves the photo as JPEG in the photo folder; returns its file name, or "" when it fails. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(Config.INSTANCE.getBASE_FOLDER_NAME());
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.log("can't make " + dir);
        }
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return name;
        } catch (IOException e) {
            LogUtil.log("save " + name + ": " + e.getMessage());
            return "";
        }
    }

    /** Deletes a photo saved by saveBitmap. */
    public static void deleteFile(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(Config.INSTANCE.getBASE_FOLDER_NAME(), fileName);
        if (file.exists() && !file.delete()) {
            LogUtil.log("can't delete " + file);
        }
    }
}
