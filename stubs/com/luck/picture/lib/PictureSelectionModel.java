package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;

/** Stand-in for PictureSelector's option builder; options with no meaning for the system picker are taken and left. */
public class PictureSelectionModel {
    final PictureSelector selector;
    final Intent intent;
    boolean crop;
    int ratioX, ratioY, quality = 90;
    String cropName;

    PictureSelectionModel(PictureSelector s, Intent i) {
        selector = s;
        intent = i;
    }

    public PictureSelectionModel imageEngine(ImageEngine e) { return this; }
    public PictureSelectionModel selectionMode(int m) { return this; }
    public PictureSelectionModel isPageStrategy(boolean b) { return this; }
    public PictureSelectionModel isSingleDirectReturn(boolean b) { return this; }
    public PictureSelectionModel isCamera(boolean b) { return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { return this; }
    public PictureSelectionModel imageSpanCount(int n) { return this; }
    public PictureSelectionModel isGif(boolean b) { return this; }
    public PictureSelectionModel isPreviewImage(boolean b) { return this; }
    /**
     * Crop here is a centred cut at the asked ratio made in obtainMultipleResult, not
     * PictureSelector's crop screen.
     */
    public PictureSelectionModel isEnableCrop(boolean b) { crop = b; return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { ratioX = x; ratioY = y; return this; }
    public PictureSelectionModel cutOutQuality(int q) { quality = q; return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean b) { return this; }
    public PictureSelectionModel showCropFrame(boolean b) { return this; }
    public PictureSelectionModel showCropGrid(boolean b) { return this; }
    public PictureSelectionModel rotateEnabled(boolean b) { return this; }
    public PictureSelectionModel scaleEnabled(boolean b) { return this; }
    public PictureSelectionModel isDragFrame(boolean b) { return this; }
    /**
     * Ignored here: no compression runs, while PictureSelector compresses the result.
     */
    public PictureSelectionModel isCompress(boolean b) { return this; }
    public PictureSelectionModel renameCropFileName(String n) { cropName = n; return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }
    public PictureSelectionModel compressQuality(int q) { return this; }
    public PictureSelectionModel synOrAsy(boolean b) { return this; }

    /**
     * Starts the system picker or camera intent, not PictureSelector's own album activity.
     */
    public void forResult(int requestCode) {
        if (selector.fragment != null) selector.fragment.startActivityForResult(intent, requestCode);
        else selector.activity.startActivityForResult(intent, requestCode);
    }
}
