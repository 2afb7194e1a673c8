/*
 * Shows a group's voice-message history and records and sends new push-to-talk voice messages to
 * every member. initChatData() reads the group's phones from the shared database helper and builds
 * the jid and phone lists, and initAdapter() then starts an asynchronous history query whose
 * results land in onQueryComplete(), which refills the shared messages list. A press on the record
 * button starts VoiceRecorderThread, which encodes microphone PCM through JNITools into a file and
 * posts countdown and timeout codes to uiHandler. Releasing the button sends through saveMessage()
 * and sendChatMessage(), and the two content observers requery or redraw when their tables change.
 */
package com.galtedex.wewe.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.JNITools;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.MessageContact;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.services.aidl.IChat;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import myobfuscated.PermissionGrantListener;
import myobfuscated.PermissionRequest;
import myobfuscated.PermissionRationale;
import myobfuscated.PermissionRequest2;
import myobfuscated.ContactUris;
import myobfuscated.ContactMessageStore;
import myobfuscated.MessageProvider;
import myobfuscated.ContactItem;
import myobfuscated.DialogButton;
import myobfuscated.ContactInfo2;
import myobfuscated.DialogCallback;
import myobfuscated.AvatarLoader;
import myobfuscated.TextBinder;
import myobfuscated.AvatarUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.TimeFormatter;
import myobfuscated.DialogUtil;
import myobfuscated.StoragePaths;
import myobfuscated.Logger;
import myobfuscated.VoicePlayRunnable;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.FileUtil;

import org.jivesoftware.smack.util.StringUtils;

public class GroupRecordChatActivity extends bindServiceActivity
{
  private final String TAG = GroupRecordChatActivity.class.getSimpleName();
  private Context context = this;
  private ListView historyList;
  private TextView titleView;
  private TextView contactStatusView, backButton;
  private ImageView speakButton, settingButton;// 音频对讲按钮
  private TextView recordButton;// 录音按钮
  /**
   * Despite its name, true means stopRecording() has already handled the current press. onGranted
   * sets it to false for each new press, and stopRecording() sets it to true before acting, so a
   * timeout code 2 and a finger release cannot both send the same recording.
   */
  private boolean recording;
  /**
   * Set by initChatData() to a fixed address. It is used as the sender of new messages, as the
   * target set on loaded rows, and as the key for the chat opened in code 11.
   */
  private String phoneMsgJid;
  /**
   * Holds -1 when no countdown is showing. Code 1 updates it and checkRecordDuration() resets it.
   */
  private long overTime = -1;// 录音剩余时间
  // 录音的两个弹出 的布局控件
  public static String recordFilePath = "";
  private LinearLayout popupLayout;
  private LinearLayout recordRingLayout;
  private TextView recordStateText;
  private ImageView recordStateIcon;
  /**
   * Holds the bytes last read by playVoice(). stopPlaying() interrupts the play thread only while
   * this is non-null.
   */
  private byte[] voiceData;// 播放的语音数据

  private IChat chatService;
  private Bitmap thumbnailBitmap = null;// 缩略图
  private Bitmap avatarBitmap = null;// 用户头像
  // 显示的数据集合
  private List<Message> messages = new ArrayList<Message>();
  private MessageAdapter adapter;
  AudioManager audioManager;
  // 查询和异步接口
  private ContactMessageStore chatDao;
  // 监听HISTORY表的变化
  private HistoryObserver historyObserver;
  private ContentObserver messageObserver;// 通讯录变化
  // 表示开始、结束录音的起始时间和持续时间的变量
  private long recordDuration;
  /**
   * -1 means no recording is waiting for its duration check.
   */
  private long recordStartTime = -1;// 录音开始时间
  private VoiceRecorderThread voiceRecorder;// 录音线程
  private int screenWidth;// 手机屏幕的宽
  private String accountName;// 本人的号码
  private String localPhone; // 获取本机号码
  private SharedPreferences prefs;
  private ContactItem contactInfo;// 保存联系人的信息
  private Dialog addContactDialog;// 保存添加联系人的对话框
  private String groupId;// 群组id
  private Thread playThread = null;// 播放录音消息
  /**
   * The query limit is pageSize + 1, and the header shows "load more" while messages.size(),
   * header included, exceeds pageSize. For example, 15 stored rows give a size of 16, which is not
   * above 20, so the header says all rows are loaded.
   */
  private int pageSize = 20; // 历史消息加载每次加载20条
  private Message selectedMessage;
  private ImageView playingVoiceView;// 正在播放聊天记录的录音的动画
  /**
   * Set on each voice tap from the message direction: the "from" drawables for direction 0 and the
   * "to" drawables otherwise. Code 4 restores playIconRes on the playing row.
   */
  private int playIconRes, playAnimRes;// 播放录音的图标(是from还是to的)
  private String groupName;
  private int memberCount;
  /**
   * Comma list with one entry per group phone, in the same order as phoneNumberStr: the member's
   * id, or "0" when the phone has none. createMessage() sends it as the to-id.
   */
  private StringBuilder phoneNumbers = new StringBuilder();
  private String phoneNumberStr = "";
  /**
   * The icon of the row at mPlayingPosition, looked up after each voice tap. getView() restarts
   * its animation when a bound row's id equals playingMessageId.
   */
  private ImageView nextPlayingView;// 正在播放的聊天记录
  private AnimationDrawable playingAnimation;// 正在播放录音的动画
  private AnimationDrawable sendingAnimation;// 正在发送动画
  /**
   * Comma list of "groupwewe" + id or "groupnotwewe" + phone entries. It serves as the contact id
   * of saved messages, the MessageContact jid, and the path segment of the delete URI.
   */
  private String jidList;// 存放发送聊天信息包时的jid号

