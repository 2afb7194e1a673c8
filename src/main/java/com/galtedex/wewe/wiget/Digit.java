/*
 * A keypad key whose value comes from its android:tag; when tapped during a call with a display
 * attached, it sends that key as a DTMF tone and appends it to the display. A shared flag on
 * WeweApplication makes the first press clear the display: text 123 with the flag false becomes 5
 * after pressing 5, and a following press of 6 gives 56.
 */
package com.galtedex.wewe.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewesdk.sdkCore;

import myobfuscated.CallManager;
import myobfuscated.Logger;

public class Digit extends LinearLayout implements View.OnClickListener {
    String key;
    EditText display;

    public Digit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Read after super, so the tag from XML is already set; a key with no tag ends up as the
        // string null.
        key = String.valueOf(getTag());
    }

    public Digit(Context context) {
        super(context);
        setOnClickListener(this);
        key = String.valueOf(getTag());
    }

    @Override
    public void onClick(View v) {
        // Clicks outside a call, or before setTextView has been called, are ignored.
        if (CallManager.isInCall() && this.display != null) {
            Logger.e("zh","isclick-------------------------"+ WeweApplication.flagAd);
            if (!WeweApplication.flagAd)
                display.setText("");
            // The tone is sent before the key is shown on the display.
            sdkCore.sendDTMF(this.key);
            display.append(this.key);
            WeweApplication.flagAd = true;
        }
    }

    public void setTextView(EditText edit) {
        this.display = edit;
    }
}
