/*
 * Lists the four font scales as single-choice rows, checks the row equal to the current scale, and
 * saves the tapped scale to the default preferences before closing.
 */
package com.alsavo.wecall.ui.activities;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsavo.wecall.R;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.views.TitleBuilder;
import com.galtedex.wewe.WeweApplication;

/** Picks the font scale read by WeweApplication.getFontScale(). */
public class TextSizeActivity extends BaseActivity {
    /**
     * Row order follows this array, and the saved value is the float itself, not its index.
     */
    static final float[] SCALES = {0.85f, 1.0f, 1.15f, 1.3f};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setTitle(getString(R.string.text_size)).setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w).setLeftListener(v -> finish());
        ListView list = findViewById(R.id.list);
        String[] names = new String[SCALES.length];
        float now = WeweApplication.getInstance().getFontScale();
        // 1.0 shows the criterion label; any other scale shows as x plus its value, so 1.15f
        // becomes "x1.15".
        for (int i = 0; i < names.length; i++) names[i] = SCALES[i] == 1 ? getString(R.string.criterion) : "x" + SCALES[i];
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Uses exact float equality, so a saved scale outside this array leaves no row checked.
        for (int i = 0; i < SCALES.length; i++) if (SCALES[i] == now) list.setItemChecked(i, true);
        list.setOnItemClickListener((p, v, pos, id) -> {
            // Only the preference changes here; nothing on this screen applies the scale to
            // screens that are already open.
            WeweApplication.getSpfDafault().edit().putFloat("font_scale", SCALES[pos]).apply();
            finish();
        });
    }

    @Override
    protected void initData() {
    }
}