  /**
   * Created on the main thread, so every code runs there. VoiceRecorderThread posts codes 1 and 2
   * from its own thread, and onStart() publishes this handler through
   * HandlerUtil.chatStatusChangeHandler. Codes 8 and 9 are not sent anywhere in this class.
   */
  private Handler uiHandler = new Handler()
  {

    @Override
    public void handleMessage(android.os.Message msg)
    {
      switch (msg.what)
      {
        case 0:// 告诉录音时间太短
          // Keeps the too-short prompt on screen for one second before the popup is hidden.
          postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              popupLayout.setVisibility(View.GONE);
            }
          }, 1000);
          break;
        case 1:// 录音倒计时
          Bundle bundle = msg.getData();
          long time = bundle.getLong("over_time");
          if (overTime != time)
          {
            overTime = time;
          }
          // Shows the seconds left as computed by the recorder thread, for example 10 when 50500
          // ms of a 60 s limit have passed.
          recordStateText.setText(context.getString(R.string.chatting_over_time,
              overTime));
          break;
        case 2:// 录音超时
          stopRecording();
          break;
        case 3:// 录音机被占用
          popupLayout.setVisibility(View.GONE);
          Toast.makeText(context, R.string.chatting_recodeMedia_used,
              Toast.LENGTH_SHORT).show();
          break;
        case 4:// 停止播放语音
          if (playingAnimation != null && playingAnimation.isRunning())
          {
            playingAnimation.stop();
          }
          if (playingVoiceView != null)
          {
            playingVoiceView.setImageResource(playIconRes);
          }
          // Clearing the id stops getView() from restarting the animation when the row is rebound.
          playingMessageId = -1;
          mPlayingPosition = -1;
          Logger.i("zh", "播放完毕还原为扬声器模式……");
          // Undoes the in-call or communication mode that playVoice() sets when the speaker
          // preference is off.
          audioManager.setMode(AudioManager.MODE_NORMAL);
          break;
        case 5:// ListView滚动到最后一行
          // With no data, as sent from onCreate() and saveMessage(), the position is 0 and the
          // list jumps to its end. The load-more click sends 20 and selects that row instead.
          int step = msg.getData().getInt("position", 0);
          if (step == 0)
          {
            historyList.setSelection(adapter.getCount());
          }
          else
          {
            historyList.setSelection(step);
          }
          break;
        case 7:// 更新数据集合
          adapter.notifyDataSetChanged();
          break;
        case 8:
          String jid = msg.getData().getString("Jid");
          // The status line is shown only when the bare name of the reported jid equals the whole
          // jidList string.
          if (StringUtil.parseName(jid).equals(jidList))
          {
            contactStatusView.setVisibility(View.VISIBLE);
          }
          break;
        case 9:// 离线
          contactStatusView.setVisibility(View.GONE);
          break;
        case 11:
          if (chatManager != null)
          {
            // Runs 500 ms after onResume and only while chatManager is set. chatService is fetched
            // by phoneMsgJid and given true; onStop gives it false and clears it.
            try
            {
              chatService = chatManager.createChat(phoneMsgJid, null);
              chatService.setChatOpen(true);
            }
            catch (RemoteException e)
            {
              e.printStackTrace();
            }
          }
          // 检测内存
          checkMemory();
          break;
        case 21:// 通讯录观察者接受到信息
          adapter.notifyDataSetChanged();
          break;
        default:
          break;
      }
    }
  };
  private String speakFlagKey = "speak_flag";

  /**
   * Widens the history window by 20 rows and requeries. The query finishes asynchronously in
   * onQueryComplete(), so the immediate notifyDataSetChanged() still shows the old rows. The
   * scroll is therefore posted 150 ms later.
   */
  class LoadMoreListener implements OnClickListener
  {

    private LoadMoreListener()
    {
    }

    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.chatting_bar_displaymore_text:
          // For example, 20 becomes 40, and the next query asks for 41 rows.
          pageSize += 20;
          // 直接调用queryHandler 触发MessageQueryHandler中的onQueryComplete方法
          queryMessages(adapter.getQueryHandler(), jidList);
          adapter.notifyDataSetChanged();
          android.os.Message scrollMessage = android.os.Message.obtain(uiHandler, 5);
          Bundle bundle = new Bundle();
          bundle.putInt("position", 20);
          scrollMessage.setData(bundle);
          uiHandler.sendMessageDelayed(scrollMessage, 150);

        default:
          break;
      }

    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // 初始化数据库连接,这样db栏的所有操作都可以使用之前建立的连接,不再重新建立连接啦
    if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen())
    {
      HandlerUtil.dbUtil = new DatabaseHelper(this).open();
    }

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // 将Activity对象加入到集合中
    ActivityManager2.getInstance().addActivity(this);
    // 得到屏幕的宽
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    // getView() sizes voice bubbles from this width.
    screenWidth = display.getWidth();
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Removes the status-bar notification that has id 0.
    notificationManager.cancel(0);
    try
    {
      // initChatData() reads the group data first. initAdapter() queries by groupId, and the
      // handlers below use jidList and phoneNumberStr, so it must run before them. If it throws
      // NullPointerException, the message is shown and the activity finishes.
      initChatData();
    }
    catch (NullPointerException e1)
    {
      Toast.makeText(this, e1.getMessage(), Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    accountName = StringUtils.parseName(prefs.getString("account_username",
        null));
    localPhone = PreferenceManager.getDefaultSharedPreferences(this).getString(
        "local_phone", context.getString(R.string.chatting_no_phonenumber));
    // Used to reset the unread count, insert sent messages and save the MessageContact row.
    chatDao = new ContactMessageStore(getContentResolver());
    setContentView(R.layout.call_record_chatting);
    historyList = (ListView) findViewById(R.id.chatting_history_lv);
    registerForContextMenu(historyList);
    initAdapter();
    titleView = (TextView) findViewById(R.id.chatting_title_contact_name);
    contactStatusView = (TextView) findViewById(R.id.chatting_contact_status);
    backButton = (TextView) findViewById(R.id.chatting_bar_back);
    speakButton = (ImageView) findViewById(R.id.chatting_bar_speak_button);
    // The speak button is hidden, and the setting button instead shows the group-edit icon and
    // opens GroupRecordDetailActivity.
    speakButton.setVisibility(View.GONE);
    settingButton = (ImageView) findViewById(R.id.chatting_bar_setting_button);
    settingButton.setVisibility(View.VISIBLE);
    settingButton.setImageResource(R.drawable.group_record_edit_contacts_icon);
    settingButton.setOnClickListener(toolbarClickListener);
    recordButton = (TextView) findViewById(R.id.chatting_call_recording_btn);
    backButton.setOnClickListener(new OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onBackPressed();
      }
    });
    // 得到录音的两个界面
    popupLayout = (LinearLayout) findViewById(R.id.rcChat_popup);
    recordRingLayout = (LinearLayout) findViewById(R.id.recorder_ring);
    recordStateText = (TextView) findViewById(R.id.record_state_ivt);
    recordStateIcon = (ImageView) findViewById(R.id.record_state_iv);
    recordButton.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public synchronized boolean onTouch(final View v, MotionEvent event)
      {
        // Set on every touch event, including rejected ones. onDestroy() clears it.
        WeweApplication.groupMessageMode = true;
        // A jidList equal to "69705" refuses recording with a toast.
        if ("69705".equals(jidList))
        {
          Toast.makeText(context,
              R.string.chatting_kefu_not_click_recording, Toast.LENGTH_SHORT).show();// 客服暂时不能录音
          return false;
        }
        if (!Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED))
        {// 内存卡不存在
          Toast.makeText(GroupRecordChatActivity.this,
              R.string.chatting_no_sdcard, Toast.LENGTH_SHORT).show();
          return false;
        }
        // The check measures the whole comma-separated phone list. A single 7-character list such
        // as "1234567" is rejected.
        if (phoneNumberStr.length() < 8)
        {
          Toast.makeText(context, "被叫号码不正确！", Toast.LENGTH_SHORT).show();
          return false;
        }

        // Releasing inside the ring's bounds, or a gesture the system cancels, cancels the
        // recording, and releasing anywhere else
        // ends and sends it. Moving in and out only switches the icon.
        int[] location = new int[2];
        recordRingLayout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        final int ringY = location[1];
        final int ringX = location[0];
        switch (event.getAction())
        {
          case MotionEvent.ACTION_DOWN:
            // The rationale callback simply asks again. Recording starts only from onGranted, and
            // a permanently denied permission brings up a dialog that asks the user to enable it.
            PermissionRequest.with(context)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new PermissionRationale()
                {
                  @Override
                  public void showRationale(Context context,
                      List<String> deniedPermissions,
                      PermissionRequest2 request)
                  {
                    request.execute();
                  }
                })
                .onGranted(new PermissionGrantListener()
                {
                  @Override
                  public void onAction(List<String> grantedPermissions)
                  {
                    // 将话筒按钮设置成按下时的样式
                    v.setBackgroundResource(R.drawable.chatting_speak_bg_pressed);

                    // Resets the once-per-press latch checked in stopRecording().
                    recording = false;
                    ViewGroup root = (ViewGroup) findViewById(R.id.chat_root);
                    if (recordStateIcon != null)
                    {
                      recordStateIcon.setImageResource(R.drawable.talk_ring);
                    }
                    if (recordStateText != null)
                    {
                      recordStateText.setText(R.string.voice_start_speak);
                    }

                    // 显示对讲提示
                    popupLayout.setVisibility(View.VISIBLE);
                    startRecording();
                  }
                })
                .onDenied(new PermissionGrantListener()
                {
                  @Override
                  public void onAction(List<String> deniedPermissions)
                  {
                    if (PermissionRequest.hasAlwaysDeniedPermission(context,
                        deniedPermissions))
                    {
                      DialogUtil.showPermissionDialog("请开启录音权限，否则无法按住说话", GroupRecordChatActivity.this);
                    }
                  }
                })
                .start();
            break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
            v.setBackgroundResource(R.drawable.chatting_speak_bg_normal);

            // Because && binds tighter than ||, the check reads as a CANCEL action, or as all four
            // bounds holding at once.
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getRawY() >= ringY
                && event.getRawY() <= ringY + recordRingLayout.getHeight()
                && event.getRawX() >= ringX
                && event.getRawX() <= ringX + recordRingLayout.getWidth())
            {
              // 放弃录音
              if (recordFilePath != null)
              {
                File file = new File(recordFilePath);
                if (file.exists())
                {
                  file.delete();
                }
              }
              // 提示取消录音，并隐藏此界面
              popupLayout.setVisibility(View.GONE);
              // finishRecording() clears voiceRecorder, so the second call inside
              // cancelRecording() finds null and is skipped.
              if (voiceRecorder != null)
              {
                synchronized (voiceRecorder)
                {
                  voiceRecorder.finishRecording();
                }
              }
              // Decides, through checkRecordDuration(), between hiding the popup quietly and
              // showing the too-short prompt.
              cancelRecording();
            }
            else
            {// 结束录音并发送
              stopRecording();
            }
            break;
          case MotionEvent.ACTION_MOVE:
            // Only the icon changes while the finger moves; recording goes on either way.
            if (event.getRawY() >= ringY
                && event.getRawY() <= ringY + recordRingLayout.getHeight()
                && event.getRawX() >= ringX
                && event.getRawX() <= ringX + recordRingLayout.getWidth())
            {
              recordStateIcon.setImageResource(R.drawable.talk_delete);
            }
            else
            {
              recordStateIcon.setImageResource(R.drawable.talk_ring);
            }
            break;
        }
        return true;
      }

    });
    // 长按监听事件
    historyList.setOnItemLongClickListener(new OnItemLongClickListener()
    {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id)
      {
        // Position 0 returns the placeholder Message that loadMessages() adds for the header row.
        selectedMessage = messages.get(position);
        // 弹出对话框
        View customView = View.inflate(context,
            R.layout.dialog_two_item_of_long_click, null);
        final Dialog dialog = DialogUtil.createDialog(context, customView);
        TextView tv_item0 = (TextView) customView
            .findViewById(R.id.item0_tx_dialog);
        LinearLayout ll_item0 = (LinearLayout) customView
            .findViewById(R.id.item0_ll_dialog);
        LinearLayout ll_item1 = (LinearLayout) customView
            .findViewById(R.id.item1_ll_dialog);
        // Resend is offered only for outgoing messages (direction 1) whose status is not 2.
        if (selectedMessage == null
            || selectedMessage.getDirection() != 1
            || selectedMessage.getStatus() == 2)
        {
          /* 只有消息是自己发送的才能重新发送 */
          ll_item0.setVisibility(View.GONE);
        }
        else
        {
          tv_item0.setText("重新发送");
        }
        TextView tv_item1 = (TextView) customView
            .findViewById(R.id.item1_tx_dialog);
        tv_item1.setText("删除");
        // Captured now, so the delete button removes the file of the row that was long-pressed.
        final String filePath = selectedMessage.getVoicePath();
        ll_item0.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            dialog.dismiss();
            // Resend acts only on messages whose getMessageType() is "3", the marker saveMessage()
            // sets on recordings before saving them.
            if ("3".equals(selectedMessage.getMessageType()))
            {
              // 语音文件,改变状态为失败1，更新时间戳
              if (selectedMessage != null)
              {
                Uri uri = MessageProvider.Tables.Messages.uri;
                // The where clause uses the old timestamp and must be built before prepareResend()
                // runs. prepareResend() changes the same object in place and returns it, so
                // building it afterwards would look for the new time instead.
                String where = "chat_time=="
                    + selectedMessage.getChatTime();
                Message msg = prepareResend(selectedMessage);
                ContentValues contentValues = new ContentValues();
                // 更新信息状态
                contentValues.put("chat_status", 1);
                // 更新信息时间戳
                contentValues.put("chat_time", msg.getChatTime());
                context.getContentResolver().update(uri, contentValues,
                    where, null);
                sendChatMessage(msg);
              }
              adapter.notifyDataSetChanged();
            }
          }
        });
        ll_item1.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            dialog.dismiss();
            File file = null;
            if (filePath != null && !"".equals(filePath))
            {
              file = new File(filePath);
            }
            if (file != null && file.exists())
            {
              file.delete();
            }
            // The in-memory list is not edited here. The row disappears only when a later requery
            // replaces the list.
            Uri uri = Uri.withAppendedPath(
                MessageProvider.Tables.Messages.uri,
                jidList);
            String where = "_id=="
                + selectedMessage.getId();
            context.getContentResolver().delete(uri, where, null);
            Toast.makeText(context,
                R.string.chatting_delete_succeed, Toast.LENGTH_LONG).show();
          }
        });

        return true;
      }
    });
    // 加载ListView
    android.os.Message scrollMessage = android.os.Message.obtain(uiHandler, 5);
    uiHandler.sendMessageDelayed(scrollMessage, 100);
    // 监听通信录
    messageObserver = new MessageChangeObserver(uiHandler);
    getContentResolver().registerContentObserver(
        ContactUris.Contacts.uri,
        true, messageObserver);
    initFootView();
  }

  private void initFootView()
  {
    if ("69705".equals(jidList))
    {

    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // Every onStart() replaces the history observer. It is built with a main-thread Handler, so
    // onChange() and the requery it starts run on the UI thread.
    HandlerUtil.chatStatusChangeHandler = uiHandler;
    // 避免重复注册导致之前的观察者无法注销
    if (historyObserver != null)
    {
      getContentResolver().unregisterContentObserver(historyObserver);
    }
    historyObserver = new HistoryObserver(new Handler());
    Uri uri = MessageProvider.Tables.Messages.uri;
    getContentResolver().registerContentObserver(uri, true, historyObserver);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Your own avatar is built only once, on the first resume.
    if (avatarBitmap == null)
    {
      loadMyAvatar(PreferenceManager.getDefaultSharedPreferences(this).getString(
          "account_username", null));
    }
    // Holds the current group id while this screen is visible; onStop() sets it to null.
    WeweApplication.cachedVoicePath = groupId;// 记录当前所在的聊天页面
    // 群组聊天用户号码
    // 直接从数据库中查找信息
    memberCount = HandlerUtil.dbUtil.getGroupMemberCount(groupId);
    uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // Names longer than 7 characters are cut to 6 plus "...". The field keeps the cut value,
        // and a second resume leaves it unchanged: the 9-character "abcdef..." stays "abcdef...".
        if (groupName.length() > 7)
        {
          groupName = groupName.substring(0, 6) + "...";
        }
        // 更改标题名称
        titleView.setText(groupName + "(" + memberCount + "人)");
      }
    });

    // Code 11 runs 500 ms later to open the chat and check memory.
    uiHandler.sendEmptyMessageDelayed(11, 500);
    adapter.notifyDataSetChanged();
    MobclickAgent.onPageStart("GroupRecordChatActivity");
    MobclickAgent.onResume(this);
  }

  /**
   * 描述：获取用户头像
   * 
   * @param accountUsername
   *          void
   */
  private void loadMyAvatar(String accountUsername)
  {
    // Falls back to a new helper when the shared one is missing, and opens it if needed before
    // looking up your own contact.
    DatabaseHelper dbUtil = HandlerUtil.dbUtil;
    if (dbUtil == null)
    {
      dbUtil = new DatabaseHelper(this);
    }
    if (!dbUtil.isOpen())
    {
      dbUtil.open();
    }
    ContactInfo2 user = dbUtil.queryContact(accountUsername);
    avatarBitmap = AvatarUtil.createMyAvatar(user, context, localPhone);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if (playThread != null && playThread.getState() != Thread.State.TERMINATED)
    {
      // A running playback triggers message 4 to reset the icon and audio mode; stopPlaying() in
      // onStop stops the thread.
      uiHandler.sendEmptyMessage(4);
    }

    // 对该联系人的消息未读数置零
    chatDao.resetUnreadCount(groupId);

    // 通知未读消息数变化
    sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
    MobclickAgent.onPageEnd("GroupRecordChatActivity");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStop()
  {
    // Clears the inherited service fields. A code 11 still pending after this finds chatManager
    // null and skips the chat setup.
    WeweApplication.cachedVoicePath = null;
    try
    {
      if (chatManager != null)
      {
        chatManager = null;
      }
      if (chatService != null)
      {
        chatService.setChatOpen(false);
        chatService = null;
      }
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    serviceBinder = null;
    connection = null;
    // 停止音频
    stopPlaying();

    // Drops the last decoded thumbnail. getView() decodes it again for each picture row it binds.
    if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled())
    {
      thumbnailBitmap.recycle();
      thumbnailBitmap = null;
      System.gc();
    }
    if (avatarBitmap != null && avatarBitmap.isRecycled())
    {
      avatarBitmap.recycle();
    }
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    // Unregisters both observers so they stop requerying or posting to this activity.
    super.onDestroy();
    // 取消对History表的监听
    if (historyObserver != null)
    {
      getContentResolver().unregisterContentObserver(historyObserver);
    }

    if (messageObserver != null)
    {
      getContentResolver().unregisterContentObserver(messageObserver);
    }
    WeweApplication.groupMessageMode = false;

  }

  /**
   * @see android.app.Activity#onActivityResult(int, int,
   *      android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only request code 0 with RESULT_OK reruns initChatData(), with the same error handling as
    // onCreate(). Other results are ignored.
    Uri uri = null;
    Bundle bundle = null;
    if (data != null)
    {
      uri = data.getData();
      bundle = data.getExtras();
    }
    switch (requestCode)
    {
      case 0:
        if (resultCode == RESULT_OK)
        {
          try
          {
            initChatData();
          }
          catch (NullPointerException e1)
          {
            Toast.makeText(this, e1.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * 描述：从上个Activity中获得数据
   */
  private void initChatData()
  {
    WeweApplication.groupMessageMode = true;
    phoneMsgJid = "phoneMsg@im.example";
    StringBuilder jids = new StringBuilder();
    Bundle extras = getIntent().getExtras();
    // 标记是否是联系人页面进来的
    String jumpSelectContactFlag = extras.getString("jump_select_contact_flag");
    // 标记是否是通话记录页面的
    String jumpRecordNameFlag = extras.getString("jump_record_name_flag");
    // 标记是否是联系人或通话详情页面的
    String jumpContactOrCallDetailFlag = extras
        .getString("jump_contact_or_call_detail_flag");
    groupId = extras.getString("group_id");// 标识是从群组进入的操作
    // A comma-separated phone list for the group. The same string is later used as the to-phone
    // and the contact phone.
    phoneNumberStr = HandlerUtil.dbUtil.getGroupPhones(groupId);
    groupName = HandlerUtil.dbUtil.getGroupName(groupId);
    String[] phones = phoneNumberStr.split(",");
    // Example: for phones "111,222", where only 111 maps to id a1, phoneNumbers becomes "a1,0" and
    // jidList becomes "groupwewea1,groupnotwewe222".
    for (String phone : phones)
    {
      // 根据手机号码查询到对应的用户jid
      String jid = HandlerUtil.dbUtil.getWeweIdByPhone(phone);
      phoneNumbers.append(TextUtils.isEmpty(jid) ? "0" : jid).append(",");
      jids.append(TextUtils.isEmpty(jid) ? "groupnotwewe" + phone : "groupwewe"
          + jid).append(",");
    }
    // split() always returns at least one element, so each builder ends with a comma, which these
    // lines remove.
    phoneNumbers.deleteCharAt(phoneNumbers.length() - 1);
    jids.deleteCharAt(jids.length() - 1);
    jidList = jids.toString();
    Logger.i("zh", "电话留言1：" + phoneNumberStr + ">>" + phoneNumbers);
    // 为空的处理，弹出一个Toast提示用户，并销毁当前Activity.要注意捕捉异常。
    if (TextUtils.isEmpty(jidList))
    {
      throw new NullPointerException(getString(R.string.chatting_jid_notnull));
    }
    if (TextUtils.isEmpty(phoneNumberStr))
    {
      throw new NullPointerException(
          getString(R.string.forein_reg_phone_not_null));
    }
  }

  /**
   * 描述：录音取消处理的逻辑 void
   */
  private synchronized void cancelRecording()
  {
    if (voiceRecorder != null)
    {
      voiceRecorder.finishRecording();
    }
    // 取消的操作
    if (checkRecordDuration())
    {
      if (recordFilePath != null)
      {
        File file = new File(recordFilePath);
        if (file.exists())
        {
          file.delete();
        }
      }
      // 提示取消录音，并隐藏此界面
      popupLayout.setVisibility(View.GONE);
    }
    else
    {
      if (recordStateIcon != null)
      {
        recordStateIcon.setImageResource(R.drawable.voice_to_short);
      }
      if (recordStateText != null)
      {
        recordStateText.setText(R.string.voice_short);
      }
      // 隐藏提示的控件并停止录音
      uiHandler.sendEmptyMessage(0);
    }
  }

  /**
   * 描述：结束录音，录音时长足够时发送录音 void
   */
  private synchronized void stopRecording()
  {
    if (!recording)
    {
      recording = true;
      // Captured before finishRecording() sets voiceRecorder to null, so the posted runnable can
      // still join that thread.
      final Thread recorder = voiceRecorder;
      if (voiceRecorder != null)
      {
        voiceRecorder.finishRecording();
      }
      // 录音时长足够才发送
      if (checkRecordDuration())
      {
        // The join and the send are posted to the UI thread, so they run after the current touch
        // event returns.
        uiHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              // Waits up to 500 ms for the recorder thread to leave its loop and close the file
              // before sendVoice() checks for it.
              if (recorder != null) recorder.join(500);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
            sendVoice();
            adapter.notifyDataSetChanged();
          }
        });

        popupLayout.setVisibility(View.GONE);
      }
      else
      {
        if (recordStateIcon != null)
        {
          recordStateIcon.setImageResource(R.drawable.voice_to_short);
        }
        if (recordStateText != null)
        {
          recordStateText.setText(R.string.voice_short);
        }
        // 隐藏提示的控件并停止录音
        uiHandler.sendEmptyMessage(0);
      }
    }
  }

  /**
   * 描述：判断点击后的逻辑
   * 
   * @param message
   *          void
   */
  private void openContactDetail(Message message)
  {
    if (prefs.getBoolean("CONTACT_READ_CONTROL",
        false))
    {
      String jid = message.getRemark();
      String phoneNumber = "";
      // 从数据库中获取该号码的好友姓名(根据字符串的包含情况 手机号码/ jid)
      String contactId = "";
      if (contactInfo == null)
      {
        contactInfo = new ContactItem();
      }
      // Reverses the prefixes from initChatData(): a "groupwewe" value gives a contact id used to
      // find the number, and a "groupnotwewe" value carries the number itself.
      if (jid.contains("groupwewe"))
      {
        contactId = jid.replace("groupwewe", "");
        phoneNumber = HandlerUtil.dbUtil.queryPhoneByJid(contactId);
      }
      else if (jid.contains("groupnotwewe"))
      {
        phoneNumber = jid.replace("groupnotwewe", "");
        contactId = HandlerUtil.dbUtil.getWeweIdByPhone(phoneNumber);
      }
      contactInfo = HandlerUtil.dbUtil.queryContactItem(phoneNumber);
      // An id of "-1" means no address-book entry was found, so the add-contact dialog is offered.
      if ("-1".equals(contactInfo.getId()))
      {
        showAddContactDialog(contactId, phoneNumber);
      }
      else
      {
        // 联系人id不为-1，表示该联系人存在于通讯录中
        // 判断一下是不是客服号，如果是的话不显示联系人页面
        if ("69705".equals(jidList))
        {
          startActivity(new Intent(context, KefuActivity.class));
          return;
        }
        Intent intent = new Intent(context, ContactOrCallDetailActivity.class);
        // The contact id string is parsed as an int. The detail screen is opened with request code
        // 3, which onActivityResult() ignores.
        intent.putExtra("id", Integer.parseInt(contactInfo.getId()));
        intent.putExtra("come_page", 2);
        startActivityForResult(intent, 3);
      }
    }
    else
    {
      showContactReadDialog(message);
    }
  }

  /**
   * 描述：弹出对话框控制查看和添加权限
   * 
   * @param message
   *          void
   */
  private void showContactReadDialog(final Message message)
  {
    DialogUtil.showConfirmDialog(this, new DialogButton("",
        new DialogCallback()
        {
          @Override
          public void onClick()
          {
            // Accepting stores the flag, so the openContactDetail(message) call made right away
            // takes the lookup branch and this dialog is not shown again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(
                "CONTACT_READ_CONTROL", true);
            editor.commit();
            GroupRecordChatActivity.this.openContactDetail(message);
            if (HandlerUtil.serviceHandler != null)
            {
              HandlerUtil.serviceHandler
                  .sendEmptyMessage(2);
            }
          }
        }), new DialogButton("", null));
  }

  /**
   * 描述：加载ListView
   */
  private void initAdapter()
  {
    // The adapter gets the same list object that loadMessages(Cursor) refills.
    adapter = new MessageAdapter(this, messages);
    historyList.setAdapter(adapter);
    // 将MessageAdapter中定义的查询接口传入queryMessages方法中
    queryMessages(adapter.getQueryHandler(), jidList);
    // ListView事件响应
    historyList.setOnItemClickListener(new OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view,
          int position, long arg3)
      {
        int playRes = R.drawable.call_recording_to;
        Message msg = messages.get(position);
        // Type 200 rows are pictures and type 300 rows are voice. The image opens only while
        // thumbnailBitmap holds a decoded thumbnail.
        if (msg.getType() == 200)
        {
          if (thumbnailBitmap != null)
          {
            Intent intent = new Intent(GroupRecordChatActivity.this,
                ShowImageActivity.class);
            intent.putExtra("image_path", msg.getPicPath());
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
          }
        }
        else if (msg.getType() == 300)
        {
          if (msg.getDirection() == 0)
          {
            playAnimRes = R.drawable.anim_chat_voice_play_from;
            playIconRes = R.drawable.call_recording_from;
          }
          else
          {
            playAnimRes = R.drawable.anim_chat_voice_play_to;
            playIconRes = R.drawable.call_recording_to;
          }

          // 得到正在播放聊天记录的话筒图标
          playingVoiceView = (ImageView) view
              .findViewById(R.id.chatting_voice_play_anim_tv);
          playingVoiceView.setImageResource(playAnimRes);
          playingAnimation = (AnimationDrawable) playingVoiceView
              .getDrawable();

          // mPlayingIndex is the last voice row tapped. Code 4 resets mPlayingPosition but not
          // mPlayingIndex, so tapping the same row after playback ends takes the replay branch
          // below.
          if (mPlayingIndex != position)
          {// 点击的不是同一个信息
            if (mPlayingIndex != -1)
            {// 其它录音还没有重置
              // playRes starts as the "to" icon and switches to the "from" icon when the previous
              // row is incoming.
              if (messages.get(mPlayingIndex).getDirection() == 0)
              {
                playRes = R.drawable.call_recording_from;
              }
              // For an off-screen row, getItemView(int, ListView) returns a newly built view, so
              // changes to it are not seen. getView restores that row's icon when it scrolls back
              // in, since playingMessageId was reset.
              ImageView previousIcon = (ImageView) getItemView(mPlayingIndex,
                  historyList)
                  .findViewById(R.id.chatting_voice_play_anim_tv);
              if (previousIcon != null)
              {
                Drawable previousDrawable = previousIcon.getDrawable();
                if (previousDrawable instanceof AnimationDrawable)
                {
                  AnimationDrawable previousAnimation = (AnimationDrawable) previousDrawable;
                  if (previousAnimation.isRunning())
                  {
                    previousAnimation.stop();
                  }
                  previousIcon.setImageResource(playRes);
                  playingMessageId = -1;
                }
              }
            }
            mPlayingIndex = position;
            // 开始播放语音的动画
            playingAnimation.start();
            playVoice(msg);
            mPlayingPosition = position;
          }
          else
          {// 点击的就是正在播放录音的信息
            // Tapping the playing row again stops both the sound and its animation.
            if (playThread != null
                && playThread.getState() != Thread.State.TERMINATED)
            {// 语音正在播放着
              if (playingAnimation.isRunning())
              {// 播放动画正在运行
                playingAnimation.stop();// 停止播放动画
                playingVoiceView.setImageResource(playIconRes);
              }
              stopPlaying();
              uiHandler.sendEmptyMessage(4);
            }
            else
            {// 语音已经播放完毕了
              playVoice(msg);
              mPlayingPosition = position;
              playingAnimation.start();
            }
          }
          nextPlayingView = (ImageView) getItemView(
              mPlayingPosition, historyList)
              .findViewById(R.id.chatting_voice_play_anim_tv);
          Logger.i("dj", "position:" + position + ",mPlayingPosition:"
              + mPlayingPosition);
        }
      }
    });
  }

  /**
   * 描述：开始录音的方法 void
   */
  private void startRecording()
  {
    String root = StoragePaths.getRootPath();
    if (root == null || "".equals(root))
    {
      Toast.makeText(this, R.string.chatting_no_sdcard, Toast.LENGTH_LONG)
          .show();
      return;
    }
    recordFilePath = root + WeweApplication.voiceDir + File.separator;
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    String fileName = df.format(new Date());
    recordFilePath += fileName;
    recordStartTime = System.currentTimeMillis();
    // A recorder left in the field keeps its original path. finishRecording() clears the field, so
    // normally a new one is built with the current path.
    if (voiceRecorder == null)
    {
      voiceRecorder = new VoiceRecorderThread(recordFilePath);
      voiceRecorder.setName("Recording Thread");
    }
    // VoiceRecorderThread.start() clears stopped first. It also catches the exception
    // Thread.start() throws for a thread that has already been started.
    voiceRecorder.start();
    // 停止播放语音
    if (playingVoiceView != null)
    {
      if (playIconRes != 0)
      {
        playingVoiceView.setImageResource(playIconRes);
      }
    }
    // Stops any playback so that it does not overlap the recording.
    stopPlaying();
  }

  /**
   * 描述：判断录音时长是否足够，不足2秒时删除录音文件
   * 
   * @return boolean
   */
  private boolean checkRecordDuration()
  {
    boolean flag = false;
    // 表示语音录制的持续时间
    long recordCurTime = System.currentTimeMillis();
    // The difference is computed before the -1 guard. It is only used when a start time was
    // actually set.
    recordDuration = recordCurTime - recordStartTime;
    overTime = -1;
    // checkRecordDuration() returns true at most once per recording, because recordStartTime goes
    // back to -1 either way and later calls then return false. Under 2000 ms the file is deleted: a
    // 1500 ms press is discarded, while a 2300 ms press is kept.
    if (recordStartTime != -1)
    {
      if (recordDuration < 2000)
      {
        if (recordFilePath != null)
        {
          new File(recordFilePath).delete();
        }
        recordStartTime = -1;
      }
      else
      {
        recordStartTime = -1;
        flag = true;
      }
    }
    return flag;
  }

  /**
   * 正在播放聊天记录中消息的id
   */
  private int playingMessageId = -1;
  private int mPlayingIndex = -1;// 正在播放聊天记录中的第几条消息
  private int mPlayingPosition = -1;// 正在播放录音聊天记录中listview的位置

  /**
   * 描述：开始播放语音
   * 
   * @param msg
   *          void
   */
  private void playVoice(Message msg)
  {
    playingMessageId = msg.getId();
    String path = msg.getVoicePath();
    if (!prefs.getBoolean(speakFlagKey, true))
    {
      // 听筒模式
      Logger.i("zh", "当前是听筒模式……");
      setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      }
      else
      {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
      }
    }
    // Reads the whole file into memory. A null result shows a toast and sends code 4, which resets
    // the icon and the audio mode.
    voiceData = FileUtil.readBytes(path);
    if (voiceData == null)
    {
      Toast.makeText(this, "No File...", Toast.LENGTH_SHORT).show();
      uiHandler.sendEmptyMessage(4);
    }
    else
    {
      // Both branches start a new thread. The second first interrupts the one still running so the
      // two do not overlap.
      if (playThread == null
          || playThread.getState() == Thread.State.TERMINATED)
      {
        playThread = new Thread(new VoicePlayRunnable(voiceData, uiHandler));
        playThread.setName("play sound thread");
        playThread.start();
      }
      else
      {
        stopPlaying();
        playThread = new Thread(new VoicePlayRunnable(voiceData, uiHandler));
        playThread.setName("play sound thread");
        playThread.start();
      }
    }
  }

  /**
   * 描述：结束播放语音
   */
  private void stopPlaying()
  {
    if ((voiceData != null) && (playThread != null))
    {
      // Playback is stopped only by interrupting the thread. The reference is dropped so the next
      // playVoice() starts a new one; with no voiceData loaded nothing is touched.
      playThread.interrupt();
      playThread = null;
    }
  }

  /**
   * 描述：发送录音 void
   */
  private void sendVoice()
  {
    File recordFile = new File(recordFilePath);
    if (recordFile.exists())
    {
      Message message = createMessage(Integer.valueOf(300));
      message.setVoicePath(recordFilePath);
      message.setVoiceDuration((int) (recordDuration / 1000));
      // 更新SMS表的动作
      saveMessage(message);
      // 通过Service发送语音
      sendChatMessage(message);
    }
    else
    {
      Toast.makeText(this, R.string.chatting_getvedio_fail, Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * 描述：生成要发送的消息
   * 
   * @return Message
   */
  private Message createMessage(Integer chatType)
  {
    Message message = new Message(phoneMsgJid, 200);
    message.setType(chatType.intValue());
    message.setDirection(1);
    // 获取系统发送时间
    long sysDate = System.currentTimeMillis();
    message.setChatTime(sysDate);
    // 如果History数量为0时
    if (messages.size() != 0)
    {
      long messageDate = messages.get(messages.size() - 1).getMessageTime()
          + 1L;
      // The value set here is the later of now and the last listed message's getMessageTime() plus
      // 1. With it at 5000 and now at 4000 it gives 5001; with now at 6000 it gives 6000. A new
      // message therefore never falls behind the last listed one on this value.
      message.setMessageTime(
          sysDate > messageDate ? sysDate : messageDate);
    }
    else
    {
      message.setMessageTime(sysDate);
    }
    message.setMessageId(sysDate);
    message.setStatus(1);
    message.setLocalPhone(localPhone);
    // 设置多发功能，并且向群发消息
    message.setToId(phoneNumbers.toString());
    message.setToPhone(phoneNumberStr);
    // 根据key来取值
    String password = prefs.getString("account_password", "");
    message.setPassword(password);
    message.setGroupId(groupId);
    return message;
  }

  private Message prepareResend(Message selectedMessage)
  {
    // 更新时间戳值
    selectedMessage.setChatTime(System.currentTimeMillis());
    selectedMessage.setLocalPhone(localPhone);
    // A row read back from the database lacks the group fields createMessage() sets.
    selectedMessage.setToId(phoneNumbers.toString());
    selectedMessage.setToPhone(phoneNumberStr);
    selectedMessage.setPassword(prefs.getString("account_password", ""));
    selectedMessage.setGroupId(groupId);
    return selectedMessage;
  }

  /**
   * 描述：录音完成后，history返回，并自动发送的逻辑
   * 
   * @param message
   *          void
   */
  private void saveMessage(Message message)
  {
    message.setMessageType("3");
    message.setGroupId(groupId);
    // 群组发送的话，既然多发到每个人那么jid就变成多个人的jid了
    message.setContactId(jidList);

    // 首先更新SMS表
    chatDao.insertMessage(message);
    // 更新MessageContact表中该联系人发送和接收内容
    updateMessageContact(jidList, message.getMessageTime());
    messages.add(message);
    android.os.Message scrollMessage = android.os.Message.obtain(uiHandler, 5);
    // 延迟20毫秒发送show ListView的消息
    uiHandler.sendMessageDelayed(scrollMessage, 20);
  }

  /**
   * 描述：发送消息
   * 
   * @param message
   * @return boolean
   */
  private boolean sendChatMessage(Message message)
  {
    // 记录友盟统计信息
    MobclickAgent.onEvent(context, "callrecording");
    Intent intent = new Intent("com.galtedex.wewe.intent.action.SEND_MESSAGE");
    intent.putExtra("message", message);
    intent.setPackage(context.getPackageName());
    startService(intent);
    return true;
  }

  /**
   * 描述：更新MessageContact表
   * 
   * @param jid
   * @param chatDate
   *          void
   */
  private void updateMessageContact(String jid, long chatDate)
  {
    Logger.i("zh", "updateMessageContact jid:" + jid);
    MessageContact contact = new MessageContact(jid);
    contact.setTime(chatDate);
    contact.setUnreadCount(0);
    contact.setStatus(0);
    contact.setName(groupName);
    contact.setJid(jid);
    contact.setPhone(phoneNumberStr);// 对方联系号码
    contact.setGroupId(groupId);
    chatDao.saveContact(contact, false);
  }

  /**
   * 描述：查询历史消息
   * 
   * @param queryHandler
   * @param toAccount
   * @return Cursor
   */
  private Cursor queryMessages(AsyncQueryHandler queryHandler, String toAccount)
  {
    StringBuilder where = new StringBuilder();
    // 群消息
    where.append("message_group_id");

    where.append("==").append("?");
    Uri uri = MessageProvider.Tables.Messages.uri;
    String order = "message_time DESC,_id DESC limit " + (pageSize + 1);
    queryHandler.startQuery(0, null, uri, ContactMessageStore.PROJECTION,
        where.toString(), new String[] { String.valueOf(groupId) }, order);
    return null;
  }

  /**
   * 描述：对游标中的数据进行循环遍历并显示到界面上
   * 
   * @param cursor
   *          void
   */
  private void loadMessages(Cursor cursor)
  {
    List<Message> mesList = new ArrayList<Message>();
    mesList.add(new Message());
    try
    {
      long currentChatDate = 0;
      int i = cursor.getCount() - 1;
      while ((i != -1) && (cursor.moveToPosition(i) == true))
      {
        Message msg = new Message();
        msg.setId(cursor.getInt(cursor
            .getColumnIndex("_id")));
        msg.setType(cursor.getInt(cursor
            .getColumnIndex("chat_type")));
        msg.setPicPath(cursor
            .getString(cursor
                .getColumnIndex("pic_path")));
        msg.setVoicePath(cursor
            .getString(cursor
                .getColumnIndex("voice_path")));
        msg.setVoiceDuration(
            cursor.getInt(cursor
                .getColumnIndex("voice_duration")));
        msg.setChatTime(cursor.getLong(cursor
            .getColumnIndex("chat_time")));
        msg.setMessageTime(cursor.getLong(cursor
            .getColumnIndex("message_time")));
        // 控制显示聊天时间
        long chatDate = msg.getMessageTime();
        // A time label is shown when a message is more than 300000 ms (5 minutes) after the last
        // labeled one. For example, with labels at t, a message at t + 200000 has none and one at
        // t + 400000 gets a label.
        if ((chatDate - 300000L) > currentChatDate)
        {
          msg.setTimeLabel(TimeFormatter.formatChatTime(chatDate, context));
          currentChatDate = chatDate;
        }
        msg.setStatus(cursor.getInt(cursor
            .getColumnIndex("chat_status")));
        msg.setBody(cursor.getString(cursor
            .getColumnIndex("text_content")));
        int direction = cursor.getInt(cursor
            .getColumnIndex("direction"));
        // The row's contact_id goes into the remark, which openContactDetail() parses for the
        // groupwewe or groupnotwewe prefix.
        msg.setRemark(cursor.getString(cursor
            .getColumnIndex("contact_id")));

        msg.setDirection(direction);
        msg.setMessageType(cursor.getString(cursor
            .getColumnIndex("message_type")));
        msg.setMessageId(cursor.getLong(cursor
            .getColumnIndex("message_id")));
        msg.setContactId(jidList);
        msg.setTo(phoneMsgJid);
        mesList.add(msg);
        i--;
      }
      if (cursor != null)
      {
        cursor.close();
      }
    }
    catch (Exception e)
    {
    }
    messages.clear();
    messages.addAll(mesList);
  }

  /**
   * 描述：获取图片的缩略图
   * 
   * @param picPath
   *          void
   */
  private void loadImageThumbnail(String picPath)
  {
    File file = new File(picPath);
    if (file.exists())
    {
      StringBuffer buff = new StringBuffer();
      String thumbnailPath = buff.append(file.getParent()).append(File.separator)
          .append("thumbnail").append(File.separator).append(file.getName()).toString();
      File thumbnail = new File(thumbnailPath);
      if (thumbnail.exists())
      {
        thumbnailBitmap = StoragePaths.decodeScaledBitmap(thumbnailPath, 100, 100);
      }
      else
      {
        thumbnailBitmap = StoragePaths.decodeScaledBitmap(picPath, 100, 100);
        AvatarUtil.saveBitmap(thumbnailBitmap, 50, thumbnail);
      }
    }
  }

  /**
   * 描述：检测当前可用内存
   * 
   * @return void
   */
  private void checkMemory()
  {
    Logger.d("SMACK", " free=" + Runtime.getRuntime().freeMemory()
        / 1024.0 + "KB total=" + Runtime.getRuntime().totalMemory() / 1024
        / 1024.0 + "MB max=" + Runtime.getRuntime().maxMemory() / 1024 / 1024.0
        + "MB");
    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    int memoryClass = activityManager.getMemoryClass();
    Logger.d("SMACK", "getMemoryClass();=" + memoryClass);
    // A memory class under 30 MB sets maxRecordSeconds to 15. VoiceRecorderThread uses the same
    // field as its time limit, so this also caps recordings at 15 seconds.
    if (memoryClass < 30)
    {
      WeweApplication.maxRecordSeconds = 15;// 设置为15秒
    }
  }

  /**
   * 描述：弹出添加联系人的对话框
   * 
   * @param contactId
   * @param phoneNumber
   *          void
   */
  private void showAddContactDialog(String contactId, String phoneNumber)
  {
    addContactDialog = new Dialog(context,
        R.style.chat_model_tips_dialog);
    addContactDialog.setContentView(R.layout.chat_add_contact_dialog);
    Window window = addContactDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();

    WindowManager windowManager =
        (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    int width =
        windowManager.getDefaultDisplay().getWidth();
    int height =
        windowManager.getDefaultDisplay().getHeight();
    // The dialog takes 60% of the screen width and 25% of its height: a 1080 by 1920 display gives
    // 648 by 480.
    lp.width = (int) (width * 0.6);
    lp.height = (int) (height * 0.25);
    window.setAttributes(lp);
    ContactInfo2 user = HandlerUtil.dbUtil.queryContact(contactId);
    Bitmap photo = AvatarUtil.createContactAvatar(user, context,
        phoneNumber);
    // 得到头像等其他信息
    Bitmap thumbnail = null;
    if (user != null && user.getPhoto() != null)
    {
      thumbnail = BitmapFactory.decodeByteArray(user.getPhoto(), 0, user.getPhoto().length);
    }
    ImageView avatarIv = (ImageView) addContactDialog
        .findViewById(R.id.chat_add_contact_image);
    avatarIv.setImageBitmap(photo);

    LinearLayout addContactLl = (LinearLayout) addContactDialog
        .findViewById(R.id.chat_add_contact_ll);
    addContactLl.setOnClickListener(new OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        try
        {
          if (addContactDialog != null && addContactDialog.isShowing())
          {
            addContactDialog.dismiss();
          }
          // Opens insert-or-edit prefilled with the phone of the contact last looked up. If that
          // throws, it falls back to a plain contact insert.
          Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
          intent.putExtra(ContactsContract.Intents.Insert.PHONE,
              contactInfo.getPhone());
          intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
          startActivityForResult(intent, 3);
        }
        catch (Exception e)
        {
          Intent intent = new Intent(Intent.ACTION_INSERT,
              Uri.withAppendedPath(
                  Uri.parse("content://com.android.contacts"),
                  "contacts"));
          startActivityForResult(intent, 3);
        }
      }
    });

    addContactDialog.setCanceledOnTouchOutside(true);
    addContactDialog.show();
  }

  /**
   * 监听ContentProvider的数据操作
   */
  class HistoryObserver extends ContentObserver
  {

    /**
     * <默认构造函数>
     * 
     * @param handler
     *          Handler
     */
    public HistoryObserver(Handler handler)
    {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange)
    {
      queryMessages(adapter.getQueryHandler(), jidList);
    }
  }

  /**
   * Reads the same list the activity fills. Row ids are just positions.
   */
  class MessageAdapter extends BaseAdapter
  {

    private Context context;
    private List<Message> messages;
    private AsyncQueryHandler queryHandler;
    public AvatarLoader avatarLoader;
    public TextBinder textBinder;

    public MessageAdapter(Context context, List<Message> messages)
    {
      this.context = context;
      this.messages = messages;
      queryHandler = new MessageQueryHandler(context.getContentResolver());
      // 加载用户头像
      avatarLoader = new AvatarLoader(context);
      textBinder = new TextBinder(context);
    }

    public AsyncQueryHandler getQueryHandler()
    {
      return queryHandler;
    }

    @Override
    public int getCount()
    {
      return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
      return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView,
        ViewGroup parent)
    {
      // The header row is inflated fresh on every call and never reused, with a new listener each
      // time.
      if (position == 0)
      {
        LoadMoreListener listener = new LoadMoreListener();
        convertView = LayoutInflater.from(context).inflate(
            R.layout.chatting_list_bar, null);
        if (messages.size() > pageSize)
        {
          TextView tv = (TextView) convertView
              .findViewById(R.id.chatting_bar_displaymore_text);
          tv.setCompoundDrawablesWithIntrinsicBounds(
              R.drawable.chatting_list_bar_btn_bg_more, 0, 0, 0);
          tv.setText(context.getString(R.string.chatting_bar_getmore));
          tv.setOnClickListener(listener);
        }
        else
        {
          TextView tv = (TextView) convertView
              .findViewById(R.id.chatting_bar_displaymore_text);
          tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          tv.setText(context.getString(R.string.chatting_bar_all_loaded));
        }
      }
      else
      {
        // 对ViewHolder中的对象进行赋值操作
        MessageViewHolder holder = null;
        Message msg = messages.get(position);
        // A recycled view is reused only when its holder matches both the type and the direction
        // of the message. Otherwise the matching layout is inflated.
        if (convertView != null && convertView.getTag() != null
            && ((MessageViewHolder) convertView.getTag()).direction == msg.getDirection()
            && ((MessageViewHolder) convertView.getTag()).type == msg
                .getType())
        {
          holder = (MessageViewHolder) convertView.getTag();
        }
        else
        {
          holder = new MessageViewHolder();
          holder.type = msg.getType();

          if (msg.getType() == 200)
          {
            if (msg.getDirection() == 0)
            {
              holder.direction = 0;
              convertView = LayoutInflater.from(context).inflate(
                  R.layout.chatting_item_from_picture, null);
            }
            else
            {
              holder.direction = 1;
              convertView = LayoutInflater.from(context).inflate(
                  R.layout.chatting_item_to_picture, null);
            }
            holder.contentImage = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
          }
          else if (msg.getType() == 300)
          {
            if (msg.getDirection() == 0)
            {
              holder.direction = 0;
              convertView = LayoutInflater.from(context).inflate(
                  R.layout.chatting_item_from_voice, null);
            }
            else
            {
              holder.direction = 1;
              convertView = LayoutInflater.from(context).inflate(
                  R.layout.chatting_item_to_voice, null);
            }
            holder.contentText = (TextView) convertView.findViewById(R.id.chatting_content_itv);
            holder.contactNameText = (TextView) convertView.findViewById(R.id.chatting_contact_name);
            holder.voiceAnimIcon = (ImageView) convertView
                .findViewById(R.id.chatting_voice_play_anim_tv);
          }
          else
          {
            if (msg.getDirection() == 0)
            {
              holder.direction = 0;
              convertView = LayoutInflater.from(context).inflate(
                  R.layout.chatting_item_from, null);
            }
            else
            {
              holder.direction = 1;
              convertView = LayoutInflater.from(context).inflate(
                  R.layout.chatting_item_to, null);
            }
            holder.contentText = (TextView) convertView.findViewById(R.id.chatting_content_itv);
          }
          holder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
          holder.avatarView = (ImageView) convertView.findViewById(R.id.chatting_avatar);
          convertView.setTag(holder);
        }
        // 控制联系人显示的时间是否显示
        if (msg.getTimeLabel() != null)
        {
          holder.timeText.setVisibility(View.VISIBLE);
          holder.timeText.setText(msg.getTimeLabel());
        }
        else
        {
          holder.timeText.setVisibility(View.GONE);
        }
        if (msg.getDirection() == 1)
        {// 自己发出去的信息
          holder.statusText = (TextView) convertView.findViewById(R.id.chatting_status);
          // 加载自己的头像
          if (avatarBitmap != null)
          {
            holder.avatarView.setImageBitmap(avatarBitmap);
            holder.avatarView.setOnClickListener(new OnClickListener()
            {

              @Override
              public void onClick(View v)
              {

              }
            });
          }
          String showTip = "";
          // Status 1 shows the sending animation and its tip, status 0 shows the other tip with no
          // drawable, and status 2 shows no text. The last started animation is kept in
          // sendingAnimation.
          if (msg.getStatus() == 1)
          {
            showTip = context
                .getString(R.string.chatting_send_succeed2);
            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0,
                R.anim.anim_chat_sending, 0, 0);
            sendingAnimation = (AnimationDrawable) holder.statusText
                .getCompoundDrawables()[1];
            sendingAnimation.start();
          }
          else if (msg.getStatus() == 2)
          {
            holder.statusText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
          else if (msg.getStatus() == 0)
          {
            showTip = context
                .getString(R.string.chatting_send_succeed1);
            holder.statusText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
          holder.statusText.setText(showTip);
        }
        else
        {// 别人发来的消息
          holder.avatarView.setOnClickListener(new OnClickListener()
          {

            @Override
            public void onClick(View v)
            {
              GroupRecordChatActivity.this.openContactDetail(msg);
            }
          });
          // 加载对方头像
          avatarLoader.loadAvatar(msg, holder.avatarView);
          // 这里是显示姓名
          if (holder.contactNameText != null)
          {
            holder.contactNameText.setVisibility(View.VISIBLE);
            textBinder.bind(msg, holder.contactNameText);
          }
        }

        if (msg.getType() == 200)
        {
          loadImageThumbnail(msg.getPicPath());
          if (thumbnailBitmap != null)
          {
            holder.contentImage.setImageBitmap(thumbnailBitmap);
          }
          else
          {
            holder.contentImage
                .setImageResource(R.drawable.chatting_icon_images);
          }
        }
        if (msg.getType() == 300)
        {
          String voiceLen = msg.getVoiceDuration() + "''";
          ViewGroup.LayoutParams lp = holder.contentText.getLayoutParams();
          // Width is 50 plus 1% of the screen width per second, capped at half the screen. For a
          // 1080 px screen, 10 s gives 158 and 60 s gives 698, which is capped to 540.
          lp.width = (int) (50 + screenWidth * msg.getVoiceDuration() * 0.01);
          if (lp.width > (screenWidth * 0.5))
          {
            lp.width = (int) (screenWidth * 0.5);
          }
          holder.contentText.setLayoutParams(lp);
          holder.contentText.setText(voiceLen);
          int resId;
          if (msg.getDirection() == 0)
          {
            resId = R.drawable.call_recording_from;
          }
          else
          {
            resId = R.drawable.call_recording_to;
          }
          // 实现程序界面切换回来时，显示正在播放的动画
          if (msg.getId() == playingMessageId)
          {
            // 没有重置的播放消息，需要接着播放
            Logger.i("dj", "滑动复用之后开启正在播放的动画,正在播放的id：" + msg.getId());
            holder.voiceAnimIcon.setImageResource(resId);
            Logger.i("dj", "是否存在正在播放的id" + nextPlayingView.getId()
                + ",背景资源Id:" + playAnimRes);
            nextPlayingView.setImageResource(playAnimRes);
            ((AnimationDrawable) nextPlayingView.getDrawable()).start();
          }
          else
          {
            Logger.i("dj", "message.getVoicePath()为：" + msg.getId());
            holder.voiceAnimIcon.setImageResource(resId);
          }
        }
      }
      return convertView;
    }

    class MessageQueryHandler extends AsyncQueryHandler
    {

      public MessageQueryHandler(ContentResolver cr)
      {
        super(cr);
      }

      @Override
      protected void onQueryComplete(int token, Object cookie, Cursor cursor)
      {
        GroupRecordChatActivity.this.loadMessages(cursor);
        // loadMessages(cursor) has already replaced the list contents, so one refresh redraws every
        // row.
        adapter.notifyDataSetChanged();
      }
    }

    /**
     * type and direction are the two values a recycled row must match.
     */
    class MessageViewHolder
    {
      // 检测当前的消息类型(文字类型/图片/语音..)
      int type;
      TextView timeText, contentText;
      TextView statusText;
      ImageView contentImage, avatarView;
      TextView contactNameText;
      ImageView voiceAnimIcon;
      // 根据显示的内容位置(from/to)设置不同的布局
      int direction;
    }
  }

  /**
   * 
   * 该类为音频录制，运行在单独的线程中
   */
  class VoiceRecorderThread extends Thread
  {
    private AudioRecord audioRecord;// 音频记录
    /**
     * Starts as true, so finishRecording() does nothing until start() has run.
     */
    private boolean stopped = true;
    private String filePath;
    private FileOutputStream fos;
    private byte[] pcmBuffer;
    private int bufferSize;
    private byte[] spxbuffer;

    /**
     * Despite its name, this holds the elapsed milliseconds since the loop began.
     */
    private long startTime = -1;

    public VoiceRecorderThread(String path)
    {
      filePath = path;
    }

    @Override
    public void run()
    {
      init();
      long now = System.currentTimeMillis();
      // The handle returned here is passed to every encode call and to the close call in finally.
      int encoderState = JNITools.audioEncoderOpen();
      try
      {
        audioRecord.startRecording();
        // The loop ends once finishRecording() sets stopped and interrupts the thread; start()
        // clears stopped beforehand.
        while (!stopped && !interrupted())
        {
          long curTime = System.currentTimeMillis();
          if (now != -1)
          {
            startTime = curTime - now;
            // Between minRecordTipMillis and maxRecordSeconds * 1000 ms, each buffer read posts the
            // seconds left. With a 60 s limit and 50500 ms elapsed that is (60000 - 50500) / 1000
            // + 1 = 10.
            if (startTime > WeweApplication.minRecordTipMillis
                && startTime < WeweApplication.maxRecordSeconds * 1000)
            {
              long tip = (WeweApplication.maxRecordSeconds * 1000 - startTime) / 1000
                  + 1;
              android.os.Message msg = uiHandler
                  .obtainMessage(1);
              Bundle bundle = new Bundle();
              bundle.putLong("over_time", tip);
              msg.setData(bundle);
              uiHandler.sendMessage(msg);
            }
            else if (startTime >= WeweApplication.maxRecordSeconds * 1000)
            {// 超过指定的最大持续时间
              // Past the limit this is posted on every read until the loop ends; stopRecording()
              // acts only on the first one.
              uiHandler.sendEmptyMessage(2);
            }
            // Each pass reads one buffer of 8 kHz mono 16-bit PCM, encodes it through JNITools and
            // appends encodedSize bytes to the file.
            audioRecord.read(pcmBuffer, 0, bufferSize);
            int encodedSize = JNITools.audioEncodeFrames(encoderState,
                pcmBuffer.length, pcmBuffer, spxbuffer);
            fos.write(spxbuffer, 0, encodedSize);
          }

        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // The encoder and the recorder are released and the file closed on every path, also when
        // a write or an encode call throws.
        JNITools.audioEncoderClose(encoderState);
        if (audioRecord != null)
        {
          try
          {
            audioRecord.stop();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          audioRecord.release();
        }
        if (fos != null)
        {
          try
          {
            fos.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        audioRecord = null;
        pcmBuffer = null;
        fos = null;
      }
    }

    /**
     * 准备录音
     */
    public void init()
    {
      // 获得音频记录所需的内部缓冲区大小
      bufferSize = AudioRecord.getMinBufferSize(8000,
          AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      // Rounds up to the next multiple of 320 bytes, which is 160 samples or 20 ms of audio. A
      // minimum of 640 gives 960, and 700 also gives 960.
      bufferSize = (bufferSize / 320 + 1) * 320;
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
          8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
          AudioFormat.ENCODING_PCM_16BIT, bufferSize);
      pcmBuffer = new byte[bufferSize];
      spxbuffer = new byte[bufferSize];
      try
      {
        File file = new File(this.filePath);
        // If the file cannot be opened, fos stays null. The first write in run() then throws,
        // which is caught, and finally still releases the recorder.
        this.fos = new FileOutputStream(file);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    /**
     * 点击停止录制
     * 
     * @param stopped
     *          void
     */
    public void setStopped(boolean stopped)
    {
      this.stopped = stopped;
    }
    
    @Override
    public void start()
    {
      this.stopped = false;
      try
      {
        super.start();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * 录音时间太短或者在录音过程中推出该页面停止录音 void
     */
    public void finishRecording()
    {
      if (!stopped)
      {
        this.setStopped(true);
        interrupt();
        // Dropping the field makes startRecording() build a fresh thread for the next recording,
        // since a finished Thread cannot be restarted. Nothing happens unless the recorder is
        // running, so repeated calls are harmless.
        voiceRecorder = null;
      }
    }

  }

  /**
   * Only posts code 21 to the handler it was given, so the redraw runs on that handler's thread.
   */
  class MessageChangeObserver extends ContentObserver
  {

    Handler handler;

    public MessageChangeObserver(Handler handler)
    {
      super(handler);
      this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange)
    {
      super.onChange(selfChange);
      // 发送数据更新的消息
      android.os.Message.obtain(handler, 21).sendToTarget();
    }
  }

  /**
   * 描述：获取列表中指定位置的View
   * 
   * @param position
   * @param listView
   * @return View
   */
  public View getItemView(int position, ListView listView)
  {
    int firstPosition = listView.getFirstVisiblePosition();
    int lastPosition = firstPosition + listView.getChildCount() - 1;
    if (position < firstPosition || position > lastPosition)
    {
      return listView.getAdapter().getView(position, null, listView);
    }
    else
    {
      return listView.getChildAt(position
          - listView.getFirstVisiblePosition());
    }
  }

  /**
   * Logs the inherited connection's state, then opens the group detail screen with group_id and
   * finishes this activity.
   */
  private OnClickListener toolbarClickListener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Logger.i("SMACK", "connected = " + connection);
      if (connection != null)
      {
        Logger.i("SMACK", "connected = " + connection.isConnected()
            + " isAuthenticated=" + connection.isAuthenticated());
      }
      switch (v.getId())
      {
        // 本界面右上角的编辑联系人
        case R.id.chatting_bar_setting_button:
          Intent intent = new Intent(context,
              GroupRecordDetailActivity.class);
          intent.putExtra("group_id", groupId);
          startActivity(intent);
          finish();
          break;
        default:
          break;
      }
    }
  };

}
