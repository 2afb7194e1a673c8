package myobfuscated;

import android.media.ToneGenerator;
import android.os.Vibrator;

import com.galtedex.wewe.ui.call.AddressText;

/** A dial-pad view that is given the number field, the vibrator and the tone generator. */
public interface AddressAware {
    void setAddressWidget(AddressText addressText);

    void setVibrator(Vibrator vibrator);

    void setToneGenerator(ToneGenerator toneGenerator);
}
