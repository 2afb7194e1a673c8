/*
 * Runs a one-to-one chat screen: history rows come from the chat content provider through an
 * AsyncQueryHandler, become Message objects and are drawn by an inner BaseAdapter, and a content
 * observer re-runs the query whenever the history table changes. Outgoing text, picture, voice and
 * map messages are built by createMessage, stored by saveMessage and handed to a service by intent
 * in sendChatMessage. A mode field (1 normal, 2 traceless, 3 location) picks the type codes,
 * whether coordinates are attached, and how received items are shown and destroyed. Recording and
 * playback run on their own threads and report to one UI Handler through numbered messages.
 */
package com.galtedex.wewe.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.utils.imageloader.ImageBase;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.JNITools;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.model.MessageContact;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.services.aidl.IChat;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.PermissionGrantListener;
import myobfuscated.PermissionRequest;
import myobfuscated.PermissionRationale;
import myobfuscated.PermissionRequest2;
import myobfuscated.AvatarContract;
import myobfuscated.ContactMessageStore;
import myobfuscated.ChatContract;
import myobfuscated.ApiUrls;
import myobfuscated.ContactItem;
import myobfuscated.DialogButton;
import myobfuscated.KeywordAction;
import myobfuscated.CallMenuHeader;
import myobfuscated.ContactInfo2;
import myobfuscated.DialogCallback;
import myobfuscated.KeywordClickListener;
import myobfuscated.CallManager;
import myobfuscated.AvatarUtil;
import myobfuscated.CallBackUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.TimeFormatter;
import myobfuscated.ScreenUtil;
import myobfuscated.DialogUtil;
import myobfuscated.AppInitializer;
import myobfuscated.StoragePaths;
import myobfuscated.AddressResolver;
import myobfuscated.UploadUtils;
import myobfuscated.VipPurchaseHelper;
import myobfuscated.TextLinkUtil;
import myobfuscated.Logger;
import myobfuscated.DeviceInfo;
import myobfuscated.VoicePlayRunnable;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;
import myobfuscated.FileUtil;
import myobfuscated.EmoticonItem;
import myobfuscated.ImageLoaderUtil;
import myobfuscated.EmoticonListener;

import org.jivesoftware.smack.util.StringUtils;
import org.linphone.core.AndroidMessage;

