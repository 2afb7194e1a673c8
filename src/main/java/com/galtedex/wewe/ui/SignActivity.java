/*
 * Shows the result of a sign-in, using a SignNewInfo passed in the launching Intent under
 * "signInfo". A state of 4 shows a refusal message; any other state shows up to three lines of
 * text and a minutes count. When the info has an image URL, a BitmapLoader on a background thread
 * calls loadBitmap. loadBitmap decodes the ImageCache file for that URL or downloads into it. The
 * loader then posts a BitmapUpdater through the Handler made in onCreate, so the ImageView changes
 * only on the UI thread. A tap on the image opens WebActivity with the info's link, and the info's
 * ad-video flag decides whether the video button appears.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.model.SignNewInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import myobfuscated.AdVideoHelper;
import myobfuscated.ImageCache;
import myobfuscated.StreamUtils;
import myobfuscated.StringUtil;

public class SignActivity extends Activity implements OnClickListener{
	private ImageView closeButton;
	private String username; 
	private String password;
	private String phone;
	private Context context;
    private TextView signText1,signText2,signText3;
	private LinearLayout signAfterLayout;
	private TextView getTimeText;
	private ImageView afterImage;
	private LinearLayout allowedLayout;
	private TextView notAllowedText;
	private SignNewInfo signInfo;
	/**
	 * Created in onCreate on the main thread, so Runnables posted to it from the loader thread run
	 * on the UI thread.
	 */
	private Handler handler;
	private TextView adVideoButton;
	/**
	 * Set only when the sign info's ad-video flag is 1; otherwise it stays null, which onClick
	 * checks before starting playback.
	 */
	private AdVideoHelper adVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign);
		context=this;
		handler=new Handler();
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		//获取用户信息
		username=StringUtil.parseName(prefs.getString("account_username", null));
		// Falls back to a string resource when no local phone is stored.
		phone=prefs.getString("local_phone", getString(R.string.more_wewe_integral));
		password=prefs.getString("account_password", "");
		// Must come after setContentView, because initViews looks up views in the sign layout.
		initViews();
	}
	
	private void initViews(){
		closeButton=(ImageView)findViewById(R.id.sign_close_btn);
		closeButton.setOnClickListener(this);
		
		signAfterLayout=(LinearLayout)findViewById(R.id.sign_after);
		getTimeText=(TextView)findViewById(R.id.sign_gettime);
		afterImage=(ImageView)findViewById(R.id.sign_after_image);
		
		//是否允许免费送时间   为4时不允许
		allowedLayout=(LinearLayout)findViewById(R.id.sign_allowed);
		notAllowedText=(TextView)findViewById(R.id.sign_not_allowed);
		signText1=(TextView)findViewById(R.id.sign_text1);
		signText2=(TextView)findViewById(R.id.sign_text2);
		signText3=(TextView)findViewById(R.id.sign_text3);
		
		adVideoButton=(TextView)findViewById(R.id.sign_ad_video);
		adVideoButton.setOnClickListener(this);
		
		//获取签到信息
		signInfo=getIntent().getParcelableExtra("signInfo");
		if(signInfo!=null){
			//显示信息和图片
			showInfo(signInfo);
			// Flag values other than 1 and 0 leave the button as the layout defines it.
			if(signInfo.getAdVideo()==1){
				//显示广告视频入口,否则隐藏
				adVideoButton.setVisibility(View.VISIBLE);
				adVideo=new AdVideoHelper(context);
				// Prepared here, before any tap, so that start() in onClick has something ready to
				// play.
				adVideo.prepare();
			}else if(signInfo.getAdVideo()==0){
				adVideoButton.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sign_close_btn:
				this.finish();
				break;
			case R.id.sign_ad_video:
				if(adVideo!=null){
					adVideo.start(this);
				}
				// The activity closes after this tap whether or not a video helper exists.
				finish();
				break;
		}
	}
	
	/**
	 * 显示签到后的信息和图片
	 * @param signInfo
	 */
	public void showInfo(SignNewInfo signInfo) {
		// State 4 hides the allowed block and shows the server message. Any other state shows the
		// texts and minutes, and an empty text keeps whatever the layout already shows.
		signAfterLayout.setVisibility(View.VISIBLE);
		if(signInfo.getState()==4){
			allowedLayout.setVisibility(View.GONE);
			notAllowedText.setVisibility(View.VISIBLE);
			notAllowedText.setText(signInfo.getMessage());
		}else{
			allowedLayout.setVisibility(View.VISIBLE);
			notAllowedText.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(signInfo.getText1()))
				signText1.setText(signInfo.getText1());
			if(!TextUtils.isEmpty(signInfo.getText2()))
				signText2.setText(signInfo.getText2());
			if(!TextUtils.isEmpty(signInfo.getText3()))
				signText3.setText(signInfo.getText3());
			// Minutes are shown as a plain number, so 30 becomes "30".
			getTimeText.setText(String.valueOf(signInfo.getMinutes()));
		}
		// The image load runs on a new thread because loadBitmap may block on network I/O.
		if(!TextUtils.isEmpty(signInfo.getImgUrl())){
			//签到后显示图片
			new Thread(new BitmapLoader(signInfo)).start();
		}
	}
	
	/**
	 * 根据url，获取bitmap
	 */
	private Bitmap loadBitmap(String url) {  
        // The cache maps the URL to a local file; if that file already decodes to a bitmap, the
        // network is skipped.
        ImageCache cache=new ImageCache(this);
        File f = cache.getFile(url);  
        Bitmap b = decodeFile(f);  
        if (b != null)  
            return b;  
        try {  
            // Connect and read timeouts are both 30 * 1000 = 30 000 ms, and redirects are
            // followed.
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection(); 
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();  
            try {
                // The response is copied straight into the cache file, so a later call for the
                // same URL decodes from disk.
                OutputStream os = new FileOutputStream(f);  
                try {
                    StreamUtils.copy(is, os);  
                } finally {
                    os.close();
                }
            } finally {
                // Runs even when the copy throws, so the input stream is closed and the connection
                // dropped in every case.
                is.close();
                conn.disconnect();
            }
            b = decodeFile(f);  
            return b;  
        } catch (Throwable ex) {  
           // Any Throwable, including one from decoding, yields null, which BitmapUpdater turns
           // into a hidden image view.
           ex.printStackTrace();  
           b=null;
        }
       return b;  
    }
	 
	//从文件解码图片
    private Bitmap decodeFile(File f){  
        try {  
            BitmapFactory.Options o = new BitmapFactory.Options();  
            // A sample size of 1 decodes at full resolution.
            o.inSampleSize=1;  
  
            // A missing cache file, as on the first request for a URL, throws
            // FileNotFoundException here and returns null without logging.
            FileInputStream stream2 = new FileInputStream(f);  
            Bitmap bitmap=BitmapFactory.decodeStream(stream2, null, o);  
            stream2.close();  
            return bitmap;  
        } catch (FileNotFoundException e) {  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
   
    /**
     * 从网络异步加载图片
     */
    class BitmapLoader implements Runnable{
    	private SignNewInfo info;
    	public BitmapLoader(SignNewInfo info){
    		this.info=info;
    	}
    	
    	@Override
    	public void run() {
    		// Runs on the worker thread; the bitmap, possibly null, is handed back through
    		// handler.
    		Bitmap bitmap=loadBitmap(info.getImgUrl());
    		handler.post(new BitmapUpdater(bitmap, info));
    	}
    }
    
    /**
     * 更新ui线程，显示图片
     */
    class BitmapUpdater implements Runnable{
    	Bitmap bitmap;
    	private SignNewInfo info;
    	public BitmapUpdater(Bitmap bitmap, SignNewInfo info){
    		this.bitmap=bitmap;
    		this.info=info;
    	}
		
    	public void run() {
    		// A null bitmap hides the view, so a failed download leaves no empty frame.
    		if(bitmap!=null){
    			//有图片就显示
    			afterImage.setVisibility(View.VISIBLE);
    			afterImage.setImageBitmap(bitmap);
    			// The click target is the info's link, which is separate from the image URL that
    			// was loaded.
    			afterImage.setOnClickListener(new UrlClickListener(info.getImgLink()));
    		}else{
    			afterImage.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * url超链接
     */
    class UrlClickListener implements OnClickListener{
    	private String url;
    	
    	public UrlClickListener(String url){
    		this.url=url;
    	}
    	
		@Override
		public void onClick(View v) {
			// A null or empty link makes the tap do nothing.
			if(!TextUtils.isEmpty(url)){
				Intent intent=new Intent(context,WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
    }
}
