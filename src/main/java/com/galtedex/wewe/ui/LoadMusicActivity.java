/*
 * Shows a list of music entries, led by three fixed entries, taken either from a server or from a
 * cached XML file. On start the activity makes sure the cache file exists, shows a loading dialog
 * and, when the network is up, runs fetchMusicTask on a new thread. That task sends a multipart
 * request through requestMusicList and passes the reply to parseMusicXml, which stores the list in
 * musicList and sends message 1 to messageHandler. On the UI thread the handler then saves the
 * list to the cache file and shows it, or falls back to the cached file when the list is empty or
 * message 2 reports a failed request. Without network the cached file is parsed directly on the UI
 * thread.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.model.MusicBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import myobfuscated.ApiUrls;
import myobfuscated.MusicListAdapter;
import myobfuscated.StoragePaths;
import myobfuscated.NetworkUtil;
import myobfuscated.MusicXmlWriter;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements OnClickListener itself, so the back button's clicks arrive in onClick.
 */
public class LoadMusicActivity extends Activity implements View.OnClickListener {

	private static final String tag=null;
	
	private Button backButton;
	private ListView musicListView;
	private ProgressDialog loadingDialog;
	private MusicListAdapter musicAdapter;
	/**
	 * Built in initView on the UI thread, so messages sent from the worker thread are handled on
	 * the UI thread.
	 */
	private Handler messageHandler;
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * Starts empty and is given to the adapter; parseMusicXml and fetchMusicTask later replace it,
	 * and after a failed fetch it becomes null.
	 */
	private List<MusicBean>musicList=new ArrayList<MusicBean>();
	private SharedPreferences preferences;
	/**
	 * Set by ensureMusicFile; message 1 writes the fetched list into this file.
	 */
	private File musicFile;
	public boolean loaded=false;
	private String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_activity);
		initView();
	}

	private void initView(){
		ActivityManager2.getInstance().addActivity(this);
		//查找本地xml音乐文件，不存在则创建
		ensureMusicFile();
		loadingDialog=new ProgressDialog(this);
		loadingDialog.show();
		backButton=(Button) this.findViewById(R.id.more_sync_btnBack);
		backButton.setOnClickListener(this);
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		userName=preferences.getString("account_username",null);
		// The resulting name is used as the uid parameter and inside the signature string in
		// fetchMusicTask.
		userName=StringUtils.parseName(userName);
		preferencesEditor=preferences.edit();
		backButton=(Button) this.findViewById(R.id.more_sync_btnBack);
		musicListView=(ListView) this.findViewById(R.id.music_listview);
		// Every message closes the loading dialog first. 1 shows the fetched list, 2 (request
		// failed) the cached one; 3 (local parse done) only closes the dialog.
		messageHandler=new Handler(){
			public void handleMessage(Message msg) {
				LoadMusicActivity.this.loadingDialog.cancel();
				if (msg.what==1) {
					//加载最新音乐列表
					if (musicList==null||musicList.size()==0) {
						if (NetworkUtil.isNetworkAvailable(LoadMusicActivity.this.getApplicationContext()))
							Toast.makeText(LoadMusicActivity.this.getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
						musicList=parseMusicXml(openLocalMusicFile(),false);
						musicAdapter.setMusicList(addDefaultMusic(musicList));
					}else {
						//写入xml
						MusicXmlWriter.write(musicList, musicFile);
						musicAdapter.setMusicList(addDefaultMusic(musicList));
					}
				} else if (msg.what==2) {
					musicAdapter.setMusicList(addDefaultMusic(parseMusicXml(openLocalMusicFile(),false)));
				}
			};
		};
		musicAdapter=new MusicListAdapter(musicList, this);
		musicListView.setAdapter(musicAdapter);
		//加载最新音乐列表
		if (NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
			new Thread(fetchMusicTask).start();
		}else{
			Toast.makeText(this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			musicAdapter.setMusicList(addDefaultMusic(parseMusicXml(openLocalMusicFile(),false)));
		}
	}

	/**
	 * 本地xml音乐文件不存在时创建该文件。
	 * @return 是否新建了文件
	 */
	private boolean ensureMusicFile(){
		boolean isExists=false;
		musicFile=new File(StoragePaths.MUSIC_DIR, "music.xml");
		try {
			if (!musicFile.exists()) {
				// The parent directories are created first because createNewFile fails with an
				// IOException when the directory is missing.
				musicFile.getParentFile().mkdirs();
				// The result is true only when the file is created by this call; an existing file
				// or a failed creation gives false.
				isExists=musicFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isExists;
	}
	
	/**
	 * 读取本地xml音乐文件，返回文件流。
	 * @return 文件流，打开失败时为null
	 */
	private InputStream openLocalMusicFile(){
		File file=new File(StoragePaths.MUSIC_DIR+"music.xml");
		FileInputStream ins=null;
		if (file!=null) {
			try {
				// If opening fails, a toast is shown and null is returned, and parseMusicXml then
				// only closes the dialog.
				ins=new FileInputStream(file);
			} catch (Exception e) {
				Toast.makeText(this.getApplicationContext(), "相关文件未找到", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		return ins;
	}
	
	/**
	 * Result is the ids "01", "02", "03" followed by dataList in order; a list of 5 gives 8.
	 * A null dataList adds nothing after the three fixed entries.
	 */
	private List<MusicBean> addDefaultMusic(List<MusicBean> dataList){
		List<MusicBean>list=new ArrayList<MusicBean>();
		list.add(new MusicBean("无","","","01"));
		list.add(new MusicBean("系统","","","02"));
		//string默认
		list.add(new MusicBean(this.getResources().getString(R.string.music_moren_name),"1","","03"));
		for (int i = 0; dataList!=null && i < dataList.size(); i++) {
			list.add(dataList.get(i));
		}
		return list;
	}
	
	/**
	 * Runs on the thread started in initView, so the network request and XML parsing stay off the
	 * UI thread.
	 */
	public Runnable fetchMusicTask=new Runnable() {
		
		@Override
		public void run() {
			//拼装请求字符串
			Map<String, String>map=new HashMap<String, String>();
			// Appending "" turns the version and market codes into strings; in the same way a null
			// userName is sent as the text null.
			map.put("ver",VersionUtil.getVersionCode(LoadMusicActivity.this.getApplicationContext(),getClass())+"");
			map.put("mkt", VersionUtil.getMarketCode(LoadMusicActivity.this.getApplicationContext(),getClass())+"");
			//用户名
			map.put("uid", userName+"");
			//平台
			map.put("plat", "1");
			map.put("required_loc", "CN");
			//签名
			String Sign=(VersionUtil.getMarketCode(LoadMusicActivity.this.getApplicationContext(),getClass())+"1"+userName+VersionUtil.getVersionCode(LoadMusicActivity.this.getApplicationContext(),getClass())+"SIGN_SALT_PLACEHOLDER");
			Sign=StringUtil.digest(Sign);
			
			map.put("Sign",Sign);
			// On failure requestMusicList has already sent message 2 and returns null;
			// parseMusicXml then only closes the dialog, and musicList is set to null.
			InputStream ins=requestMusicList(ApiUrls.MUSIC_LIST_URL, map);
			musicList=parseMusicXml(ins,true);
		}
	};
	
	/**
	 * 请求音乐列表
	 * @param host 请求地址
	 * @param data 请求参数
	 * @return 去掉xml声明后的响应流，失败时为null
	 */
	public InputStream requestMusicList(String host,Map<String, String> data){
	    InputStream inputStream = null;
	    InputStream is = null; 
	    StringBuilder url = new StringBuilder();
	    URL oUrl = null;
	    // A new random boundary is made for each request, so it is unlikely to appear inside a
	    // value.
	    String boundary =  UUID.randomUUID().toString();
	    HttpURLConnection httpConnection = null;          //请求发送
	    int responseCount = 0;
	    try {
	        oUrl = new URL(host);
	        httpConnection = (HttpURLConnection) oUrl.openConnection();
	        httpConnection.setReadTimeout(10*1000);
	        httpConnection.setDoInput(true);
	        httpConnection.setDoOutput(true);
		    httpConnection.setUseCaches(false);                         //不使用缓存
		    httpConnection.setRequestMethod("GET");
		    httpConnection.setRequestProperty("connection", "keep-alive");
		    httpConnection.setRequestProperty("Charsert", "UTF-8");
		    httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		    
		    //做请求参数的处理。
		    StringBuilder sb = new StringBuilder(); 
		    // Each map entry becomes one text part: the boundary line, headers, a blank line, then
		    // the value.
		    for(Map.Entry<String, String> entry : data.entrySet()) {  
		    	sb.append("--");
		        sb.append(boundary);
		        sb.append("\r\n");
		        
		        sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
		        sb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
		        sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
		        sb.append("\r\n");
		        sb.append(entry.getValue());
		        sb.append("\r\n");

		        responseCount +=1;
		    }  
		    
		    DataOutputStream  dos = new DataOutputStream(httpConnection.getOutputStream());  
		    dos.write(sb.toString().getBytes());
		    // The closing delimiter is the boundary with "--" on both sides, ending the multipart
		    // body.
		    dos.write(("--" + boundary + "--" + "\r\n").getBytes());
		    dos.flush();
		    dos.close();
		    
		    int response = httpConnection.getResponseCode();            //获得服务器的响应码
		    // Any code other than 200 sends message 2 and leaves inputStream null, so the method
		    // returns null.
		    if(response == HttpURLConnection.HTTP_OK)
		    {
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "utf-8"));
				 String html = "";
				 String line = null;
				 // readLine strips line breaks, so the whole reply is joined into one line.
				 while ((line = reader.readLine()) != null) { 
					 html += line;
				 }
				 reader.close();
		
				 // For a reply "<?xml version=\"1.0\"?><List>…", indexOf finds "?>" and the
				 // substring starts right after it, at "<List>"; without "?>" indexOf gives -1 and
				 // only the first character is dropped.
				 int endPosition = html.indexOf("?>");
				 html = html.substring(endPosition + 2);
				 inputStream =new ByteArrayInputStream(html.getBytes("UTF-8"));
				 
		    }
		    else 
		    {
		       messageHandler.sendEmptyMessage(2);
		    }
		} catch (Exception e) {
			// Any failure, including a read that exceeds the 10 second timeout, reports message 2
			// to the handler.
			messageHandler.sendEmptyMessage(2);
			e.printStackTrace();
		} finally {
			if (httpConnection!=null) {
				httpConnection.disconnect();
			}
		}
		if (inputStream!=null) {
			is=inputStream;
		}
		return is;
	
	}
	
	/**
	 * 音乐列表xml解析方法
	 * @param in
	 * @param isClosed 为true时通知刷新列表，否则只关闭加载框
	 * @return 解析出的音乐列表，输入流为null时返回null
	 */
	public ArrayList<MusicBean> parseMusicXml(InputStream in,boolean isClosed){
		// This local list shadows the field; it is copied into the field only after parsing ends.
		ArrayList<MusicBean> musicList=null;
		MusicBean music = null;
		if (in!=null) {
			musicList=new ArrayList<MusicBean>();
			if (musicList != null) {
	            musicList.clear();
	        }
			try {
	            // 初始化xml pull解析器
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
	            factory.setNamespaceAware(true); // 打开命名空间特性支持
	            XmlPullParser parser = factory.newPullParser();
	            parser.setInput(in, "utf-8");
	            int eventType = parser.getEventType();
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	                switch (eventType) {
	                /* 开始处理整篇文档 */
	                case XmlPullParser.START_DOCUMENT:
	                	// START_DOCUMENT is the first event after setInput, so parsing always
	                	// starts from a fresh, empty list.
	                	musicList = new ArrayList<MusicBean>();
	                    break;
	                /* 开始处理某个标签 */
	                case XmlPullParser.START_TAG:
	                    // The text of a Success element is read and discarded; it does not affect
	                    // which beans are kept.
	                    if ("Success".equalsIgnoreCase(parser.getName())) {
	                        parser.nextText();
	                    }
	                    // Tag names match case-insensitively, and each field tag fills the bean
	                    // opened by the last MusicModel tag.
	                    if (parser.getName().equalsIgnoreCase("MusicModel")) {
	                        music= new MusicBean();
	                    } else if (parser.getName().equalsIgnoreCase("Name")) {
	                    	music.name = parser.nextText();
	                    } else if (parser.getName().equalsIgnoreCase("Type")) {
	                    	music.type = parser.nextText();
	                    } else if (parser.getName().equalsIgnoreCase("id")) {
	                    	music.id = parser.nextText();
	                    } else if (parser.getName().equalsIgnoreCase("DownLoadUrl")) {
	                    	music.DownLoadUrl = parser.nextText();
	                    } else if (parser.getName().equalsIgnoreCase("IsNew")) {
	                    	music.isNew = parser.nextText();
	                    } else if (parser.getName().equalsIgnoreCase("Size")) {
	                    	music.size = parser.nextText();
	                    }
	                    break;
	                case XmlPullParser.END_TAG://解析结束标签	                	
	                	// A bean is added only when its closing tag is reached; a field tag before
	                	// any MusicModel throws, and the catch below keeps the beans added so far.
	                	if(parser.getName().equalsIgnoreCase("MusicModel")){	                		
	                		musicList.add(music);
	                	}
					break;
	                }
	                eventType = parser.next();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }	        
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The field is set before the message is sent, so the handler reads the list just
			// parsed.
			this.musicList=musicList;
			// Fetched data (true) goes through message 1 to be saved and shown; local data (false)
			// closes the dialog here, and message 3 only closes it again.
			if (isClosed) {
				messageHandler.sendEmptyMessage(1);
			}else {
				loadingDialog.cancel();
				messageHandler.sendEmptyMessage(3);
			}
		}else {
			// With a null stream nothing is parsed, the field keeps its value and null is
			// returned.
			loadingDialog.cancel();
		}
		return musicList;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button only finishes this activity; no state is saved.
		case R.id.more_sync_btnBack:
			LoadMusicActivity.this.finish();
			break;
		}
	}

}
