/*
 * Shows six chat background thumbnails in a grid, with the saved choice marked, and stores the
 * user's pick in default shared preferences. thumbnailIds fills the grid, and a tap at position i
 * saves backgroundIds[i] under "chat_bg" and i under "chat_bg_position", then closes the screen.
 * BackgroundAdapter marks the cell whose position equals selectedPosition, so that field must be
 * updated before the grid is refreshed.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtedex.wewe.R;

/**
 * 修改聊天背景页面
 */
public class ChangeChatBgActivity extends Activity implements View.OnClickListener {

    private GridView gridView;

    private BackgroundAdapter adapter;

    private int selectedPosition = 0;

    private Context context;

    private Button returnButton;

    private SharedPreferences prefs;

    /**
     * Shared holder reference that getView reassigns on every call; it is only meaningful during
     * that call.
     */
    private ItemHolder holder;

    /**
     * Works in parallel with backgroundIds: thumbnail i previews background i. Both arrays must
     * have the same length, because a grid position indexes backgroundIds directly.
     */
    public static final Integer[] thumbnailIds = {R.drawable.chat_bg_thumbnail_1, R.drawable.chat_bg_thumbnail_2,
            R.drawable.chat_bg_thumbnail_3, R.drawable.chat_bg_thumbnail_4, R.drawable.chat_bg_thumbnail_5, R.drawable.chat_bg_thumbnail_6};

    public static final Integer[] backgroundIds = {R.drawable.chat_bg_1, R.drawable.chat_bg_2, R.drawable.chat_bg_3, R.drawable.chat_bg_4,
            R.drawable.chat_bg_5, R.drawable.chat_bg_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_bg_setting);

        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Falls back to 0, the first thumbnail, when nothing has been stored yet.
        selectedPosition = prefs.getInt("chat_bg_position", 0);

        gridView = (GridView) findViewById(R.id.chat_bg_setting_gridview);

        setupGrid(thumbnailIds);

        returnButton = (Button) findViewById(R.id.chat_bg_setting_return_btn);
        returnButton.setOnClickListener(this);
    }

    /*
     * 初始化Grid View数据
     */
    private void setupGrid(Integer[] images) {
        adapter = new BackgroundAdapter(images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the refresh so that getView moves the selection mark to the tapped
                // cell.
                selectedPosition = position;

                adapter.notifyDataSetChanged();

                SharedPreferences.Editor prefsEditor = prefs.edit();
                // For example, tapping position 2 stores R.drawable.chat_bg_3 under "chat_bg" and
                // 2 under "chat_bg_position".
                prefsEditor.putInt("chat_bg", backgroundIds[position]);
                prefsEditor.putInt("chat_bg_position", selectedPosition);
                prefsEditor.commit();

                // Closes the screen only after the commit has returned, so the choice is already
                // saved when the previous screen resumes.
                ChangeChatBgActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_bg_setting_return_btn:
                onBackPressed();
                break;
        }
    }

    class BackgroundAdapter extends BaseAdapter {

        /**
         * Uses the outer context field, which onCreate sets before setupGrid creates this adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(context);

        private Integer[] images;

        public BackgroundAdapter(Integer[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_bg_setting_item, null);

                holder = new ItemHolder();
                holder.backgroundView = (ImageView) convertView.findViewById(R.id.chat_bg_setting_item_image);
                holder.selectedView = (ImageView) convertView.findViewById(R.id.chat_bg_setting_item_is_select_image);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The thumbnail is applied as the view's background, not as its image source.
            holder.backgroundView.setBackgroundResource(images[position]);
            if (selectedPosition == position) {
                holder.selectedView.setBackgroundResource(R.drawable.chat_bg_selected_icon);
            } else {
                // Resource 0 clears the mark, so a recycled cell does not keep the mark from
                // another position.
                holder.selectedView.setBackgroundResource(0);
            }

            return convertView;
        }

    }

    class ItemHolder {
        ImageView backgroundView;

        ImageView selectedView;

        private ItemHolder() {}
    }
}
