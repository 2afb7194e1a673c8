package com.galtedex.wewe.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.HelpInfo;

import java.util.ArrayList;

import myobfuscated.ActivityManager2;
import myobfuscated.FeedbackPacket;
import myobfuscated.NetworkUtil;
import myobfuscated.PacketConnection;
import myobfuscated.StringUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Feedback screen. Sends the typed text to the service as a "feedback" packet and closes itself
 * once a success or error broadcast comes back.
 */
public class FeedBackActivity extends bindServiceActivity {
	private Context context;
	private EditText feedbackInput;
	private Button   backButton;
	private Button   submitButton;
	
	private RelativeLayout titleLayout;
	private TextView  titleText;
	private ListView  listView;

	private PacketConnection packetConnection;
	private PacketListener   packetListener;
	
	private WeweApplication app;
	private SharedPreferences preferences;
	private String username;
	private String password;
	private String phone;
	private ArrayList<HelpInfo> helpInfos = null;
	
	FeedBackAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager2.getInstance().addActivity(this);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		app = (WeweApplication) getApplication();
		setContentView(R.layout.more_feedback);
		
		username = StringUtil.parseName(preferences.getString("account_username", null));
		phone    = preferences.getString("local_phone", getString(R.string.more_wewe_integral));
		password = preferences.getString("account_password", "");
		
		backButton =  (Button) findViewById(R.id.return_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		titleLayout = (RelativeLayout) findViewById(R.id.feedback_title_rly);
		titleText   = (TextView) findViewById(R.id.feedback_title);
		listView    = (ListView) findViewById(R.id.feedback_list_view);
		
		feedbackInput = (EditText) findViewById(R.id.edit);
		submitButton  = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedbackText = feedbackInput.getText().toString();
				// Whitespace-only input counts as empty, so nothing is sent and only a hint toast
				// appears.
				if (feedbackText == null || "".equals(feedbackText.trim())) {
					Toast.makeText(context, getString(R.string.feedback_submit), 
							Toast.LENGTH_SHORT).show();
				} else if (!NetworkUtil.isNetworkAvailable(context)) {
					Toast.makeText(context, getString(R.string.feedback_net), 
							Toast.LENGTH_SHORT).show();
				} else if (null == connection || !app.isLoggedIn()) {
					Toast.makeText(context, getString(R.string.feedback_failed), 
							Toast.LENGTH_SHORT).show();
				} else {
					sendFeedback(feedbackText);
					// This toast only confirms the hand-off to the service. The real outcome
					// arrives later through resultReceiver.
					Toast.makeText(context, getString(R.string.feedback_submitting), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Registered here and unregistered in onDestroy. Keep the two paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galtedex.wewe.intent.action.FEEDBACK_SUCCESS");
		intentFilter.addAction("com.galtedex.wewe.intent.action.FEEDBACK_ERROR");
		registerReceiver(resultReceiver, intentFilter);
	}
	/**
	 * 加载帮助&反馈列表数据
	 */
	public void loadHelpList(){
		adapter = new FeedBackAdapter(this, helpInfos);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				HelpInfo help = (HelpInfo) parent.getItemAtPosition(position);
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}
	
	private String pendingText = "";
	/*---------------------------------------------------------------------------------
										服务器交互
	----------------------------------------------------------------------------------*/
	private void sendFeedback(String text) {
		Intent intent = new Intent("com.galtedex.wewe.intent.action.SEND_PACKET");
		intent.putExtra("type", "feedback");
		// 用户输入需转义后再嵌入XML
		intent.putExtra("feedback", "<feedback>" + TextUtils.htmlEncode(text) + "</feedback>");
		startService(intent);
	}
	
	private BroadcastReceiver resultReceiver = new FeedbackResultReceiver();
	/**
	 * Success and error both clear the input and close the screen. Only the toast text differs.
	 */
	class FeedbackResultReceiver extends BroadcastReceiver {
		private FeedbackResultReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.galtedex.wewe.intent.action.FEEDBACK_SUCCESS".equals(action)) {
				feedbackInput.getText().clear();
				Toast.makeText(context, getString(R.string.feedback_text), 
						Toast.LENGTH_SHORT).show();
				finish();
			} else if ("com.galtedex.wewe.intent.action.FEEDBACK_ERROR".equals(action)) {
				feedbackInput.getText().clear();
				Toast.makeText(context, getString(R.string.feedback_error), 
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Message codes: 1 is success, 2 attaches the packet listener, 3 is error, 4 loads the help
	 * list. The handler is created on the main thread, so listener callbacks from the connection
	 * thread reach the UI through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					feedbackInput.getText().clear();
					Toast.makeText(context, getString(R.string.feedback_text), 
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 2:
					// The listener posts 1 or 3 with a 1000 ms delay instead of touching views
					// directly from the packet thread.
					packetConnection = new PacketConnection(connection);
					packetListener   = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							if (packet == null)
								return;
							IQ iq = (IQ) packet;
							if (iq.getType() == IQ.Type.ERROR) {
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessageDelayed(msg, 1000);
							} else if (iq instanceof FeedbackPacket) {
						        String packetId = ((FeedbackPacket)iq).getPacketID();
						        // Only a FeedbackPacket whose id is exactly "feedback" counts as
						        // success. Other packets are ignored.
						        if ("feedback".equals(packetId)) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessageDelayed(msg, 1000);
						        }
							}
						}
					};
					// The listener is attached only to a connected and authenticated connection.
					// Otherwise this path never reports a result.
					if (null != connection && connection.isConnected() && connection.isAuthenticated()) {
						connection.addPacketListener(packetListener, new PacketFilter() {
							@Override
							public boolean accept(Packet packet) {
								return true;
							}
						});
					}
					break;
				case 3:
					feedbackInput.getText().clear();
					Toast.makeText(context, getString(R.string.feedback_error), 
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 4:
					loadHelpList();
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * getCount and getItem use items directly, so the list passed in must not be null.
	 */
	class FeedBackAdapter extends BaseAdapter{
		private Context context;
		ArrayList<HelpInfo> items;
		
		public FeedBackAdapter(Context context,ArrayList<HelpInfo> items){
			this.context = context;
			this.items = items;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.more_feedback_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			HelpInfo help = items.get(position);
			
			
			return convertView;
		}
		class ViewHolder {
			private ViewHolder() {}
		}
	}
}
