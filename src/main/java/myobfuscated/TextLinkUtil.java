package myobfuscated;

import android.text.util.Linkify;
import android.widget.TextView;

/** Turns web addresses and e-mail addresses in a message into links (phone numbers are handled by the chat). */
public final class TextLinkUtil {
	public static void apply(TextView view) {
		Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	}
}
