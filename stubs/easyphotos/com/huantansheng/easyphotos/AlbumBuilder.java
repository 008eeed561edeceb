// Part of the EasyPhotos stand-in (com.huantansheng.easyphotos): start(callback) opens the system
// picker (ACTION_GET_CONTENT, image/*, several when count > 1) from a headless child fragment of
// the caller's fragment, copies up to count picked pictures into the cache folder "album" and
// hands them to SelectCallback.onResult as Photos with file paths; backing out calls onCancel.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlbumBuilder {
    private final Fragment fragment;
    private int count = 1;

    AlbumBuilder(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Kept for the camera, which the system picker doesn't offer. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(SelectCallback callback) {
        PickFragment pick = new PickFragment();
        pick.count = count;
        pick.callback = callback;
        fragment.getChildFragmentManager().beginTransaction().add(pick, null).commitAllowingStateLoss();
    }

    public static class PickFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5152;
        int count;
        SelectCallback callback;
        private boolean asked;

        @Override
        @SuppressWarnings("deprecation")
        public void onStart() {
            super.onStart();
            if (callback == null || asked) {
                return;
            }
            asked = true;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                done(null);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<Photo> photos = new ArrayList<>();
            // Picks beyond count are dropped here because the system picker sets no upper limit.
            // EasyPhotos' own album instead stops the selection at the count.
            for (Uri uri : uris.subList(0, Math.min(count, uris.size()))) {
                try {
                    photos.add(new Photo(copy(requireContext(), uri)));
                } catch (IOException ignored) {
                    // a picture that can't be read is left out
                }
            }
            done(photos);
        }

        private void done(ArrayList<Photo> photos) {
            SelectCallback answer = callback;
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (photos == null || photos.isEmpty()) {
                answer.onCancel();
            } else {
                // In this stub the second argument, whether originals were chosen, is always
                // false; in EasyPhotos it follows the album's original-picture option.
                answer.onResult(photos, false);
            }
        }

        private static String copy(Context context, Uri uri) throws IOException {
            File dir = new File(context.getCacheDir(), "album");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            File file = File.createTempFile("pick", "." + (ext == null ? "jpg" : ext), dir);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        }
    }
}
