/*
 * Lets the user pick the new-message sound and stores the choice under the "MSGVoice" preference
 * as MUTE, SYS, VOICE_ONE, VOICE_TWO or VOICE_THREE. Tapping a text row only previews a sound;
 * tapping a button row clears the selection, checks that button, saves the value and, except for
 * mute, previews the sound. A single MediaPlayer field is shared: each preview releases the
 * previous player before creating a new one, and onDestroy releases the last one. On creation a
 * missing choice defaults to VOICE_ONE and the ring stream volume is set to 60% of its maximum.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtedex.wewe.R;

public class NewMsgWarnActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Button backButton;
	// Texts preview a sound, buttons select it
	private TextView sysVoiceText,voiceOneText,voiceTwoText,voiceThreeText;
	private Button muteButton,sysButton,voiceOneButton,voiceTwoButton,voiceThreeButton;
	/**
	 * Holds at most one player at a time; it is released before each replacement and in onDestroy.
	 */
	private MediaPlayer player;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Uri defaultRingtoneUri;
	private String TAG = "NewMsgWarnActivity";
	/**
	 * Never null after onCreate, because a missing value is replaced by VOICE_ONE before
	 * highlightVoice reads it.
	 */
	private String currentVoice;
	private AudioManager audioManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_msg_warn);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		
		currentVoice = prefs.getString("MSGVoice", null);
		if (currentVoice == null) {
			prefsEditor.putString("MSGVoice", "VOICE_ONE");
			prefsEditor.commit();
			currentVoice = prefs.getString("MSGVoice", null);
		}
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The level is cut to an int, so a maximum of 7 gives 4 (4.2) and 15 gives 9; flag 0 shows
		// no volume UI. Previews play on the music stream, not this one.
		audioManager.setStreamVolume(
				AudioManager.STREAM_RING, 
				(int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.6F), 0);
		
		
		defaultRingtoneUri = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		
		backButton = (Button) findViewById(R.id.new_msg_warn_return_btn);
		backButton.setOnClickListener(this);
		
		sysVoiceText = (TextView) findViewById(R.id.new_msg_warn_sys_voice_text);
		sysVoiceText.setOnClickListener(this);
		
		voiceOneText = (TextView) findViewById(R.id.new_msg_warn_voice_one_text);
		voiceOneText.setOnClickListener(this);
		
		voiceTwoText = (TextView) findViewById(R.id.new_msg_warn_voice_two_text);
		voiceTwoText.setOnClickListener(this);
		
		voiceThreeText = (TextView) findViewById(R.id.new_msg_warn_voice_three_text);
		voiceThreeText.setOnClickListener(this);
		
		muteButton = (Button) findViewById(R.id.btn_mute);
		muteButton.setOnClickListener(this);
		
		sysButton = (Button) findViewById(R.id.btn_sys);
		sysButton.setOnClickListener(this);
		
		voiceOneButton = (Button) findViewById(R.id.btn_voice_one);
		voiceOneButton.setOnClickListener(this);
		
		voiceTwoButton = (Button) findViewById(R.id.btn_voice_two);
		voiceTwoButton.setOnClickListener(this);
		
		voiceThreeButton = (Button) findViewById(R.id.btn_voice_three);
		voiceThreeButton.setOnClickListener(this);
		
		// Runs after every button is found, because highlightVoice sets their backgrounds.
		highlightVoice(currentVoice);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.new_msg_warn_return_btn:
			onBackPressed();
			break;
		
		case R.id.btn_mute:
			// The reset removes the key and unchecks all five buttons, so the put that follows
			// leaves exactly one value stored and one button checked.
			resetVoiceSelection();
			muteButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
			prefsEditor.putString("MSGVoice", "MUTE");
			prefsEditor.commit();
			
			break;
			
		case R.id.new_msg_warn_sys_voice_text:
			// A preview from the text row saves nothing. MediaPlayer.create returns null when the
			// URI can't be prepared, so the player is started only if it was created.
			if (player != null) {
				player.release();
			}
			player = MediaPlayer.create(context, defaultRingtoneUri);
			if (player != null) {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.start();
			}
			
			break;
			
		case R.id.btn_sys:
			resetVoiceSelection();
			sysButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
			prefsEditor.putString("MSGVoice", "SYS");
			prefsEditor.commit();
			
			// Any failure to create or start the system sound is only printed; the SYS choice has
			// already been committed.
			try {
				if (player != null) {
					player.release();
				}
				player = MediaPlayer.create(context, defaultRingtoneUri);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.new_msg_warn_voice_one_text:
			playRawVoice(R.raw.wewe_jindian);
			break;
			
		case R.id.btn_voice_one:
			resetVoiceSelection();
			voiceOneButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
			prefsEditor.putString("MSGVoice", "VOICE_ONE");
			prefsEditor.commit();
			
			playRawVoice(R.raw.wewe_jindian);
			break;
			
		case R.id.new_msg_warn_voice_two_text:
			playRawVoice(R.raw.huoli);
			break;
			
		case R.id.btn_voice_two:
			resetVoiceSelection();
			voiceTwoButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
			prefsEditor.putString("MSGVoice", "VOICE_TWO");
			prefsEditor.commit();
			
			playRawVoice(R.raw.huoli);
			break;
			
		case R.id.new_msg_warn_voice_three_text:
			playRawVoice(R.raw.ziyou);
			break;
			
		case R.id.btn_voice_three:
			resetVoiceSelection();
			voiceThreeButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
			prefsEditor.putString("MSGVoice", "VOICE_THREE");
			prefsEditor.commit();
			
			playRawVoice(R.raw.ziyou);
			break;
			
		default:
			break;
		}
	}
	
	// Clears the stored choice and unchecks all buttons
	private void resetVoiceSelection() {
		prefsEditor.remove("MSGVoice");
		prefsEditor.commit();
		muteButton.setBackgroundResource(R.drawable.new_msg_warn_voice_normal);
		sysButton.setBackgroundResource(R.drawable.new_msg_warn_voice_normal);
		voiceOneButton.setBackgroundResource(R.drawable.new_msg_warn_voice_normal);
		voiceTwoButton.setBackgroundResource(R.drawable.new_msg_warn_voice_normal);
		voiceThreeButton.setBackgroundResource(R.drawable.new_msg_warn_voice_normal);
	}
	
	/**
	 * A value outside the five known strings checks no button.
	 */
	private void highlightVoice(String voice) {
		if (voice.equals("MUTE")) {
			muteButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
		}
		else if(voice.equals("SYS")){
			sysButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
		}
		else if(voice.equals("VOICE_ONE")){
			voiceOneButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
		}
		else if(voice.equals("VOICE_TWO")){
			voiceTwoButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
		}
		else if(voice.equals("VOICE_THREE")){
			voiceThreeButton.setBackgroundResource(R.drawable.new_msg_warn_voice_checked);
		}
	}
	
	/**
	 * Releases the current player first so previews never overlap, then plays the raw resource on
	 * the music stream.
	 */
	private void playRawVoice(int resId) {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, resId);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.start();
	}

}
