/*
 * Lists stored call recordings in a sliding, expandable list and lets the user play, share, rename
 * or delete each one, and switch output between speaker and earpiece. loadRecords pulls records
 * from the shared database helper, hands them to RecordsAdapter, updates the speaker toggle
 * through message 17 on updateHandler, and deletes files in the recordings directory that no
 * record points to. One MediaPlayer serves every row. The playing and completed flags, plus the
 * row seek bar and time views stored by the list-adapter listener, drive play/pause and the
 * once-a-second progress loop in progressRunnable. onDestroy stops that loop, releases the player
 * and restores normal audio mode.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.slide.expandablelist.AbstractSlideExpandableListAdapter;
import com.slide.expandablelist.ActionSlideExpandableListView;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import myobfuscated.CallRecord;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.ScreenUtil;
import myobfuscated.StoragePaths;
import myobfuscated.StorageUtil;

/**
 * 通话记录Activity
 */
public class CallRecordsActivity extends Activity implements View.OnClickListener {

	/**
	 * Latest list read from the database by loadRecords; the same list object is handed to the
	 * adapter and scanned when deciding which recording files to keep.
	 */
	ArrayList<CallRecord> records;
	ActionSlideExpandableListView listView;
	private RecordsAdapter adapter;
	SharedPreferences prefs;
	AudioManager audioManager;
	private Button returnBtn;
	private ImageView speakBtn;
	private Button recordBtn;
	private Context context;
	private int[] screenSize;
	private PopupWindow popupWindow;
	private String currentName;
	private RelativeLayout emptyView;
	private SeekBar seekBar = null;
	private TextView playedTimeView;
	private TextView remainTimeView;
	private ImageButton playButton;
	/**
	 * Single player reused for every row; playRecord and the adapter listener reset it before
	 * reuse, and onDestroy releases it.
	 */
	public MediaPlayer mediaPlayer = null;
	Handler handler = new Handler();
	/**
	 * Set by the completion listener and cleared by playRecord; progressRunnable stops
	 * rescheduling itself once this is true.
	 */
	private boolean completed = false;
	/**
	 * True from a successful start until completion or a row reset; decides whether a play tap
	 * toggles pause/resume or loads the row's file from the start.
	 */
	private boolean playing = false;
	/**
	 * Preference key for output routing: true, the default, means speaker, false means earpiece.
	 */
	private String speakFlagKey = "speak_flag";
	private File recordFile = null;

