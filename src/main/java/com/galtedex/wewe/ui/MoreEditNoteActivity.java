/*
 * Edits a signature note under a 150-byte limit counted in GBK and, on send, hands the text to a
 * service through the SEND_PACKET action as a VCard packet. The text watcher recomputes the
 * remaining count on every change. The send button refuses to act while that count is negative.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;

import myobfuscated.ActivityManager2;

public class MoreEditNoteActivity extends Activity implements View.OnClickListener {

	private TextView countView;
	private Button backButton;
	private TextView sendButton;
	private EditText editText;
	private int remainingCount;
	private Toast overLengthToast;
	private LinearLayout textLimitLayout;
	private String noteContent="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_note);
		ActivityManager2.getInstance().addActivity(this);
		overLengthToast = Toast.makeText(this, R.string.chatting_over_length, Toast.LENGTH_SHORT);
		noteContent = getIntent().getStringExtra("noteContent");
		
		backButton = (Button) findViewById(R.id.btnBack);
		sendButton = (TextView) findViewById(R.id.btnSend);
		countView = (TextView) findViewById(R.id.tv_text_limit);
		textLimitLayout = (LinearLayout) findViewById(R.id.ll_text_limit_unit);
		editText = (EditText) findViewById(R.id.etEdit);
		sendButton.setOnClickListener(this);
		textLimitLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The watcher keeps remainingCount and the counter view current; onClick relies on that
		// value instead of measuring the text again.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = editText.getText().toString();
				try {
					// GBK counts a Chinese character as two bytes and an ASCII letter as one, so
					// 70 Chinese characters plus 10 letters make 150 bytes and show 0.
					remainingCount = content.getBytes("GBK").length;
				} catch (Exception e) {
				}
				// Over the limit the count goes negative and turns red, for example 160 bytes
				// shows -10, and the over-length toast appears again on every further change.
				if (remainingCount <= 150) {
					remainingCount = 150 - remainingCount;
					countView.setTextColor(Color.BLACK);
				} else {
					remainingCount = 150 - remainingCount;
					countView.setTextColor(Color.RED);
					overLengthToast.show();
				}
				countView.setText(String.valueOf(remainingCount));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting the initial text after the watcher is attached runs the watcher once, so the
		// counter matches the passed-in note from the start.
		editText.setText(noteContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.onBackPressed();
			break;
		case R.id.btnSend:
			// Uses the count from the last text change; a negative value means the text is over
			// 150 bytes.
			if (remainingCount < 0) {
				overLengthToast.show();
				return;
			}
			String note = editText.getText().toString();
			Intent i = new Intent("com.galtedex.wewe.intent.action.SEND_PACKET");
			i.putExtra("type", "VCard");
			i.putExtra("signature", note);
			i.setPackage(this.getPackageName());
			startService(i);
			finish();
			break;
		case R.id.ll_text_limit_unit:
			// Clearing the text runs the watcher again, which resets the count to 150.
			editText.setText("");
			break;
		}
	}
}
