/*
 * Shows who is being called back, with a location derived from the dialled number, and spins an
 * icon while a prompt sound plays on the voice-call stream and the call-back request is posted to
 * the server. initView reopens the shared databases on HandlerUtil, resolves the location and
 * fills the labels; onResume starts the background request and the ten-second timer. onDestroy
 * restores the audio mode and releases the player. Both onDestroy and the background task lock on
 * the activity and share the destroyed flag, so audio set-up cannot start after teardown has run.
 */
package com.alsavo.wecall.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.http.apachenet.HttpRequest;
import com.alsavo.wecall.uitls.CopyAndZipFileFromRaw;
import com.alsavo.wecall.uitls.DatabaseUtil;
import com.alsavo.wecall.uitls.HandlerUtil;
import com.alsavo.wecall.uitls.LinphoneManager;
import com.alsavo.wecall.uitls.MD5;
import com.alsavo.wecall.uitls.MyAsyncTask;
import com.alsavo.wecall.uitls.StringUtills;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initView; the sound, the lookups and the dialog builder all take it
     * as their context.
     */
    private Context mContext;
    @BindView(R.id.callback_icon_animation) ImageView iconView;
    @BindView(R.id.callback_close_btn) Button closeView;
    @BindView(R.id.callback_called_nulber_or_location) TextView calledLocationView;
    @BindView(R.id.callback_called_name) TextView calledView;
    @BindView(R.id.callback_caller) TextView callerView;

    /**
     * Keys for the intent extras that initView reads into callerNumber, calledName and
     * calledNumber.
     */
    public static final String CALLBACK_CALLED_NAME = "callback_called_name";
    public static final String CALLBACK_PHONE = "callback_phone";
    public static final String CALLBACK_CALLED = "callback_called";
    public static final String CALLBACK_CALLER = "callback_caller";
    private String calledNumber,calledName,callerNumber;
    private AnimationDrawable animationDrawable;
    /**
     * Created on the background thread in requestCallback and stopped and released in onDestroy,
     * both while holding the lock on the activity.
     */
    private MediaPlayer player = null;
    private AudioManager am;
    /**
     * Counts replays so the prompt is restarted only once, giving two plays in all.
     */
    private int soundCount = 0;
    /**
     * Set in onDestroy under the lock; the background task checks it before creating the player,
     * so a task that runs after teardown creates no player that would never be released.
     */
    private boolean destroyed = false;

    // Closes the screen automatically after 10 seconds
    private CountDownTimer cdTimer = new CountDownTimer(10000,1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_callback;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // Location lookups below go through locationDbUtil, so both shared databases are reopened
        // here if they are missing or closed.
        if(HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()){
            HandlerUtil.dbUtil = new DatabaseUtil(this).open();
        }
        if(HandlerUtil.locationDbUtil == null || !HandlerUtil.locationDbUtil.isOpen()) {
            HandlerUtil.locationDbUtil = new CopyAndZipFileFromRaw(this);
            HandlerUtil.locationDbUtil.open();
        }
        mContext = this;
        callerNumber = getIntent().getStringExtra(CALLBACK_CALLER);
        calledName = getIntent().getStringExtra(CALLBACK_CALLED_NAME);
        calledNumber = getIntent().getStringExtra(CALLBACK_PHONE);
        String calledLocation = null;
        closeView.setOnClickListener(this);
        String phone = StringUtills.parsePhone(calledNumber);
        // Numbers of seven characters or fewer after parsing skip every lookup and get the
        // not-found string.
        if(!TextUtils.isEmpty(phone) && phone.length() > 7){
            // For an international "00" number, prefixes of 3, 4, 5 and then 6 characters are
            // tried until one gives a country; for "0044…" the first try is "004", then "0044".
            if(phone.startsWith("00")){
                calledLocation = StringUtills.searchCountryOfPhone(phone.substring(0,3),mContext);
                if(TextUtils.isEmpty(calledLocation)){
                    calledLocation = StringUtills.searchCountryOfPhone(phone.substring(0,4),mContext);
                    if(TextUtils.isEmpty(calledLocation)){
                        calledLocation = StringUtills.searchCountryOfPhone(phone.substring(0,5),mContext);
                        if(TextUtils.isEmpty(calledLocation)){
                            calledLocation = StringUtills.searchCountryOfPhone(phone.substring(0,6),mContext);
                            if(TextUtils.isEmpty(calledLocation)){
                                calledLocation = getString(R.string.chat_user_isnull);
                            }
                        }
                    }
                }
            }else if(phone.startsWith("0")){
                calledLocation = HandlerUtil.locationDbUtil.getAreaOfPhone(phone.substring(1,3));
                if(getString(R.string.chat_user_isnull).equals(calledLocation)){
                    calledLocation = HandlerUtil.locationDbUtil.getAreaOfPhone(phone.substring(1,4));
                }
            }else{
                // Any other number is looked up by its first seven characters.
                calledLocation = HandlerUtil.locationDbUtil.getLocationOfPhone(phone.substring(0,7));
            }
        }else{
            calledLocation = getString(R.string.chat_user_isnull);
        }
        // A name that is itself numeric once replacePlus has run is already the number, so only
        // the location goes in brackets; a real name gets the number and location in brackets, and
        // with no name the number becomes the title.
        if(!TextUtils.isEmpty(calledName)) {
            if (StringUtills.isNumeric(StringUtills.replacePlus(calledName))) {
                calledView.setText(calledName);
                calledLocationView.setText("[ " + calledLocation + " ]");
            } else {
                calledView.setText(calledName);
                calledLocationView.setText("[ " + calledNumber + " " + calledLocation + " ]");
            }
        }else{
            calledView.setText(calledNumber);
            calledLocationView.setText("[ " + calledLocation + " ]");
        }
        // Pivot values of 0.5 relative to the view spin the icon about its own centre.
        RotateAnimation rotate = new RotateAnimation(0,360,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        // 设置匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        // 持续时间
        rotate.setDuration(5000);
        // 无限重复
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setStartOffset(10);//执行前的等待时间
        // setAnimation attaches the rotation so it runs when the view is drawn, without an
        // explicit start call.
        iconView.setAnimation(rotate);
        WeweApplication.toCallStyleSettingActivityFromDialog = false;
        callerView.setText(String.format(getString(R.string.callback_caller_number),callerNumber));

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestCallback();
        cdTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.callback_close_btn:
                finish();
                if(cdTimer != null){
                    cdTimer.cancel();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
        if(cdTimer != null){
            cdTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            destroyed = true;
            if(am != null){
                am.setMode(AudioManager.MODE_NORMAL);
            }
            if(player != null){
                if(player.isPlaying()){
                    player.stop();
                }
                player.release();
            }
        }
        if(animationDrawable != null){
            animationDrawable.stop();
        }
        // Clears the call info held by the LinphoneManager instance when the screen goes away.
        if(LinphoneManager.getInstance() != null){
            LinphoneManager.getInstance().setCurrentCallInfo(null);
        }
        if(cdTimer != null){
            cdTimer.cancel();
        }
    }

    /**
     * Audio set-up and the HTTP post run in doInBackground; onPostExecute handles the returned
     * text and shows a dialog only for failures.
     */
    void requestCallback(){
        MyAsyncTask asyncTask = new MyAsyncTask(CallBackActivity.this,false) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Object... args) {
                synchronized (CallBackActivity.this) {
                    if(!destroyed) {
                        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        player = MediaPlayer.create(mContext, R.raw.callback);
                        // From API 21 the mode is MODE_IN_COMMUNICATION, otherwise MODE_IN_CALL;
                        // in both cases the speakerphone is turned off and the volume keys are
                        // tied to the voice-call stream.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            am.setSpeakerphoneOn(false);
                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        }else{
                            am.setSpeakerphoneOn(false);
                            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                            am.setMode(AudioManager.MODE_IN_CALL);
                        }
                        player.start();
                        // Replay the prompt sound once more after it finishes
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                try{
                                    // After the first replay soundCount is 1, so the second
                                    // completion does not restart the player.
                                    if(soundCount == 0) {
                                        player.start();
                                        soundCount++;
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                String weweid = GlobalConstant.getLocalUserName(CallBackActivity.this,"");
                String phone = GlobalConstant.getLocalPhone(CallBackActivity.this,"");
                // The validate field is the MD5 of the user name, local phone, called number and a
                // fixed suffix, concatenated in that order.
                String validate = weweid+phone+calledNumber+"VALIDATE_SALT_PLACEHOLDER";
                String password = StringUtills.getPassword(CallBackActivity.this);

                // The language code sent is "1" when the default locale language is Chinese and
                // "2" for any other.
                String lau = "zh".equals(Locale.getDefault().getLanguage()) ? "1" : "2";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("weweid", GlobalConstant.getLocalUserName(CallBackActivity.this,"")));
                params.add(new BasicNameValuePair("caller", callerNumber));
                params.add(new BasicNameValuePair("called", calledNumber));
                params.add(new BasicNameValuePair("pwd", password));
                params.add(new BasicNameValuePair("validate", MD5.toMD5(validate)));
                params.add(new BasicNameValuePair("plat", "android"));
                params.add(new BasicNameValuePair("lau", lau));
                return HttpRequest.post(ApiConstant.callbackUrl,params,mContext, 15000);
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("lyf",result);
                // A non-empty reply containing an error tag shows the text between the tags; a
                // null or empty reply shows the generic failure string; any other reply shows
                // nothing and the timer closes the screen.
                if(!StringUtills.isNULL(result)) {
                    if(result.contains("<error>")){
                        String error = result.substring(result.indexOf("<error>") + "<error>".length(),result.indexOf("</error>"));
                        createDialog(error);
                    }
                }else{
                    createDialog(getString(R.string.init_reg_failture));
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * The confirm button dismisses the dialog and finishes the activity; any exception while
     * building or showing the dialog is printed and ignored.
     */
    public void createDialog(String error){
        try{
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setMessage(error);
            mDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            mDialog.create().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
