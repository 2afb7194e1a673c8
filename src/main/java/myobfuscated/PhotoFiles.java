/*
 * Builds three file paths in the app's external files directory, using internal storage when that
 * is unavailable. A click shows a two-item chooser. The first item starts the camera to write into
 * cameraFile with request code 104. The other item picks an image, with a request code that
 * depends on the Android version.
 */
package myobfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

/** The avatar chooser: camera (result 104) or gallery (100, or 101 before Android 4.4), and the files they use. */
public class PhotoFiles implements View.OnClickListener {
    /**
     * These are static and reassigned by every constructor, so they point into the directory of
     * the most recently built instance.
     */
    public static File cameraFile, cropFile, tempFile;
    private final Activity activity;

    public PhotoFiles(Activity activity) {
        this.activity = activity;
        // getExternalFilesDir returns null when shared storage is not available.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) dir = activity.getFilesDir();
        cameraFile = new File(dir, "camera.jpg");
        cropFile = new File(dir, "crop.jpg");
        tempFile = new File(dir, "temp.jpg");
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item: 0 is the camera, and any other value is
                // the gallery.
                if (which == 0) {
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile)
                            : Uri.fromFile(cameraFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // This lets the camera app write into the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, 104);
                } else {
                    // The request code records the Android version: 100 from 4.4 on, 101 before.
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 100 : 101);
                }
            }
        }).show();
    }
}
