/*
 * Lets the user choose a call style from a list of two or three options and saves the choice in
 * default shared preferences under "call_set_flag". onCreate reads the saved index and the market
 * code, then initItems builds the options, and ChoiceAdapter highlights the row whose position
 * equals selectedIndex. Each tap updates selectedIndex, commits it at once and redraws the list.
 * The first time the third option is tapped, a tips dialog is shown.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.R;

import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.DialogButton;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;

/**
 * 呼叫方式设置界面
 */
public class CallStyleSettingActivity extends Activity implements View.OnClickListener {

	private ListView listView;

	private ChoiceAdapter adapter;

	/**
	 * Row position of the chosen style, read by ChoiceAdapter.getView for highlighting, so it must
	 * be updated before notifyDataSetChanged is called.
	 */
	private int selectedIndex = 0;// 呼叫方式标记

	private ChoiceItem[] items;

	private Context context;

	private Button returnButton;

	private SharedPreferences prefs;

	/**
	 * One editor is kept for the activity's lifetime, and every change through it is committed at
	 * once.
	 */
	private SharedPreferences.Editor prefsEditor;

	private String channelCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_set_listview);

		context = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();

		// Falls back to 0, the first row, when nothing has been stored yet.
		selectedIndex = prefs.getInt("call_set_flag", 0);

		// initItems reads this market code to decide whether the third option exists, so this must
		// be set before initItems runs.
		channelCode = VersionUtil.getMarketCode(this, this.getClass());

		listView = (ListView) findViewById(R.id.call_set_list_view);
		// Must run before the adapter is created, because the adapter wraps the items array built
		// here.
		initItems();

		adapter = new ChoiceAdapter(context, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;

				Logger.debug("zh", "position: " + selectedIndex);
				// 电话回呼
				if (position == 2) {
					// 判断是否第一次进入电话回呼,如果是就显示向导
					boolean isFirst = prefs.getBoolean("is_first_callstyle",
							false);

					// The flag defaults to false, so the dialog shows on the first tap only;
					// setting the flag to true below stops it from showing again.
					if (!isFirst) {
						DialogButton leftBtn = new DialogButton("", null);
						DialogButton rightBtn = new DialogButton("", null);

						DialogUtil.showConfirmDialog(context,
								R.layout.dialog_callback_tips_cancel, leftBtn,
								rightBtn);

						prefsEditor.putBoolean("is_first_callstyle", true);
						prefsEditor.commit();
					}
				}

				// 存储呼叫方式
				prefsEditor.putInt("call_set_flag", selectedIndex);
				prefsEditor.commit();

				adapter.notifyDataSetChanged();
			}
		});

		returnButton = (Button) findViewById(R.id.call_set_return_btn);
		returnButton.setOnClickListener(this);
	}

	/*
	 * 初始化列表项
	 */
	private void initItems() {
		// The array holds 2 items when the market code is "107" and 3 otherwise. With "107" only
		// items[0] and items[1] are filled, so the third style is never offered.
		items = new ChoiceItem["107".equals(channelCode) ? 2 : 3];

		items[0] = new ChoiceItem(context
				.getString(R.string.more_call_set_choice_title1), context
				.getString(R.string.more_call_set_choice_des1),
				R.drawable.call_style_1);
		items[1] = new ChoiceItem(context
				.getString(R.string.more_call_set_choice_title3), context
				.getString(R.string.more_call_set_choice_des3),
				R.drawable.call_style_2);
		if (!"107".equals(channelCode)) {
			items[2] = new ChoiceItem(context
					.getString(R.string.more_call_set_choice_title4), context
					.getString(R.string.more_call_set_choice_des4),
					R.drawable.call_style_3);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the return button is registered with this listener; it behaves like the back key.
		switch (v.getId()) {
		case R.id.call_set_return_btn:
			onBackPressed();
			break;
		}
	}

	/*
	 * 适配器
	 */
	class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {

		private LayoutInflater inflater;

		public ChoiceAdapter(Context context, ChoiceItem[] items) {
			super(context, R.layout.call_set_listview_item, items);
            inflater=LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 优化adapter
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is passed in; its child views
				// are cached in a ViewHolder stored as the tag.
				convertView=inflater.inflate(R.layout.call_set_listview_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.more_call_set_choice_title);
				holder.descriptionView = (TextView) convertView
						.findViewById(R.id.more_call_set_choice_descrise);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.more_call_set_choice_btn);
				holder.selectIconView = (ImageView) convertView
						.findViewById(R.id.more_call_set_icon);
				convertView.setTag(holder);
			} else {
				holder = (CallStyleSettingActivity.ChoiceAdapter.ViewHolder) convertView
						.getTag();
			}

			ChoiceItem item = getItem(position);

			if (item != null) {
				holder.titleView.setText(item.getTitle());
				holder.descriptionView.setText(item.getDescription());
				holder.selectIconView.setImageResource(item.getIconRes());
				// Both branches set the colour and the mark, because a recycled row may still show
				// the highlight of a different position.
				if (selectedIndex == position) {
					holder.titleView.setTextColor(getResources().getColor(
							R.color.text_skyblue));
					holder.iconView
							.setImageResource(R.drawable.new_msg_warn_voice_checked);

				} else {
					holder.titleView.setTextColor(getResources().getColor(
							R.color.black));
					holder.iconView
							.setImageResource(R.drawable.new_msg_warn_voice_normal);
				}
			}

			return convertView;
		}

		// 优化adapter
		class ViewHolder {
			TextView titleView;

			TextView descriptionView;

			ImageView iconView;

			ImageView selectIconView;
		}
	}

	/*
	 * item实体类
	 */
	class ChoiceItem {
		private String title;

		private String description;

		private int iconRes;

		public ChoiceItem(String title, String description, int iconRes) {
			this.title = title;
			this.description = description;
			this.iconRes = iconRes;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public int getIconRes() {
			return iconRes;
		}
	}
}
