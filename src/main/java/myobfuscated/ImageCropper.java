/*
 * Launches the system crop activity for a picture and turns a picked picture's uri into a file
 * path.
 */
package myobfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Starts the system crop screen for a picture and names a picked picture's file. */
public class ImageCropper {
    public static void startCrop(Activity activity, Uri in, Uri out, int aspectX, int aspectY, int outputX,
            int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(in, "image/*");
        // Lets the crop app read the source uri and write to the output uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true").putExtra("aspectX", aspectX).putExtra("aspectY", aspectY)
                .putExtra("outputX", outputX).putExtra("outputY", outputY).putExtra("output", out)
                .putExtra("return-data", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates to UriPathUtil.getPath.
     */
    public static String resolvePath(Context context, Uri uri) {
        return UriPathUtil.getPath(context, uri);
    }
}
