/*
 * Shows the title, content and optional image of a SignAfterInfo passed in the launching Intent
 * under "signAfterInfo". An empty title or content keeps the layout's own text. When an image URL
 * is present, an AfterBitmapLoader thread calls loadBitmap, which decodes the ImageCache file for
 * that URL or downloads into it. The loader then posts an AfterBitmapUpdater through the Handler
 * made in onCreate, so the ImageView changes only on the UI thread. A tap on a shown image opens
 * WebActivity with the info's link, and the close button finishes the activity.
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
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.model.SignAfterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import myobfuscated.ImageCache;
import myobfuscated.StreamUtils;
import myobfuscated.StringUtil;

/**
 * 签到后
 */
public class SignAfterActivity extends Activity implements OnClickListener{
	private ImageView closeButton;
	private String username; 
	private String password;
	private String phone;
	private Context context;
    private TextView text1,text2;
	private ImageView afterImage;
	private SignAfterInfo signAfterInfo;
	/**
	 * Built in onCreate on the main thread; loader results are posted through it.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_after);
		context=this;
		handler=new Handler();
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		//获取用户信息
		username=StringUtil.parseName(prefs.getString("account_username", null));
		phone=prefs.getString("local_phone", getString(R.string.more_wewe_integral));
		password=prefs.getString("account_password", "");
		// Called after setContentView so that the sign_after views exist.
		initViews();
	}
	
	private void initViews(){
		closeButton=(ImageView)findViewById(R.id.sign_close_btn);
		closeButton.setOnClickListener(this);
		
		afterImage=(ImageView)findViewById(R.id.sign_after_image);
		text1=(TextView)findViewById(R.id.sign_text1);
		text2=(TextView)findViewById(R.id.sign_text2);
		
		//获取签到信息
		signAfterInfo=getIntent().getParcelableExtra("signAfterInfo");
		if(signAfterInfo!=null){
			//显示信息和图片
			showInfo(signAfterInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sign_close_btn:
				this.finish();
				break;
		}
	}
	
	/**
	 * 显示签到后的信息和图片
	 * @param signAfterInfo
	 */
	public void showInfo(SignAfterInfo signAfterInfo) {
		if(!TextUtils.isEmpty(signAfterInfo.getTitle()))
			text1.setText(signAfterInfo.getTitle());
		if(!TextUtils.isEmpty(signAfterInfo.getContent()))
			text2.setText(signAfterInfo.getContent());
		// The download goes to a new thread because loadBitmap can block on network I/O.
		if(!TextUtils.isEmpty(signAfterInfo.getImgUrl())){
			//签到后显示图片
			new Thread(new AfterBitmapLoader(signAfterInfo)).start();
		}
	}
	
	/**
	 * 根据url，获取bitmap
	 */
	private Bitmap loadBitmap(String url) {  
        ImageCache cache=new ImageCache(this);
        // A cache hit means the file for this URL decodes to a bitmap, and the network is skipped.
        File f = cache.getFile(url);  
        Bitmap b = decodeFile(f);  
        if (b != null)  
            return b;  
        try {  
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection(); 
            // Connect and read timeouts are 30 000 ms each, and redirects are followed.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);
            // Both streams start as null so that the finally block closes only what was opened;
            // getInputStream may throw before either stream exists.
            InputStream is = null;
            OutputStream os = null;
            try {
                is = conn.getInputStream();  
                os = new FileOutputStream(f);  
                StreamUtils.copy(is, os);  
            } finally {
                // The nested finally blocks close the output, then the input, then disconnect, and
                // each one runs even if the one before it throws.
                try {
                    if (os != null) os.close();
                } finally {
                    try {
                        if (is != null) is.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }
            // Decodes the freshly written file; a response that is not an image gives null.
            b = decodeFile(f);  
            return b;  
        } catch (Throwable ex) {  
           // Any failure returns null, which AfterBitmapUpdater turns into a hidden image view.
           ex.printStackTrace();  
           b=null;
        }
       return b;  
    }
	 
	//从文件解码图片
    private Bitmap decodeFile(File f){  
        try {  
            BitmapFactory.Options o = new BitmapFactory.Options();  
            o.inSampleSize=1;  
  
            // A missing cache file is the expected case on a first request; it returns null
            // without logging.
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
    class AfterBitmapLoader implements Runnable{
    	private SignAfterInfo info;
    	public AfterBitmapLoader(SignAfterInfo info){
    		this.info=info;
    	}
    	
    	@Override
    	public void run() {
    		// Runs off the UI thread; the bitmap may be null.
    		Bitmap bitmap=loadBitmap(info.getImgUrl());
    		handler.post(new AfterBitmapUpdater(bitmap, info));
    	}
    }
    
    /**
     * 更新ui线程，显示图片
     */
    class AfterBitmapUpdater implements Runnable{
    	Bitmap bitmap;
    	private SignAfterInfo info;
    	public AfterBitmapUpdater(Bitmap bitmap, SignAfterInfo info){
    		this.bitmap=bitmap;
    		this.info=info;
    	}
		
    	public void run() {
    		// A null bitmap hides the view instead of leaving an empty frame.
    		if(bitmap!=null){
    			//有图片就显示
    			afterImage.setVisibility(View.VISIBLE);
    			afterImage.setImageBitmap(bitmap);
    			// The click target is the info's link, which is separate from the image URL.
    			afterImage.setOnClickListener(new AfterUrlClickListener(info.getImgLink()));
    		}else{
    			afterImage.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * url超链接
     */
    class AfterUrlClickListener implements OnClickListener{
    	private String url;
    	
    	public AfterUrlClickListener(String url){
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
