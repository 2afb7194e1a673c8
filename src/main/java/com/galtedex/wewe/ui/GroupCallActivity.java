/*
 * Shows the user's call groups in a grid with a footer that opens the temporary meeting group,
 * using the shared database helper kept in HandlerUtil.dbUtil. onCreate opens that helper if
 * needed and inserts the default group names. Each onResume reloads the list on a background
 * thread and posts refreshTask to the main-thread Handler, which builds a new adapter. The edit
 * button toggles editMode, and the adapter reads it to show delete and rename icons on groups that
 * are not fixed. Those icons and the add entry open dialogs that write to the database and then
 * refresh the grid.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.GroupCallInfo;
import myobfuscated.Logger;

public class GroupCallActivity extends Activity implements OnClickListener {

	private GridViewWithHeaderAndFooter groupGridView;
	private GroupCallAdapter adapter;
	private Handler handler;
	private ArrayList<GroupCallInfo> groupList;
	private GroupCallViewHolder viewHolder;
	private Context context;

	private boolean editMode = false;
	private TextView returnButton;
	private TextView editButton;
	/**
	 * The first three names are fixed groups that the adapter never offers to rename or delete;
	 * the fourth is the temporary meeting group that the footer opens by name.
	 */
	public static final String[] defaultGroupNames = { "我的家人", "我的朋友",
			"我的同事", "发起临时会议" };

	private SharedPreferences prefs;

	/**
	 * Saved by scrollListener when the grid stops scrolling and restored in showGroupList, because
	 * each refresh installs a new adapter that would otherwise start at the top.
	 */
	public int firstVisiblePosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_call);
		MainTabActivity.refreshBadges();
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);


		handler = new Handler();

		groupGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.group_call_gridview);
		groupGridView.setOnScrollListener(scrollListener);
		View footview = LayoutInflater.from(this).inflate(
				R.layout.group_call_footerview, null);
		footview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The temporary meeting group's id is looked up by its default name at click time
				// rather than kept in a field.
				int _id = HandlerUtil.dbUtil.getGroupIdByName(defaultGroupNames[3]);
				Logger.log("zh", "----------------footview----------" + _id);
				Intent intent = new Intent(context,
						GroupCallDetailActivity.class);
				intent.putExtra("group_name", defaultGroupNames[3]);
				intent.putExtra("group_id", _id);
				startActivity(intent);

			}

		});
		groupGridView.addFooterView(footview);

		// Reuses the shared helper while it is still open and opens a new one otherwise;
		// loadDefaultGroups just below and the onResume reload both depend on it.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen())
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();

		loadDefaultGroups();

		editButton = (TextView) findViewById(R.id.group_call_edit);
		editButton.setOnClickListener(this);

		returnButton = (TextView) findViewById(R.id.group_call_return_btn);
		returnButton.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		loadGroupList();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Any exception from the insert is printed and ignored, so a failure here does not stop the
	 * screen from opening.
	 */
	public void loadDefaultGroups() {
		try {
			HandlerUtil.dbUtil.insertDefaultGroups(defaultGroupNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The query runs off the main thread; the result goes into groupList, and only refreshTask,
	 * which the Handler from onCreate runs on the main thread, touches the grid.
	 */
	public void loadGroupList() {
		new Thread(new Runnable() {
			public void run() {
				groupList = HandlerUtil.dbUtil.queryGroups();
				handler.post(refreshTask);
			}
		}).start();
	}

	/**
	 * Reads groupList when it runs, so it shows whichever list was stored last before that moment.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			showGroupList(groupList);
		}
	};

	private void showGroupList(ArrayList<GroupCallInfo> list) {
		// A new adapter is built on each refresh, which is why the saved scroll position is
		// reapplied at the end.
		adapter = new GroupCallAdapter(list);
		groupGridView.setAdapter(adapter);
		groupGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GroupCallInfo info = (GroupCallInfo) parent
								.getItemAtPosition(position);

						Intent intent;
						intent = new Intent(context,
								GroupCallDetailActivity.class);
						intent.putExtra("group_name", info.getName());
						intent.putExtra("group_id", info.getId());
						startActivity(intent);
					}
				});
		groupGridView.setSelection(firstVisiblePosition);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_call_return_btn:
			onBackPressed();
			break;
		case R.id.group_call_edit:

			// Both branches call notifyDataSetChanged so getView redraws the visible rows with the
			// new editMode; the null check covers a tap before the first load has finished.
			if (editMode) {
				editMode = false;
				editButton.setText(getString(R.string.group_call_detail_edit));
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				editMode = true;
				editButton.setText(getString(R.string.group_call_detail_finish));
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	private void showAddGroupDialog() {
		View view = View.inflate(context, R.layout.dialog_add_group, null);
		final Dialog dialog = DialogUtil.createDialog(context, view);

		TextView addOrEditTitle = (TextView) dialog
				.findViewById(R.id.add_or_edit_group_title);
		addOrEditTitle.setText(R.string.dialog_add_group);

		final EditText groupNameEditText = (EditText) dialog
				.findViewById(R.id.add_group_name);
		final TextView warnText = (TextView) dialog
				.findViewById(R.id.dialog_add_group_warn);

		TextView confirmBtn = (TextView) view
				.findViewById(R.id.dialog_edit_confim_btn);
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newName = groupNameEditText.getText().toString();
				// The checks run in order: longer than 10 characters, then a name already in the
				// database, then empty; the first rule that fails sets the warning, nothing is
				// saved and the dialog stays open.
				if (newName.length() > 10) {
					warnText.setText("会议组名应小于10个字");
				} else if (HandlerUtil.dbUtil.isGroupNameExists(newName)) {
					warnText.setText("会议组名已存在");
				} else if (TextUtils.isEmpty(newName)) {
					warnText.setText("会议组名不能为空");
				} else {
					// On success the list is queried again here on the main thread, and
					// refreshTask is posted rather than run, so the grid redraws after this click
					// handler returns.
					if (HandlerUtil.dbUtil.insertGroup(newName)) {
						groupList = HandlerUtil.dbUtil.queryGroups();
						handler.post(refreshTask);
						dialog.dismiss();
					} else {
						Toast.makeText(context, "群组名称不能重复或插入失败！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		TextView cancelBtn = (TextView) view
				.findViewById(R.id.dialog_edit_cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Uses the add-group layout with the edit title and the current name filled in, and applies
	 * the same three checks before renaming by id.
	 */
	private void showEditGroupDialog(final int groupID, String groupName) {
		View view = View.inflate(context, R.layout.dialog_add_group, null);
		final Dialog dialog = DialogUtil.createDialog(context, view);

		TextView addOrEditTitle = (TextView) dialog
				.findViewById(R.id.add_or_edit_group_title);
		addOrEditTitle.setText(R.string.dialog_edit_group);

		final EditText groupNameEditText = (EditText) dialog
				.findViewById(R.id.add_group_name);
		groupNameEditText.setText(groupName);
		final TextView warnText = (TextView) dialog
				.findViewById(R.id.dialog_add_group_warn);

		TextView confirmBtn = (TextView) view
				.findViewById(R.id.dialog_edit_confim_btn);
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newName = groupNameEditText.getText().toString();
				if (newName.length() > 10) {
					warnText.setText("会议组名应小于10个字");
				} else if (HandlerUtil.dbUtil.isGroupNameExists(newName)) {
					warnText.setText("会议组名已存在");
				} else if (TextUtils.isEmpty(newName)) {
					warnText.setText("会议组名不能为空");
				} else {
					if (HandlerUtil.dbUtil.updateGroupName(groupID, newName)) {

						groupList = HandlerUtil.dbUtil.queryGroups();
						handler.post(refreshTask);
						dialog.dismiss();
					} else {
						Toast.makeText(context, "会议组名称修改失败！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		TextView cancelBtn = (TextView) view
				.findViewById(R.id.dialog_edit_cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Deletes by id and then reloads through loadGroupList on a background thread, unlike the add
	 * and rename dialogs, which query on the main thread.
	 */
	private void showDeleteGroupDialog(final GroupCallInfo groupInfo) {

		View view = View
				.inflate(context, R.layout.dialog_delete_groupcall, null);
		final Dialog dialog = DialogUtil.createDialog(context, view);

		TextView deleteContentText = (TextView) view
				.findViewById(R.id.dialog_groupcall_delete_content);
		deleteContentText.setText("确认删除“" + groupInfo.getName() + "”会议组？");

		TextView deleteConfirmText = (TextView) view
				.findViewById(R.id.dialog_groupcall_delete_confirm);
		deleteConfirmText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HandlerUtil.dbUtil.deleteGroup(groupInfo.getId());
				loadGroupList();
				dialog.dismiss();
			}
		});

		TextView returnDialog = (TextView) view
				.findViewById(R.id.dialog_groupcall_delete_return);
		returnDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Holds one row's child views in that row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class GroupCallViewHolder {
		TextView nameText;
		TextView countText;
		ImageView deleteImage;
		ImageView editImage;
		RelativeLayout checkLayout;
		RelativeLayout addMemberLayout;
	}

	class GroupCallAdapter extends BaseAdapter {

		private List<GroupCallInfo> groups;
		private boolean[] selected;
		private LayoutInflater inflater = LayoutInflater.from(context);

		public GroupCallAdapter(List<GroupCallInfo> list) {
			groups = list;
			selected = new boolean[groups.size()];
			for (int i = 0; i < groups.size(); i++) {
				selected[i] = false;
			}
		}

		public int getCount() {
			return groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			// Row ids are positions, not database ids; the click handlers take the group id from
			// GroupCallInfo instead.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row brings its holder back from the tag; the shared viewHolder field is
			// overwritten on every call and is only meant for use within that call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_call_item, null);
				viewHolder = new GroupCallViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.group_call_name);
				viewHolder.countText = (TextView) convertView
						.findViewById(R.id.group_call_member_count);
				viewHolder.deleteImage = (ImageView) convertView
						.findViewById(R.id.group_call_detele_image);
				viewHolder.editImage = (ImageView) convertView
						.findViewById(R.id.group_call_edit_image);
				viewHolder.checkLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_check_layout);
				viewHolder.addMemberLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_add_member_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupCallViewHolder) convertView.getTag();
			}

			final GroupCallInfo info = groups.get(position);
			String name = info.getName();

			// An id of -1 marks the "add group" entry
			if (info.getId() != -1) {

				viewHolder.checkLayout.setVisibility(View.VISIBLE);
				viewHolder.addMemberLayout.setVisibility(View.GONE);

				viewHolder.nameText.setText(name);

				viewHolder.countText.setText(String.format(
						getString(R.string.group_call_member_count),
						info.getMemberCount()));

				// The rename and delete icons appear only in edit mode, and never on the three
				// fixed groups, which are matched by name.
				if (editMode && !defaultGroupNames[0].equals(name)
						&& !defaultGroupNames[1].equals(name)
						&& !defaultGroupNames[2].equals(name)) {
					viewHolder.deleteImage.setVisibility(View.VISIBLE);
					viewHolder.editImage.setVisibility(View.VISIBLE);
				} else {
					viewHolder.deleteImage.setVisibility(View.GONE);
					viewHolder.editImage.setVisibility(View.GONE);
				}
			} else {

				viewHolder.checkLayout.setVisibility(View.GONE);
				viewHolder.addMemberLayout.setVisibility(View.VISIBLE);

				// The add entry's listener is set again each time that row is bound.
				viewHolder.addMemberLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showAddGroupDialog();
							}
						});
			}

			// These listeners are set again on every call, so a recycled row acts on the group now
			// shown in it and not on the one it first showed.
			viewHolder.deleteImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.log("zh", "click me~~~~" + info.getId());
					showDeleteGroupDialog(info);

				}
			});
			viewHolder.editImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showEditGroupDialog(info.getId(), info.getName());

				}
			});

			return convertView;
		}
	}

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state is saved, so the position kept is where scrolling stopped rather
			// than a point partway through.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
			) {
				firstVisiblePosition = groupGridView.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

}
