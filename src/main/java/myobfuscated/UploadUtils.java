/*
 * Two independent helpers: parseEmoticons looks each [name] code up as a drawable resource and
 * lays an image span over it, and uploadFile streams a file as a one-part multipart POST and reads
 * the reply as text.
 */
package myobfuscated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Picked-file paths, multipart upload, and emoticon codes ([name]) shown as images. */
public final class UploadUtils {
	/**
	 * Only lower-case letters, digits and underscores, so "[smile]" matches and "[Smile]" stays
	 * text.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[([a-z0-9_]+)\\]");

	/** Text with each [name] that names a drawable "emoji_name" drawn as that image, size px square. */
	public static SpannableStringBuilder parseEmoticons(Context context, CharSequence text, int size) {
		SpannableStringBuilder s = new SpannableStringBuilder(text == null ? "" : text);
		Matcher m = EMOTICON.matcher(s);
		while (m.find()) {
			int id = context.getResources().getIdentifier("emoji_" + m.group(1), "drawable", context.getPackageName());
			// getIdentifier gives 0 when no drawable "emoji_name" exists, and such codes are left
			// as plain text.
			if (id == 0) continue;
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			// Spans don't change the text, so the matcher's positions stay valid while it keeps
			// searching.
			s.setSpan(new ImageSpan(d), m.start(), m.end(), 0);
		}
		return s;
	}

	/** POSTs the file as multipart field {@code field}; returns the server's answer, or null. */
	public static String uploadFile(File file, String field, String url) {
		// The current time gives each upload its own boundary string.
		String boundary = "----wewe" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Both streams close at the end of this block, finishing the request body before the
			// response code is read.
			try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				// The closing boundary with its two trailing dashes ends the multipart body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			// Any status other than 200, and any exception below, gives null.
			if (conn.getResponseCode() != 200) return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
