package myobfuscated;

import android.net.Uri;

/** Stored contact records with their avatars (db.ContactProvider). */
public final class AvatarContract {
	public static final class Avatars {
		public static final Uri CONTENT_URI = Uri.parse("content://com.galtedex.wewe.db.ContactProvider/tb_stranger");
	}
}
