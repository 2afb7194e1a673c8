/*
 * Writes the coordinate as text into the label at once. If a geocoder exists, it then looks up the
 * first address on a background thread and posts that address's first line back to the label.
 */
package myobfuscated;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/** Shows the street address of a coordinate in a label (the coordinate until the geocoder answers). */
public class AddressResolver {
	private final Context context;

	public AddressResolver(Context context) {
		this.context = context;
	}

	public void showAddress(final TextView label, final double latitude, final double longitude) {
		// Locale.US keeps a decimal point whatever the device locale; for example, 1.5, 2.25
		// becomes "1.50000, 2.25000".
		label.setText(String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
		if (!Geocoder.isPresent()) return;
		// A new thread is started for each call, because getFromLocation blocks while it looks up
		// the address.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, 1);
					// getMaxAddressLineIndex returns -1 when the address has no lines; in that
					// case the coordinate text stays.
					if (list == null || list.isEmpty() || list.get(0).getMaxAddressLineIndex() < 0) return;
					final String text = list.get(0).getAddressLine(0);
					// post runs the update on the UI thread, where views must be changed; if two
					// calls overlap, whichever lookup finishes last wins.
					label.post(new Runnable() {
						@Override
						public void run() {
							label.setText(text);
						}
					});
				} catch (Exception e) {
					// Any failure leaves the coordinate text in place.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
