/*
 * Lets the user keep a list of call-background pictures shown in a three-column grid. initData
 * loads the saved list stored under "callBgData" in WeweApplication.dataSave into listPic, which
 * the adapter shares. The adapter's add-picture callback opens a single-image gallery picker that
 * crops to 3:4 and compresses the image. When the picker returns with request code 188, the
 * cropped file path is wrapped in a PictureModel and appended, and the whole list is written back
 * under the same key.
 */
package com.alsavo.wecall.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.adapter.BackgroundAdapter;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.model.PictureModel;
import com.alsavo.wecall.uitls.GlideEngine;
import com.alsavo.wecall.uitls.LoggerUtil;
import com.alsavo.wecall.views.TitleBuilder;

import java.util.ArrayList;
import java.util.List;

public class CallBgActivity extends BaseActivity {

    @BindView(R.id.recyclerView_bg)
    RecyclerView recyclerViewBg;
    private Context context;
    /**
     * The adapter is given this same list, so every change here is followed by
     * notifyDataSetChanged to redraw the grid.
     */
    private List<PictureModel> listPic = new ArrayList<>();
    private BackgroundAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_bg;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        this.context = this;
        new TitleBuilder(this).setTitle(getResources().getText(R.string.call_bg).toString())
                .setTitleColor(R.color.text_33).setImageLeftRes(R.mipmap.icon24_fh_w)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewBg.setLayoutManager(layoutManager);
        // The adapter receives the add-picture listener and dataSave as well as the list.
        adapter = new BackgroundAdapter(context, listPic,addPicClickListener,WeweApplication.dataSave);
        recyclerViewBg.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Calls notifyDataSetChanged on the adapter, so it needs initView to have created the
        // adapter first; size() is called on the loaded list without a null check.
        List<PictureModel> listTemp = WeweApplication.dataSave.getDataList("callBgData",PictureModel.class);
        LoggerUtil.I("callBgData="+listTemp.size());
        listPic.addAll(listTemp);
        adapter.notifyDataSetChanged();
    }

    private BackgroundAdapter.onAddPicClickListener addPicClickListener = new BackgroundAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
              // The picker allows one image, with no camera and no GIFs, and crops it to a fixed
              // 3:4 frame. Images above the 200 threshold are compressed at quality 90, and code
              // 188 is the value onActivityResult matches.
              PictureSelector.create(CallBgActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(PictureConfig.SINGLE)
                        .isPageStrategy(true)
                        .isSingleDirectReturn(false)
                        .isCamera(false)
                        .isZoomAnim(true)
                        .imageSpanCount(3)
                        .isGif(false)
                        .isPreviewImage(true)
                        .isEnableCrop(true)
                .withAspectRatio(3,4)
                        .cutOutQuality(50)
                        .freeStyleCropEnabled(false)
                        .circleDimmedLayer(false)
                        .showCropFrame(false)
                        .showCropGrid(true)
                        .rotateEnabled(false)
                        .scaleEnabled(true)
                        .isDragFrame(true)
                        .isCompress(true)
                        .minimumCompressSize(200)
                        .compressQuality(90)
                        .synOrAsy(true)
                        .forResult(188);

        }
    };

    /**
     * Returns this activity itself.
     */
    public Activity getContext(){
        return CallBgActivity.this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying request code 188 is handled; cancelled picks and other
        // codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if(result.size() > 0){
                        String cameraFile = result.get(0).getCutPath();
                        String iconUrl = "file://" + cameraFile;
                        LoggerUtil.I("图片名字："+iconUrl);
                        PictureModel pic = new PictureModel(iconUrl,false);
                        listPic.add(pic);
                        // The full list is written back, so what is stored is the list loaded in
                        // initData plus every picture added since.
                        WeweApplication.dataSave.setDataList("callBgData",listPic);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    }

}