	/**
	 * Only message 17 is handled: it hides the speaker toggle and its label when no records were
	 * loaded and shows them otherwise.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				if (records.size() < 1) {
					speakBtn.setVisibility(View.GONE);
				} else {
					speakBtn.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.call_record_speak_word).setVisibility(speakBtn.getVisibility());
				break;
			default:

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_record);

		// loadRecords and the rename and delete handlers all go through HandlerUtil.dbUtil, so a
		// helper is opened here when none exists or the existing one is closed.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}

		context = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		screenSize = ScreenUtil.getScreenSize(context);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		returnBtn = (Button) findViewById(R.id.more_return_btn);
		returnBtn.setOnClickListener(this);

		speakBtn = (ImageView) findViewById(R.id.call_record_speak_btn);
		speakBtn.setOnClickListener(this);

		// A saved false restores earpiece routing on entry by switching audio to communication
		// mode on API 21 and later, or in-call mode before that.
		if (prefs.getBoolean(speakFlagKey, true)) {
			speakBtn.setImageResource(R.drawable.chat_speak_on);
		} else {
			speakBtn.setImageResource(R.drawable.chat_speak_off);
			audioManager.setMode(Build.VERSION.SDK_INT >= 21 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
		}

		recordBtn = (Button) findViewById(R.id.call_record_btn);
		recordBtn.setOnClickListener(this);

		mediaPlayer = new MediaPlayer();
		listView = (ActionSlideExpandableListView) findViewById(R.id.call_record_list);

		adapter = new RecordsAdapter(this);

		emptyView = (RelativeLayout) findViewById(R.id.call_record_empty);

		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		loadRecords();

		// Receives taps on the two button ids listed after the listener; position indexes the
		// adapter's current list, and currentName is kept to prefill the rename field.
		listView.a(new ActionSlideExpandableListView.a() {

			@Override
			public void a(View listView, final View buttonview,
					int position) {
				final CallRecord record = adapter.getRecords().get(position);
				currentName = record.getName();
				if (buttonview.getId() == R.id.call_record_more_btn) {
					View contentView = LayoutInflater.from(context).inflate(
							R.layout.call_record_more_popup, null);
					// Popup size is derived from screenSize[0] for both sides; on a 1080 px value
					// the popup is 216 px wide and 302 px high (1080 × 0.28 = 302.4, truncated).
					popupWindow = new PopupWindow(contentView,
							(int) (screenSize[0] * 0.2),
							(int) (screenSize[0] * 0.28));
					// A background drawable together with outside-touchable lets a touch outside
					// the popup dismiss it, and focusable lets it take key input.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);

					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						int[] location = new int[2];
						buttonview.getLocationOnScreen(location);
						popupWindow.showAsDropDown(buttonview);
					}

					LinearLayout share = (LinearLayout) contentView
							.findViewById(R.id.call_record_more_share);
					share.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							
							// A record without a path is shared as plain text with no attachment;
							// when a path is set but the file is missing or is not a regular file,
							// the intent goes out with neither a type nor a stream.
							if (record.getFilePath() != null) {
								recordFile = new File(record.getFilePath());
							} else {
								recordFile = null;
							}
							try {
								Intent intent = new Intent(
										Intent.ACTION_SEND);
								if (recordFile == null) {
									intent.setType("text/plain"); // 纯文本
								} else {
									if (recordFile != null && recordFile.exists()
											&& recordFile.isFile()) {
										intent.setType("audio/mp3");
										// the receiving app reads the recording through the app's file provider, granted for this share
										Uri u = FileProvider.getUriForFile(context, "com.galtedex.wewe.fileprovider", recordFile);
										intent.putExtra(Intent.EXTRA_STREAM, u);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									}
								}
								
								// Any exception here is printed and the share is dropped. This
								// includes FileProvider rejecting a file outside its configured
								// paths, or no activity handling the chooser.
								context.startActivity(Intent.createChooser(intent, "分享至"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					LinearLayout rename = (LinearLayout) contentView
							.findViewById(R.id.call_record_more_popup_rename);
					rename.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}

							View view = View.inflate(context,
									R.layout.dialog_new_contact_backup, null);
							final Dialog renameDialog = DialogUtil
									.createDialog(context, view);

							TextView title = (TextView) view
									.findViewById(R.id.dialog_title);
							title.setText("录音文件重命名");
							TextView content = (TextView) view
									.findViewById(R.id.dialog_content_prompt);
							content.setVisibility(View.GONE);
							final EditText text = (EditText) view
									.findViewById(R.id.new_backup_contact_title);
							text.setText(currentName);
							text.setSelection(text.getText().length());
							TextView confirmBtn = (TextView) view
									.findViewById(R.id.dialog_edit_confim_btn);
							confirmBtn.setText("确认");
							confirmBtn.requestFocus();
							confirmBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Blank input leaves the name unchanged but still closes the
									// dialog; the list is reloaded only when the database reports
									// that the update succeeded.
									if (!TextUtils.isEmpty(text.getText()
											.toString())) {
										boolean b = HandlerUtil.dbUtil
												.updateRecordName(record.getId(), text.getText()
														.toString());
										if (b) {
											loadRecords();
										}
									}
									renameDialog.dismiss();
								}
							});

							TextView cancelBtn = (TextView) view
									.findViewById(R.id.dialog_edit_cancel_btn);
							cancelBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									renameDialog.dismiss();
								}
							});
						}
					});

					LinearLayout delete = (LinearLayout) contentView
							.findViewById(R.id.call_record_more_popup_del);
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}

							View view = View.inflate(context,
									R.layout.dialog_contact_restore, null);
							final Dialog renameDialog = DialogUtil
									.createDialog(context, view);

							TextView title = (TextView) view
									.findViewById(R.id.dialog_title);
							title.setText("提示");
							TextView content = (TextView) view
									.findViewById(R.id.dialog_restore_text_view);
							content.setText(getString(
									R.string.call_record_delete_tips, "\""
											+ record.getName() + "\""));
							TextView confirmBtn = (TextView) view
									.findViewById(R.id.dialog_edit_confim_btn);
							confirmBtn.setText("确定");
							confirmBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Only the database row is removed here. The reload that
									// follows finds the recording file no longer referenced by any
									// record and deletes it.
									if (HandlerUtil.dbUtil.deleteRecord(record
											.getId())) {
										loadRecords();
									}

									renameDialog.dismiss();
								}
							});

							TextView cancelBtn = (TextView) view
									.findViewById(R.id.dialog_edit_cancel_btn);
							cancelBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									renameDialog.dismiss();
								}
							});
						}
					});
				} else if (buttonview.getId() == R.id.call_record_play_btn) {
					// The tapped button is kept so later icon changes from pause, completion or
					// row reset land on it. Once playing is set, a tap only pauses or resumes the
					// current source, even if it comes from another row's button.
					playButton = (ImageButton) buttonview;
					// 播放录音
					if (playing) {
						// 上次播放过录音
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							if (playButton != null) {
								playButton
										.setBackgroundResource(R.drawable.call_record_play);
							}
						} else {
							mediaPlayer.start();
							if (playButton != null) {
								playButton
										.setBackgroundResource(R.drawable.call_record_pause);
							}
						}
					} else {
						// playRecord sets playing only after prepare and start succeed, so the
						// progress loop starts only for a file that actually loaded.
						playRecord(record.getFilePath());
						if (playing) {
							startProgress();
						}
					}
				}
			}
		}, R.id.call_record_more_btn, R.id.call_record_play_btn);

		// The first method stores the row's seek bar and time views in the activity fields that
		// playRecord and progressRunnable read; the second stops playback and clears that row's
		// progress.
		listView.getAdapter().a(
				new AbstractSlideExpandableListAdapter.a() {

					@Override
					public void a(View itemView, int position) {
						seekBar = (SeekBar) itemView
								.findViewById(R.id.call_record_seekbar);
						// Kept disabled until playRecord enables it, so seeking cannot start
						// before a source is loaded.
						seekBar.setEnabled(false);
						seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
										// Worked case: a duration of 95,000 ms with a bar max of
										// 100 gives 950 ms per step, so releasing at progress 40
										// seeks to 38,000 ms; the integer division already drops
										// the remainder before floor.
										int progress = seekBar.getProgress();
										// 每个刻度对应的毫秒数
										int max = (int) Math
												.floor(mediaPlayer.getDuration()
														/ CallRecordsActivity.this.seekBar
																.getMax());
										// 计算跳转位置（进度刻度*每个刻度的毫秒数）
										int to = progress * max;
										Logger.v("zh", "to:" + to);
										// 设置当前播放的位置
										mediaPlayer.seekTo(to);
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {

									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
									}
								});
						playedTimeView = (TextView) itemView
								.findViewById(R.id.call_record_played_time);
						remainTimeView = (TextView) itemView
								.findViewById(R.id.call_record_remain_time);
					}

					@Override
					public void b(View itemView, int position) {
						// Resetting the player and clearing playing means the next play tap loads
						// the file again from the start instead of resuming.
						mediaPlayer.reset();
						handler.removeCallbacks(progressRunnable);
						// 复位播放进度
						seekBar.setProgress(0);
						playing = false;
						if (playButton != null) {
							playButton
									.setBackgroundResource(R.drawable.call_record_play);
						}

						playedTimeView.setText("");
						remainTimeView.setText("");
					}
				});
	}

	/**
	 * Runs on the next pass of the main thread's message loop. It reloads records, refreshes the
	 * adapter and speaker toggle, and then, when storage is available, sweeps the recordings
	 * directory. A file is kept only if its File.getPath() string exactly equals some record's
	 * stored path, so paths must be saved in that same form.
	 */
	public void loadRecords() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				records = HandlerUtil.dbUtil.queryRecords();
				updateHandler.sendEmptyMessage(17);
				adapter.setRecords(records);
				adapter.notifyDataSetChanged();
				if (StorageUtil.isStorageAvailable()) {
					String path = StoragePaths.getRootPath()
							+ WeweApplication.recordsDir;
					File file = new File(path);
					File[] files = file.listFiles();
					// 录音目录不存在时没有文件可清理
					if (files == null) {
						return;
					}
					for (int j = 0; j < files.length; j++) {
						File f = files[j];
						boolean found = hasRecord(records, f.getPath());
						if (found) {
							Logger.i("zh", "找到文件：" + f.getPath());
						} else {
							Logger.d("zh", "删除文件：" + f.getPath());
							f.delete();
						}
					}
				}
			}
		});
	}

	/**
	 * Linear scan that stops at the first match; records whose path is null never match, because
	 * String.equals(null) returns false.
	 */
	public boolean hasRecord(ArrayList<CallRecord> records, String path) {
		boolean found = false;
		for (CallRecord callRecord : records) {
			if (path.equals(callRecord.getFilePath())) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * The progress loop is removed before release so it does not query a released player;
	 * resetting the mode keeps earpiece routing from outlasting this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(progressRunnable);
		mediaPlayer.stop();
		mediaPlayer.release();
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Reset first so the shared player accepts a new data source; prepare is synchronous, so the
	 * method blocks until the file is ready. On IOException the seek bar is disabled and playing
	 * stays false.
	 */
	private void playRecord(String url) {
		try {
			seekBar.setEnabled(true);
			completed = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
			if (playButton != null) {
				playButton
						.setBackgroundResource(R.drawable.call_record_pause);
			}
			playing = true;
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Fills and disables the bar, restores the play icon and clears the time
					// labels; clearing playing makes the next tap reload the file.
					completed = true;
					seekBar.setEnabled(false);
					seekBar.setProgress(seekBar.getMax());
					// 播放结束，修改播放按钮图片
					if (playButton != null) {
						playButton
								.setBackgroundResource(R.drawable.call_record_play);
					}
					playing = false;
					// 复位播放进度
					playedTimeView.setText("");
					remainTimeView.setText("");
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
			seekBar.setEnabled(false);
		}
	}

	/**
	 * Posts immediately; the runnable then reschedules itself every second until playback
	 * finishes.
	 */
	public void startProgress() {
		handler.post(progressRunnable);
	}

	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// 获取当前播放位置和音乐总时间
			int curposition = mediaPlayer.getCurrentPosition();
			int max = mediaPlayer.getDuration();
			int sMax = seekBar.getMax();
			// 计算进度（获取进度条最大刻度*当前音乐播放位置  / 当前音乐时长）
			int bar = curposition * sMax / max;
			Logger.d("zh", "bar:" + bar + "---curposition:" + curposition
					+ "----max:" + max + "---sMax：" + sMax);
			// 设置进度条
			seekBar.setProgress(bar);
			// Both labels use whole rounded seconds, and the remaining time is the difference of
			// the two rounded values: 120 − 30 = 90 shows as 1分30秒.
			playedTimeView.setText(formatDuration(Math.round(curposition
					/ (float) 1000)));
			remainTimeView.setText(formatDuration(Math.round(max
					/ (float) 1000)
					- Math.round(curposition / (float) 1000)));
			// Stops polling once the completion listener fired or the position reached the
			// duration, then shows a full bar with empty labels.
			if (completed || curposition >= max) {
				seekBar.setProgress(sMax);
				playedTimeView.setText("");
				remainTimeView.setText("");
			} else {
				// 延迟1000毫秒（1秒）
				handler.postDelayed(progressRunnable, 1000L);
			}
		}
	};

	/**
	 * 格式化耗时
	 * 
	 * @param duration
	 *            秒
	 */
	public String formatDuration(int duration) {
		String durationStr = "";
		// Input is seconds. Only values above 3600 show hours, so exactly 3600 prints 60分0秒, while
		// 3725 prints 1小时2分5秒; below an hour the minutes are not capped.
		if (duration > 60 * 60) {
			// 超过1小时
			int hour = duration / 3600;
			duration = duration - hour * 60 * 60;
			int minute = duration / 60 % 60;
			duration = duration - minute * 60;
			int second = duration % 60;
			durationStr = hour + "小时" + minute + "分" + second + "秒";
		} else {
			int minute = duration / 60;
			duration = duration - minute * 60;
			int second = duration % 60;
			durationStr = minute + "分" + second + "秒";
		}
		return durationStr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_return_btn:
			onBackPressed();
			break;
		case R.id.call_record_speak_btn:
			// Speaker to earpiece: saves false, turns the speakerphone off, points the volume keys
			// at the voice-call stream and enters communication or in-call mode. The reverse path
			// saves true and returns to normal mode. commit writes synchronously, so onCreate
			// reads the new value on the next launch.
			if (prefs.getBoolean(speakFlagKey, true)) {
				speakBtn.setImageResource(R.drawable.chat_speak_off);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(speakFlagKey, false);
				editor.commit();
				audioManager.setSpeakerphoneOn(false);
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}else {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				Toast.makeText(context, "已切换至听筒模式", Toast.LENGTH_SHORT).show();
				Logger.i("zh", "听筒模式-------------");
			} else {
				speakBtn.setImageResource(R.drawable.chat_speak_on);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(speakFlagKey, true);
				editor.commit();
				audioManager.setMode(AudioManager.MODE_NORMAL);
				Toast.makeText(context, "已切换至扬声器模式", Toast.LENGTH_SHORT).show();
				Logger.i("zh", "扬声器模式-------------");
			}
			break;

		// Opens the main tab screen with miss_ms set to 0, clears the app-wide missed count and
		// finishes this screen, so it is not left on the back stack.
		case R.id.call_record_btn:
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("miss_ms", 0);
			WeweApplication.missedCount = 0;
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * setRecords keeps the given list itself rather than a copy, so after loadRecords the adapter
	 * and the activity's records field refer to the same list.
	 */
	class RecordsAdapter extends BaseAdapter {

		class ViewHolder {
			TextView nameView;
			TextView dateView;
			TextView contactView;
			TextView durationView;
		}

		private Context context;
		private ArrayList<CallRecord> records;

		/**
		 * Starts with an empty list so the counts work before the first loadRecords finishes.
		 */
		public RecordsAdapter(Context context) {
			super();
			this.context = context;
			records = new ArrayList<CallRecord>();
		}

		/**
		 * @param records
		 *            the records to set
		 */
		public void setRecords(ArrayList<CallRecord> records) {
			this.records = records;
		}

		public ArrayList<CallRecord> getRecords() {
			return records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids change whenever a reload reorders or removes
			// records.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the holder stored in the view tag; record durations are
			// passed to formatDuration, which treats them as seconds.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.call_record_expand_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.call_record_name);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.call_record_date);
				holder.contactView = (TextView) convertView
						.findViewById(R.id.call_record_contact_name);
				holder.durationView = (TextView) convertView
						.findViewById(R.id.call_record_duration);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CallRecord record = records.get(position);
			holder.nameView.setText(record.getName());
			holder.dateView.setText(record.getDate());
			holder.contactView.setText(record.getContactName());
			holder.durationView
					.setText(formatDuration(record.getDuration()));
			return convertView;
		}

	}
}
