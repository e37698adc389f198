// Stand-in for the EasyImage photo picker (not served): the gallery is ACTION_GET_CONTENT for images, the camera is
// ACTION_IMAGE_CAPTURE into a cache file; a result is copied into / read from a cache file and reported to Callbacks.
// The int given to openCamera/openGallery is the request code and comes back as the callbacks' type.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * openCamera or openGallery must run first. Each one saves the request code, the source and, for
 * the camera, the target path in private SharedPreferences, and handleActivityResult reads them
 * back. handleActivityResult ignores any result whose request code differs from the last one
 * saved. A second open before the result arrives therefore replaces the first.
 */
public class EasyImage {
    public enum ImageSource {
        GALLERY, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    public static void openCamera(Activity activity, int type) {
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        prefs(activity).edit().putInt("type", type).putString("source", ImageSource.CAMERA.name()).putString("camera", file.getPath()).commit();
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), type);
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt("type", type).putString("source", ImageSource.GALLERY.name()).commit();
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), type);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        SharedPreferences prefs = prefs(activity);
        if (!prefs.contains("source") || prefs.getInt("type", 0) != requestCode) {
            return;
        }
        ImageSource source = ImageSource.valueOf(prefs.getString("source", null));
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, requestCode);
            return;
        }
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                file = new File(prefs.getString("camera", ""));
                if (file.length() == 0) {
                    throw new FileNotFoundException("No photo was taken into " + file);
                }
            } else {
                file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, requestCode);
            return;
        }
        callbacks.onImagePicked(file, source, requestCode);
    }
}
