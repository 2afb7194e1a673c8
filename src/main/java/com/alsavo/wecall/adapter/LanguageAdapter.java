/*
 * Shows language choices as plain text rows and reports taps to one optional listener. setDatas
 * replaces the list and the search key together and redraws every row; the one-argument form
 * clears the key.
 */
package com.alsavo.wecall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavo.wecall.bean.LanguageBean;
import com.galtedex.wewe.WeweApplication;

import java.util.ArrayList;
import java.util.List;

/** Language rows; the chosen language (languageid) and a search match are shown in the theme colour. */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(LanguageAdapter adapter, View view, int position);
    }

    private final Context context;
    private List<LanguageBean> datas = new ArrayList<>();
    private String key;
    private OnItemClickListener listener;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public void setDatas(List<LanguageBean> list) {
        setDatas(list, null);
    }

    public void setDatas(List<LanguageBean> list, String key) {
        datas = list;
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        TextView t = new TextView(context);
        t.setPadding(40, 30, 40, 30);
        t.setTextSize(16);
        return new RecyclerView.ViewHolder(t) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        LanguageBean b = datas.get(pos);
        TextView t = (TextView) h.itemView;
        t.setText(b.getLanguage() + "  " + b.getLanguageTrans());
        // A row is highlighted if its id equals the saved "languageid" (default -1, so nothing
        // matches while unset unless an id is -1). It is also highlighted if the key occurs,
        // ignoring case, in language and translation joined without a space; "Deutsch"+"German"
        // matches key "schger".
        boolean on = b.getId() == WeweApplication.getSpfDafault().getInt("languageid", -1)
                || (key != null && !key.isEmpty() && (b.getLanguage() + b.getLanguageTrans()).toLowerCase().contains(key.toLowerCase()));
        // Both colours are set on every bind because rows are recycled.
        t.setTextColor(on ? 0xFF0DA3FF : 0xFF333333);
        t.setOnClickListener(v -> {
            // The position is read at tap time and can be RecyclerView.NO_POSITION if the row is
            // no longer tied to data.
            if (listener != null) listener.onItemClick(this, v, h.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
