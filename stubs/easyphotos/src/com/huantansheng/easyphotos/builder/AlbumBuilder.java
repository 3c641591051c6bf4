// Stand-in for EasyPhotos 2.4.x (com.github.HuanTanSheng:EasyPhotos, not served by the registry): the album's
// options; start() lets the user pick images with the system picker, copies each into the app's cache (so the
// caller gets a file path) and hands them to the SelectCallback.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AlbumBuilder {
    private static final String TAG = "com.huantansheng.easyphotos";
    final FragmentActivity activity;
    final boolean isShowCamera;
    final ImageEngine imageEngine;
    int count = 1;
    boolean puzzleMenu = true;
    boolean cleanMenu = true;
    boolean originalMenuChecked = false;
    boolean originalMenuUsable = false;
    String originalMenuUnusableHint;

    public AlbumBuilder(FragmentActivity activity, boolean isShowCamera, ImageEngine imageEngine) {
        this.activity = activity;
        this.isShowCamera = isShowCamera;
        this.imageEngine = imageEngine;
    }

    public AlbumBuilder setCount(int selectorMaxCount) {
        this.count = selectorMaxCount;
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
        this.puzzleMenu = shouldShow;
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean shouldShow) {
        this.cleanMenu = shouldShow;
        return this;
    }

    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        this.originalMenuChecked = isChecked;
        this.originalMenuUsable = usable;
        this.originalMenuUnusableHint = unusableHint;
        return this;
    }

    public void start(SelectCallback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        HolderFragment holder = new HolderFragment();
        holder.builder = this;
        holder.callback = callback;
        fm.beginTransaction().add(holder, TAG).commitNowAllowingStateLoss();
        holder.pick();
    }

    /** Headless fragment that receives the picker's result. */
    public static class HolderFragment extends Fragment {
        private static final int REQUEST = 0x6F70;
        AlbumBuilder builder;
        SelectCallback callback;

        void pick() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (builder.count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST) return;
            ArrayList<Photo> photos = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount() && uris.size() < builder.count; i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    Photo photo = toPhoto(uri);
                    if (photo != null) photos.add(photo);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.onResult(photos, builder.originalMenuChecked);
            }
        }

        private Photo toPhoto(Uri uri) {
            ContentResolver resolver = requireContext().getContentResolver();
            String name = null;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                return describe(file.getName(), uri, file);
            }
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            } catch (Exception ignored) {
                // providers without a display name
            }
            if (name == null) name = "photo_" + System.currentTimeMillis() + ".jpg";
            File dir = new File(requireContext().getCacheDir(), "easyphotos");
            if (!dir.exists() && !dir.mkdirs()) return null;
            File file = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) return null;
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } catch (Exception e) {
                return null;
            }
            return describe(name, uri, file);
        }

        private Photo describe(String name, Uri uri, File file) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            return new Photo(name, uri, file.getAbsolutePath(), file.lastModified(), o.outWidth, o.outHeight,
                    file.length(), o.outMimeType);
        }
    }
}
