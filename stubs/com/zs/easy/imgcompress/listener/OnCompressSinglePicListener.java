package com.zs.easy.imgcompress.listener;

import java.io.File;

/** Stand-in for EasyImgCompress' single-picture listener. */
public interface OnCompressSinglePicListener {
    void onStart();

    void onSuccess(File file);

    void onError(String message);
}
