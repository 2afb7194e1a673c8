/*
 * Previews one local image before it is sent and returns it to the caller. onCreate resolves the
 * image path from the intent and decodes it scaled to the screen, at half width when the app's
 * memory use is low. It then turns the image to match its EXIF orientation using the two static
 * helpers. Send saves the bitmap as a timestamped JPEG and returns its path and the trimmed
 * description with RESULT_OK, while back returns RESULT_CANCELED. The bitmap is kept until
 * onDestroy recycles it.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import myobfuscated.AvatarUtil;
import myobfuscated.StoragePaths;
import myobfuscated.FileUtils;
import myobfuscated.UploadUtils;
import myobfuscated.Logger;
import myobfuscated.ActivityManager2;
import myobfuscated.ImageAdjuster;

public class ViewImageActivity extends Activity {
    private Button sendButton;
    private Button backButton;
    private Context context;
    private ImageView originImageView;
    private double scale = 1.0;
    /**
     * Stays null when no source resolves or decoding fails. Send then does nothing.
     */
    private Bitmap bitmap = null;
    private EditText describeEdit;
    private ImageAdjuster imageAdjuster;
    private SharedPreferences prefs;
    private int selectedModel;
    /**
     * 1 marks a camera photo. It selects the camera directory for saving and, before KitKat,
     * allows the URI path to be read directly.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().addActivity(this);
        context = this;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // 获取当前应用所占内存
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Sums the three PSS figures, given in kilobytes, and turns them into megabytes. For
        // example, 8000 + 6000 + 2000 = 16000 KB gives 15, which is at most 16, so the decode
        // width is halved.
        int n = (memoryInfo.dalvikPss + memoryInfo.nativePss + memoryInfo.otherPss) / 1024;
        Logger.error("SMACK", "n =" + n + " PidmemoryInfo=" + memoryInfo);
        if (n <= 16) {
            width = wm.getDefaultDisplay().getWidth() / 2;
            height = wm.getDefaultDisplay().getHeight();
        }
        // The preferences file is named by the jid extra.
        prefs = getSharedPreferences(getIntent().getStringExtra("jid"), 0);
        Uri uri = getIntent().getData();
        Bundle bundle = getIntent().getExtras();
        if (uri != null) {
            // From KitKat on, FileUtils turns the URI into a file path. Before that, the URI is
            // either a plain file path for camera photos or is looked up in MediaStore for its
            // DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmap = StoragePaths.decodeScaledBitmap(FileUtils.getPathFromUri(this, uri), width, height);
                if (bitmap != null)
                    bitmap = rotateBitmap(getExifRotation(FileUtils.getPathFromUri(this, uri)), bitmap);
            } else {
                sourceType = getIntent().getIntExtra("type", 0);
                if (sourceType == 1 && new File(uri.getPath()).exists()) {
                    bitmap = StoragePaths.decodeScaledBitmap(uri.getPath(), width, height);
                    if (bitmap != null)
                        bitmap = rotateBitmap(getExifRotation(uri.getPath()), bitmap);
                } else {
                    Cursor mediaCursor = getContentResolver().query(uri, new String[] {
                        MediaStore.Images.Media.DATA
                    }, null, null, null);
                    // getColumnIndexOrThrow throws if the DATA column is absent. The cursor is
                    // closed on both branches of moveToFirst.
                    int column_index = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (mediaCursor.moveToFirst()) {
                        String path = mediaCursor.getString(column_index);
                        if (mediaCursor != null)
                            mediaCursor.close();
                        bitmap = StoragePaths.decodeScaledBitmap(path, width, height);
                        if (bitmap != null)
                            bitmap = rotateBitmap(getExifRotation(path), bitmap);
                    } else {
                        mediaCursor.close();
                    }
                }
            }

        } else if (bundle != null) {
            // With no data URI, the image path comes from the EXTRA_OUTPUT extra. This branch
            // applies no EXIF rotation.
            sourceType = getIntent().getIntExtra("type", 0);
            String imagePath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
            bitmap = StoragePaths.decodeScaledBitmap(imagePath, width, height);
        }

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature and fullscreen flag are set before setContentView, as Android
        // requires window features to be requested before content is added.
        setContentView(R.layout.view_local_image);
        originImageView = (ImageView) findViewById(R.id.cropimage_origin_iv);
        sendButton = (Button) findViewById(R.id.image_describe_send_btn);
        backButton = (Button) findViewById(R.id.btnBack);
        describeEdit = (EditText) findViewById(R.id.image_describe_edit);
        selectedModel = prefs.getInt("msg_model_selected", 1);
        if (bitmap != null) {
            Logger.info("zh", "bitmap: " + bitmap.getHeight() + ">>" + bitmap.getWidth());
            originImageView.setImageBitmap(bitmap);
            imageAdjuster = new ImageAdjuster(originImageView);

        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    return;
                }
                String savePath = null;
                // Camera photos go to the camera directory and others to the image directory.
                // Names follow the yyyyMMddHHmmss pattern.
                if (sourceType == 1) {
                    savePath = StoragePaths.rootDir + WeweApplication.cameraDir + File.separator
                            + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                } else {
                    savePath = StoragePaths.rootDir + WeweApplication.imageDir + File.separator
                            + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                }
                Logger.debug("zh", "bitmap: " + bitmap.getHeight() + ">>" + bitmap.getWidth());
                AvatarUtil.saveBitmap(bitmap, 50, savePath);
                Intent intent = new Intent();
                intent.putExtra("image_path", savePath);
                // The result carries the saved file path and the trimmed description.
                intent.putExtra("image_describe", describeEdit.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the pixel memory when the screen is destroyed. The check avoids recycling a bitmap
        // twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Maps the EXIF orientation tag to degrees. Mirrored orientations, a missing tag and a read
     * failure all give 0.
     */
    public static int getExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;

    }

    /**
     * Returns a bitmap turned by angle degrees with filtering on. Width and height swap for 90 and
     * 270.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Logger.debug("zh", "angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
