/*
 * Shows a dialog whose title, message and optional thumbnail come from the launching intent's
 * "showmsg_" extras.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.galtedex.wewe.R;

public class ShowFromWXActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_from_wx);

		showMessageDialog();
	}

	private void showMessageDialog() {
		String title = getIntent().getStringExtra("showmsg_title");
		String message = getIntent().getStringExtra("showmsg_message");
		byte[] thumbData = getIntent().getByteArrayExtra("showmsg_thumb_data");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// The decoded thumbnail becomes the dialog's view only when bytes are present; a null or
		// empty array gives a text-only dialog.
		if (thumbData != null && thumbData.length > 0) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length));
			builder.setView(imageView);
		}

		builder.show();
	}
}
