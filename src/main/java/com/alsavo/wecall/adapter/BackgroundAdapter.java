/*
 * Shows the call-background pictures with one extra tile after them that calls the add listener.
 * The adapter shares its list with whoever built it. On each pick it edits the checked flags in
 * that list and saves the same list through DataSave under "callBgData".
 */
package com.alsavo.wecall.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavo.wecall.R;
import com.alsavo.wecall.model.PictureModel;
import com.alsavo.wecall.uitls.DataSave;
import com.bumptech.glide.Glide;

import java.util.List;

/** Call backgrounds plus a last "add" tile; tapping one makes it the only checked one and saves the list. */
public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    private final Context context;
    private final List<PictureModel> list;
    private final onAddPicClickListener addListener;
    private final DataSave dataSave;

    public BackgroundAdapter(Context context, List<PictureModel> list, onAddPicClickListener l, DataSave dataSave) {
        this.context = context;
        this.list = list;
        this.addListener = l;
        this.dataSave = dataSave;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Each row is a bare ImageView 400 pixels tall with 8-pixel padding; these sizes are raw
        // pixels, not density-scaled.
        ImageView v = new ImageView(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setPadding(8, 8, 8, 8);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        ImageView v = (ImageView) h.itemView;
        // The position one past the last picture is the add tile; with an empty list, position 0
        // is the add tile and nothing else shows.
        if (pos == list.size()) {
            v.setImageResource(R.drawable.bg_add_pic);
            // Background and click listener are reset on every bind because recycled views keep
            // what an earlier position set.
            v.setBackgroundColor(0);
            v.setOnClickListener(x -> addListener.onAddPicClick());
            return;
        }
        PictureModel p = list.get(pos);
        Glide.with(context).load(p.getPath()).into(v);
        v.setBackgroundColor(p.isChecked() ? 0xFF0DA3FF : 0);
        v.setOnClickListener(x -> {
            // Compares by reference, so only the tapped object ends up checked even if two entries
            // share a path.
            for (PictureModel m : list) m.setChecked(m == p);
            dataSave.setDataList("callBgData", list);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }
}