public class ChattingActivity extends bindServiceActivity implements
		View.OnTouchListener {

	/**
	 * Path of the picture confirmed in ViewImageActivity. onActivityResult request 1 sets it and
	 * handler message 6 reads it to send the image. Being static, it is shared by every instance
	 * of the activity.
	 */
	private static String selectedImagePath;
	/**
	 * Path of the voice file being recorded, or of the last one. startRecording builds it,
	 * RecordThread writes encoded audio to it, and the cancel, short-clip and send paths read or
	 * delete it. It is static and starts as an empty string.
	 */
	public static String recordPath = "";
	public static final Integer titleIcons[] = {
			R.drawable.chatting_title_select_msg_icon,
			R.drawable.chatting_title_select_traceless_icon,
			R.drawable.chatting_title_select_setting_bg_icon
	};
	private XhsEmoticonsKeyBoardBar keyBoardBar;
	private TextView titleNameView;
	private TextView backView;
	private TextView contactStatusView;
	private RelativeLayout msgModeLayout;
	private RelativeLayout tracelessModeLayout;
	private RelativeLayout locationModeLayout;
	private ImageView msgModeIcon;
	private ImageView tracelessModeIcon;
	private ImageView locationModeIcon;
	private TextView msgModeText;
	private TextView tracelessModeText;
	private TextView locationModeText;
	private RelativeLayout speakTipsLayout;
	private TextView speakTipsText;
	private ImageView speakDelLine;
	private ImageView speakDelIcon;
	private ImageView speakIconLeft;
	private ImageView speakIconRight;
	private TextView remainTimeText;
	private AnimationDrawable speakAnimLeft;
	private AnimationDrawable speakAnimRight;
	private RelativeLayout cameraLayout;
	private RelativeLayout additionalLocationLayout;
	private RelativeLayout callRecordLayout;
	private RelativeLayout callLayout;
	/**
	 * Switched between normal and communication or in-call modes by the speaker button and by
	 * playVoice, and set back to MODE_NORMAL when handler message 4 ends a playback.
	 */
	AudioManager audioManager;
	/**
	 * The four values below are filled from LocationMapActivity's result (request 5).
	 * sendLocationImage attaches the coordinates and address once and then nulls them, so a later
	 * picture never inherits a stale location.
	 */
	private String mapImagePath;
	private String latitudeStr;
	private String longitudeStr;
	private String addressStr;
	/**
	 * Length in milliseconds of the last recording, set by checkRecordDuration. sendVoice divides
	 * it by 1000 and drops the remainder, so 2999 ms becomes a 2 second label.
	 */
	private long recordDuration;
	private int screenWidth;
	private int screenHeight;
	private SharedPreferences defaultPrefs;
	private String accountName;
	private ContactMessageStore messageDataHelper;
	private ChatObserver chatObserver;
	private Dialog addContactDialog;
	private ImageView speakModeButton;
	private ImageView settingButton;
	private Uri cameraImageUri;
	/**
	 * Byte count returned by the latest AudioRecord.read. The recording thread writes it and the
	 * main thread reads it in stopRecording after joining that thread. A value of zero or less
	 * after a recording is treated as no audio captured and triggers the blocked-permission dialog
	 * instead of sending.
	 */
	private int recordReadSize;
	private ImageView currentVoiceIcon;
	private ImageView playingVoiceIcon;
	/**
	 * Chat session obtained from the inherited chatManager by handler message 11 and closed in
	 * onStop. The typing notifier sends nothing while it is null.
	 */
	private IChat chatService;
	private String localPhone;
	/**
	 * Address used for outgoing messages: chatId plus the fixed domain suffix in ordinary chats,
	 * or the phoneMsg name plus that suffix in call-record mode. Several handlers recompute it
	 * from contactJid before sending, because call-record mode can switch it.
	 */
	private String fullJid;
	private ContactItem contactInfo;
	private RecordThread recordThread;
	private ContentObserver avatarObserver;
	/**
	 * Chat account id of the contact. It is left empty when the chat opens from a phone number
	 * with no known account, and initKeyBoardBar then limits input to call recordings.
	 */
	private String contactJid;
	private PopupWindow popupWindow;
	/**
	 * Preferences file named after chatId. It holds the draft text under temp_content and the
	 * chosen mode under msg_model_selected. It is opened at the end of initChatData, so nothing
	 * may read it before that call.
	 */
	private SharedPreferences chatPrefs;
	private View footView;
	private String imageDescribe;
	List<DialogButton> dialogItems;
	private TextView destroyText;
	private TextView voiceLengthText;
	private TextView headsetModeText;
	private HeadsetPlugReceiver headsetReceiver;
	private AnimationDrawable voiceAnim;
	private TextView modelHintText;
	private ImageView tracelessVoiceIcon;
	/**
	 * Short text drawn on the generated avatar disc when no contact photo exists. initChatData
	 * derives it from the contact name; handler message 21 clears it when a real photo arrives.
	 */
	private String avatarName;
	/**
	 * Non-empty when the launch intent carried jump_customer_service_flag. It blocks traceless
	 * mode, call recordings and calls, makes the title show customerServiceName, and marks the
	 * conversation summary as customer service.
	 */
	private String customerServiceFlag;
	private String customerServiceName;
	private GeoCoder geoCoder;
	private Animation sendAnimation;
	/**
	 * Bytes of the clip last loaded by playVoice. stopPlaying only interrupts the play thread when
	 * this is non-null, so before any clip was loaded it does nothing.
	 */
	private byte[] voiceData;
	private MessageAdapter adapter;
	/**
	 * Message last long-pressed in the list. The context menu, destroyTracelessMessage, the
	 * traceless popups and the list's finger-up handler all read it, so it must be set by the
	 * long-click listener before any of them run.
	 */
	private Message selectedMessage;
	/**
	 * Key of this conversation in the message store and the name of chatPrefs. It becomes
	 * contactJid when that is known; otherwise, in call-record mode, it is the phoneMsg name
	 * followed by the formatted phone number.
	 */
	private String chatId;
	/**
	 * Idle icon of the voice item last tapped, picked by direction and by whether the item is a
	 * call recording. Handler message 4 restores it on currentVoiceIcon when playback ends.
	 */
	private int stopVoiceIconRes;
	/**
	 * Animated icon of the voice item last tapped. getView reapplies it when a recycled row shows
	 * the clip that is still playing.
	 */
	private int playVoiceIconRes;
	private ListView messageList;
	private final String logTag;
	private Context context;
	private Bitmap imageBitmap;
	private Bitmap contactAvatar;
	private Bitmap myAvatar;
	private Bitmap thumbnailBitmap;
	private String contactNickname;
	/**
	 * Backing list of the adapter. Index 0 always holds an empty Message used as the header row,
	 * followed by history oldest first and then any messages appended by saveMessage since the
	 * last query.
	 */
	private List<Message> messages;
	private Thread playThread;
	/**
	 * Number of history rows asked for. The query requests one more than this, and each scroll to
	 * the top with more rows available adds 20.
	 */
	private int displayMsgCount;
	private String callerJid;
	private String phoneNumber;
	private Bitmap popupImageBitmap;
	/**
	 * Active mode: 1 normal, 2 traceless, 3 location. The default of 3 is replaced in initFootView
	 * by the value saved in chatPrefs, or by 1 for chat id 69705.
	 */
	private int chatModel;
	private final int modeNormal;// 普通模式
	private final int modeTraceless;// 无痕模式
	private final int modeLocation;// 位置追踪模式
	private int selectedIndex;
	/**
	 * Pixel size for inline emoticons, set in onCreate from 20sp and passed to
	 * UploadUtils.parseEmoticons.
	 */
	private int emojiSize;
	private Handler uiHandler;
	/**
	 * Start time in milliseconds of the running recording, or -1 when none is running.
	 * checkRecordDuration consumes it and always resets it to -1.
	 */
	private long recordStartTime;
	/**
	 * Last elapsed-seconds value shown in the recording countdown, or -1 after checkRecordDuration
	 * has run.
	 */
	private long overTimeSeconds;
	/**
	 * Guard that makes stopRecording act once per recording, even though the recording thread
	 * keeps posting message 2 after the limit and the finger release also calls it. Each new press
	 * that starts recording resets it.
	 */
	private boolean recordStopping;
	/**
	 * List position of the voice item last started by a tap, or -1. A tap on a different position
	 * first resets that row's icon.
	 */
	private int lastPlayPosition;
	/**
	 * List position of the item currently playing, or -1; message 4 resets it. It is used to look
	 * up playingVoiceIcon after each tap.
	 */
	private int playingPosition;
	/**
	 * Key in the default preferences. True, the default, plays through the speaker; false routes
	 * audio to the earpiece.
	 */
	private String speakFlagKey;
	/**
	 * These three hold the message ids of the last received text, picture and voice items
	 * acknowledged. getView compares against them so that rebinding the same item in a row does
	 * not send its read receipt again.
	 */
	private long lastTextAckId;
	private long lastImageAckId;
	private long lastVoiceAckId;
	private boolean longPressing;// 是否长按查看无痕消息
	private LocationClient locationClient;
	/**
	 * Latest fix from the location client; both start at 0.0. A value of 0.0 is read as no fix, so
	 * coordinates are attached to outgoing messages only once a non-zero value has arrived.
	 */
	private double currentLatitude;
	private double currentLongitude;
	/**
	 * messages.size() recorded after each load-more, used to compute the next scroll target.
	 */
	private int lastMessageCount;
	/**
	 * True while a load-more is being set up; a completed query then skips its scroll to the
	 * bottom.
	 */
	private boolean loadingMore;
	/**
	 * True once initChatData has found a contact photo. When false, a text disc built from
	 * avatarName becomes the contact avatar.
	 */
	private boolean hasCachedAvatar;
	private View.OnClickListener titleBarListener;
	/**
	 * Row id of the voice message being played, or -1. getView restarts the play animation on
	 * whichever recycled row shows that id.
	 */
	private int playingVoiceId;
	/**
	 * Timer that re-enables the typing notice every 3 seconds; onDestroy cancels it.
	 */
	private Timer typingTimer;

	/**
	 * Sets every default before onCreate runs. The Handler is created here, on the thread
	 * constructing the activity, so it handles messages on the main looper, and the title-bar
	 * listener exists before any view is bound.
	 */
	public ChattingActivity() {
		logTag = "ChattingActivity";
		context = this;
		imageBitmap = null;
		contactAvatar = null;
		myAvatar = null;
		thumbnailBitmap = null;
		contactNickname = "";
		messages = new ArrayList<>();
		playThread = null;
		displayMsgCount = 20;
		callerJid = "";
		phoneNumber = "";
		popupImageBitmap = null;
		chatModel = 3;
		modeNormal = 1;
		modeTraceless = 2;
		modeLocation = 3;
		selectedIndex = -1;
		emojiSize = 0;
		// Receives numbered messages from the recording thread, the playback runnable, list code
		// and, through HandlerUtil.chatStatusChangeHandler, other components. Every case touches
		// views, which is safe only because this handler runs on the main thread.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message message) {
				switch (message.what) {
				case 0:
					break;
				case 1: {
					// over_time carries whole seconds elapsed. Values under 10 get a leading zero,
					// so 7 shows as "07" and 12 as "12".
					long seconds = message.getData().getLong("over_time");
					if (ChattingActivity.this.overTimeSeconds != seconds) {
						ChattingActivity.this.overTimeSeconds = seconds;
					}
					String timeText = ChattingActivity.this.overTimeSeconds < 10L ? "0"
							+ String.valueOf(ChattingActivity.this.overTimeSeconds)
							: String.valueOf(ChattingActivity.this.overTimeSeconds);
					ChattingActivity.this.remainTimeText.setText(ChattingActivity.this.context.getString(
							R.string.chatting_over_time, timeText));
					break;
				}
				// The recording thread sends this on every loop once the maximum length is
				// reached; recordStopping makes only the first one take effect.
				case 2:
					ChattingActivity.this.stopRecording();
					break;
				case 3:
					Toast.makeText(ChattingActivity.this.context, R.string.chatting_recodeMedia_used, Toast.LENGTH_SHORT).show();
					break;
				case 4: {
					// 播放结束，恢复界面和音频模式
					if (ChattingActivity.this.headsetModeText != null) {
						ChattingActivity.this.headsetModeText.setVisibility(View.GONE);
						try {
							ChattingActivity.this.unregisterReceiver(ChattingActivity.this.headsetReceiver);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					if (ChattingActivity.this.voiceAnim != null && ChattingActivity.this.voiceAnim.isRunning()) {
						ChattingActivity.this.voiceAnim.stop();
					}
					if (ChattingActivity.this.currentVoiceIcon != null) {
						ChattingActivity.this.currentVoiceIcon.setImageResource(ChattingActivity.this.stopVoiceIconRes);
						Logger.i("zh",
								"\u64ad\u653e\u5b8c\u6bd5\u8fd8\u539f\u4e3a\u626c\u58f0\u5668\u6a21\u5f0f\u2026\u2026");
					}
					if (ChattingActivity.this.tracelessVoiceIcon != null) {
						ChattingActivity.this.tracelessVoiceIcon.setImageResource(R.drawable.anim_chat_voice_play_from3);
					}
					// Audio mode returns to normal because playVoice may have switched it to
					// communication or in-call mode for earpiece playback.
					ChattingActivity.this.audioManager.setMode(AudioManager.MODE_NORMAL);
					// Clearing both markers stops getView from restarting the play animation on a
					// recycled row after the clip ended.
					ChattingActivity.this.playingVoiceId = -1;
					ChattingActivity.this.playingPosition = -1;
					break;
				}
				case 5: {
					// A position of 0, or no bundle at all, is read as scroll to the bottom and
					// passes the list's bottom coordinate; any other value is used as the list
					// position to show.
					int position = message.getData().getInt("position", 0);
					Logger.d("zh", "position:" + position);
					if (position == 0) {
						ChattingActivity.this.messageList.setSelection(ChattingActivity.this.messageList.getBottom());
						break;
					}
					ChattingActivity.this.messageList.setSelection(position);
					break;
				}
				case 6:
					// Sends the image path stored by onActivityResult request 1, then refreshes
					// the list.
					ChattingActivity.this.sendImage(ChattingActivity.selectedImagePath);
					ChattingActivity.this.adapter.notifyDataSetChanged();
					break;
				case 7:
					ChattingActivity.this.adapter.notifyDataSetChanged();
					break;
				case 8:
					// The status line is shown only when the Jid in the bundle names this chat, so
					// events for other conversations are ignored; message 9 hides it
					// unconditionally.
					if (StringUtil.parseName(message.getData().getString("Jid")).equals(ChattingActivity.this.chatId)) {
						ChattingActivity.this.contactStatusView.setVisibility(View.VISIBLE);
					}
					break;
				case 9:
					ChattingActivity.this.contactStatusView.setVisibility(View.GONE);
					break;
				case 11:
					// Posted 500 ms after each onResume. It opens the chat session through the
					// inherited chatManager, marks it open, and also runs checkMemory to set the
					// recording limit.
					if (ChattingActivity.this.chatManager != null) {
						try {
							ChattingActivity.this.chatService = ChattingActivity.this.chatManager.createChat(
									ChattingActivity.this.fullJid, null);
							ChattingActivity.this.chatService.setChatOpen(true);
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
					}
					ChattingActivity.this.checkMemory();
					break;
				case 21: {
					// Posted by AvatarObserver whenever avatar data changes. The contact lookup
					// runs on the main thread, and only a photo longer than 10 bytes replaces the
					// current avatar.
					ContactInfo2 info = HandlerUtil.dbUtil.queryContact(ChattingActivity.this.chatId);
					if (info != null && info.getNickname() != null) {
						ChattingActivity.this.contactNickname = info.getNickname();
					}
					if (info != null && info.getPhoto() != null && info.getPhoto().length > 10) {
						ChattingActivity.this.contactAvatar = AvatarUtil.createContactAvatar(info,
								ChattingActivity.this.context, ChattingActivity.this.phoneNumber);
						ChattingActivity.this.avatarName = null; // the card's picture, with no text on it
					} // else the chat keeps what it shows: the phone-book photo, or the disc under avatarName
					ChattingActivity.this.adapter.notifyDataSetChanged();
					break;
				}
				case 22:
					// Sends the map snapshot returned by LocationMapActivity, using the path
					// stored by onActivityResult request 5.
					ChattingActivity.this.sendLocationImage(ChattingActivity.this.mapImagePath);
					ChattingActivity.this.adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
		recordStartTime = -1L;
		overTimeSeconds = -1L;
		recordStopping = false;
		lastPlayPosition = -1;
		playingPosition = -1;
		speakFlagKey = "speak_flag";
		lastTextAckId = -1L;
		lastImageAckId = -1L;
		lastVoiceAckId = -1L;
		longPressing = false;
		locationClient = null;
		currentLatitude = 0.0;
		currentLongitude = 0.0;
		lastMessageCount = 0;
		loadingMore = false;
		hasCachedAvatar = false;
		titleBarListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shared by the settings and speaker buttons. It logs the inherited connection's
				// state first, then dispatches on the clicked view's id.
				Logger.i("SMACK", "connected = " + ChattingActivity.this.connection);
				if (ChattingActivity.this.connection != null) {
					Logger.i("SMACK", "connected = " + ChattingActivity.this.connection.isConnected()
							+ " isAuthenticated=" + ChattingActivity.this.connection.isAuthenticated());
				}
				switch (view.getId()) {
				case R.id.chatting_bar_setting_button: {
					Intent intent = new Intent(ChattingActivity.this.context, MsgSettingActivity.class);
					ChattingActivity.this.startActivity(intent);
					break;
				}
				case R.id.chatting_bar_speak_button: {
					// 在扬声器模式和听筒模式之间切换
					if (ChattingActivity.this.defaultPrefs.getBoolean(ChattingActivity.this.speakFlagKey, true)) {
						SharedPreferences.Editor editor = ChattingActivity.this.defaultPrefs.edit();
						editor.putBoolean(ChattingActivity.this.speakFlagKey, false);
						editor.commit();
						ChattingActivity.this.audioManager.setSpeakerphoneOn(false);
						ChattingActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							ChattingActivity.this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						} else {
							ChattingActivity.this.audioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						if (ChattingActivity.this.headsetModeText != null) {
							ChattingActivity.this.headsetModeText.setText("\u5f53\u524d\u4e3a\u542c\u7b52\u6a21\u5f0f");
						}
						ChattingActivity.this.speakModeButton.setImageResource(R.drawable.chat_speak_off);
						Logger.d("zh", "\u542c\u7b52\u6a21\u5f0f-------------");
						break;
					}
					SharedPreferences.Editor editor = ChattingActivity.this.defaultPrefs.edit();
					editor.putBoolean(ChattingActivity.this.speakFlagKey, true);
					editor.commit();
					ChattingActivity.this.audioManager.setMode(AudioManager.MODE_NORMAL);
					if (ChattingActivity.this.headsetModeText != null) {
						ChattingActivity.this.headsetModeText.setText("\u5f53\u524d\u4e3a\u626c\u58f0\u5668\u6a21\u5f0f");
					}
					ChattingActivity.this.speakModeButton.setImageResource(R.drawable.chat_speak_on);
					Logger.d("zh", "\u626c\u58f0\u5668\u6a21\u5f0f-------------");
					break;
				}
				default:
					break;
				}
			}
		};
		playingVoiceId = -1;
	}

	/**
	 * Order matters here: the database must be open before initChatData queries contacts,
	 * initChatData must fix chatId and chatPrefs before initAdapter and initFootView read them,
	 * and initKeyBoardBar must look up the mode rows before listeners are attached to them.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// HandlerUtil.dbUtil is a shared static; it is reopened here when absent or closed.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		WeweApplication.isChatting = true;
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		ActivityManager2.getInstance().addActivity(this);
		WindowManager windowManager = (WindowManager) getSystemService("window");
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		((NotificationManager) getSystemService("notification")).cancel(0);
		messageDataHelper = new ContactMessageStore(getContentResolver());
		initGeoCoder();
		// Any change under the avatars uri triggers handler message 21, which refreshes the
		// contact avatar.
		avatarObserver = new AvatarObserver(uiHandler);
		getContentResolver().registerContentObserver(AvatarContract.Avatars.CONTENT_URI, true, avatarObserver);
		try {
			initChatData();
		} catch (NullPointerException e1) {
			Toast.makeText(this, e1.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		audioManager = (AudioManager) getSystemService("audio");
		// Local part of the stored account username, later used in web-page parameters.
		accountName = StringUtils.parseName(defaultPrefs.getString("account_username", null));
		localPhone = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("local_phone", context.getString(R.string.chatting_no_phonenumber));
		setContentView(R.layout.chatting);
		messageList = (ListView) findViewById(R.id.chatting_history_lv);
		registerForContextMenu(messageList);
		initAdapter();
		initFootView();
		initKeyBoardBar();
		keyBoardBar.getEt_chat().setOnTouchListener(this);
		titleNameView = (TextView) findViewById(R.id.chatting_title_contact_name);
		contactStatusView = (TextView) findViewById(R.id.chatting_contact_status);
		backView = (TextView) findViewById(R.id.chatting_bar_back);
		speakModeButton = (ImageView) findViewById(R.id.chatting_bar_speak_button);
		speakModeButton.setOnClickListener(titleBarListener);
		settingButton = (ImageView) findViewById(R.id.chatting_bar_setting_button);
		settingButton.setOnClickListener(titleBarListener);
		setTitleName();
		emojiSize = ScreenUtil.sp2px(context, 20.0F);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChattingActivity.this.onBackPressed();
			}
		});
		// The watcher keeps its own state: canSend gates the typing notice, and one TimerTask sets
		// it back to true every 3 seconds once the first notice has gone out. Example: a notice at
		// 0 s schedules the task for 3 s, 6 s and so on; keystrokes before 3 s send nothing more,
		// the first keystroke after 3 s sends again.
		keyBoardBar.getEt_chat().addTextChangedListener(new TextWatcher() {
			boolean canSend = true;
			boolean firstSchedule = true;
			Intent packetIntent = new Intent("com.galtedex.wewe.intent.action.SEND_PACKET");
			TimerTask resetTask = new TimerTask() {
				@Override
				public void run() {
					canSend = true;
				}
			};

			@Override
			public void afterTextChanged(Editable editable) {
				// Text over 512 characters only triggers a warning toast; nothing is trimmed.
				if (editable.length() > 512) {
					Toast.makeText(ChattingActivity.this, R.string.chatting_over_length, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				// 通知对方正在输入，每3秒最多一次
				if (ChattingActivity.this.chatService != null && canSend) {
					// The notice is a SEND_PACKET service intent of type editMessage addressed to
					// fullJid and limited to this package. If starting the service throws, the
					// connecting toast is shown and canSend stays true.
					try {
						packetIntent.putExtra("type", "editMessage");
						packetIntent.putExtra("to", ChattingActivity.this.fullJid);
						packetIntent.setPackage(ChattingActivity.this.context.getPackageName());
						ChattingActivity.this.startService(packetIntent);
						canSend = false;
						// The timer is created only with the first notice; the field keeps it so
						// onDestroy can cancel it.
						if (firstSchedule) {
							ChattingActivity.this.typingTimer = new Timer();
							ChattingActivity.this.typingTimer.schedule(resetTask, 3000L, 3000L);
							firstSchedule = false;
						}
					} catch (Exception e1) {
						Toast.makeText(ChattingActivity.this, R.string.loganim_connecting, Toast.LENGTH_SHORT).show();
					}
				}
				// Every change, including clearing the box, is saved as the draft, so onResume can
				// restore it and onDestroy can clear it when the box is empty.
				SharedPreferences.Editor editor = ChattingActivity.this.chatPrefs.edit();
				editor.putString("temp_content", sequence.toString());
				editor.commit();
			}
		});
		msgModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is set before saveModelSelection because that method stores the
				// chatModel field, not its argument.
				ChattingActivity.this.chatModel = 1;
				ChattingActivity.this.saveModelSelection(ChattingActivity.this.chatModel, 0);
				ChattingActivity.this.updateModelViews(1, false);
				ChattingActivity.this.keyBoardBar.setCurModel(ChattingActivity.this.chatModel);
				ChattingActivity.this.modelHintText.setText(R.string.chatting_footview_chat_model_nomal);
			}
		});
		tracelessModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Traceless mode is refused for customer-service chats, for chat id 69705, and
				// when support is not recorded while contactJid is "phoneMsg". Otherwise the mode
				// is saved, the panel and keyboard updated, and the footer hint changed.
				if (!TextUtils.isEmpty(ChattingActivity.this.customerServiceFlag)) {
					Toast.makeText(ChattingActivity.this.context,
							"\u7b2c\u4e09\u65b9\u5ba2\u670d\u4e0d\u652f\u6301\u65e0\u75d5\u6d88\u606f", Toast.LENGTH_SHORT).show();
				} else if ("69705".equals(ChattingActivity.this.chatId)) {
					Toast.makeText(ChattingActivity.this.context, R.string.chatting_kefu_not_click_traceless, Toast.LENGTH_SHORT).show();
				} else if (!WeweApplication.tracelessSupported && "phoneMsg".equals(ChattingActivity.this.contactJid)) {
					Toast.makeText(ChattingActivity.this.context,
							R.string.traceless_chat_model_dialog_not_support, Toast.LENGTH_SHORT).show();
				} else {
					ChattingActivity.this.modelHintText.setText(R.string.chatting_footview_chat_model_traceless);
					ChattingActivity.this.chatModel = 2;
					ChattingActivity.this.saveModelSelection(ChattingActivity.this.chatModel, 0);
					ChattingActivity.this.updateModelViews(2, false);
					ChattingActivity.this.keyBoardBar.setCurModel(ChattingActivity.this.chatModel);
					ChattingActivity.this.modelHintText.setText(R.string.chatting_footview_chat_model_traceless);
				}
			}
		});
		locationModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Location mode needs location permission first. The rationale step simply
				// continues the request, and a permanent denial shows a dialog asking the user to
				// enable it.
				PermissionRequest.with(ChattingActivity.this.context)
						.permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
						.rationale(new PermissionRationale() {
							@Override
							public void showRationale(Context context, List<String> list, PermissionRequest2 request) {
								request.execute();
							}
						}).onGranted(new PermissionGrantListener() {
							@Override
							public void onAction(List<String> list) {
								if ("69705".equals(ChattingActivity.this.chatId)) {
									Toast.makeText(ChattingActivity.this.context,
											R.string.chatting_kefu_not_click_location, Toast.LENGTH_SHORT).show();
								} else if (!WeweApplication.locationChatSupported) {
									Toast.makeText(ChattingActivity.this.context,
											R.string.chatpop_location_chat_not_support, Toast.LENGTH_SHORT).show();
								} else {
									ChattingActivity.this.modelHintText.setText(R.string.chatting_footview_chat_model_location);
									// Entering location mode from another mode creates the client
									// if needed and, unless it is already running, starts it with
									// GPS on, bd09ll coordinates and a scan span of 5000, then
									// asks for a fix. Re-selecting location mode while already in
									// it skips this block.
									if (ChattingActivity.this.chatModel != 3) {
										if (ChattingActivity.this.locationClient == null) {
											ChattingActivity.this.locationClient = new LocationClient(ChattingActivity.this.context);
										}
										if (!ChattingActivity.this.locationClient.isStarted()) {
											Logger.i("zh", "\u542f\u52a8\u5b9a\u4f4d\u3002\u3002");
											LocationClientOption option = new LocationClientOption();
											option.setOpenGps(true);
											option.setCoorType("bd09ll");
											option.setPriority(2);
											option.setProdName("wewe");
											option.setScanSpan(5000);
											ChattingActivity.this.locationClient.setLocOption(option);
											ChattingActivity.this.locationClient.start();
											ChattingActivity.this.locationClient.requestLocation();
										} else {
											Logger.i("zh", "\u5b9a\u4f4d\u5df2\u542f\u52a8\u3002\u3002");
										}
										ChattingActivity.this.locationClient.registerLocationListener(new BDLocationListener() {
											@Override
											public void onReceiveLocation(BDLocation location) {
												// Null results are ignored, so the last known
												// coordinates stay in place.
												if (location != null) {
													ChattingActivity.this.currentLatitude = location.getLatitude();
													ChattingActivity.this.currentLongitude = location.getLongitude();
												}
											}
										});
									}
									ChattingActivity.this.chatModel = 3;
									ChattingActivity.this.saveModelSelection(ChattingActivity.this.chatModel, 0);
									ChattingActivity.this.updateModelViews(3, false);
									ChattingActivity.this.keyBoardBar.setCurModel(ChattingActivity.this.chatModel);
									ChattingActivity.this.modelHintText.setText(R.string.chatting_footview_chat_model_location);
								}
							}
						}).onDenied(new PermissionGrantListener() {
							@Override
							public void onAction(List<String> list) {
								if (PermissionRequest.hasAlwaysDeniedPermission(ChattingActivity.this.context, list)) {
									DialogUtil.showPermissionDialog(
											"\u8bf7\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u5730\u56fe\u529f\u80fd",
											ChattingActivity.this.context);
								}
							}
						}).start();
			}
		});
		// Press-and-hold button. Outside call-record mode it records a normal voice clip; in
		// call-record mode it records a call recording, and only when the phone number has at
		// least 8 characters. Action codes are MotionEvent's 0 down, 1 up, 2 move and 3 cancel.
		// Refused cases return false so the touch is not consumed.
		keyBoardBar.getSpeakBtn().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public synchronized boolean onTouch(View view, MotionEvent event) {
				boolean handled = false;
				if ("69705".equals(ChattingActivity.this.chatId)) {
					Toast.makeText(ChattingActivity.this.context, R.string.chatting_kefu_not_click_recording, Toast.LENGTH_SHORT).show();
				} else if (!Environment.getExternalStorageState().equals("mounted")) {
					Toast.makeText(ChattingActivity.this, R.string.chatting_no_sdcard, Toast.LENGTH_SHORT).show();
				} else if (!WeweApplication.isCallRecordMode) {
					WeweApplication.isCallRecordMode = false;
					// Re-targets the contact's own account: chatId is parsed from contactJid and
					// fullJid is chatId plus the fixed domain suffix, replacing any call-record
					// addressing.
					ChattingActivity.this.fullJid = ChattingActivity.this.contactJid;
					ChattingActivity.this.chatId = StringUtil.parseName(ChattingActivity.this.fullJid);
					ChattingActivity.this.fullJid = ChattingActivity.this.chatId + "@im.example";
					// The delete icon's on-screen rectangle is measured on every event, so release
					// and move tests compare the raw touch coordinates against its current
					// position.
					int[] location = new int[2];
					ChattingActivity.this.speakDelIcon.getLocationInWindow(location);
					int top = location[1];
					int left = location[0];
					switch (event.getAction()) {
					case 0:
						// Recording and the animated tips start only in the granted callback. The
						// icons' drawables are cast to AnimationDrawable, so speak_loading must be
						// an animation resource or the cast throws.
						PermissionRequest.with(ChattingActivity.this.context).permission("android.permission.RECORD_AUDIO")
								.rationale(new PermissionRationale() {
									@Override
									public void showRationale(Context context, List<String> list, PermissionRequest2 request) {
										request.execute();
									}
								}).onGranted(new PermissionGrantListener() {
									@Override
									public void onAction(List<String> list) {
										ChattingActivity.this.keyBoardBar.getSpeakBtn()
												.setImageResource(R.drawable.chatpop_speak_pressed);
										ChattingActivity.this.speakTipsLayout.setVisibility(View.VISIBLE);
										ChattingActivity.this.speakDelLine.setVisibility(View.VISIBLE);
										ChattingActivity.this.speakDelIcon.setVisibility(View.VISIBLE);
										ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_pressed_tips);
										ChattingActivity.this.recordStopping = false;
										ChattingActivity.this.speakIconLeft.setImageResource(R.drawable.speak_loading);
										ChattingActivity.this.speakIconRight.setImageResource(R.drawable.speak_loading);
										ChattingActivity.this.remainTimeText.setText(ChattingActivity.this.context.getString(
												R.string.chatting_over_time, "00"));
										ChattingActivity.this.speakAnimLeft = (AnimationDrawable) ChattingActivity.this.speakIconLeft.getDrawable();
										ChattingActivity.this.speakAnimRight = (AnimationDrawable) ChattingActivity.this.speakIconRight.getDrawable();
										if (!ChattingActivity.this.speakAnimLeft.isRunning()) {
											ChattingActivity.this.speakAnimLeft.start();
										}
										if (!ChattingActivity.this.speakAnimRight.isRunning()) {
											ChattingActivity.this.speakAnimRight.start();
										}
										ChattingActivity.this.startRecording();
									}
								}).onDenied(new PermissionGrantListener() {
									@Override
									public void onAction(List<String> list) {
										if (PermissionRequest.hasAlwaysDeniedPermission(ChattingActivity.this.context, list)) {
											DialogUtil.showPermissionDialog(
													"\u8bf7\u5f00\u542f\u5f55\u97f3\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6309\u4f4f\u8bf4\u8bdd",
													ChattingActivity.this.context);
										}
									}
								}).start();
						break;
					case 3:
					case 1: {
						// Both outcomes first restore the idle button and hide the tips and the
						// delete icon.
						ChattingActivity.this.keyBoardBar.getSpeakBtn().setImageResource(R.drawable.chatpop_speak_normal);
						ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_title);
						ChattingActivity.this.speakTipsLayout.setVisibility(View.GONE);
						ChattingActivity.this.speakDelLine.setVisibility(View.GONE);
						ChattingActivity.this.speakDelIcon.setVisibility(View.GONE);
						ChattingActivity.this.speakAnimLeft = null;
						ChattingActivity.this.speakAnimRight = null;
						// 松开在删除图标上则取消录音; so does a gesture the system cancels
						if (event.getAction() == 3 || event.getRawY() >= top && event.getRawY() <= top + ChattingActivity.this.speakDelIcon.getHeight()
								&& event.getRawX() >= left
								&& event.getRawX() <= left + ChattingActivity.this.speakDelIcon.getWidth()) {
							// The clip is deleted here directly; cancelRecording may try again
							// when the clip was long enough, which is harmless because the file is
							// checked for existence first.
							if (ChattingActivity.recordPath != null) {
								File file = new File(ChattingActivity.recordPath);
								if (file.exists()) {
									file.delete();
								}
							}
							ChattingActivity.this.speakDelIcon.setImageResource(R.drawable.chatpop_speak_del_normal);
							// recordThread may already be null, because finishRecording clears the
							// field; cancelRecording then finds nothing left to stop.
							if (ChattingActivity.this.recordThread != null) {
								synchronized (ChattingActivity.this.recordThread) {
									ChattingActivity.this.recordThread.finishRecording();
								}
							}
							ChattingActivity.this.cancelRecording();
							break;
						}
						ChattingActivity.this.stopRecording();
						break;
					}
					case 2:
						// Sliding onto the delete icon switches the hint and highlights the icon,
						// sliding off restores both, so the user sees before lifting whether the
						// clip will be discarded.
						if (event.getRawY() >= top && event.getRawY() <= top + ChattingActivity.this.speakDelIcon.getHeight()
								&& event.getRawX() >= left
								&& event.getRawX() <= left + ChattingActivity.this.speakDelIcon.getWidth()) {
							ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_unpressed_tips);
							ChattingActivity.this.speakDelIcon.setImageResource(R.drawable.chatpop_speak_del_pressed);
							break;
						}
						ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_pressed_tips);
						ChattingActivity.this.speakDelIcon.setImageResource(R.drawable.chatpop_speak_del_normal);
						break;
					default:
						break;
					}
					handled = true;
				} else if (ChattingActivity.this.phoneNumber.length() < 8) {
					Toast.makeText(ChattingActivity.this.context, "\u88ab\u53eb\u53f7\u7801\u4e0d\u6b63\u786e\uff01", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Same gesture handling as the voice branch, but with the call-record button
					// images and title, and fullJid and chatId are left in their call-record form.
					int[] location = new int[2];
					ChattingActivity.this.speakDelIcon.getLocationInWindow(location);
					int top = location[1];
					int left = location[0];
					switch (event.getAction()) {
					case 0:
						PermissionRequest.with(ChattingActivity.this.context).permission("android.permission.RECORD_AUDIO")
								.rationale(new PermissionRationale() {
									@Override
									public void showRationale(Context context, List<String> list, PermissionRequest2 request) {
										request.execute();
									}
								}).onGranted(new PermissionGrantListener() {
									@Override
									public void onAction(List<String> list) {
										ChattingActivity.this.keyBoardBar.getSpeakBtn()
												.setImageResource(R.drawable.chatpop_callrecord_pressed);
										ChattingActivity.this.speakTipsLayout.setVisibility(View.VISIBLE);
										ChattingActivity.this.speakDelLine.setVisibility(View.VISIBLE);
										ChattingActivity.this.speakDelIcon.setVisibility(View.VISIBLE);
										ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_pressed_tips);
										ChattingActivity.this.recordStopping = false;
										ChattingActivity.this.speakIconLeft.setImageResource(R.drawable.speak_loading);
										ChattingActivity.this.speakIconRight.setImageResource(R.drawable.speak_loading);
										ChattingActivity.this.remainTimeText.setText(ChattingActivity.this.context.getString(
												R.string.chatting_over_time, "00"));
										ChattingActivity.this.speakAnimLeft = (AnimationDrawable) ChattingActivity.this.speakIconLeft.getDrawable();
										ChattingActivity.this.speakAnimRight = (AnimationDrawable) ChattingActivity.this.speakIconRight.getDrawable();
										if (!ChattingActivity.this.speakAnimLeft.isRunning()) {
											ChattingActivity.this.speakAnimLeft.start();
										}
										if (!ChattingActivity.this.speakAnimRight.isRunning()) {
											ChattingActivity.this.speakAnimRight.start();
										}
										ChattingActivity.this.startRecording();
									}
								}).onDenied(new PermissionGrantListener() {
									@Override
									public void onAction(List<String> list) {
										if (PermissionRequest.hasAlwaysDeniedPermission(ChattingActivity.this.context, list)) {
											DialogUtil.showPermissionDialog(
													"\u8bf7\u5f00\u542f\u5f55\u97f3\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6309\u4f4f\u7559\u8a00",
													ChattingActivity.this.context);
										}
									}
								}).start();
						break;
					case 3:
					case 1: {
						ChattingActivity.this.keyBoardBar.getSpeakBtn().setImageResource(R.drawable.chatpop_callrecord_normal);
						ChattingActivity.this.speakTipsText.setText(R.string.chatpop_callrecord_title);
						ChattingActivity.this.speakTipsLayout.setVisibility(View.GONE);
						ChattingActivity.this.speakDelLine.setVisibility(View.GONE);
						ChattingActivity.this.speakDelIcon.setVisibility(View.GONE);
						ChattingActivity.this.speakAnimLeft = null;
						ChattingActivity.this.speakAnimRight = null;
						if (event.getAction() == 3 || event.getRawY() >= top && event.getRawY() <= top + ChattingActivity.this.speakDelIcon.getHeight()
								&& event.getRawX() >= left
								&& event.getRawX() <= left + ChattingActivity.this.speakDelIcon.getWidth()) {
							if (ChattingActivity.recordPath != null) {
								File file = new File(ChattingActivity.recordPath);
								if (file.exists()) {
									file.delete();
								}
							}
							ChattingActivity.this.speakDelIcon.setImageResource(R.drawable.chatpop_speak_del_normal);
							if (ChattingActivity.this.recordThread != null) {
								synchronized (ChattingActivity.this.recordThread) {
									ChattingActivity.this.recordThread.finishRecording();
								}
							}
							ChattingActivity.this.cancelRecording();
							break;
						}
						ChattingActivity.this.stopRecording();
						break;
					}
					case 2:
						if (event.getRawY() >= top && event.getRawY() <= top + ChattingActivity.this.speakDelIcon.getHeight()
								&& event.getRawX() >= left
								&& event.getRawX() <= left + ChattingActivity.this.speakDelIcon.getWidth()) {
							ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_unpressed_tips);
							ChattingActivity.this.speakDelIcon.setImageResource(R.drawable.chatpop_speak_del_pressed);
							break;
						}
						ChattingActivity.this.speakTipsText.setText(R.string.chatpop_speak_pressed_tips);
						ChattingActivity.this.speakDelIcon.setImageResource(R.drawable.chatpop_speak_del_normal);
						break;
					default:
						break;
					}
					handled = true;
				}
				return handled;
			}
		});
		keyBoardBar.getButtonPic().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("69705".equals(ChattingActivity.this.chatId)) {
					Toast.makeText(ChattingActivity.this.context, R.string.chatting_kefu_not_click_image, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(ChattingActivity.this.contactJid)) {
					Toast.makeText(ChattingActivity.this, R.string.only_call_record, Toast.LENGTH_SHORT).show();
				} else {
					ChattingActivity.this.keyBoardBar.b();
					ChattingActivity.this.keyBoardBar.a(-1);
					WeweApplication.isCallRecordMode = false;
					ChattingActivity.this.fullJid = ChattingActivity.this.contactJid;
					ChattingActivity.this.chatId = StringUtil.parseName(ChattingActivity.this.fullJid);
					ChattingActivity.this.fullJid = ChattingActivity.this.chatId + "@im.example";
					if (Environment.getExternalStorageState().equals("mounted")) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction("android.intent.action.GET_CONTENT");
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						ChattingActivity.this.startActivityForResult(Intent.createChooser(intent,
								ChattingActivity.this.getString(R.string.select_opre)), 0);
					} else {
						Toast.makeText(ChattingActivity.this, R.string.chatting_no_sdcard, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// Runs before the list builds its context menu: it records selectedMessage, which
		// onCreateContextMenu reads, and returns false so the menu still opens. Received traceless
		// items (direction 0, message type "5") also get a full-width popup and are marked
		// destroyed at once.
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 长按查看收到的无痕消息
				ChattingActivity.this.longPressing = true;
				// Popup geometry: the top is the status bar plus 50dp and the height is the rest
				// of the screen. Example: a 72 px status bar and 150 px for 50dp give a top of
				// 222; on a 2340 px screen the popup is 2118 px high.
				int popupTop = ScreenUtil.getStatusBarHeight(ChattingActivity.this.context)
						+ ScreenUtil.dpToPx(ChattingActivity.this.context, 50.0F);
				ChattingActivity.this.selectedMessage = ChattingActivity.this.messages.get(position);
				int width = ((WindowManager) ChattingActivity.this.context.getSystemService("window")).getDefaultDisplay()
						.getWidth();
				int popupHeight = ScreenUtil.getScreenHeight(ChattingActivity.this.context) - popupTop;
				if (ChattingActivity.this.selectedMessage.getDirection() == 0
						&& "5".equals(ChattingActivity.this.selectedMessage.getMessageType())) {
					// Type 400 shows the text, with emoticons expanded, next to the contact
					// avatar.
					if (ChattingActivity.this.selectedMessage.getType() == 400) {
						View popupView = LayoutInflater.from(ChattingActivity.this.context)
								.inflate(R.layout.traceless_chat_query_popup, null);
						ChattingActivity.this.popupWindow = new PopupWindow(popupView, -2, -2, true);
						ChattingActivity.this.popupWindow.setWidth(width);
						ChattingActivity.this.popupWindow.setHeight(popupHeight);
						ChattingActivity.this.popupWindow.showAtLocation(itemView, 17, 0, popupTop);
						TextView queryText = (TextView) popupView.findViewById(R.id.traceless_chat_query_text);
						CircleImageView avatarView = (CircleImageView) popupView.findViewById(R.id.chatting_avatar_traceless);
						if (ChattingActivity.this.contactAvatar != null) {
							avatarView.setImageBitmap(ChattingActivity.this.contactAvatar);
						}
						queryText.setText(UploadUtils.parseEmoticons(ChattingActivity.this.context,
								ChattingActivity.this.selectedMessage.getBody(), ChattingActivity.this.emojiSize));
					}
					// Type 600 starts playing at once. The length label is 50 px plus 1% of the
					// screen width per second, capped at half the width: on a 1080 px screen 10 s
					// gives 158 px, while 60 s would give 698 and is cut to 540.
					if (ChattingActivity.this.selectedMessage.getType() == 600) {
						View popupView = LayoutInflater.from(ChattingActivity.this.context)
								.inflate(R.layout.traceless_chat_query_popup, null);
						ChattingActivity.this.popupWindow = new PopupWindow(popupView, -2, -2, true);
						ChattingActivity.this.popupWindow.setWidth(width);
						ChattingActivity.this.popupWindow.setHeight(popupHeight);
						ChattingActivity.this.popupWindow.showAtLocation(itemView, 17, 0, popupTop);
						ChattingActivity.this.voiceLengthText = (TextView) popupView.findViewById(R.id.chatting_voice_length_traceless);
						LinearLayout contentLayout = (LinearLayout) popupView.findViewById(R.id.chatting_content_traceless_ll);
						ChattingActivity.this.tracelessVoiceIcon = (ImageView) popupView.findViewById(R.id.traceless_chatting_voice_play_anim_tv);
						ChattingActivity.this.tracelessVoiceIcon.setImageResource(R.drawable.anim_chat_voice_play_from);
						ChattingActivity.this.tracelessVoiceIcon.setVisibility(View.VISIBLE);
						ChattingActivity.this.voiceAnim = (AnimationDrawable) ChattingActivity.this.tracelessVoiceIcon.getDrawable();
						String durationText = ChattingActivity.this.selectedMessage.getVoiceDuration() + "''";
						ViewGroup.LayoutParams layoutParams = ChattingActivity.this.voiceLengthText.getLayoutParams();
						layoutParams.width = (int) (50.0 + ChattingActivity.this.selectedMessage.getVoiceDuration() * width * 0.01);
						if (layoutParams.width > width * 0.5) {
							layoutParams.width = (int) (width * 0.5);
						}
						ChattingActivity.this.voiceLengthText.setLayoutParams(layoutParams);
						ChattingActivity.this.voiceLengthText.setText("" + durationText);
						ChattingActivity.this.voiceLengthText.setVisibility(View.VISIBLE);
						ChattingActivity.this.voiceLengthText.setTextColor(ChattingActivity.this.getResources()
								.getColor(R.color.chatting_voice_from_text_color));
						ChattingActivity.this.playVoice(ChattingActivity.this.selectedMessage);
						ChattingActivity.this.voiceAnim.start();
						// Tapping the bubble toggles playback: a play thread that has not
						// terminated is stopped and the idle icon shown, otherwise the clip plays
						// again with its animation.
						contentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ChattingActivity.this.tracelessVoiceIcon.setImageResource(R.drawable.anim_chat_voice_play_from);
								ChattingActivity.this.voiceAnim = (AnimationDrawable) ChattingActivity.this.tracelessVoiceIcon.getDrawable();
								if (ChattingActivity.this.playThread != null
										&& ChattingActivity.this.playThread.getState() != Thread.State.TERMINATED) {
									if (ChattingActivity.this.voiceAnim.isRunning()) {
										ChattingActivity.this.voiceAnim.stop();
									}
									ChattingActivity.this.tracelessVoiceIcon.setImageResource(R.drawable.anim_chat_voice_play_from3);
									ChattingActivity.this.stopPlaying();
								} else {
									ChattingActivity.this.playVoice(ChattingActivity.this.selectedMessage);
									ChattingActivity.this.voiceAnim.start();
								}
							}
						});
						ChattingActivity.this.destroyText = (TextView) popupView.findViewById(R.id.traceless_chat_destory);
						ChattingActivity.this.destroyText.setText(R.string.now_destroy);
						ChattingActivity.this.destroyText.setTextColor(ChattingActivity.this.getResources()
								.getColor(R.color.blue_sky));
						ChattingActivity.this.destroyText.setBackground(ChattingActivity.this.getResources()
								.getDrawable(R.drawable.add_btn));
						// Lifting the finger does not close the voice popup; this button closes
						// it, stops playback if running, deletes the clip file and refreshes the
						// list.
						ChattingActivity.this.destroyText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (ChattingActivity.this.popupWindow != null && ChattingActivity.this.popupWindow.isShowing()) {
									ChattingActivity.this.popupWindow.dismiss();
								}
								if (ChattingActivity.this.playThread != null
										&& ChattingActivity.this.playThread.getState() != Thread.State.TERMINATED) {
									ChattingActivity.this.stopPlaying();
								}
								String voicePath = ChattingActivity.this.selectedMessage.getVoicePath();
								File file = null;
								if (!TextUtils.isEmpty(voicePath)) {
									file = new File(voicePath);
								}
								if (file != null && file.exists()) {
									file.delete();
								}
								ChattingActivity.this.adapter.notifyDataSetChanged();
							}
						});
					}
					// Type 500 clears the image loader's memory cache, then decodes the picture
					// into popupImageBitmap, limited to the popup width minus 55dp and the popup
					// height minus 180dp. The list's touch listener recycles the bitmap and
					// deletes the file when the finger lifts.
					if (ChattingActivity.this.selectedMessage.getType() == 500) {
						ImageLoaderUtil.clearMemory(ChattingActivity.this.context);
						View popupView = LayoutInflater.from(ChattingActivity.this.context)
								.inflate(R.layout.show_traceless_image, null);
						ChattingActivity.this.popupWindow = new PopupWindow(popupView, -2, -2, true);
						ChattingActivity.this.popupWindow.setWidth(width);
						ChattingActivity.this.popupWindow.setHeight(popupHeight);
						ChattingActivity.this.popupWindow.showAtLocation(itemView, 17, 0, popupTop);
						ImageView imageView = (ImageView) popupView.findViewById(R.id.show_traceless_image);
						LinearLayout imageLayout = (LinearLayout) popupView.findViewById(R.id.ll);
						ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
						layoutParams.height = popupHeight - ScreenUtil.dpToPx(ChattingActivity.this.context, 180.0F);
						imageLayout.setLayoutParams(layoutParams);
						imageView.getLayoutParams();
						imageView.setMaxWidth(width - ScreenUtil.dpToPx(ChattingActivity.this.context, 55.0F));
						imageView.setMaxHeight(layoutParams.height);
						Logger.i("dj", "MaxHeight:" + layoutParams.height);
						Logger.i("dj", "MaxWidth:" + (width - ScreenUtil.dpToPx(ChattingActivity.this.context, 55.0F)));
						String picPath = ChattingActivity.this.selectedMessage.getPicPath();
						TextView describeText = (TextView) popupView.findViewById(R.id.show_traceless_image_describe);
						if (picPath != null) {
							ChattingActivity.this.popupImageBitmap = BitmapFactory.decodeFile(picPath);
						}
						if (ChattingActivity.this.popupImageBitmap != null) {
							imageView.setImageBitmap(ChattingActivity.this.popupImageBitmap);
						}
						String body = ChattingActivity.this.selectedMessage.getBody();
						if (!TextUtils.isEmpty(body)) {
							describeText.setText(body);
						}
					}
					// Runs for every received traceless type as soon as the popup is built, so the
					// stored row is rewritten as destroyed while the user is still viewing it.
					ChattingActivity.this.destroyTracelessMessage();
				}
				return false;
			}
		});
		// On a finger lift following a long press, text and picture popups are closed, the picture
		// file is deleted and longPressing cleared; voice popups stay open until their own button
		// is used. Returning false keeps scrolling and item clicks working.
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// 松手后关闭无痕消息弹窗并删除图片
				if (event.getAction() != 0 && event.getAction() == 1) {
					if (ChattingActivity.this.longPressing && ChattingActivity.this.selectedMessage != null
							&& ChattingActivity.this.selectedMessage.getDirection() == 0) {
						if (ChattingActivity.this.selectedMessage.getType() == 400) {
							if (ChattingActivity.this.popupWindow != null && ChattingActivity.this.popupWindow.isShowing()) {
								ChattingActivity.this.popupWindow.dismiss();
							}
							ChattingActivity.this.adapter.notifyDataSetChanged();
						}
						if (ChattingActivity.this.selectedMessage.getType() == 500) {
							if (ChattingActivity.this.popupImageBitmap != null
									&& !ChattingActivity.this.popupImageBitmap.isRecycled()) {
								ChattingActivity.this.popupImageBitmap.recycle();
							}
							if (ChattingActivity.this.popupWindow != null && ChattingActivity.this.popupWindow.isShowing()) {
								ChattingActivity.this.popupWindow.dismiss();
							}
							String picPath = ChattingActivity.this.selectedMessage.getPicPath();
							File file = null;
							if (picPath != null && !"".equals(picPath)) {
								file = new File(picPath);
							}
							if (file != null && file.exists()) {
								file.delete();
							}
							ChattingActivity.this.adapter.notifyDataSetChanged();
						}
					}
					ChattingActivity.this.longPressing = false;
				}
				return false;
			}
		});
		// Scrolls to the end 100 ms after setup: message 5 without a position means the bottom.
		android.os.Message message = android.os.Message.obtain(uiHandler, 5);
		uiHandler.sendMessageDelayed(message, 100L);
		// Off the main thread, rows already marked destroyed (message type 6) are purged and the
		// unread count for this chat is reset.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChattingActivity.this.deleteDestroyedMessages();
				ChattingActivity.this.messageDataHelper.resetUnreadCount(ChattingActivity.this.chatId);
			}
		}).start();
	}

	/**
	 * Restores the mode from chatPrefs (default 3, forced to 1 for chat id 69705), shows its hint
	 * in a list footer and asks for location permission. It reads chatPrefs and messageList, so it
	 * must follow initChatData and setContentView.
	 */
	public void initFootView() {
		if ("69705".equals(chatId)) {
			chatModel = 1;
		} else {
			chatModel = chatPrefs.getInt("msg_model_selected", 3);
		}
		footView = LayoutInflater.from(context).inflate(R.layout.chatting_list_view_footview, null);
		footView.setVisibility(View.VISIBLE);
		footView.setClickable(false);
		modelHintText = (TextView) footView.findViewById(R.id.chatting_model_footview);
		if (chatModel == 1) {
			modelHintText.setText(R.string.chatting_footview_chat_model_nomal);
		} else if (chatModel == 2) {
			modelHintText.setText(R.string.chatting_footview_chat_model_traceless);
		} else if (chatModel == 3) {
			modelHintText.setText(R.string.chatting_footview_chat_model_location);
		}
		// Passing false for isSelectable keeps the footer from reacting to item clicks.
		messageList.addFooterView(footView, null, false);
		PermissionRequest.with(context)
				.permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
				.rationale(new PermissionRationale() {
					@Override
					public void showRationale(Context context, List<String> list, PermissionRequest2 request) {
						request.execute();
					}
				}).onGranted(new PermissionGrantListener() {
					@Override
					public void onAction(List<String> list) {
						ChattingActivity.this.locationClient = new LocationClient(ChattingActivity.this.context);
						LocationClientOption option = new LocationClientOption();
						option.setOpenGps(true);
						option.setCoorType("bd09ll");
						option.setPriority(2);
						option.setProdName("wewe");
						option.setScanSpan(5000);
						ChattingActivity.this.locationClient.setLocOption(option);
						// The client is configured whenever permission is granted but started only
						// in location mode; switching to location mode later starts it from the
						// mode row's listener.
						if (ChattingActivity.this.chatModel == 3) {
							ChattingActivity.this.locationClient.start();
							ChattingActivity.this.locationClient.requestLocation();
						}
						ChattingActivity.this.locationClient.registerLocationListener(new BDLocationListener() {
							@Override
							public void onReceiveLocation(BDLocation location) {
								if (location != null) {
									ChattingActivity.this.currentLatitude = location.getLatitude();
									ChattingActivity.this.currentLongitude = location.getLongitude();
								}
							}
						});
					}
				}).onDenied(new PermissionGrantListener() {
					@Override
					public void onAction(List<String> list) {
						if (PermissionRequest.hasAlwaysDeniedPermission(ChattingActivity.this.context, list)) {
							DialogUtil.showPermissionDialog(
									"\u8bf7\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u5730\u56fe\u529f\u80fd",
									ChattingActivity.this.context);
						}
					}
				}).start();
	}

	/**
	 * Binds the keyboard bar, the three mode rows and the extra-action rows, then wires their
	 * clicks. It must run before onCreate attaches listeners to msgModeLayout, tracelessModeLayout
	 * and locationModeLayout, which are looked up here.
	 */
	public void initKeyBoardBar() {
		keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
		keyBoardBar.setBuilder(AppInitializer.getKeyBoardBuilder(this));
		msgModeLayout = (RelativeLayout) findViewById(R.id.chatpop_model_msg);
		msgModeIcon = (ImageView) findViewById(R.id.chatpop_model_msg_icon);
		msgModeText = (TextView) findViewById(R.id.chatpop_model_msg_text);
		tracelessModeLayout = (RelativeLayout) findViewById(R.id.chatpop_model_traceless);
		tracelessModeIcon = (ImageView) findViewById(R.id.chatpop_model_traceless_icon);
		tracelessModeText = (TextView) findViewById(R.id.chatpop_model_traceless_text);
		locationModeLayout = (RelativeLayout) findViewById(R.id.chatpop_model_location);
		locationModeIcon = (ImageView) findViewById(R.id.chatpop_model_location_icon);
		locationModeText = (TextView) findViewById(R.id.chatpop_model_location_text);
		speakTipsLayout = (RelativeLayout) findViewById(R.id.chatpop_speak_time_tips_rly);
		speakTipsText = (TextView) findViewById(R.id.chatpop_speak_tips);
		speakDelLine = (ImageView) findViewById(R.id.chatpop_speak_delline);
		speakDelIcon = (ImageView) findViewById(R.id.chatpop_speak_del);
		remainTimeText = (TextView) findViewById(R.id.chatpop_speak_remain_time);
		speakIconLeft = (ImageView) findViewById(R.id.chatpop_speak_icon_left);
		speakIconRight = (ImageView) findViewById(R.id.chatpop_speak_icon_right);
		cameraLayout = (RelativeLayout) findViewById(R.id.chatpop_additional_camera);
		additionalLocationLayout = (RelativeLayout) findViewById(R.id.chatpop_additional_location);
		callRecordLayout = (RelativeLayout) findViewById(R.id.chatpop_additional_callrecord);
		callLayout = (RelativeLayout) findViewById(R.id.chatpop_additional_call);
		keyBoardBar.setCurModel(chatModel);
		updateModelViews(chatModel, true);
		if (TextUtils.isEmpty(contactJid)) {
			// 仅支持电话留言时禁用其他输入
			keyBoardBar.getEt_chat().setKeyListener(null);
			keyBoardBar.getImageMessage().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(ChattingActivity.this, R.string.only_call_record, Toast.LENGTH_SHORT).show();
				}
			});
			keyBoardBar.getButtonVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(ChattingActivity.this, R.string.only_call_record, Toast.LENGTH_SHORT).show();
				}
			});
			keyBoardBar.getImageFace().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(ChattingActivity.this, R.string.only_call_record, Toast.LENGTH_SHORT).show();
				}
			});
			keyBoardBar.getImageMulti().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(ChattingActivity.this, R.string.only_call_record, Toast.LENGTH_SHORT).show();
				}
			});
		}
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Camera: after permission an empty row is inserted into MediaStore images and its
				// uri is passed as the capture output. onActivityResult request 2 reads
				// cameraImageUri back, so the field must still hold it when the result arrives.
				if ("69705".equals(ChattingActivity.this.chatId)) {
					Toast.makeText(ChattingActivity.this.context, R.string.chatting_kefu_not_click_image, Toast.LENGTH_SHORT).show();
				} else {
					PermissionRequest.with(ChattingActivity.this.context).permission("android.permission.CAMERA")
							.rationale(new PermissionRationale() {
								@Override
								public void showRationale(Context context, List<String> list, PermissionRequest2 request) {
									request.execute();
								}
							}).onGranted(new PermissionGrantListener() {
								@Override
								public void onAction(List<String> list) {
									WeweApplication.isCallRecordMode = false;
									ChattingActivity.this.fullJid = ChattingActivity.this.contactJid;
									ChattingActivity.this.chatId = StringUtil.parseName(ChattingActivity.this.fullJid);
									ChattingActivity.this.fullJid = ChattingActivity.this.chatId + "@im.example";
									try {
										if (Environment.getExternalStorageState().equals("mounted")) {
											Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
											ContentValues values = new ContentValues();
											ChattingActivity.this.cameraImageUri = ChattingActivity.this.context.getContentResolver()
													.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
											intent.putExtra("output", ChattingActivity.this.cameraImageUri);
											ChattingActivity.this.startActivityForResult(intent, 2);
										} else {
											Toast.makeText(ChattingActivity.this, R.string.chatting_no_sdcard, Toast.LENGTH_LONG).show();
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}).onDenied(new PermissionGrantListener() {
								@Override
								public void onAction(List<String> list) {
									if (PermissionRequest.hasAlwaysDeniedPermission(ChattingActivity.this.context, list)) {
										DialogUtil.showPermissionDialog(
												"\u8bf7\u5f00\u542f\u76f8\u673a\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u76f8\u673a\u529f\u80fd",
												ChattingActivity.this.context);
									}
								}
							}).start();
				}
			}
		});
		additionalLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Location attachment: after permission it opens LocationMapActivity with request
				// 5, whose result is sent as message 22. Chat id 69705 is refused.
				PermissionRequest.with(ChattingActivity.this.context)
						.permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
						.rationale(new PermissionRationale() {
							@Override
							public void showRationale(Context context, List<String> list, PermissionRequest2 request) {
								request.execute();
							}
						}).onGranted(new PermissionGrantListener() {
							@Override
							public void onAction(List<String> list) {
								if ("69705".equals(ChattingActivity.this.chatId)) {
									Toast.makeText(ChattingActivity.this.context,
											R.string.chatting_kefu_not_click_location, Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(ChattingActivity.this.context, LocationMapActivity.class);
									ChattingActivity.this.startActivityForResult(intent, 5);
								}
							}
						}).onDenied(new PermissionGrantListener() {
							@Override
							public void onAction(List<String> list) {
								if (PermissionRequest.hasAlwaysDeniedPermission(ChattingActivity.this.context, list)) {
									DialogUtil.showPermissionDialog(
											"\u8bf7\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u4f4d\u7f6e\u529f\u80fd",
											ChattingActivity.this.context);
								}
							}
						}).start();
			}
		});
		callRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refused for chat id 69705, in traceless mode and for customer-service chats.
				// Otherwise it turns the app-wide call-record flag on, which changes how
				// createMessage, saveMessage and sendVoice address and label later messages, and
				// calls keyBoardBar.a(true), b(1) and a(-1).
				if ("69705".equals(ChattingActivity.this.chatId)) {
					Toast.makeText(ChattingActivity.this.context,
							R.string.chatting_kefu_not_click_call_recording, Toast.LENGTH_SHORT).show();
				} else if (ChattingActivity.this.chatModel == 2) {
					DialogUtil.showTipsDialog(ChattingActivity.this.context,
							ChattingActivity.this.getString(R.string.traceless_chat_model_dialog_not_support_callrecord),
							ChattingActivity.this.keyBoardBar.getEt_chat());
				} else if (!TextUtils.isEmpty(ChattingActivity.this.customerServiceFlag)) {
					Toast.makeText(ChattingActivity.this.context,
							"\u7b2c\u4e09\u65b9\u5ba2\u670d\u4e0d\u652f\u6301\u7535\u8bdd\u7559\u8a00", Toast.LENGTH_SHORT).show();
				} else {
					WeweApplication.isCallRecordMode = true;
					ChattingActivity.this.keyBoardBar.a(true);
					ChattingActivity.this.keyBoardBar.b(1);
					ChattingActivity.this.keyBoardBar.a(-1);
				}
			}
		});
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Customer-service chats are refused; otherwise the number in contactInfo is
				// called, and nothing happens when it is empty.
				if (!TextUtils.isEmpty(ChattingActivity.this.customerServiceFlag)) {
					Toast.makeText(ChattingActivity.this.context,
							"\u7b2c\u4e09\u65b9\u5ba2\u670d\u4e0d\u652f\u6301\u6253\u7535\u8bdd", Toast.LENGTH_SHORT).show();
				} else {
					String phone = ChattingActivity.this.contactInfo.getPhone();
					if (!TextUtils.isEmpty(phone)) {
						CallManager.getInstance().call(phone, ChattingActivity.this.context, false);
					}
				}
			}
		});
		keyBoardBar.getEmoticonsPageView().a(new EmoticonListener() {
			@Override
			public void onItemClick(EmoticonItem item) {
				// Only emoticons with event type 2 are handled; they are sent as pictures using
				// the file path behind the icon's file uri, and a null path sends nothing.
				if (item.getEventType() == 2L) {
					if ("69705".equals(ChattingActivity.this.chatId)) {
						Toast.makeText(ChattingActivity.this.context, R.string.chatting_kefu_not_click_image, Toast.LENGTH_SHORT).show();
					} else {
						String path = ImageBase.Scheme.FILE.crop(item.getIconUri());
						Logger.d("zh", "\u8868\u60c5\u5730\u5740\uff1a" + path);
						if (path != null) {
							ChattingActivity.this.sendImage(path);
						}
					}
				}
			}

			@Override
			public void onItemDisplay(EmoticonItem item) {
			}

			@Override
			public void onPageChanged(int page) {
			}
		});
		keyBoardBar.setOnKeyBoardBarViewListener(new XhsEmoticonsKeyBoardBar.a() {
			@Override
			public void a(int state, int height) {
				// post defers the scroll until the list has been laid out for the new keyboard
				// height, so the last row ends up visible.
				ChattingActivity.this.messageList.post(new Runnable() {
					@Override
					public void run() {
						ChattingActivity.this.messageList.setSelection(ChattingActivity.this.messageList.getAdapter().getCount() - 1);
					}
				});
			}

			@Override
			public void a(String text) {
				// Sending text: leaves call-record mode, re-targets the contact, then picks type
				// 100 for modes 1 and 3 or 400 for mode 2, adds non-zero coordinates in mode 3,
				// and stores the message before handing it to the service.
				if (!TextUtils.isEmpty(text)) {
					WeweApplication.isCallRecordMode = false;
					ChattingActivity.this.fullJid = ChattingActivity.this.contactJid;
					ChattingActivity.this.chatId = StringUtil.parseName(ChattingActivity.this.fullJid);
					ChattingActivity.this.fullJid = ChattingActivity.this.chatId + "@im.example";
					if (text != null && !text.equals("")) {
						Message message = null;
						if (ChattingActivity.this.chatModel != 1 && ChattingActivity.this.chatModel != 3) {
							if (ChattingActivity.this.chatModel == 2) {
								message = ChattingActivity.this.createMessage(Integer.valueOf(400));
							}
						} else {
							message = ChattingActivity.this.createMessage(Integer.valueOf(100));
						}
						if (ChattingActivity.this.chatModel == 3) {
							if (ChattingActivity.this.currentLatitude != 0.0) {
								message.setLatitude(String.valueOf(ChattingActivity.this.currentLatitude));
							}
							if (ChattingActivity.this.currentLongitude != 0.0) {
								message.setLongitude(String.valueOf(ChattingActivity.this.currentLongitude));
							}
						}
						message.setBody(text);
						ChattingActivity.this.saveMessage(message);
						ChattingActivity.this.sendChatMessage(message);
					}
					ChattingActivity.this.keyBoardBar.a();
				}
			}
		});
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case 0:
					// 滚动到顶部时加载更多
					if (ChattingActivity.this.messages.size() > ChattingActivity.this.displayMsgCount
							&& ChattingActivity.this.messageList.getFirstVisiblePosition() == 0) {
						Logger.d("zh",
								"\u5230\u8fbe\u9876\u7aef\u52a0\u8f7d\u66f4\u591a\u6570\u636e\u3002\u3002\u3002");
						Logger.d("zh",
								"messages.size()\uff1a" + ChattingActivity.this.messages.size() + "---displayMsgCount:"
										+ ChattingActivity.this.displayMsgCount);
						// Example: 20 rows shown and more stored, so displayMsgCount becomes 40
						// and the next query asks for 41 rows.
						ChattingActivity.this.displayMsgCount = ChattingActivity.this.displayMsgCount + 20;
						ChattingActivity.this.loadingMore = true;
						ChattingActivity.this.queryMessages(ChattingActivity.this.adapter.getQueryHandler(),
								ChattingActivity.this.chatId);
						ChattingActivity.this.adapter.notifyDataSetChanged();
						android.os.Message message = android.os.Message.obtain(ChattingActivity.this.uiHandler, 5);
						Bundle bundle = new Bundle();
						// The query completes later on this same thread, so messages.size() here
						// is still the size before the new rows arrive. On the first load-more
						// (40) two more are subtracted. Example: size 22 and lastMessageCount 0
						// give position 20 on the first round.
						bundle.putInt("position",
								ChattingActivity.this.displayMsgCount == 40
										? ChattingActivity.this.messages.size() - ChattingActivity.this.lastMessageCount - 2
										: ChattingActivity.this.messages.size() - ChattingActivity.this.lastMessageCount);
						message.setData(bundle);
						ChattingActivity.this.uiHandler.sendMessageDelayed(message, 250L);
						ChattingActivity.this.lastMessageCount = ChattingActivity.this.messages.size();
						ChattingActivity.this.loadingMore = false;
					}
					break;
				case 1:
					// Starting a touch scroll calls keyBoardBar.b() and a(-1).
					ChattingActivity.this.keyBoardBar.b();
					ChattingActivity.this.keyBoardBar.a(-1);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * The keyboard's mode icon follows the chatModel field, in its normal variant when normalIcon
	 * is true and its selected variant otherwise, while the three panel rows highlight whichever
	 * mode the model argument names.
	 */
	public void updateModelViews(int model, boolean normalIcon) {
		int selectedBg = R.drawable.chatpop_item_selected;
		if (normalIcon) {
			if (chatModel == 1) {
				keyBoardBar.getImageMessage().setImageResource(R.drawable.chatbar_msg_normal);
			} else if (chatModel == 2) {
				keyBoardBar.getImageMessage().setImageResource(R.drawable.chatbar_wh_normal);
			} else {
				keyBoardBar.getImageMessage().setImageResource(R.drawable.chatbar_location_normal);
			}
		} else if (chatModel == 1) {
			keyBoardBar.getImageMessage().setImageResource(R.drawable.chatbar_msg_selected);
		} else if (chatModel == 2) {
			keyBoardBar.getImageMessage().setImageResource(R.drawable.chatbar_wh_selected);
		} else {
			keyBoardBar.getImageMessage().setImageResource(R.drawable.chatbar_location_selected);
		}
		msgModeLayout.setBackgroundResource(model == 1 ? R.drawable.chatpop_item_selected
				: R.drawable.chatpop_item_normal);
		msgModeIcon.setImageResource(model == 1 ? R.drawable.chatpop_model_msg_selected
				: R.drawable.chatpop_model_msg_normal);
		msgModeText.setTextColor(model == 1 ? getResources().getColor(R.color.speak_remain_time)
				: getResources().getColor(R.color.grey_text));
		tracelessModeLayout.setBackgroundResource(model == 2 ? R.drawable.chatpop_item_selected
				: R.drawable.chatpop_item_normal);
		tracelessModeIcon.setImageResource(model == 2 ? R.drawable.chatpop_model_traceless_selected
				: R.drawable.chatpop_model_traceless_normal);
		tracelessModeText.setTextColor(model == 2 ? getResources().getColor(R.color.speak_remain_time)
				: getResources().getColor(R.color.grey_text));
		locationModeLayout.setBackgroundResource(model != 3 ? R.drawable.chatpop_item_normal : selectedBg);
		locationModeIcon.setImageResource(model == 3 ? R.drawable.chatpop_model_location_selected
				: R.drawable.chatpop_model_location_normal);
		locationModeText.setTextColor(model == 3 ? getResources().getColor(R.color.speak_remain_time)
				: getResources().getColor(R.color.grey_text));
	}

	private void destroyTracelessMessage() {
		// 标记无痕消息为已销毁并发送已读回执
		Uri uri = ChatContract.Messages.History.CONTENT_URI;
		// The where clause includes contact_id only when it parses as an integer: contact id
		// "1234" with row 57 gives contact_id==1234 AND _id==57, while a non-numeric id leaves
		// just _id==57.
		StringBuffer buffer = new StringBuffer();
		try {
			Integer contactIdValue = Integer.parseInt(selectedMessage.getContactId());
			buffer.append("contact_id");
			buffer.append("==").append(contactIdValue).append(" AND ");
		} catch (NumberFormatException e1) {
		}
		buffer.append("_id");
		buffer.append("==").append(selectedMessage.getId());
		ContentValues values = new ContentValues();
		// The row keeps its place but gets fixed text and message type 6, which
		// deleteDestroyedMessages later removes and getView shows as already read.
		values.put("text_content", "\u5df2\u9500\u6bc1");
		values.put("message_type", "6");
		context.getContentResolver().update(uri, values, buffer.toString(), null);
		// The same Message object is stored with type "11" and then switched to "5" before it is
		// handed to the service as the read receipt.
		Message message = createReceiptMessage(selectedMessage.getMessageId());
		message.setMessageType("11");
		messageDataHelper.insertMessage(message);
		message.setMessageType("5");
		sendReadReceipt(message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Publishes uiHandler so other components can post typing-status messages 8 and 9 to this
		// screen.
		HandlerUtil.chatStatusChangeHandler = uiHandler;
		// Any earlier observer is dropped before registering a new one, so repeated starts never
		// leave two observers requerying.
		if (chatObserver != null)
			getContentResolver().unregisterContentObserver(chatObserver);
		chatObserver = new ChatObserver(new Handler());
		Uri uri = ChatContract.Messages.History.CONTENT_URI;
		getContentResolver().registerContentObserver(uri, true, chatObserver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Loads the user's avatar once, applies the chosen background, marks this chat as current,
		// opens the chat session 500 ms later, restores any draft, and re-enters the call-record
		// keyboard layout when the app-wide flag is set.
		super.onResume();
		WeweApplication.isChatting = true;
		if (myAvatar == null) {
			loadMyAvatar(PreferenceManager.getDefaultSharedPreferences(this).getString("account_username", null));
		}
		messageList.setBackgroundResource(defaultPrefs.getInt("chat_bg", R.drawable.chat_bg_1));
		WeweApplication.currentChatId = chatId;
		uiHandler.sendEmptyMessageDelayed(11, 500L);
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("ChattingActivity");
		MobclickAgent.onResume(this);
		if (!TextUtils.isEmpty(chatPrefs.getString("temp_content", ""))) {
			keyBoardBar.getEt_chat().setText(chatPrefs.getString("temp_content", ""));
		}
		if (WeweApplication.isCallRecordMode) {
			keyBoardBar.c();
			keyBoardBar.a(true);
			keyBoardBar.b(1);
			keyBoardBar.a(-1);
		}
		keyBoardBar.b();
		if (defaultPrefs.getBoolean(speakFlagKey, true)) {
			speakModeButton.setImageResource(R.drawable.chat_speak_on);
		} else {
			speakModeButton.setImageResource(R.drawable.chat_speak_off);
		}
	}

	/**
	 * Uses the shared database helper, or a new one created here, opening it when needed, then
	 * builds the avatar from the account's own contact record and local phone.
	 */
	private void loadMyAvatar(String account) {
		DatabaseHelper dbUtil = HandlerUtil.dbUtil;
		if (dbUtil == null) {
			dbUtil = new DatabaseHelper(this);
		}
		if (!dbUtil.isOpen()) {
			dbUtil.open();
		}
		myAvatar = AvatarUtil.createMyAvatar(dbUtil.queryContact(account), context, localPhone);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WeweApplication.isChatting = false;
		// A clip still playing gets message 4, which resets its icon and the audio mode.
		if (playThread != null && playThread.getState() != Thread.State.TERMINATED) {
			uiHandler.sendEmptyMessage(4);
		}
		// Clears the unread count and broadcasts MISSED_MESSAGE_COUNT_CHANGE so other screens can
		// update their badges.
		messageDataHelper.resetUnreadCount(chatId);
		sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
		MobclickAgent.onPageEnd("ChattingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Closes the chat session and drops the inherited service references; onResume's message
		// 11 reopens the session.
		WeweApplication.currentChatId = null;
		try {
			if (chatManager != null) {
				chatManager = null;
			}
			if (chatService != null) {
				chatService.setChatOpen(false);
				chatService = null;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		serviceBinder = null;
		connection = null;
		stopPlaying();
		// The shared picture bitmaps are recycled and nulled here and rebuilt by the next getView.
		if (imageBitmap != null && !imageBitmap.isRecycled()) {
			imageBitmap.recycle();
			imageBitmap = null;
			System.gc();
		}
		if (contactAvatar != null && contactAvatar.isRecycled()) {
			contactAvatar.recycle();
		}
		if (myAvatar != null && myAvatar.isRecycled()) {
			myAvatar.recycle();
		}
		if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
			thumbnailBitmap.recycle();
			thumbnailBitmap = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both observers, clears the app-wide mode flags, purges destroyed rows,
		// empties the stored draft when the box is empty, and stops the typing timer and location
		// client.
		super.onDestroy();
		if (chatObserver != null) {
			getContentResolver().unregisterContentObserver(chatObserver);
		}
		if (avatarObserver != null) {
			getContentResolver().unregisterContentObserver(avatarObserver);
		}
		WeweApplication.isCallRecordMode = false;
		WeweApplication.tracelessSupported = false;
		WeweApplication.locationChatSupported = false;
		deleteDestroyedMessages();
		if (keyBoardBar != null && TextUtils.isEmpty(keyBoardBar.getEt_chat().getText().toString())) {
			SharedPreferences.Editor editor = chatPrefs.edit();
			editor.putString("temp_content", "");
			editor.commit();
		}
		WeweApplication.isChatting = false;
		if (typingTimer != null) {
			typingTimer.cancel();
			typingTimer = null;
		}
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Deletes rows with message type 6 under this chat's uri. It runs on the caller's thread: a
	 * worker thread from onCreate, the main thread from onDestroy.
	 */
	private void deleteDestroyedMessages() {
		Uri uri = Uri.withAppendedPath(ChatContract.Messages.History.CONTENT_URI, chatId);
		getContentResolver().delete(uri, "message_type==6", null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri uri = null;
		if (intent != null) {
			uri = intent.getData();
			intent.getExtras();
		}
		// Request codes: 0 picture picked, 1 picture confirmed, 2 camera shot, 3 back from contact
		// screens, 5 map location. A result of -1 is RESULT_OK. Both picture sources pass through
		// ViewImageActivity with request 1, so sending happens in one place.
		switch (requestCode) {
		case 0:
			if (resultCode == -1 && uri != null) {
				Intent viewIntent = new Intent(this, ViewImageActivity.class);
				viewIntent.setData(uri);
				viewIntent.putExtra("type", 2);
				viewIntent.putExtra("jid", chatId);
				startActivityForResult(viewIntent, 1);
			}
			break;
		case 1:
			if (resultCode == -1) {
				if (intent != null) {
					selectedImagePath = intent.getStringExtra("image_path");
					imageDescribe = intent.getStringExtra("image_describe");
				}
				android.os.Message.obtain(uiHandler, 6).sendToTarget();
			}
			break;
		case 2:
			if (resultCode == -1) {
				try {
					Intent viewIntent = new Intent(this, ViewImageActivity.class);
					viewIntent.setData(cameraImageUri);
					viewIntent.putExtra("jid", chatId);
					startActivityForResult(viewIntent, 1);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		case 3: {
			// The reload is posted to the handler; an empty chat id or number again shows the
			// message and closes the activity.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Logger.i("zh", "\u8be6\u60c5\u8fd4\u56de\uff0c\u91cd\u65b0\u67e5\u8be2\u6570\u636e");
						ChattingActivity.this.initChatData();
						ChattingActivity.this.updateContactInfo(ChattingActivity.this.chatId);
						ChattingActivity.this.setTitleName();
					} catch (NullPointerException e1) {
						Toast.makeText(ChattingActivity.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
						ChattingActivity.this.finish();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			break;
		}
		case 5:
			if (resultCode == -1) {
				if (intent != null) {
					mapImagePath = intent.getStringExtra("map_image_path");
					latitudeStr = String.valueOf(intent.getDoubleExtra("latitude", 0.0));
					longitudeStr = String.valueOf(intent.getDoubleExtra("longitude", 0.0));
					addressStr = intent.getStringExtra("address");
				}
				android.os.Message.obtain(uiHandler, 22).sendToTarget();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Built from selectedMessage, which the list's long-click listener sets just before; a
		// missing message or a type 101 receipt gets no menu. Copy is offered for text (100),
		// forward for 100, 200 and 300, resend for outgoing items with status 0, and delete
		// always.
		if (selectedMessage == null || selectedMessage.getType() == 101) {
			return;
		}
		if (selectedMessage.getType() == 100) {
			menu.add(0, R.id.text_chat_collect, 0, R.string.chatting_menu_copy);
		}
		if (selectedMessage.getType() == 100 || selectedMessage.getType() == 200 || selectedMessage.getType() == 300) {
			menu.add(0, R.id.text_chat_forward, 0, R.string.chatting_menu_forward);
		}
		if (selectedMessage.getDirection() == 1 && selectedMessage.getStatus() == 0) {
			menu.add(0, R.id.text_chat_again, 0, R.string.chatting_menu_resend);
		}
		menu.add(0, R.id.text_chat_delete, 0, R.string.chatting_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// When both are set, the voice path overrides the picture path as the file to delete.
		String picPath = selectedMessage.getPicPath();
		String voicePath = selectedMessage.getVoicePath();
		File file;
		if (picPath != null && !"".equals(picPath)) {
			file = new File(picPath);
		} else {
			file = null;
		}
		if (voicePath != null && !"".equals(voicePath)) {
			file = new File(voicePath);
		}
		switch (item.getItemId()) {
		case R.id.text_chat_delete: {
			if ((selectedMessage.getType() != 100 || selectedMessage.getType() != 400) && file != null && file.exists()) {
				file.delete();
			}
			Uri uri = Uri.withAppendedPath(ChatContract.Messages.History.CONTENT_URI, chatId);
			String where = "_id==" + selectedMessage.getId();
			getContentResolver().delete(uri, where, null);
			Toast.makeText(this, R.string.chatting_delete_succeed, Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.text_chat_collect:
			if (selectedMessage.getType() == 100) {
				((ClipboardManager) getSystemService("clipboard")).setText(selectedMessage.getBody());
				Toast.makeText(this, R.string.chatting_copy_succeed, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.text_chat_again:
			if (selectedMessage != null) {
				Uri uri = ChatContract.Messages.History.CONTENT_URI;
				// The row is found by its old chat_time, so the where string is built before
				// prepareResend overwrites chatTime on the same object. The row is then marked
				// status 1 with the new time. Call recordings (message type "2") are re-addressed
				// to the phoneMsg account with number and password.
				String where = "chat_time==" + selectedMessage.getChatTime();
				Message message = prepareResend(selectedMessage);
				if ("2".equals(selectedMessage.getMessageType())) {
					WeweApplication.isCallRecordMode = true;
					message.setTo("phoneMsg@im.example");
					message.setToId(TextUtils.isEmpty(contactJid) ? "0" : contactJid);
					message.setToPhone(phoneNumber);
					message.setPassword(defaultPrefs.getString("account_password", ""));
				}
				ContentValues values = new ContentValues();
				values.put("chat_status", Integer.valueOf(1));
				values.put("chat_time", Long.valueOf(message.getChatTime()));
				context.getContentResolver().update(uri, values, where.toString(), null);
				sendChatMessage(message);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.text_chat_forward: {
			Intent intent = new Intent(this, ChatForwardSelectWeweUserActivity.class);
			if (selectedMessage != null) {
				if (selectedMessage.getType() == 100) {
					intent.putExtra("forward_type", 100);
					intent.putExtra("forward_text", selectedMessage.getBody());
				} else if (selectedMessage.getType() == 200) {
					intent.putExtra("forward_type", 200);
					intent.putExtra("forward_filepath", picPath);
					intent.putExtra("forward_pic_des", selectedMessage.getBody());
				} else if (selectedMessage.getType() == 300) {
					intent.putExtra("forward_type", 300);
					intent.putExtra("forward_filepath", voicePath);
					intent.putExtra("forward_voice_duration", selectedMessage.getVoiceDuration());
				}
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Reads the launch extras and picks one of four setups: call recording, message list and
	 * contact detail all enter call-record mode keyed by phone number; any other launch is an
	 * ordinary chat keyed by key_jid. It then checks feature support on a worker thread, throws
	 * NullPointerException when chatId or the number is empty, builds contactInfo and the avatar,
	 * and opens chatPrefs.
	 */
	private void initChatData() {
		WeweApplication.newMessageFlag = false;
		Bundle extras = getIntent().getExtras();
		String callRecordingFlag = extras.getString("jump_call_recording_flag");
		String messageListFlag = extras.getString("jump_messagelist_flag");
		String contactDetailFlag = extras.getString("jump_contact_or_call_detail_flag");
		customerServiceFlag = extras.getString("jump_customer_service_flag");
		customerServiceName = extras.getString("key_kefu_name");
		if (!TextUtils.isEmpty(callRecordingFlag)) {
			WeweApplication.isCallRecordMode = true;
			phoneNumber = extras.getString("number");
			phoneNumber = StringUtil.formatPhone(phoneNumber);
			callerJid = HandlerUtil.dbUtil.getWeweIdByPhone(phoneNumber);
			fullJid = "phoneMsg@im.example";
			chatId = StringUtil.parseName(fullJid);
			fullJid = chatId + "@im.example";
			// In the call-record setups chatId is the phoneMsg name plus the formatted number; the
			// end of this method replaces it with contactJid when an account is known.
			chatId = chatId + phoneNumber;
			contactJid = callerJid;
			Logger.i("zh", "\u7535\u8bdd\u7559\u8a00\uff1a" + phoneNumber + ">>" + callerJid);
		} else if (!TextUtils.isEmpty(messageListFlag)) {
			WeweApplication.isCallRecordMode = true;
			phoneNumber = extras.getString("number");
			phoneNumber = StringUtil.formatPhone(phoneNumber);
			fullJid = "phoneMsg@im.example";
			chatId = StringUtil.parseName(fullJid);
			fullJid = chatId + "@im.example";
			chatId = chatId + phoneNumber;
			Logger.i("zh", "\u7535\u8bdd\u7559\u8a00\uff1a" + phoneNumber + ">>" + callerJid);
		} else if (!TextUtils.isEmpty(contactDetailFlag)) {
			WeweApplication.isCallRecordMode = true;
			phoneNumber = extras.getString("number");
			phoneNumber = StringUtil.formatPhone(phoneNumber);
			callerJid = extras.getString("key_jid");
			fullJid = "phoneMsg@im.example";
			chatId = StringUtil.parseName(fullJid);
			fullJid = chatId + "@im.example";
			chatId = chatId + phoneNumber;
			contactJid = callerJid;
			ContactInfo2 info = HandlerUtil.dbUtil.queryContact(contactJid);
			// Photos of 10 bytes or less count as missing; the phone-book photo of the contact
			// with this number is tried next.
			if (info != null && info.getPhoto() != null && info.getPhoto().length > 10) {
				hasCachedAvatar = true;
			} else {
				long contactId = HandlerUtil.dbUtil.getContactIdByPhone(phoneNumber, context);
				if (contactId > 0) {
					byte[] photo = HandlerUtil.dbUtil.queryPhoto(String.valueOf(contactId), context);
					if (photo != null) {
						info = new ContactInfo2();
						info.setPhoto(photo);
						hasCachedAvatar = true;
					}
				}
			}
			contactAvatar = AvatarUtil.createContactAvatar(info, context, phoneNumber);
			if (info != null && info.getNickname() != null) {
				this.contactNickname = info.getNickname();
			}
			Logger.i("zh", "\u7535\u8bdd\u7559\u8a00\uff1a" + phoneNumber + ">>" + callerJid);
		} else {
			WeweApplication.isCallRecordMode = false;
			fullJid = extras.getString("key_jid");
			chatId = StringUtil.parseName(fullJid);
			fullJid = chatId + "@im.example";
			phoneNumber = extras.getString("key_phone_number");
			contactJid = chatId;
			Logger.i("zh", "\u4e00\u822c\u6a21\u5f0f\uff1a" + phoneNumber + ">>" + callerJid);
			ContactCache.update(context, chatId);
			ContactInfo2 info = HandlerUtil.dbUtil.queryContact(chatId);
			if (info != null && info.getPhoto() != null && info.getPhoto().length > 10) {
				hasCachedAvatar = true;
			} else {
				long contactId = HandlerUtil.dbUtil.getContactIdByPhone(phoneNumber, context);
				if (contactId > 0) {
					byte[] photo = HandlerUtil.dbUtil.queryPhoto(String.valueOf(contactId), context);
					if (photo != null) {
						info = new ContactInfo2();
						info.setPhoto(photo);
						hasCachedAvatar = true;
					}
				}
			}
			contactAvatar = AvatarUtil.createContactAvatar(info, context, phoneNumber);
			if (info != null && info.getNickname() != null) {
				this.contactNickname = info.getNickname();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 检查对方是否支持无痕消息和位置聊天
				String tracelessUsers = ChattingActivity.this.context.getSharedPreferences("TRACELESS_SUPPORT", Context.MODE_PRIVATE)
						.getString("traceless_support_user", "");
				// Each support list is a comma-separated string of ids in its own preferences
				// file. A match sets the app-wide flag; no match, or an empty list, sends a
				// support query through CallManager when it exists.
				if (!TextUtils.isEmpty(tracelessUsers) && tracelessUsers.length() > 0) {
					Logger.i("zh", "\u5df2\u652f\u6301\u65e0\u75d5\u7528\u6237\uff1a" + tracelessUsers);
					String[] users = tracelessUsers.split(",");
					if (ChattingActivity.this.containsChatId(users)) {
						Logger.i("zh", ChattingActivity.this.contactJid + "\u5df2\u652f\u6301\u65e0\u75d5");
						WeweApplication.tracelessSupported = true;
					} else if (CallManager.getInstance() != null) {
						CallManager.getInstance().querySupport(ChattingActivity.this.contactJid, ChattingActivity.this.context);
					}
				} else if (CallManager.getInstance() != null) {
					CallManager.getInstance().querySupport(ChattingActivity.this.contactJid, ChattingActivity.this.context);
				}
				String locationUsers = ChattingActivity.this.context.getSharedPreferences("LOCATION_CHAT_SUPPORT", Context.MODE_PRIVATE)
						.getString("location_chat_support_user", "");
				if (!TextUtils.isEmpty(locationUsers) && locationUsers.length() > 0) {
					Logger.i("zh", "\u5df2\u652f\u6301\u4f4d\u7f6e\u804a\u5929\u7528\u6237\uff1a" + locationUsers);
					String[] users = locationUsers.split(",");
					if (ChattingActivity.this.containsChatId(users)) {
						Logger.i("zh", ChattingActivity.this.contactJid + "\u5df2\u652f\u6301\u4f4d\u7f6e\u804a\u5929");
						WeweApplication.locationChatSupported = true;
					} else if (CallManager.getInstance() != null) {
						CallManager.getInstance().querySupport(ChattingActivity.this.contactJid, ChattingActivity.this.context);
					}
				} else if (CallManager.getInstance() != null) {
					CallManager.getInstance().querySupport(ChattingActivity.this.contactJid, ChattingActivity.this.context);
				}
			}
		}).start();
		// These exceptions are the error channel read by onCreate and by request 3 in
		// onActivityResult, which show the message and close the activity.
		if (TextUtils.isEmpty(chatId)) {
			throw new NullPointerException(getString(R.string.chatting_jid_notnull));
		}
		if (TextUtils.isEmpty(phoneNumber)) {
			throw new NullPointerException(getString(R.string.forein_reg_phone_not_null));
		}
		contactInfo = HandlerUtil.dbUtil.queryContactItem(phoneNumber);
		if (contactInfo == null) {
			contactInfo = new ContactItem();
		}
		if (TextUtils.isEmpty(contactInfo.getName()) && !TextUtils.isEmpty(phoneNumber)) {
			// A missing name falls back to the nickname, or to the number when there is no
			// nickname.
			contactInfo.setName(TextUtils.isEmpty(contactNickname) ? phoneNumber : contactNickname);
		}
		if (!hasCachedAvatar) {
			// 没有头像时用名字的一部分作为头像文字
			String name = contactInfo.getName();
			if (!TextUtils.isEmpty(name)) {
				String trimmed = name.replaceAll(" ", "");
				if (!TextUtils.isEmpty(trimmed)) {
					// Example: "ab cd" loses its space to become "abcd" and shows "ab"; "x" shows
					// "x"; a name with any other character shows only its last character, so
					// "ab-cd" shows "d".
					if (Pattern.compile("^[a-zA-Z0-9]+$").matcher(trimmed).matches()) {
						if (trimmed.length() > 1) {
							avatarName = trimmed.substring(0, 2);
						} else {
							avatarName = trimmed.substring(0, 1);
						}
					} else {
						avatarName = trimmed.substring(trimmed.length() - 1, trimmed.length());
					}
				}
			}
			if (avatarName != null) contactAvatar = AvatarUtil.createDisc(avatarName, ""); // a plain disc under avatarName
		}
		if (TextUtils.isEmpty(contactInfo.getPhone()) && !TextUtils.isEmpty(phoneNumber)) {
			contactInfo.setPhone(phoneNumber);
		}
		if (!TextUtils.isEmpty(contactJid)) {
			// chatId is switched to contactJid before chatPrefs is opened, so drafts and mode
			// choices are stored per contact account rather than per number.
			chatId = contactJid;
		}
		chatPrefs = getSharedPreferences(chatId, Context.MODE_PRIVATE);
	}

	/**
	 * Customer-service chats show the service name. Once contact reading is allowed, the contact
	 * name is shown, cut to 6 characters plus "..." at 8 or more ("abcdefghi" becomes
	 * "abcdef..."); otherwise the phone number is shown, cut the same way at 6 characters or more.
	 */
	private void setTitleName() {
		if (!TextUtils.isEmpty(customerServiceFlag)) {
			titleNameView.setText(customerServiceName);
		} else if (defaultPrefs.getBoolean("CONTACT_READ_CONTROL", false)) {
			if (contactInfo.getName().length() < 8) {
				titleNameView.setText(contactInfo.getName());
			} else {
				titleNameView.setText(contactInfo.getName().substring(0, 6) + "...");
			}
		} else {
			String phone = contactInfo.getPhone();
			titleNameView.setText(phone.length() < 6 ? phone : phone.substring(0, 6) + "...");
		}
	}

	/**
	 * Exact, case-sensitive match of chatId against each entry. Entries are not trimmed, so "12,
	 * 34" split on commas does not contain "34".
	 */
	private boolean containsChatId(String[] users) {
		boolean found = false;
		for (int i = 0; i < users.length; i++) {
			if (users[i].equals(chatId)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Stops the thread and, when the clip passed the one-second check, deletes it; a shorter clip
	 * was already deleted inside checkRecordDuration.
	 */
	private synchronized void cancelRecording() {
		if (recordThread != null) {
			recordThread.finishRecording();
		}
		if (checkRecordDuration()) {
			if (recordPath != null) {
				File file = new File(recordPath);
				if (file.exists()) {
					file.delete();
				}
			}
		} else {
			uiHandler.sendEmptyMessage(0);
		}
	}

	private synchronized void stopRecording() {
		if (!recordStopping) {
			recordStopping = true;
			// The thread is captured before finishRecording, because finishRecording sets the
			// field to null and the posted runnable still needs to join it.
			final Thread recorder = recordThread;
			if (recordThread != null) {
				recordThread.finishRecording();
			}
			if (checkRecordDuration()) {
				// The check runs in a posted runnable that first waits up to 500 ms for the thread
				// to end, so in the normal case recordReadSize and the closed file are final
				// before sending.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (recorder != null) recorder.join(500L);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// 读不到录音数据说明录音权限被禁止
						if (ChattingActivity.this.recordReadSize > 0) {
							ChattingActivity.this.sendVoice();
							ChattingActivity.this.adapter.notifyDataSetChanged();
						} else {
							DialogUtil.showTipsDialog(ChattingActivity.this.context,
									ChattingActivity.this.getString(R.string.recording_permission_is_bolcked),
									ChattingActivity.this.keyBoardBar.getEt_chat());
						}
					}
				});
			} else {
				// Under one second: the file is already deleted by checkRecordDuration and only a
				// toast is shown.
				Toast.makeText(context, R.string.voice_short, Toast.LENGTH_SHORT).show();
				uiHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Until contact reading is allowed, the permission dialog is shown first. Afterwards an id of
	 * "-1" offers to add the contact, chat id 69705 opens KefuActivity, and any other id opens the
	 * detail screen with request 3; this activity finishes in both of the latter cases.
	 */
	private void openContactDetail() {
		if (defaultPrefs.getBoolean("CONTACT_READ_CONTROL", false)) {
			if ("-1".equals(contactInfo.getId())) {
				showAddContactDialog();
			} else {
				if ("69705".equals(chatId)) {
					startActivity(new Intent(context, KefuActivity.class));
				} else {
					Intent intent = new Intent(context, ContactOrCallDetailActivity.class);
					intent.putExtra("id", Integer.parseInt(contactInfo.getId()));
					intent.putExtra("come_page", 2);
					startActivityForResult(intent, 3);
				}
				finish();
			}
		} else {
			showContactReadDialog();
		}
	}

	private void showContactReadDialog() {
		// Confirming stores CONTACT_READ_CONTROL as true, re-enters openContactDetail, refreshes
		// the title, and sends message 2 to the service handler when one exists.
		DialogUtil.showConfirmDialog(this, new DialogButton("", new DialogCallback() {
			@Override
			public void onClick() {
				SharedPreferences.Editor editor = ChattingActivity.this.defaultPrefs.edit();
				editor.putBoolean("CONTACT_READ_CONTROL", true);
				editor.commit();
				ChattingActivity.this.openContactDetail();
				ChattingActivity.this.setTitleName();
				if (HandlerUtil.serviceHandler != null) {
					HandlerUtil.serviceHandler.sendEmptyMessage(2);
				}
			}
		}), new DialogButton("", null));
	}

	/**
	 * Starts the first history query; its rows arrive in MessageQueryHandler.onQueryComplete,
	 * which fills messages and scrolls to the bottom.
	 */
	private void initAdapter() {
		adapter = new MessageAdapter(this, messages);
		messageList.setAdapter(adapter);
		queryMessages(adapter.getQueryHandler(), chatId);
	}

	private void startRecording() {
		String sdcardPath = StoragePaths.getRootPath();
		if (sdcardPath != null && !"".equals(sdcardPath)) {
			// The file name is a yyyyMMddHHmmss timestamp under the voice directory, so two
			// recordings started within the same second share a name.
			recordPath = sdcardPath + WeweApplication.voiceDir + File.separator;
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			recordPath = recordPath + fileName;
			recordStartTime = System.currentTimeMillis();
			// finishRecording clears the field, so each recording normally gets a new thread,
			// which matters because a Thread can be started only once.
			if (recordThread == null) {
				recordThread = new RecordThread(recordPath);
				recordThread.setName("Recording Thread");
			}
			recordThread.start();
			if (currentVoiceIcon != null && stopVoiceIconRes != 0) {
				currentVoiceIcon.setImageResource(stopVoiceIconRes);
			}
			// Any clip playing is stopped as the recording begins.
			stopPlaying();
		} else {
			Toast.makeText(this, R.string.chatting_no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Measures the time since recordStartTime and always resets it to -1. It returns false when no
	 * recording was running or when it lasted under 1000 ms, deleting the file in the latter case.
	 * Example: 850 ms deletes the file and returns false; 2300 ms returns true with recordDuration
	 * 2300.
	 */
	private boolean checkRecordDuration() {
		// 录音不足1秒则删除文件
		boolean valid = false;
		recordDuration = System.currentTimeMillis() - recordStartTime;
		overTimeSeconds = -1L;
		if (recordStartTime != -1L) {
			if (recordDuration < 1000L) {
				if (recordPath != null) {
					new File(recordPath).delete();
				}
				recordStartTime = -1L;
			} else {
				recordStartTime = -1L;
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Switches to earpiece routing when the speaker flag is off, reads the whole file into memory,
	 * and plays it on a new thread running VoicePlayRunnable with uiHandler. A missing file shows
	 * a toast and posts message 4 to reset the UI; a play thread still alive is stopped before the
	 * new one starts.
	 */
	private void playVoice(Message message) {
		playingVoiceId = message.getId();
		String voicePath = message.getVoicePath();
		Logger.i("zh", "playingVoiceId\u2026\u2026" + playingVoiceId);
		if (!defaultPrefs.getBoolean(speakFlagKey, true)) {
			Logger.i("zh", "\u5f53\u524d\u662f\u542c\u7b52\u6a21\u5f0f\u2026\u2026");
			audioManager.setSpeakerphoneOn(false);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
		voiceData = FileUtil.readBytes(voicePath);
		if (voiceData == null) {
			Toast.makeText(this, "No File...", Toast.LENGTH_SHORT).show();
			uiHandler.sendEmptyMessage(4);
		} else if (playThread != null && playThread.getState() != Thread.State.TERMINATED) {
			stopPlaying();
			playThread = new Thread(new VoicePlayRunnable(voiceData, uiHandler));
			playThread.setName("play sound thread");
			playThread.start();
		} else {
			playThread = new Thread(new VoicePlayRunnable(voiceData, uiHandler));
			playThread.setName("play sound thread");
			playThread.start();
		}
	}

	/**
	 * Interrupts the play thread and forgets it; before any clip was loaded, nothing happens.
	 */
	private void stopPlaying() {
		if (voiceData != null && playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
	}

	/**
	 * Type 200 in modes 1 and 3, type 500 in mode 2. A pending caption from ViewImageActivity is
	 * attached once and cleared, and in mode 3 the current coordinates are added when non-zero.
	 */
	private void sendImage(String path) {
		if (new File(path).exists()) {
			Message message;
			if (chatModel != 1 && chatModel != 3) {
				if (chatModel == 2) {
					message = createMessage(Integer.valueOf(500));
				} else {
					message = null;
				}
			} else {
				message = createMessage(Integer.valueOf(200));
			}
			if (!TextUtils.isEmpty(imageDescribe)) {
				message.setPicDescribe(imageDescribe);
				imageDescribe = null;
			}
			if (chatModel == 3) {
				if (currentLatitude != 0.0) {
					message.setLatitude(String.valueOf(currentLatitude));
				}
				if (currentLongitude != 0.0) {
					message.setLongitude(String.valueOf(currentLongitude));
				}
			}
			message.setPicPath(path);
			saveMessage(message);
			sendChatMessage(message);
		} else {
			Toast.makeText(this, R.string.chatting_getpic_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * In call-record mode the type is always 300; otherwise mode 2 uses 600 and modes 1 and 3 use
	 * 300. In mode 3 the current non-zero coordinates are attached.
	 */
	private void sendVoice() {
		if (new File(recordPath).exists()) {
			Message message = null;
			if (chatModel != 1 && !WeweApplication.isCallRecordMode && chatModel != 3) {
				if (chatModel == 2) {
					message = createMessage(Integer.valueOf(600));
				}
			} else {
				message = createMessage(Integer.valueOf(300));
			}
			if (chatModel == 3) {
				if (currentLatitude != 0.0) {
					message.setLatitude(String.valueOf(currentLatitude));
				}
				if (currentLongitude != 0.0) {
					message.setLongitude(String.valueOf(currentLongitude));
				}
			}
			message.setVoicePath(recordPath);
			message.setVoiceDuration((int) (recordDuration / 1000L));
			saveMessage(message);
			sendChatMessage(message);
		} else {
			Toast.makeText(this, R.string.chatting_getvedio_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Like sendImage, but attaches the latitude, longitude and address picked on the map and
	 * clears each after use; the live location fix is not used.
	 */
	private void sendLocationImage(String path) {
		if (new File(path).exists()) {
			Message message;
			if (chatModel != 1 && chatModel != 3) {
				if (chatModel == 2) {
					message = createMessage(Integer.valueOf(500));
				} else {
					message = null;
				}
			} else {
				message = createMessage(Integer.valueOf(200));
			}
			if (!TextUtils.isEmpty(latitudeStr)) {
				message.setLatitude(latitudeStr);
				latitudeStr = null;
			}
			if (!TextUtils.isEmpty(longitudeStr)) {
				message.setLongitude(longitudeStr);
				longitudeStr = null;
			}
			if (!TextUtils.isEmpty(addressStr)) {
				message.setAddress(addressStr);
				addressStr = null;
			}
			message.setPicPath(path);
			saveMessage(message);
			sendChatMessage(message);
		} else {
			Toast.makeText(this, R.string.chatting_getpic_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds an outgoing message (direction 1, status 1) addressed to fullJid, using the current
	 * time as both chat time and message id. In call-record mode chatId and fullJid are recomputed
	 * first, and the recipient id ("0" without an account), number and stored password are
	 * attached.
	 */
	private Message createMessage(Integer type) {
		if (WeweApplication.isCallRecordMode) {
			fullJid = "phoneMsg@im.example";
			chatId = StringUtil.parseName(fullJid);
			fullJid = chatId + "@im.example";
			chatId = chatId + phoneNumber;
			if (!TextUtils.isEmpty(contactJid)) {
				chatId = contactJid;
			}
		}
		Message message = new Message(fullJid, 200);
		message.setType(type.intValue());
		message.setDirection(1);
		long currentTimeMillis = System.currentTimeMillis();
		long longValue = Long.valueOf(currentTimeMillis);
		message.setChatTime(currentTimeMillis);
		// 保证消息时间大于最后一条消息
		if (messages.size() != 0) {
			// Example: a last message time of 1000 with the clock at 990 gives 1001; with the
			// clock at 1500 it gives 1500.
			long lastTime = messages.get(messages.size() - 1).getMessageTime() + 1L;
			message.setMessageTime(currentTimeMillis > lastTime ? currentTimeMillis : lastTime);
		} else {
			message.setMessageTime(currentTimeMillis);
		}
		message.setMessageId(longValue);
		message.setStatus(1);
		message.setLocalPhone(localPhone);
		if (WeweApplication.isCallRecordMode) {
			message.setToId(TextUtils.isEmpty(contactJid) ? "0" : contactJid);
			message.setToPhone(phoneNumber);
			message.setPassword(defaultPrefs.getString("account_password", ""));
		}
		return message;
	}

	/**
	 * Changes the given message in place and returns the same object, so callers that need its old
	 * chat time must read it first.
	 */
	private Message prepareResend(Message message) {
		message.setChatTime(System.currentTimeMillis());
		message.setLocalPhone(localPhone);
		return message;
	}

	private void saveMessage(Message message) {
		// Call recordings get message type "2" and the account or chat id as contact id. Mode 2
		// then sets "5", which wins over "2".
		if (WeweApplication.isCallRecordMode) {
			if (!TextUtils.isEmpty(contactJid)) {
				message.setContactId(contactJid);
			} else {
				message.setContactId(chatId);
			}
			message.setMessageType("2");
		} else {
			message.setContactId(chatId);
		}
		if (chatModel == 2) {
			message.setMessageType("5");
		}
		messageDataHelper.insertMessage(message);
		updateMessageContact(chatId, message.getMessageTime());
		// Appending to messages makes the new item visible before the observer's requery replaces
		// the list; the scroll follows 20 ms later.
		messages.add(message);
		android.os.Message scrollMessage = android.os.Message.obtain(uiHandler, 5);
		uiHandler.sendMessageDelayed(scrollMessage, 20L);
	}

	/**
	 * Builds a type 101 receipt with message type "10" pointing at receiptId. queryMessages
	 * filters out chat_type 101, so receipts never appear in the list.
	 */
	private Message createReceiptMessage(long receiptId) {
		Logger.i("zh", "------------setReceiptMsg:" + receiptId);
		Message message = new Message(fullJid, 200);
		message.setType(101);
		message.setDirection(1);
		long currentTimeMillis = System.currentTimeMillis();
		long longValue = Long.valueOf(currentTimeMillis);
		message.setChatTime(currentTimeMillis);
		if (messages.size() != 0) {
			long lastTime = messages.get(messages.size() - 1).getMessageTime() + 1L;
			message.setMessageTime(currentTimeMillis > lastTime ? currentTimeMillis : lastTime);
		} else {
			message.setMessageTime(currentTimeMillis);
		}
		message.setContactId(chatId);
		message.setMessageId(longValue);
		message.setMessageType("10");
		message.setStatus(1);
		message.setRecvMsgId(receiptId);
		return message;
	}

	/**
	 * Records an analytics event by mode and hands the message to the service in a SEND_MESSAGE
	 * intent limited to this package. It always returns true, whatever happens to the message
	 * afterwards.
	 */
	private boolean sendChatMessage(Message message) {
		if (WeweApplication.isCallRecordMode) {
			MobclickAgent.onEvent(context, "callrecording");
		} else {
			MobclickAgent.onEvent(context, "message");
		}
		Intent intent = new Intent("com.galtedex.wewe.intent.action.SEND_MESSAGE");
		intent.putExtra("message", message);
		intent.setPackage(context.getPackageName());
		startService(intent);
		return true;
	}

	/**
	 * Unlike sendChatMessage, this intent names IMService explicitly as well as the package.
	 */
	private void sendReadReceipt(Message message) {
		Intent intent = new Intent("com.galtedex.wewe.intent.action.SEND_READED_MESSAGE");
		intent.setClass(context, IMService.class);
		intent.putExtra("message", message);
		intent.setPackage(context.getPackageName());
		startService(intent);
	}

	/**
	 * Writes the conversation summary with zero unread and status 0; customer-service chats take
	 * the service name and are marked as customer service.
	 */
	private void updateMessageContact(String jid, long time) {
		Logger.i("zh", "updateMessageContact jid:" + jid);
		MessageContact contact = new MessageContact(jid);
		contact.setTime(time);
		contact.setUnreadCount(0);
		contact.setStatus(0);
		contact.setName(contactInfo.getName());
		contact.setJid(jid);
		contact.setPhone(contactInfo.getPhone());
		if (!TextUtils.isEmpty(customerServiceFlag)) {
			contact.setName(customerServiceName);
			contact.setCustomerService("yes");
		}
		messageDataHelper.saveContact(contact, true);
	}

	/**
	 * Asks for this contact's rows, newest first, excluding grouped messages and receipts.
	 * Example: displayMsgCount 20 gives "_id DESC limit 21". Results arrive asynchronously in
	 * MessageQueryHandler, and the returned Cursor is always null.
	 */
	private Cursor queryMessages(AsyncQueryHandler handler, String jid) {
		StringBuilder builder = new StringBuilder();
		builder.append("contact_id");
		builder.append("==?");
		builder.append(" AND ").append("message_group_id is null");
		builder.append(" AND ").append("chat_type<>101");
		Uri uri = ChatContract.Messages.History.CONTENT_URI;
		String sortOrder = "_id DESC limit " + (displayMsgCount + 1);
		handler.startQuery(0, null, uri, ContactMessageStore.PROJECTION, builder.toString(), new String[] { jid },
				sortOrder);
		return null;
	}

	/**
	 * Walks the cursor from its last row back to the first, so the list runs oldest to newest
	 * after the header. An exception ends the walk, and the rows read so far still replace
	 * messages.
	 */
	private void loadMessages(Cursor cursor) {
		ArrayList<Message> list = new ArrayList<>();
		// 第一项为列表头部
		list.add(new Message());
		try {
			int i = cursor.getCount() - 1;
			long lastLabelTime = 0L;
			while (i != -1 && cursor.moveToPosition(i)) {
				Message message = new Message();
				message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				message.setType(cursor.getInt(cursor.getColumnIndex("chat_type")));
				message.setPicPath(cursor.getString(cursor.getColumnIndex("pic_path")));
				message.setVoicePath(cursor.getString(cursor.getColumnIndex("voice_path")));
				message.setVoiceDuration(cursor.getInt(cursor.getColumnIndex("voice_duration")));
				message.setChatTime(cursor.getLong(cursor.getColumnIndex("chat_time")));
				message.setMessageTime(cursor.getLong(cursor.getColumnIndex("message_time")));
				long messageTime = message.getMessageTime();
				// 相隔5分钟以上才显示时间
				if (messageTime - 300000L > lastLabelTime) {
					message.setTimeLabel(TimeFormatter.formatChatTime(messageTime, context));
				} else {
					// An unlabelled message carries the last labelled time forward. Example: 10:00
					// is labelled, 10:03 is not, and 10:06 is labelled because it is six minutes
					// after 10:00.
					messageTime = lastLabelTime;
				}
				message.setStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
				String textContent = cursor.getString(cursor.getColumnIndex("text_content"));
				message.setBody(textContent);
				message.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				message.setContactId(chatId);
				message.setTo(fullJid);
				message.setMessageType(cursor.getString(cursor.getColumnIndex("message_type")));
				message.setMessageId(cursor.getLong(cursor.getColumnIndex("message_id")));
				message.setVipAccount(cursor.getString(cursor.getColumnIndex("vip_account")));
				message.setVipProId(cursor.getString(cursor.getColumnIndex("vip_proid")));
				// text_content serves both as the body and as the picture caption.
				message.setPicDescribe(textContent);
				message.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				message.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
				message.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				list.add(message);
				i--;
				lastLabelTime = messageTime;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e1) {
		}
		messages.clear();
		messages.addAll(list);
	}

	/**
	 * Thumbnails are cached at folder/thumbnail/file name. If absent, the original is decoded
	 * scaled by 400 and 800 and saved there. The result lands in the shared imageBitmap field,
	 * which keeps the previous picture when the original file is missing.
	 */
	private void loadImageThumbnail(String path) {
		File file = new File(path);
		if (file.exists()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(file.getParent()).append(File.separator);
			buffer.append("thumbnail");
			buffer.append(File.separator).append(file.getName());
			String thumbnailPath = buffer.toString();
			File thumbnailFile = new File(thumbnailPath);
			if (thumbnailFile.exists()) {
				imageBitmap = BitmapFactory.decodeFile(thumbnailPath);
			} else {
				imageBitmap = StoragePaths.decodeScaledBitmap(path, 400, 800);
				AvatarUtil.saveBitmap(imageBitmap, 50, thumbnailFile);
			}
		}
	}

	/**
	 * getMemoryClass reports megabytes; below 30 the app-wide recording limit becomes 15 seconds.
	 */
	private void checkMemory() {
		Logger.d("SMACK",
				" free=" + Runtime.getRuntime().freeMemory() / 1024.0 + "KB total="
						+ Runtime.getRuntime().totalMemory() / 1024L / 1024.0 + "MB max="
						+ Runtime.getRuntime().maxMemory() / 1024L / 1024.0 + "MB");
		int memoryClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
		Logger.d("SMACK", "getMemoryClass();=" + memoryClass);
		if (memoryClass < 30) {
			WeweApplication.maxRecordSeconds = 15;
		}
	}

	/**
	 * Marks every occurrence of each configured keyword with a clickable span, then every run of 8
	 * or more digits or dashes as a phone number. Several keywords have empty handlers and do
	 * nothing when tapped.
	 */
	private SpannableStringBuilder buildKeywordSpans(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String[] keywords = { getString(R.string.message_key_click_01),
				getString(R.string.message_key_click_02),
				getString(R.string.message_key_click_03),
				getString(R.string.message_key_click_05),
				getString(R.string.message_key_click_06),
				getString(R.string.message_key_click_07),
				getString(R.string.message_key_click_08),
				getString(R.string.message_key_click_10),
				getString(R.string.message_key_click_11),
				getString(R.string.message_key_click_12),
				getString(R.string.message_key_click_09) };
		List<KeywordAction> list = new ArrayList<>();
		list.add(new KeywordAction(keywords[0], new KeywordClickListener() {
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[1], new KeywordClickListener() {
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[2], new KeywordClickListener() {
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[3], new KeywordClickListener() {
			@Override
			public void onClick() {
				if (!LoginChecker.isLoggedIn(ChattingActivity.this.context)) {
					LoginChecker.showLoginPrompt(ChattingActivity.this.context);
				} else {
					ChattingActivity.this.openInviteFriend();
				}
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[4], new KeywordClickListener() {
			@Override
			public void onClick() {
				if (!LoginChecker.isLoggedIn(ChattingActivity.this.context)) {
					LoginChecker.showLoginPrompt(ChattingActivity.this.context);
				} else {
					ChattingActivity.this.openInviteFriend();
				}
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[5], new KeywordClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(ChattingActivity.this.context, DetectionActivity.class);
				intent.putExtra("web_detection", "web_to_detection");
				ChattingActivity.this.startActivity(intent);
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[6], new KeywordClickListener() {
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[7], new KeywordClickListener() {
			@Override
			public void onClick() {
				String password = ChattingActivity.this.defaultPrefs.getString("account_password", null);
				// The page parameters carry the account name, platform, version code, the first
				// comma-separated part of the stored password, a digest of account, that part and
				// a fixed suffix, the market code and the local phone.
				String param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
						ChattingActivity.this.accountName, "android",
						Integer.valueOf(VersionUtil.getVersionCode(ChattingActivity.this.context, getClass())),
						password.split(",")[0],
						StringUtil.digest(ChattingActivity.this.accountName + password.split(",")[0] + "VALIDATE_SALT"),
						VersionUtil.getMarketCode(ChattingActivity.this.context, getClass()), ChattingActivity.this.localPhone);
				Intent intent = new Intent(ChattingActivity.this.context, WebActivity.class);
				intent.putExtra("key", "account_info");
				intent.putExtra("param", param);
				intent.putExtra("url", ApiUrls.ACCOUNT_INFO_URL);
				ChattingActivity.this.startActivity(intent);
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[8], new KeywordClickListener() {
			@Override
			public void onClick() {
				String param = String.format("brand=%s&sdk=%s&model=%s", DeviceInfo.getBrand(), DeviceInfo.getSdk(),
						DeviceInfo.getDeviceModel());
				Intent intent = new Intent(ChattingActivity.this.context, WebActivity.class);
				intent.putExtra("key", "account_recharge");
				intent.putExtra("title", ChattingActivity.this.getString(R.string.more_recharge));
				intent.putExtra("param", param);
				intent.putExtra("url", ApiUrls.RECHARGE_URL);
				ChattingActivity.this.startActivity(intent);
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[9], new KeywordClickListener() {
			@Override
			public void onClick() {
				if (!LoginChecker.isLoggedIn(ChattingActivity.this.context)) {
					LoginChecker.showLoginPrompt(ChattingActivity.this.context);
				} else {
					String password = ChattingActivity.this.defaultPrefs.getString("account_password", null);
					String param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
							ChattingActivity.this.accountName, "android",
							Integer.valueOf(VersionUtil.getVersionCode(ChattingActivity.this.context, getClass())),
							password.split(",")[0],
							StringUtil.digest(ChattingActivity.this.accountName + password.split(",")[0] + "VALIDATE_SALT"),
							VersionUtil.getMarketCode(ChattingActivity.this.context, getClass()), ChattingActivity.this.localPhone);
					Intent intent = new Intent(ChattingActivity.this.context, WebActivity.class);
					intent.putExtra("web_title", ChattingActivity.this.getString(R.string.my_welfare));
					intent.putExtra("param", param);
					intent.putExtra("url", ApiUrls.WELFARE_URL);
					ChattingActivity.this.startActivity(intent);
				}
			}

			@Override
			public void onClick(String s) {
			}
		}));
		list.add(new KeywordAction(keywords[10], new KeywordClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(ChattingActivity.this.context, MainTabActivity.class);
				intent.putExtra("more", 4);
				ChattingActivity.this.startActivity(intent);
			}

			@Override
			public void onClick(String s) {
			}
		}));
		// The search resumes at the end of each match, so overlapping occurrences are not marked
		// twice: "aaa" with keyword "aa" gets one span.
		for (KeywordAction action : list) {
			int end;
			for (int indexOf = text.indexOf(action.getKeyword()); indexOf != -1; indexOf = text.indexOf(action.getKeyword(), end)) {
				end = action.getKeyword().length() + indexOf;
				builder.setSpan(new KeywordClickSpan(action.getListener()), indexOf, end, 0);
			}
		}
		// 电话号码可点击，弹出拨打、回拨、复制菜单
		Matcher matcher = Pattern.compile("[0-9-]{8,}").matcher(text);
		// Example: "call 010-12345678 now" matches "010-12345678", while "1234567" has only 7
		// characters and is not matched.
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			builder.setSpan(new KeywordClickSpan(new KeywordClickListener() {
				@Override
				public void onClick() {
				}

				@Override
				public void onClick(String number) {
					// The menu is rebuilt on each tap: dial, callback, copy and cancel.
					ChattingActivity.this.dialogItems = new ArrayList<>();
					ChattingActivity.this.dialogItems.add(new DialogButton(ChattingActivity.this.context
							.getString(R.string.message_key_dialog_msg1), new DialogCallback() {
						@Override
						public void onClick() {
							CallerInfo info = new CallerInfo();
							info.setPhoneNumber(number);
							info.setCallType(2);
							// Spaces and dashes are removed and "D" is prefixed: "010-1234 5678"
							// is dialled as "D01012345678".
							CallManager.getInstance().dial("D" + number.replaceAll("[ -]", ""), info);
						}
					}, true));
					ChattingActivity.this.dialogItems.add(new DialogButton(ChattingActivity.this.context
							.getString(R.string.message_key_dialog_msg2), new DialogCallback() {
						@Override
						public void onClick() {
							if (!LoginChecker.isLoggedIn(ChattingActivity.this.context)) {
								LoginChecker.showLoginPrompt(ChattingActivity.this.context);
							} else {
								// The callback record is posted to run after this click, while
								// CallBackActivity starts at once in a new task.
								ChattingActivity.this.uiHandler.post(new Runnable() {
									@Override
									public void run() {
										CallBackUtil.recordCallBack(StringUtil.formatPhone(number),
												StringUtil.formatPhone(number), ChattingActivity.this.context);
									}
								});
								Intent intent = new Intent(ChattingActivity.this.context, CallBackActivity.class);
								intent.putExtra("callback_caller", CallManager.localNumber);
								intent.putExtra("callback_called", StringUtil.formatPhone(number));
								intent.putExtra("callback_phone", StringUtil.formatPhone(number));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ChattingActivity.this.context.startActivity(intent);
							}
						}
					}));
					ChattingActivity.this.dialogItems.add(new DialogButton(ChattingActivity.this.context
							.getString(R.string.message_key_dialog_msg3), new DialogCallback() {
						@Override
						public void onClick() {
							if (StringUtil.copyToClipboard(ChattingActivity.this.context, number)) {
								Toast.makeText(ChattingActivity.this.context,
										"\u590d\u5236\u6210\u529f\uff0c\u76f4\u63a5\u5728\u9700\u8981\u4f7f\u7528\u7684\u5730\u65b9\u7c98\u8d34\u5373\u53ef",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ChattingActivity.this.context,
										"\u590d\u5236\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u4e0d\u652f\u6301\u6b64\u529f\u80fd",
										Toast.LENGTH_SHORT).show();
							}
						}
					}));
					ChattingActivity.this.dialogItems.add(new DialogButton(ChattingActivity.this.context
							.getString(R.string.cancle), null));
					CallMenuHeader header = new CallMenuHeader(number);
					DialogUtil.showMenuDialog(ChattingActivity.this.context, header, ChattingActivity.this.dialogItems);
				}
			}, matcher.group()), start, end, 0);
		}
		return builder;
	}

	/**
	 * The share url comes from the first entry of the app-wide contact list, or from the
	 * defalut_shareUrl preference when that list is empty. The whole stored password, not its
	 * first comma-separated part, goes into pwd and the digest.
	 */
	private void openInviteFriend() {
		String password = defaultPrefs.getString("account_password", "");
		String param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", accountName,
				"android", Integer.valueOf(VersionUtil.getVersionCode(this, getClass())), password,
				StringUtil.digest(accountName + password + "VALIDATE_SALT"), VersionUtil.getMarketCode(this, getClass()),
				localPhone);
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("key", "share_friend");
		intent.putExtra("url",
				WeweApplication.contactList != null && WeweApplication.contactList.size() > 0 ? WeweApplication.contactList
						.get(0).getShareUrl() : defaultPrefs.getString("defalut_shareUrl", null));
		intent.putExtra("param", param);
		intent.putExtra("web_title", getString(R.string.more_wewe_invite_friend));
		startActivity(intent);
	}

	/**
	 * Only one keyword is marked; tapping it starts VipPurchaseHelper with the message's vip
	 * account and product id, plus this chat's phone and id.
	 */
	private SpannableStringBuilder buildVipSpan(String text, String vipAccount, String vipProId) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String[] keywords = { getString(R.string.message_key_click_04) };
		List<KeywordAction> list = new ArrayList<>();
		list.add(new KeywordAction(keywords[0], new KeywordClickListener() {
			@Override
			public void onClick() {
				new VipPurchaseHelper(ChattingActivity.this.context, vipAccount, vipProId,
						ChattingActivity.this.contactInfo.getPhone(), ChattingActivity.this.chatId).start();
			}

			@Override
			public void onClick(String s) {
			}
		}));
		for (KeywordAction action : list) {
			int end;
			for (int indexOf = text.indexOf(action.getKeyword()); indexOf != -1; indexOf = text.indexOf(action.getKeyword(), end)) {
				end = action.getKeyword().length() + indexOf;
				builder.setSpan(new KeywordClickSpan(action.getListener()), indexOf, end, 0);
			}
		}
		return builder;
	}

	private void showAddContactDialog() {
		addContactDialog = new Dialog(context, R.style.chat_model_tips_dialog);
		addContactDialog.setContentView(R.layout.chat_add_contact_dialog);
		Window window = addContactDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams attributes = window.getAttributes();
		// The dialog is 60% of the screen width and 25% of its height: 1080 by 2340 gives 648 by
		// 585.
		attributes.width = (int) (screenWidth * 0.6);
		attributes.height = (int) (screenHeight * 0.25);
		window.setAttributes(attributes);
		ImageView imageView = (ImageView) addContactDialog.findViewById(R.id.chat_add_contact_image);
		if (contactAvatar != null) {
			imageView.setImageBitmap(contactAvatar);
		}
		((LinearLayout) addContactDialog.findViewById(R.id.chat_add_contact_ll))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping inserts a new contact prefilled with the phone. If the typed
						// insert intent throws, it retries without the type; either way the result
						// returns as request 3.
						try {
							if (ChattingActivity.this.addContactDialog != null
									&& ChattingActivity.this.addContactDialog.isShowing()) {
								ChattingActivity.this.addContactDialog.dismiss();
							}
							Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
							intent.putExtra("phone", ChattingActivity.this.contactInfo.getPhone());
							intent.setType("vnd.android.cursor.item/contact");
							ChattingActivity.this.startActivityForResult(intent, 3);
						} catch (Exception e1) {
							Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
							intent.putExtra("phone", ChattingActivity.this.contactInfo.getPhone());
							ChattingActivity.this.startActivityForResult(intent, 3);
						}
					}
				});
		addContactDialog.setCanceledOnTouchOutside(true);
		addContactDialog.show();
	}

	/**
	 * Updates the stored conversation summary with contactInfo's current name and phone.
	 */
	private void updateContactInfo(String jid) {
		MessageContact contact = new MessageContact(jid);
		contact.setName(contactInfo.getName());
		contact.setJid(jid);
		contact.setPhone(contactInfo.getPhone());
		messageDataHelper.updateContact(contact);
	}

	/**
	 * The first touch on the chat box makes it focusable; the event is then handed to the view's
	 * own handler so normal editing continues.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!keyBoardBar.getEt_chat().isFocused()) {
			keyBoardBar.getEt_chat().setFocusable(true);
			keyBoardBar.getEt_chat().setFocusableInTouchMode(true);
		}
		return view.onTouchEvent(event);
	}

	/**
	 * Both arguments act as switches, 0 meaning skip. The stored mode is the chatModel field, not
	 * the model argument, so callers assign the field first.
	 */
	public void saveModelSelection(int model, int function) {
		SharedPreferences.Editor editor = chatPrefs.edit();
		if (model != 0) {
			editor.putInt("msg_model_selected", chatModel);
		}
		if (function != 0) {
			editor.putInt("function_selected", function);
		}
		editor.commit();
	}

	/**
	 * Any earlier receiver is unregistered before the new one is registered, and failures are only
	 * logged; message 4 unregisters it when playback ends.
	 */
	private void registerHeadsetReceiver() {
		if (headsetReceiver != null) {
			try {
				unregisterReceiver(headsetReceiver);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, filter);
	}

	/**
	 * Visible positions return the existing child view; others get a new, detached view from the
	 * adapter, so changes to it are not shown on screen.
	 */
	public View getItemView(int position, ListView listView) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getChildCount() + firstVisiblePosition - 1;
		return position >= firstVisiblePosition && position <= lastVisiblePosition ? listView
				.getChildAt(position - firstVisiblePosition) : listView.getAdapter().getView(position, null, listView);
	}

	/**
	 * Reverse-geocode results are only logged; forward results are ignored.
	 */
	private void initGeoCoder() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					result.getAddressDetail();
					Logger.d("zh", "-----------------" + result.getAddress());
				}
			}
		});
	}

	/**
	 * Reads the standard state extra of the headset plug broadcast: 0 unplugged restores the
	 * speaker or earpiece label from the stored flag, 1 plugged shows the headset label.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					if (ChattingActivity.this.defaultPrefs.getBoolean(ChattingActivity.this.speakFlagKey, true)) {
						ChattingActivity.this.speakModeButton.setImageResource(R.drawable.chat_speak_on);
						ChattingActivity.this.headsetModeText.setText("\u5f53\u524d\u4e3a\u626c\u58f0\u5668\u6a21\u5f0f");
					} else {
						ChattingActivity.this.speakModeButton.setImageResource(R.drawable.chat_speak_off);
						ChattingActivity.this.headsetModeText.setText("\u5f53\u524d\u4e3a\u542c\u7b52\u6a21\u5f0f");
					}
				} else if (intent.getIntExtra("state", 0) == 1) {
					ChattingActivity.this.headsetModeText.setText("\u5f53\u524d\u4e3a\u8033\u673a\u6a21\u5f0f");
				}
			}
		}
	}

	/**
	 * With a keyword, a tap calls onClick(keyword); without one it calls onClick(). Phone-number
	 * spans use the keyword form with the matched digits.
	 */
	class KeywordClickSpan extends ClickableSpan {
		private KeywordClickListener listener;
		private String keyword;

		public KeywordClickSpan(KeywordClickListener listener) {
			this.listener = listener;
		}

		public KeywordClickSpan(KeywordClickListener listener, String keyword) {
			this.listener = listener;
			this.keyword = keyword;
		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				if (keyword != null) {
					listener.onClick(keyword);
				} else {
					listener.onClick();
				}
			}
		}
	}

	/**
	 * Forwards every change as handler message 21, which refreshes the contact avatar on the main
	 * thread.
	 */
	class AvatarObserver extends ContentObserver {
		Handler handler;

		public AvatarObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			android.os.Message.obtain(handler, 21).sendToTarget();
		}
	}

	/**
	 * Row 0 is always a freshly inflated header. Other rows reuse the recycled view only when its
	 * ViewHolder matches the message's direction and type; otherwise the layout for that pair is
	 * inflated.
	 */
	class MessageAdapter extends BaseAdapter {
		private Context adapterContext;
		private List<Message> items;
		private AsyncQueryHandler queryHandler;

		public MessageAdapter(Context context, List<Message> items) {
			adapterContext = context;
			this.items = items;
			queryHandler = new MessageQueryHandler(context.getContentResolver());
		}

		public AsyncQueryHandler getQueryHandler() {
			return queryHandler;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (position == 0) {
				view = LayoutInflater.from(ChattingActivity.this.context).inflate(R.layout.chatting_list_bar, null);
				// Example: 22 items with displayMsgCount 20 show the get-more text; 15 items show
				// all-loaded.
				if (items.size() > ChattingActivity.this.displayMsgCount) {
					((TextView) view.findViewById(R.id.chatting_bar_displaymore_text))
							.setText(ChattingActivity.this.context.getString(R.string.chatting_bar_getmore));
				} else {
					((TextView) view.findViewById(R.id.chatting_bar_displaymore_text))
							.setText(ChattingActivity.this.context.getString(R.string.chatting_bar_all_loaded));
				}
			} else {
				Message message = items.get(position);
				ViewHolder tag;
				// A recycled header carries no tag and therefore fails this test, so it is never
				// reused for a message row.
				if (view != null && view.getTag() != null && ((ViewHolder) view.getTag()).direction == message.getDirection()
						&& ((ViewHolder) view.getTag()).type == message.getType()) {
					tag = (ViewHolder) view.getTag();
				} else {
					tag = new ViewHolder();
					tag.type = message.getType();
					View itemView;
					if (message.getType() == 200) {
						if (message.getDirection() == 0) {
							tag.direction = 0;
							itemView = LayoutInflater.from(adapterContext).inflate(R.layout.chatting_item_from_picture, null);
						} else {
							tag.direction = 1;
							itemView = LayoutInflater.from(adapterContext).inflate(R.layout.chatting_item_to_picture, null);
						}
						tag.contentImage = (ImageView) itemView.findViewById(R.id.chatting_content_iv);
						tag.picDesText = (TextView) itemView.findViewById(R.id.chatting_pic_des);
						tag.locationAddressText = (TextView) itemView.findViewById(R.id.chatting_location_address);
						tag.pictureLayout = (LinearLayout) itemView.findViewById(R.id.chatting_bg_linear);
					} else if (message.getType() == 300) {
						if (message.getDirection() == 0) {
							tag.direction = 0;
							itemView = LayoutInflater.from(adapterContext).inflate(R.layout.chatting_item_from_voice, null);
						} else {
							tag.direction = 1;
							itemView = LayoutInflater.from(adapterContext).inflate(R.layout.chatting_item_to_voice, null);
						}
						tag.voiceLayout = (LinearLayout) itemView.findViewById(R.id.chatting_video_content);
						tag.voiceAnimIcon = (ImageView) itemView.findViewById(R.id.chatting_voice_play_anim_tv);
						tag.contentText = (TextView) itemView.findViewById(R.id.chatting_content_itv);
						tag.unreadIcon = (ImageView) itemView.findViewById(R.id.chatting_unread_icon);
					} else {
						if (message.getDirection() == 0) {
							tag.direction = 0;
							itemView = LayoutInflater.from(adapterContext).inflate(R.layout.chatting_item_from, null);
						} else {
							tag.direction = 1;
							itemView = LayoutInflater.from(adapterContext).inflate(R.layout.chatting_item_to, null);
						}
						tag.contentText = (TextView) itemView.findViewById(R.id.chatting_content_itv);
					}
					tag.timeText = (TextView) itemView.findViewById(R.id.chatting_time_tv);
					tag.avatarView = (CircleImageView) itemView.findViewById(R.id.chatting_avatar);
					tag.avatarNameText = (TextView) itemView.findViewById(R.id.chatting_avatar_name);
					itemView.setTag(tag);
					view = itemView;
				}
				if (message.getTimeLabel() != null) {
					tag.timeText.setVisibility(View.VISIBLE);
					tag.timeText.setText(message.getTimeLabel());
				} else {
					tag.timeText.setVisibility(View.GONE);
				}
				if (message.getDirection() == 1) {
					if (ChattingActivity.this.myAvatar != null) {
						tag.avatarView.setImageBitmap(ChattingActivity.this.myAvatar);
						tag.avatarView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}
					tag.statusText = (TextView) view.findViewById(R.id.chatting_status);
					String statusText = "";
					// Outgoing status: 1 shows a rotating spinner, 2 shows the sent text except
					// for call recordings, 0 shows the label of the state for which resend is
					// offered, and 4 shows nothing.
					if (message.getStatus() == 1) {
						tag.statusText.setBackgroundResource(R.drawable.chat_send_rotate);
						ChattingActivity.this.sendAnimation = AnimationUtils.loadAnimation(adapterContext,
								R.anim.chating_send_proess_rotate);
						tag.statusText.startAnimation(ChattingActivity.this.sendAnimation);
					} else if (message.getStatus() == 2) {
						tag.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						tag.statusText.clearAnimation();
						if (message.getMessageType() != null && message.getMessageType().equals("2")) {
							tag.statusText.setBackgroundDrawable(null);
						} else {
							statusText = ChattingActivity.this.context.getString(R.string.chatting_send_succeed3);
							tag.statusText.setBackgroundResource(R.drawable.chatting_time_bg);
						}
					} else if (message.getStatus() == 0) {
						statusText = ChattingActivity.this.context.getString(R.string.chatting_send_succeed1);
						tag.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						tag.statusText.setBackgroundDrawable(null);
						tag.statusText.clearAnimation();
					} else if (message.getStatus() == 4) {
						tag.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						tag.statusText.setBackgroundDrawable(null);
						tag.statusText.clearAnimation();
					}
					tag.statusText.setText(statusText);
				} else if (ChattingActivity.this.contactAvatar != null) {
					tag.avatarView.setImageBitmap(ChattingActivity.this.contactAvatar);
					tag.avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ChattingActivity.this.openContactDetail();
						}
					});
					tag.avatarNameText.setText(ChattingActivity.this.avatarName);
				}
				tag.locationIcon = (ImageView) view.findViewById(R.id.chatting_location_icon);
				tag.locationAddressLabel = (TextView) view.findViewById(R.id.chatting_location_l_address);
				// The pin appears when a message has a latitude but no address, as with text or
				// clips sent in location mode; map snapshots have an address and open the map from
				// the picture instead.
				if (!TextUtils.isEmpty(message.getLatitude()) && TextUtils.isEmpty(message.getAddress())) {
					tag.locationIcon.setVisibility(View.VISIBLE);
					tag.locationIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							Intent intent = new Intent(ChattingActivity.this.context, LocationMapActivity.class);
							intent.putExtra("latitude", Double.parseDouble(message.getLatitude()));
							intent.putExtra("longitude", Double.parseDouble(message.getLongitude()));
							ChattingActivity.this.startActivity(intent);
						}
					});
					// The address is resolved on every bind of the row.
					new AddressResolver(ChattingActivity.this.context).showAddress(tag.locationAddressLabel,
							Double.parseDouble(message.getLatitude()), Double.parseDouble(message.getLongitude()));
					tag.locationAddressLabel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							Intent intent = new Intent(ChattingActivity.this.context, LocationMapActivity.class);
							intent.putExtra("latitude", Double.parseDouble(message.getLatitude()));
							intent.putExtra("longitude", Double.parseDouble(message.getLongitude()));
							ChattingActivity.this.startActivity(intent);
						}
					});
				} else {
					tag.locationIcon.setVisibility(View.GONE);
				}
				if (message.getType() == 200) {
					// The thumbnail goes into the shared imageBitmap field. Map snapshots are
					// cropped to 62.5% of the screen width at 16:9: on a 1080 px screen that is
					// 675 by 379.
					ChattingActivity.this.loadImageThumbnail(message.getPicPath());
					if (ChattingActivity.this.imageBitmap != null) {
						if (!TextUtils.isEmpty(message.getAddress())) {
							int thumbWidth = (int) (ChattingActivity.this.screenWidth * 0.625);
							ChattingActivity.this.thumbnailBitmap = ThumbnailUtils.extractThumbnail(
									ChattingActivity.this.imageBitmap, thumbWidth, (int) (thumbWidth * 0.5625));
							tag.contentImage.setImageBitmap(ChattingActivity.this.thumbnailBitmap);
						} else {
							tag.contentImage.setImageBitmap(ChattingActivity.this.imageBitmap);
						}
					} else {
						tag.contentImage.setImageResource(R.drawable.chatting_icon_images);
					}
					// Received pictures not yet at status 4 trigger a read receipt; the stored
					// copy is inserted only if none exists, and lastImageAckId stops repeats while
					// the same item is rebound.
					if (message.getStatus() != 4 && message.getDirection() == 0) {
						if (ChattingActivity.this.lastImageAckId != message.getMessageId()) {
							Message receipt = ChattingActivity.this.createReceiptMessage(message.getMessageId());
							if (!ChattingActivity.this.messageDataHelper.hasReceipt(ChattingActivity.this.chatId,
									message.getMessageId())) {
								Logger.d("zh", "\u672a\u67e5\u5230\u5bf9\u5e94\u6536\u6761---" + message.getMessageId());
								ChattingActivity.this.messageDataHelper.insertMessage(receipt);
							}
							ChattingActivity.this.sendReadReceipt(receipt);
						}
						ChattingActivity.this.lastImageAckId = message.getMessageId();
					}
					if (!TextUtils.isEmpty(message.getPicDescribe())) {
						tag.picDesText.setVisibility(View.VISIBLE);
						tag.picDesText.setText(message.getPicDescribe());
					} else {
						tag.picDesText.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(message.getAddress())) {
						tag.locationAddressText.setVisibility(View.VISIBLE);
						tag.locationAddressText.setText(message.getAddress());
					} else {
						tag.locationAddressText.setVisibility(View.GONE);
					}
					Logger.i("zh", "position:" + position);
					tag.pictureLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// The click acts only when imageBitmap is non-null, and that shared
							// field holds the last picture decoded. Snapshots with an address open
							// the map, captioned pictures open the viewer with the caption, others
							// open it plain.
							if (ChattingActivity.this.imageBitmap != null) {
								if (!TextUtils.isEmpty(message.getLatitude()) && !TextUtils.isEmpty(message.getAddress())) {
									Intent intent = new Intent(ChattingActivity.this.context, LocationMapActivity.class);
									intent.putExtra("latitude", Double.parseDouble(message.getLatitude()));
									intent.putExtra("longitude", Double.parseDouble(message.getLongitude()));
									intent.putExtra("address", message.getAddress());
									ChattingActivity.this.startActivity(intent);
								} else if (!TextUtils.isEmpty(message.getPicDescribe())) {
									Intent intent = new Intent(ChattingActivity.this, ShowImageActivity.class);
									intent.putExtra("image_path", message.getPicPath());
									intent.putExtra("image_des", message.getPicDescribe());
									ChattingActivity.this.startActivity(intent);
								} else {
									Logger.i("zh", "position:" + position + "-------------path:" + message.getPicPath());
									Intent intent = new Intent(ChattingActivity.this, ShowImageActivity.class);
									intent.putExtra("image_path", message.getPicPath());
									ChattingActivity.this.startActivity(intent);
								}
								ChattingActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
							}
						}
					});
					// Long-press offers forward or delete. Delete removes the file and the row,
					// and the history observer then refreshes the list.
					tag.pictureLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View clickedView) {
							View dialogView = View.inflate(MessageAdapter.this.adapterContext,
									R.layout.dialog_two_item_of_long_click, null);
							Dialog dialog = DialogUtil.createDialog(MessageAdapter.this.adapterContext, dialogView);
							((TextView) dialogView.findViewById(R.id.item0_tx_dialog)).setText("\u8f6c\u53d1");
							((TextView) dialogView.findViewById(R.id.item1_tx_dialog)).setText("\u5220\u9664");
							String picPath = message.getPicPath();
							((LinearLayout) dialogView.findViewById(R.id.item0_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											Intent intent = new Intent(MessageAdapter.this.adapterContext,
													ChatForwardSelectWeweUserActivity.class);
											if (message != null) {
												intent.putExtra("forward_type", 200);
												intent.putExtra("forward_filepath", picPath);
												intent.putExtra("forward_pic_des", message.getBody());
												ChattingActivity.this.startActivity(intent);
											}
										}
									});
							((LinearLayout) dialogView.findViewById(R.id.item1_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											File file;
											if (picPath != null && !"".equals(picPath)) {
												file = new File(picPath);
											} else {
												file = null;
											}
											if (file != null && file.exists()) {
												file.delete();
											}
											Uri uri = Uri.withAppendedPath(ChatContract.Messages.History.CONTENT_URI,
													ChattingActivity.this.chatId);
											String where = "_id==" + message.getId();
											MessageAdapter.this.adapterContext.getContentResolver().delete(uri, where, null);
											Toast.makeText(MessageAdapter.this.adapterContext,
													R.string.chatting_delete_succeed, Toast.LENGTH_LONG).show();
										}
									});
							return true;
						}
					});
				}
				if (message.getType() == 300) {
					String durationText = message.getVoiceDuration() + "''";
					ViewGroup.LayoutParams layoutParams = tag.contentText.getLayoutParams();
					// Same width rule as the traceless popup: 50 px plus 1% of the screen width
					// per second, capped at half the screen width.
					layoutParams.width = (int) (50.0 + ChattingActivity.this.screenWidth * message.getVoiceDuration() * 0.01);
					if (layoutParams.width > ChattingActivity.this.screenWidth * 0.5) {
						layoutParams.width = (int) (ChattingActivity.this.screenWidth * 0.5);
					}
					tag.contentText.setLayoutParams(layoutParams);
					tag.contentText.setText(durationText);
					int iconRes;
					if (message.getDirection() == 0) {
						if (message.getMessageType() != null && message.getMessageType().equals("2")) {
							iconRes = R.drawable.call_recording_from;
						} else {
							iconRes = R.drawable.anim_chat_voice_play_from3;
						}
					} else if (message.getMessageType() != null && message.getMessageType().equals("2")) {
						iconRes = R.drawable.call_recording_to;
					} else {
						iconRes = R.drawable.anim_chat_voice_play_to3;
					}
					// A recycled row showing the playing clip restarts the animation on
					// playingVoiceIcon, the view found when playback began.
					if (message.getId() == ChattingActivity.this.playingVoiceId) {
						Logger.i("dj",
								"\u6ed1\u52a8\u590d\u7528\u4e4b\u540e\u5f00\u542f\u6b63\u5728\u64ad\u653e\u7684\u52a8\u753b,\u6b63\u5728\u64ad\u653e\u7684id\uff1a"
										+ message.getId());
						tag.voiceAnimIcon.setImageResource(iconRes);
						Logger.i("dj",
								"\u662f\u5426\u5b58\u5728\u6b63\u5728\u64ad\u653e\u7684id"
										+ ChattingActivity.this.playingVoiceIcon.getId() + ",\u80cc\u666f\u8d44\u6e90Id:"
										+ ChattingActivity.this.playVoiceIconRes);
						ChattingActivity.this.playingVoiceIcon.setImageResource(ChattingActivity.this.playVoiceIconRes);
						((AnimationDrawable) ChattingActivity.this.playingVoiceIcon.getDrawable()).start();
					} else {
						Logger.i("dj", "message.getVoicePath()\u4e3a\uff1a" + message.getId());
						tag.voiceAnimIcon.setImageResource(iconRes);
					}
					if (message.getDirection() == 0) {
						// Received clips show the unread dot until their status becomes 4.
						if (message.getStatus() != 4) {
							tag.unreadIcon.setVisibility(View.VISIBLE);
						} else {
							tag.unreadIcon.setVisibility(View.GONE);
						}
					}
					tag.voiceLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// Default idle icon for the previous row, replaced below when that row
							// is a call recording or outgoing.
							int stopIconRes = R.drawable.anim_chat_voice_play_from3;
							ChattingActivity.this.keyBoardBar.b();
							ChattingActivity.this.keyBoardBar.a(-1);
							if (message.getDirection() == 0) {
								ChattingActivity.this.playVoiceIconRes = R.drawable.anim_chat_voice_play_from;
								if (message.getMessageType() != null && message.getMessageType().equals("2")) {
									ChattingActivity.this.stopVoiceIconRes = R.drawable.call_recording_from;
								} else {
									ChattingActivity.this.stopVoiceIconRes = R.drawable.anim_chat_voice_play_from3;
								}
							} else {
								ChattingActivity.this.playVoiceIconRes = R.drawable.anim_chat_voice_play_to;
								if (message.getMessageType() != null && message.getMessageType().equals("2")) {
									ChattingActivity.this.stopVoiceIconRes = R.drawable.call_recording_to;
								} else {
									ChattingActivity.this.stopVoiceIconRes = R.drawable.anim_chat_voice_play_to3;
								}
							}
							if (message.getDirection() == 0) {
								// The first play of a received clip sends its read receipt,
								// inserting the stored copy only when none exists.
								if (ChattingActivity.this.lastVoiceAckId != message.getMessageId()) {
									Message receipt = ChattingActivity.this.createReceiptMessage(message.getMessageId());
									if (!ChattingActivity.this.messageDataHelper.hasReceipt(ChattingActivity.this.chatId,
											message.getMessageId())) {
										Logger.d("zh", "\u672a\u67e5\u5230\u5bf9\u5e94\u6536\u6761---" + message.getMessageId());
										ChattingActivity.this.messageDataHelper.insertMessage(receipt);
									}
									ChattingActivity.this.sendReadReceipt(receipt);
								}
								ChattingActivity.this.lastVoiceAckId = message.getMessageId();
							}
							// The headset receiver and label are set up before the icon swap so
							// the label reflects the current output.
							ChattingActivity.this.registerHeadsetReceiver();
							ChattingActivity.this.headsetModeText = (TextView) ChattingActivity.this
									.findViewById(R.id.chatting_model_header);
							ChattingActivity.this.headsetModeText.setVisibility(View.VISIBLE);
							ChattingActivity.this.currentVoiceIcon = (ImageView) clickedView
									.findViewById(R.id.chatting_voice_play_anim_tv);
							ChattingActivity.this.currentVoiceIcon.setImageResource(ChattingActivity.this.playVoiceIconRes);
							ChattingActivity.this.voiceAnim = (AnimationDrawable) ChattingActivity.this.currentVoiceIcon.getDrawable();
							if (ChattingActivity.this.lastPlayPosition != position) {
								// 点击了另一条语音，先恢复上一条的图标
								if (ChattingActivity.this.lastPlayPosition != -1) {
									// Stops the previous row's animation and restores its idle
									// icon, then starts this clip.
									Message lastMessage = MessageAdapter.this.items.get(ChattingActivity.this.lastPlayPosition);
									if (lastMessage.getDirection() == 0) {
										if (lastMessage.getMessageType() != null && "2".equals(lastMessage.getMessageType())) {
											stopIconRes = R.drawable.call_recording_from;
										}
									} else {
										stopIconRes = lastMessage.getMessageType() != null
												&& "2".equals(lastMessage.getMessageType()) ? R.drawable.call_recording_to
												: R.drawable.anim_chat_voice_play_to3;
									}
									ImageView lastIcon = (ImageView) ChattingActivity.this.getItemView(
											ChattingActivity.this.lastPlayPosition, ChattingActivity.this.messageList)
											.findViewById(R.id.chatting_voice_play_anim_tv);
									if (lastIcon != null && lastIcon.getDrawable() instanceof AnimationDrawable) {
										AnimationDrawable lastAnim = (AnimationDrawable) lastIcon.getDrawable();
										if (lastAnim.isRunning()) {
											lastAnim.stop();
										}
										lastIcon.setImageResource(stopIconRes);
										ChattingActivity.this.playingVoiceId = -1;
									}
								}
								ChattingActivity.this.lastPlayPosition = position;
								ChattingActivity.this.voiceAnim.start();
								ChattingActivity.this.playVoice(message);
								ChattingActivity.this.playingPosition = position;
							} else if (ChattingActivity.this.playThread != null
									&& ChattingActivity.this.playThread.getState() != Thread.State.TERMINATED) {
								if (ChattingActivity.this.voiceAnim.isRunning()) {
									ChattingActivity.this.voiceAnim.stop();
									ChattingActivity.this.currentVoiceIcon.setImageResource(ChattingActivity.this.stopVoiceIconRes);
								}
								ChattingActivity.this.stopPlaying();
								ChattingActivity.this.uiHandler.sendEmptyMessage(4);
							} else {
								ChattingActivity.this.playVoice(message);
								ChattingActivity.this.playingPosition = position;
								ChattingActivity.this.voiceAnim.start();
							}
							// Looks up the playing row's icon so getView can restart its animation
							// after scrolling.
							ChattingActivity.this.playingVoiceIcon = (ImageView) ChattingActivity.this.getItemView(
									ChattingActivity.this.playingPosition, ChattingActivity.this.messageList)
									.findViewById(R.id.chatting_voice_play_anim_tv);
							Logger.i("dj", "position:" + position + ",mPlayingPosition:" + ChattingActivity.this.playingPosition);
						}
					});
					tag.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View clickedView) {
							View dialogView = View.inflate(MessageAdapter.this.adapterContext,
									R.layout.dialog_two_item_of_long_click, null);
							Dialog dialog = DialogUtil.createDialog(MessageAdapter.this.adapterContext, dialogView);
							TextView firstItemText = (TextView) dialogView.findViewById(R.id.item0_tx_dialog);
							// The first item reads resend for outgoing call recordings and forward
							// for ordinary clips; its click resends for every call recording,
							// whatever the direction.
							if ("2".equals(message.getMessageType()) && message.getDirection() == 1) {
								firstItemText.setText("\u91cd\u65b0\u53d1\u9001");
							} else if (!"2".equals(message.getMessageType())) {
								firstItemText.setText("\u8f6c\u53d1");
							}
							((TextView) dialogView.findViewById(R.id.item1_tx_dialog)).setText("\u5220\u9664");
							String voicePath = message.getVoicePath();
							((LinearLayout) dialogView.findViewById(R.id.item0_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											if ("2".equals(message.getMessageType())) {
												// 电话留言重新发送
												if (message != null) {
													Uri uri = ChatContract.Messages.History.CONTENT_URI;
													// The where string is built before prepareResend
													// changes chatTime on the same object.
													String where = "chat_time==" + message.getChatTime();
													Message resend = ChattingActivity.this.prepareResend(message);
													WeweApplication.isCallRecordMode = true;
													resend.setTo("phoneMsg@im.example");
													resend.setToId(TextUtils.isEmpty(ChattingActivity.this.contactJid) ? "0"
															: ChattingActivity.this.contactJid);
													resend.setToPhone(ChattingActivity.this.phoneNumber);
													resend.setPassword(ChattingActivity.this.defaultPrefs.getString(
															"account_password", ""));
													ContentValues values = new ContentValues();
													values.put("chat_status", Integer.valueOf(1));
													values.put("chat_time", Long.valueOf(resend.getChatTime()));
													ChattingActivity.this.context.getContentResolver()
															.update(uri, values, where.toString(), null);
													ChattingActivity.this.sendChatMessage(resend);
												}
												ChattingActivity.this.adapter.notifyDataSetChanged();
											} else {
												Intent intent = new Intent(MessageAdapter.this.adapterContext,
														ChatForwardSelectWeweUserActivity.class);
												if (message != null) {
													intent.putExtra("forward_type", 300);
													intent.putExtra("forward_filepath", voicePath);
													intent.putExtra("forward_voice_duration", message.getVoiceDuration());
													ChattingActivity.this.startActivity(intent);
												}
											}
										}
									});
							((LinearLayout) dialogView.findViewById(R.id.item1_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											File file;
											if (voicePath != null && !"".equals(voicePath)) {
												file = new File(voicePath);
											} else {
												file = null;
											}
											if (file != null && file.exists()) {
												file.delete();
											}
											Uri uri = Uri.withAppendedPath(ChatContract.Messages.History.CONTENT_URI,
													ChattingActivity.this.chatId);
											String where = "_id==" + message.getId();
											MessageAdapter.this.adapterContext.getContentResolver().delete(uri, where, null);
											Toast.makeText(MessageAdapter.this.adapterContext,
													R.string.chatting_delete_succeed, Toast.LENGTH_LONG).show();
										}
									});
							return true;
						}
					});
				}
				if (message.getType() == 100) {
					// Received text not yet at status 4 triggers a read receipt, guarded by
					// lastTextAckId and the stored-receipt check.
					if (message.getStatus() != 4 && message.getDirection() == 0) {
						if (ChattingActivity.this.lastTextAckId != message.getMessageId()) {
							Message receipt = ChattingActivity.this.createReceiptMessage(message.getMessageId());
							if (!ChattingActivity.this.messageDataHelper.hasReceipt(ChattingActivity.this.chatId,
									message.getMessageId())) {
								Logger.d("zh", "\u672a\u67e5\u5230\u5bf9\u5e94\u6536\u6761---" + message.getMessageId());
								ChattingActivity.this.messageDataHelper.insertMessage(receipt);
							}
							ChattingActivity.this.sendReadReceipt(receipt);
						}
						ChattingActivity.this.lastTextAckId = message.getMessageId();
					}
					tag.contentText.setMovementMethod(LinkMovementMethod.getInstance());
					// VIP messages get only the purchase span; others get keyword and phone-number
					// spans. Both are then passed through emoticon parsing before display.
					CharSequence sequence = !TextUtils.isEmpty(message.getVipAccount())
							? UploadUtils.parseEmoticons(ChattingActivity.this.context,
									ChattingActivity.this.buildVipSpan(message.getBody(), message.getVipAccount(),
											message.getVipProId()), ChattingActivity.this.emojiSize)
							: UploadUtils.parseEmoticons(ChattingActivity.this.context,
									ChattingActivity.this.buildKeywordSpans(message.getBody()), ChattingActivity.this.emojiSize);
					tag.contentText.setText(sequence, TextView.BufferType.SPANNABLE);
					TextLinkUtil.apply(tag.contentText);
					tag.contentText.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View clickedView) {
							View dialogView = View.inflate(MessageAdapter.this.adapterContext,
									R.layout.dialog_three_item_of_long_click, null);
							Dialog dialog = DialogUtil.createDialog(MessageAdapter.this.adapterContext, dialogView);
							((TextView) dialogView.findViewById(R.id.item0_tx_dialog)).setText("\u590d\u5236");
							((TextView) dialogView.findViewById(R.id.item1_tx_dialog)).setText("\u8f6c\u53d1");
							((TextView) dialogView.findViewById(R.id.item2_tx_dialog)).setText("\u5220\u9664");
							((LinearLayout) dialogView.findViewById(R.id.item0_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											((ClipboardManager) MessageAdapter.this.adapterContext.getSystemService("clipboard"))
													.setText(message.getBody());
											Toast.makeText(MessageAdapter.this.adapterContext,
													R.string.chatting_copy_succeed, Toast.LENGTH_LONG).show();
										}
									});
							((LinearLayout) dialogView.findViewById(R.id.item1_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											Intent intent = new Intent(MessageAdapter.this.adapterContext,
													ChatForwardSelectWeweUserActivity.class);
											if (message != null) {
												intent.putExtra("forward_type", 100);
												intent.putExtra("forward_text", message.getBody());
												ChattingActivity.this.startActivity(intent);
											}
										}
									});
							((LinearLayout) dialogView.findViewById(R.id.item2_ll_dialog))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View itemView) {
											dialog.dismiss();
											Uri uri = Uri.withAppendedPath(ChatContract.Messages.History.CONTENT_URI,
													ChattingActivity.this.chatId);
											String where = "_id==" + message.getId();
											MessageAdapter.this.adapterContext.getContentResolver().delete(uri, where, null);
											Toast.makeText(MessageAdapter.this.adapterContext,
													R.string.chatting_delete_succeed, Toast.LENGTH_LONG).show();
										}
									});
							return true;
						}
					});
				}
				// Traceless types never show their content in the list: the body is replaced by a
				// status string chosen by direction and by message type "5" (not yet read) or "6"
				// (destroyed).
				if (message.getType() == 400 || message.getType() == 600 || message.getType() == 500) {
					Logger.d("zh",
							"\u65e0\u75d5\u6d88\u606f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
					if (message.getDirection() == 0) {
						if ("5".equals(message.getMessageType())) {
							tag.contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_traceless_from_icon,
									0, 0, 0);
							tag.contentText.setCompoundDrawablePadding(3);
							if (message.getType() == 400) {
								tag.contentText.setText(ChattingActivity.this.getString(R.string.traceless_chat_recever_not_read));
							} else if (message.getType() == 600) {
								tag.contentText.setText(ChattingActivity.this.getString(R.string.traceless_chat_recever_audio_not_read));
							} else if (message.getType() == 500) {
								tag.contentText.setText(ChattingActivity.this.getString(R.string.traceless_chat_recever_not_read));
							}
						} else if ("6".equals(message.getMessageType())) {
							tag.contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_traceless_from_icon,
									0, 0, 0);
							tag.contentText.setCompoundDrawablePadding(3);
							tag.contentText.setText(ChattingActivity.this.getString(R.string.traceless_chat_recever_had_read));
						}
					} else if (message.getDirection() == 1) {
						if ("5".equals(message.getMessageType())) {
							tag.contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_traceless_to_icon,
									0, 0, 0);
							tag.contentText.setCompoundDrawablePadding(3);
							tag.contentText.setText(ChattingActivity.this.getString(R.string.traceless_chat_send_not_read));
						} else if ("6".equals(message.getMessageType())) {
							tag.contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_traceless_to_icon,
									0, 0, 0);
							tag.contentText.setCompoundDrawablePadding(3);
							tag.contentText.setText(ChattingActivity.this.getString(R.string.traceless_chat_send_had_read));
						}
					}
				}
			}
			return view;
		}

		/**
		 * Fills messages from the cursor, refreshes the list and, unless a load-more is being set
		 * up, scrolls to the bottom 10 ms later.
		 */
		class MessageQueryHandler extends AsyncQueryHandler {
			public MessageQueryHandler(ContentResolver resolver) {
				super(resolver);
			}

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				ChattingActivity.this.loadMessages(cursor);
				ChattingActivity.this.adapter.notifyDataSetChanged();
				if (!ChattingActivity.this.loadingMore) {
					Logger.d("zh",
							"\u975e\u6eda\u52a8\u5237\u65b0\u6570\u636e\u65f6\u518d\u8c03\u7528\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
					android.os.Message message = android.os.Message.obtain(ChattingActivity.this.uiHandler, 5);
					ChattingActivity.this.uiHandler.sendMessageDelayed(message, 10L);
				}
			}
		}

		class ViewHolder {
			int type;
			TextView timeText;
			TextView contentText;
			TextView statusText;
			ImageView contentImage;
			CircleImageView avatarView;
			TextView avatarNameText;
			TextView picDesText;
			TextView locationAddressText;
			LinearLayout voiceLayout;
			LinearLayout pictureLayout;
			ImageView locationIcon;
			TextView locationAddressLabel;
			ImageView unreadIcon;
			ImageView voiceAnimIcon;
			int direction;
		}
	}

	/**
	 * Any change under the history uri re-runs the query for this chat, which replaces messages
	 * when it completes.
	 */
	class ChatObserver extends ContentObserver {
		public ChatObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			ChattingActivity.this.queryMessages(ChattingActivity.this.adapter.getQueryHandler(), ChattingActivity.this.chatId);
		}
	}

	/**
	 * Captures microphone audio at 8000 Hz, 16-bit mono, encodes each buffer through JNITools and
	 * writes the result to the file given at construction. stopped starts true and is cleared by
	 * start.
	 */
	class RecordThread extends Thread {
		private AudioRecord audioRecord;
		private int bufferSize;
		private byte[] pcmBuffer;
		private FileOutputStream outputStream;
		private byte[] encodedBuffer;
		private long elapsed = -1L;
		private AndroidMessage androidMessage = new AndroidMessage();
		private boolean stopped = true;
		private String filePath;

		public RecordThread(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void run() {
			init();
			long startTime = System.currentTimeMillis();
			int encoder = JNITools.audioEncoderOpen();
			try {
				audioRecord.startRecording();
				// The loop ends when finishRecording sets stopped or interrupts the thread. Each
				// pass reports elapsed seconds for the countdown, or asks for a stop once the
				// maximum is reached.
				while (!stopped && !interrupted()) {
					long now = System.currentTimeMillis();
					if (startTime != -1L) {
						elapsed = now - startTime;
						// 接近最大时长时显示倒计时，超时自动结束
						if (elapsed > WeweApplication.minRecordTipMillis && elapsed < WeweApplication.maxRecordSeconds * 1000) {
							long seconds = elapsed / 1000L;
							android.os.Message message = ChattingActivity.this.uiHandler.obtainMessage(1);
							Bundle bundle = new Bundle();
							bundle.putLong("over_time", seconds);
							message.setData(bundle);
							ChattingActivity.this.uiHandler.sendMessage(message);
						} else if (elapsed >= WeweApplication.maxRecordSeconds * 1000) {
							ChattingActivity.this.uiHandler.sendEmptyMessage(2);
						}
						// The read count is published to the activity; only positive counts are
						// encoded and written.
						ChattingActivity.this.recordReadSize = audioRecord.read(pcmBuffer, 0, bufferSize);
						if (ChattingActivity.this.recordReadSize > 0) {
							// The whole buffer length is passed to the encoder whatever the read
							// returned. If the file could not be opened, outputStream stays null
							// and the first write throws, which ends the thread through the catch.
							int encodedLength = JNITools.audioEncodeFrames(encoder, pcmBuffer.length, pcmBuffer, encodedBuffer);
							outputStream.write(encodedBuffer, 0, encodedLength);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			} finally {
				// Runs on every exit: closes the encoder, stops and releases the recorder, closes
				// the file and drops the buffers.
				JNITools.audioEncoderClose(encoder);
				if (audioRecord != null) {
					try {
						audioRecord.stop();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					audioRecord.release();
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				audioRecord = null;
				pcmBuffer = null;
				outputStream = null;
			}
		}

		public void init() {
			bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Rounds up to the next multiple of 320 strictly above the minimum: 640 becomes 960
			// and 1000 becomes 1280. At 8000 Hz 16-bit mono, 320 bytes hold 20 ms of audio.
			bufferSize = (bufferSize / 320 + 1) * 320;
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			pcmBuffer = new byte[bufferSize];
			encodedBuffer = new byte[bufferSize];
			try {
				File file = new File(filePath);
				outputStream = new FileOutputStream(file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		@Override
		public void start() {
			stopped = false;
			try {
				super.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Acts only on a running recorder: it sets stopped, interrupts the thread and clears the
		 * activity's reference so the next recording builds a new thread.
		 */
		public void finishRecording() {
			if (!stopped) {
				setStopped(true);
				interrupt();
				ChattingActivity.this.recordThread = null;
			}
		}
	}
}
