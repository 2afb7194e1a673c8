/*
 * Container that inflates the numpad layout into itself and hands an address field, a vibrator and
 * a tone generator to each AddressAware view inside it. The handing over happens only in
 * setAddressWidget, so setVibrator and setToneGenerator must be called before it for the children
 * to receive those objects.
 */
package com.galtedex.wewe.ui.call;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtedex.wewe.R;

import java.util.ArrayList;
import java.util.Collection;

import myobfuscated.AddressAware;

public class Numpad extends LinearLayout implements AddressAware {

	Vibrator vibrator;
	ToneGenerator toneGenerator;

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.numpad, this);
		setLongClickable(true);
	}

	@Override
	public void setVibrator(Vibrator nVibrator) {
		vibrator = nVibrator;
	}

	@Override
	public void setAddressWidget(AddressText nAddressText) {
		Collection<AddressAware> awareChildren = findAwareChildren(this);
		for (AddressAware widget : awareChildren) {
			widget.setAddressWidget(nAddressText);
			// A null vibrator or tone generator is not passed on, so the children keep whatever
			// they already had.
			if(vibrator != null){
				widget.setVibrator(vibrator);
			}
			if(toneGenerator != null){
				widget.setToneGenerator(toneGenerator);
			}
		}
	}

	private Collection<AddressAware> findAwareChildren(ViewGroup viewGroup) {

		Collection<AddressAware> col = new ArrayList<AddressAware>();

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);

			// Recurses into plain ViewGroups. An AddressAware group is collected as a whole, and
			// its own children are not visited.
			if (child instanceof ViewGroup && !(child instanceof AddressAware)) {
				Collection<AddressAware> awareChildren = findAwareChildren((ViewGroup) child);
				col.addAll(awareChildren);
			} else if (child instanceof AddressAware) {
				col.add((AddressAware) child);
			}
		}

		return col;
	}

	@Override
	public void setToneGenerator(ToneGenerator nTone) {
		this.toneGenerator = nTone;
	}

}
