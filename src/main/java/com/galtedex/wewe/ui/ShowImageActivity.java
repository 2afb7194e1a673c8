/*
 * Full-screen viewer for one image file whose path and optional caption arrive as intent extras.
 * onCreate wires the views and the closing actions. onResume decodes the file and attaches an
 * ImageViewHelper, and onStop and onDestroy recycle the bitmap.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedex.wewe.R;

import myobfuscated.ActivityManager2;
import myobfuscated.ImageViewHelper;

/**
 * 显示大图
 */
public class ShowImageActivity extends Activity implements View.OnClickListener {

	private ImageView imageView;
	private Button returnButton;
	private TextView descText;
	private String imagePath, imageDesc;

	private ImageViewHelper imageHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registers this screen with the shared ActivityManager2 instance.
		ActivityManager2.getInstance().addActivity(this);
		setContentView(R.layout.show_image);

		returnButton = (Button) this.findViewById(R.id.show_image_return_btn);
		returnButton.setOnClickListener(this);

		// 找到显示大图控件
		imageView = (ImageView) this.findViewById(R.id.view_image_iv);
		// 找到显示大图说明文字控件
		descText = (TextView) this.findViewById(R.id.view_pic_des);

		// 取得原图路径
		imagePath = this.getIntent().getExtras().getString("image_path");
		// 取得原图说明文字
		imageDesc = this.getIntent().getExtras().getString("image_des");

		// Tapping the image closes the viewer, just as the return button does.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowImageActivity.this.finish();
			}
		});

	}

	Bitmap bitmap = null;

	@Override
	protected void onResume() {
		super.onResume();

		if (imagePath != null) {
			// The file is decoded again on each resume because onStop recycles the bitmap;
			// decodeFile returns null for a missing or unreadable file.
			bitmap = BitmapFactory.decodeFile(imagePath);
		}

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// The helper is created only when a bitmap is shown; onDestroy releases it.
			imageHelper = new ImageViewHelper(imageView);
		}

		// The caption view is shown only for a non-empty description.
		if (!TextUtils.isEmpty(imageDesc)) {
			descText.setVisibility(View.VISIBLE);
			descText.setText(imageDesc);
		}
	}

	@Override
	protected void onStop() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (imageHelper != null) {
			imageHelper.release();
		}

		// The isRecycled check skips a bitmap that onStop has already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.show_image_return_btn:
			this.finish();
			break;
		default:
			break;
		}

	}
}
