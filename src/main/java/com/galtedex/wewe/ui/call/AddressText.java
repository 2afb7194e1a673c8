/*
 * Text field that holds a dialed address. It keeps a display name apart from its text and reports
 * itself as focused at all times. Its applyFirstItem copies the tag of the name view in the first
 * visible row of an attached list into the text and puts the cursor at the end. The list must be
 * attached with setListView first; until then applyFirstItem does nothing.
 */
package com.galtedex.wewe.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galtedex.wewe.R;

public class AddressText extends EditText {

	private String displayedName;
	private ListView listView;

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getDisplayedName() {
		return displayedName;
	}
	
	public void setDisplayedName(String displayedName) {
		// An empty name falls back to the field's current text, and a null argument throws here
		// because length() is called on it.
		if (displayedName.length() <= 0) {
			this.displayedName = getText().toString();
		} else {
			this.displayedName = displayedName;
		}
	}

	@Override
	public boolean isFocused() {
		// Returns true whatever the real focus state is, so any caller that checks isFocused sees
		// this field as focused.
		return true;
	}
	
	public void applyFirstItem() {
		if (listView != null) {
			View child = listView.getChildAt(0);
			if (child != null) {
				View number = child.findViewById(R.id.name);
				if (number != null && number.getTag() != null) {
					setText(number.getTag().toString());
					setSelection(number.getTag().toString().length());
				}
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		
	}
	
private static float smallPadding = 10f;
private static float largePadding = 20f;
}
