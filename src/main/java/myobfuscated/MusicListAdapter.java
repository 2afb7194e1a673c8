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
 * The key-tone list: a tap picks the music (pref musicNowNum = its id, read by the dial pad),
 * downloading it first into StoragePaths.MUSIC_DIR when it has a URL.
 */
public class MusicListAdapter extends BaseAdapter {
    private List<MusicBean> list;
    private final Context context;

    public MusicListAdapter(List<MusicBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setMusicList(List<MusicBean> list) {
        if (list != null) this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() { return list == null ? 0 : list.size(); }
    public Object getItem(int position) { return list.get(position); }
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView v = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        v.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        v.setPadding(24, 24, 24, 24);
        final MusicBean m = list.get(position);
        v.setText(m.name);
        v.setChecked(m.id != null && m.id.equals(selected()));
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { pick(m); }
        });
        return v;
    }

    private String selected() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("musicNowNum", "");
    }

    /** Saves the pick (after the download, when there is one). */
    public void pick(final MusicBean m) {
        if (m.DownLoadUrl == null || m.DownLoadUrl.isEmpty()) {
            save(m);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                File f = new File(StoragePaths.MUSIC_DIR, m.id + ".mp3");
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                    try (InputStream in = HttpHelper.openStream(m.DownLoadUrl); FileOutputStream out = new FileOutputStream(f)) {
                        byte[] b = new byte[8192];
                        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    } catch (Exception e) {
                        f.delete();
                        Logger.w("MusicListAdapter", "download failed: " + e);
                        return;
                    }
                }
                save(m);
            }
        }).start();
    }

    private void save(final MusicBean m) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("musicNowNum", m.id).commit();
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            public void run() { notifyDataSetChanged(); }
        });
    }
}
