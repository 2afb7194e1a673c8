/*
 * Keypad key view. A tap inserts the key's tag text into the attached address field at the cursor,
 * or appends it. It vibrates unless the ringer is silent and reports a key code to a hosting
 * KeyboardActivity. A long press on the "0" key appends "+". The vibrator and address field arrive
 * through the AddressAware setters, as Numpad calls them on every aware child.
 */
package com.galtedex.wewe.ui.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galtedex.wewe.ui.KeyboardActivity;

import myobfuscated.AddressAware;

public class Digit extends LinearLayout implements AddressAware {

	Vibrator vibrator;
	KeyClickListener keyListener = new KeyClickListener();
	private Object lock = new Object();
	private int vibrateDuration = 16;
	private Context context;

	public Digit(Context context) {
		super(context);
		this.context = context;
		setOnClickListener(keyListener);
		setLongClickable(true);
		setOnLongClickListener(keyListener);
	}

	public Digit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(keyListener);
		setLongClickable(true);
		setOnLongClickListener(keyListener);
	}

	@Override
	public void setVibrator(Vibrator nVibrator) {
		vibrator = nVibrator;
	}

	@Override
	public void setToneGenerator(ToneGenerator toneGenerator) {

	}

	private AddressText addressText;

	@Override
	public void setAddressWidget(AddressText nAddressText) {
		addressText = nAddressText;
	}

	class KeyClickListener implements OnClickListener, OnLongClickListener {

		/**
		 * Field initializers run right after the View constructor, which has already applied the
		 * layout's tag attribute, so the tag is captured once here; a later setTag does not change
		 * it.
		 */
		String digit = (String) getTag(); 
		private int keyCode;
		
		KeyClickListener(){
			// Star and hash both map to key code 0. So does any tag that is not a number, because
			// a failed parse leaves the field at its default of 0.
			if("*".equals(digit)){
				keyCode = 0;
			}else if("#".equals(digit)){
				keyCode = 0;
			}else{
				try{
					keyCode = Integer.valueOf(digit);
				}catch(Exception e){
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			if (addressText != null) {
				int selectionStart = addressText.getSelectionStart();
				Editable editable = addressText.getEditableText();
				// The digit is inserted only when the cursor lies strictly inside the text. At the
				// end, or with no selection (-1), it is appended.
				if (selectionStart >= 0
						&& selectionStart < editable.length()) {
					editable.insert(selectionStart, digit);
				} else {
					editable.append(digit);
				}
			}
			
			
			
			AudioManager manager = (AudioManager) getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			int mode = manager.getRingerMode();
			boolean isSilent = AudioManager.RINGER_MODE_SILENT == mode;
			if (!isSilent) {
				// A vibrator must have been injected first; with none set, this call throws a
				// NullPointerException.
				vibrator.vibrate(vibrateDuration);
			}
			
			// Only a KeyboardActivity host receives the key code; any other context skips this
			// step.
			if(getContext() instanceof KeyboardActivity){
				KeyboardActivity acticity = (KeyboardActivity) getContext();
				acticity.nextDigit(keyCode);
			}
		}

		@Override
		public boolean onLongClick(View v) {

			boolean boo = false;

			// Checks the clicked view's current tag, not the cached digit. Returning true only for
			// "0" consumes that long press, so no click follows it.
			if ("0".equals(v.getTag())) {
				if (addressText != null) {
					addressText.append("+");
				}
				boo = true;
			}
			return boo;

		}

	}

}
