/*
 * Shows MusicBean entries as checkable rows and stores the tapped one as the current choice in the
 * default shared preferences. getView checks the row whose id equals the stored musicNowId, and a
 * tap goes to pick. For an entry without a download URL, pick saves at once. Otherwise a
 * background thread downloads the entry's text file, caches it by id, and saves the whole file
 * content as the tune. save writes both preferences and posts a redraw to the main looper, so the
 * check marks move on the UI thread.
 */
package myobfuscated;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galtedex.wewe.model.MusicBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The key-tone list: a tap picks the music (pref musicNowId = its id; musicNowNum = the tune the dial
 * pad plays, the digits of its downloaded text file in StoragePaths.MUSIC_DIR, or the name of an entry without URL).
 */
public class MusicListAdapter extends BaseAdapter {
    private List<MusicBean> list;
    private final Context context;

    public MusicListAdapter(List<MusicBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setMusicList(List<MusicBean> list) {
        // A null list is ignored and the old rows stay, but the view is still refreshed.
        if (list != null) this.list = list;
        notifyDataSetChanged();
    }

    /**
     * A null list, which the constructor accepts, counts as empty, so no row is ever asked for.
     */
    public int getCount() { return list == null ? 0 : list.size(); }
    public Object getItem(int position) { return list.get(position); }
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused only when it is a CheckedTextView; otherwise a fresh one is
        // built.
        CheckedTextView v = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        v.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        v.setPadding(24, 24, 24, 24);
        final MusicBean m = list.get(position);
        v.setText(m.name);
        // An entry with a null id is never shown as checked.
        v.setChecked(m.id != null && m.id.equals(selected()));
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { pick(m); }
        });
        return v;
    }

    private String selected() {
        // This is read again on every row bind, so a new pick shows at the next redraw; it gives
        // "" when nothing has been picked.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("musicNowId", "");
    }

    /** Saves the pick (after the download, when there is one). */
    public void pick(final MusicBean m) {
        // With no URL, the entry's own name becomes the tune and is saved on the calling thread.
        if (m.DownLoadUrl == null || m.DownLoadUrl.isEmpty()) {
            save(m, m.name);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // The file name comes from the id, so an existing file is reused rather than
                // downloaded again, and entries sharing an id share one file.
                File f = new File(StoragePaths.MUSIC_DIR, m.id + ".txt");
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                    try (InputStream in = HttpHelper.openStream(m.DownLoadUrl); FileOutputStream out = new FileOutputStream(f)) {
                        byte[] b = new byte[8192];
                        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    } catch (Exception e) {
                        // The partial file is removed so the next pick retries the download
                        // instead of reading a truncated file; nothing is saved in this case.
                        f.delete();
                        Logger.w("MusicListAdapter", "download failed: " + e);
                        return;
                    }
                }
                try (java.util.Scanner in = new java.util.Scanner(f, "UTF-8")) {
                    // The \A delimiter makes next() return the whole file as one token.
                    save(m, in.useDelimiter("\\A").next());
                } catch (Exception e) {
                    // Any read failure, including an empty file (where next() throws), saves this
                    // fixed text as the tune instead.
                    save(m, "\u65e0TXT\u6587\u4ef6\u9519\u8bef");
                }
            }
        }).start();
    }

    private void save(final MusicBean m, String tune) {
        // commit() writes synchronously, and here it may run on the download thread.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("musicNowId", m.id).putString("musicNowNum", tune).commit();
        // notifyDataSetChanged must run on the main thread, because save can be reached from the
        // background thread.
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            public void run() { notifyDataSetChanged(); }
        });
    }
}
