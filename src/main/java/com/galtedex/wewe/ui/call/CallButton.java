/*
 * Button that dials a stored number through the CallManager singleton when clicked, and centres
 * its left drawable and text when drawn. The number comes from the String overload of
 * setAddressWidget. The vibrator and tone generator setters do nothing. A click made before a
 * number is set does nothing, and any exception raised while dialing is printed and swallowed.
 */
package com.galtedex.wewe.ui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import myobfuscated.AddressAware;
import myobfuscated.CallManager;
import myobfuscated.StringUtil;

public class CallButton extends Button implements View.OnClickListener, AddressAware {

	private OnClickListener externalClickListener;

	public void setExternalClickListener(OnClickListener externalClickListener) {
		this.externalClickListener = externalClickListener;
	}

	public CallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself as its own click listener, so every click reaches onClick below.
		setOnClickListener(this);
	}

	@Override
	public void setVibrator(Vibrator nVibrator) {
	}

	@Override
	public void setToneGenerator(ToneGenerator nTone) {
	}

	AddressText addressWidget;

	@Override
	public void setAddressWidget(AddressText nAddressWidget) {
		addressWidget = nAddressWidget;
	}

	String dialNumber;

	public void setAddressWidget(String number) {
		dialNumber = number;
		
	}

	@Override
	public void onClick(View v) {
		try{
			CallManager manager = CallManager.getInstance();
			
			if (dialNumber != null) {
				String number = dialNumber;
				
				if((CallManager.isStarCallEnabled() && StringUtil.isStarCallNumber(number))){
					number = dialNumber; 
				} else {
					// dialFlag is read at click time, so its current value is what the call
					// manager receives.
					manager.dial(number, getContext(),dialFlag);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	boolean dialFlag; // passed to the call manager when dialing

	@Override
	protected void onDraw(Canvas canvas) {
		// getCompoundDrawables returns the left, top, right and bottom drawables in that order, so
		// index 0 is the left one.
		Drawable[] drawables = getCompoundDrawables();
	    if (drawables != null) {
	      Drawable leftDrawable = drawables[0];
	      if (leftDrawable != null) {
	        float textWidth = getPaint().measureText(getText().toString());
	        float drawablePadding = getCompoundDrawablePadding();
	        float drawableWidth = 0;
	        drawableWidth = leftDrawable.getIntrinsicWidth();
	        float bodyWidth = textWidth + drawableWidth + drawablePadding;
	        // Shifts the canvas so that drawable, padding and text sit centred as one block. For
	        // example, a 300 px wide view with a 120 px body is shifted by 90 px.
	        canvas.translate((getWidth() - bodyWidth) / 2, 0);
	      }
	    }
	    super.onDraw(canvas);
	}
	
	

}
