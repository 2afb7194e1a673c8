/*
 * Static facade over a single Linphone core and the weweJNI native bridge. sdkCreate builds the
 * core and starts a timer that pumps its event loop, and userInit adds credentials and the default
 * proxy. The call, media, recording and video methods then forward to the core, or to native code
 * that is given the core's native pointer. All state lives in static fields shared by every
 * caller. The code relies on this order: setSIPServer, then sdkCreate and userInit, then calls,
 * then sdkDestroy; many methods return early or give a failure value when no core exists.
 */
package com.galtedex.wewesdk;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

public class sdkCore {
	
	/**
	 * Application context stored by sdkCreate; the audio mode helpers need it to reach the
	 * AudioManager.
	 */
	private static Context context = null;
	private static LinphoneCoreFactoryImpl lcFactory = null;
	/**
	 * Created by sdkCreate and cleared by sdkDestroy, or reset to null when creation fails; most
	 * public methods test it for null before use.
	 */
	private static LinphoneCore linphoneCore = null;
	private static Timer mTimer = null;
	/**
	 * Set by userInit once the proxy config is the default and cleared by sdkDestroy; it makes a
	 * second userInit a no-op and decides whether sdkDestroy destroys the core.
	 */
	private static boolean inited = false;
	/**
	 * Read only when sdkCreate configures the factory, so setDebugMode must run before sdkCreate
	 * to affect the core's logging; LogUtil is switched at once.
	 */
	private static boolean DEBUG_MODE =false;
	/**
	 * Running gain totals: both start at 0.0f, and setSpeakerVolume and setMicVolume add each
	 * delta to them, so the value carries over between calls.
	 */
	private static float speakerVolume;
	private static float micVolume;
	
	/**
	 * Return codes of the public methods: 0 means success and negative values are errors.
	 */
	public static class sdkState{
		public static final int SUCCESS = 0;				//成功
		public static final int EMEMORY = -1;				//内存错误
		public static final int EPARAMS = -2;				//参数错误
		public static final int EUNKNOWN = -10;				//未知错误
		public static final int ELOADLIB = -11;				//加载库失败
	}
	
	/**
	 * Loads the native wewesdk library and reports the outcome as a boolean instead of throwing.
	 */
	private static boolean loadLibrary(){
		try{
			System.loadLibrary("wewesdk");
			return true;
		}catch(Exception e){
			LogUtil.e("wewesdk", "loadLibrary error 1 !");
		}catch(Throwable e){
			LogUtil.e("wewesdk", "loadLibrary error 2 !");
		}
		return false;
	}
	
	protected static void setAudioManagerInNormalMode() {
		// Before sdkCreate there is no context and no call to leave (IMService hangs up on destroy).
		if (context == null) {
			return;
		}
		AudioManager audioManager = ((AudioManager) context.getSystemService("audio"));
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	protected static void setAudioManagerInCallMode() {
		// Unlike the normal-mode helper this one has no context check, so it needs sdkCreate to
		// have run; startMediaStreams calls it only after confirming a core exists.
		AudioManager audioManager = (AudioManager) context.getSystemService("audio");
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}
		
	public static void setDebugMode(boolean mode){
		DEBUG_MODE = mode;
		LogUtil.setDebugMode(mode);
	}
	
	/**
	 * Returns 0 and changes nothing when a factory already exists, so the listener passed to a
	 * later call is ignored until sdkDestroy clears lcFactory.
	 */
	public static int sdkCreate(sdkListener listener, Context context) {
		LogUtil.e("wewesdk", "sdkCreate 111");
		if(lcFactory !=null){
			return 0;
		}
		// The parameter shadows the static field, hence the class-qualified assignment.
		sdkCore.context = context;
		lcFactory = new LinphoneCoreFactoryImpl();
		try{
			lcFactory.setDebugMode(DEBUG_MODE, "wewesdk");
			sdkCore.linphoneCore = lcFactory.createLinphoneCore(new weweListener(listener), null);
			sdkCore.linphoneCore.enableIpv6(true);
			// Passes the core's native pointer to weweJNI; the later weweJNI calls in this class
			// pass the same pointer.
			weweJNI.linphoneCoreInit(sdkCore.linphoneCore.getNativePtr());
		}catch(LinphoneCoreException e){
			// Clearing both fields lets a later sdkCreate try again, because the early return
			// above only tests lcFactory.
			linphoneCore = null;
			lcFactory = null;
			e.printStackTrace();
			return sdkState.EUNKNOWN;
		}
		
		// drive the core's event loop
		TimerTask timerTask = new TimerTask() {
			public void run() {
				try{
					// Exceptions are swallowed because an exception escaping a TimerTask ends the
					// Timer's thread, which would stop every later iteration.
					linphoneCore.iterate();
				}catch(Exception e){}
			}
		};
		
		// iterate every 100 ms
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(timerTask, 0, 100);
		LogUtil.e("wewesdk", "sdkCreate 222");
		return 0;
	}
	
	public static void sdkDestroy() {
		
		LogUtil.e("wewesdk", "sdkDestroy 111");
		// Cancelling first stops further iterate calls from being scheduled on a core that is
		// about to be destroyed.
		if(mTimer!=null){
			mTimer.cancel();
		}
		
		if(!inited){
			lcFactory = null; // its timer is gone: the next sdkCreate makes the core again
			return;
		}
		// The core is destroyed only after userInit has succeeded; the fields are then reset so
		// sdkCreate can build a fresh core.
		linphoneCore.destroy();
		inited = false;
		mTimer = null;
		lcFactory = null;
		linphoneCore = null;
		LogUtil.e("wewesdk", "sdkDestroy 222");
	}
	
	/**
	 * Always records the address in sdkConfig. When a core with a default proxy exists, it also
	 * rewrites that proxy, returning SUCCESS or EUNKNOWN if the proxy rejects the new values.
	 */
	public static int setSIPServer(String sipServer, int sipPort){
		LogUtil.e("wewesdk", "setSIPServer 111");
		sdkConfig.setSIPServerAddr(sipServer);
		sdkConfig.setSIPServerPort(sipPort);
		
		// Before sdkCreate the address is only kept in sdkConfig, for the core made later.
		LinphoneProxyConfig prxCfg = linphoneCore == null ? null : linphoneCore.getDefaultProxyConfig();
		int ret = sdkState.SUCCESS;
		
		if(prxCfg != null){
			// Identity uses the credentials stored by userInit, in the form
			// caller_password<sip:weweID@server>; the domain is server:port, so port 5060 gives
			// server:5060.
			String identity  = sdkUser.getCaller() + "_" + sdkUser.getPassword() +"<sip:" + sdkUser.getweweID() + "@" + sdkConfig.getSIPServerAddr() + ">";
			String domain = sdkConfig.getSIPServerAddr() + ":" + sdkConfig.getSIPServerPort();
			try {
				// edit() and done() bracket the change; done() sits in finally so the proxy leaves
				// edit mode even when setIdentity or setProxy throws.
				prxCfg.edit();
				prxCfg.setIdentity(identity);
				prxCfg.setProxy(domain);
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
				ret = sdkState.EUNKNOWN;
			} finally {
				prxCfg.done();
			}
		}
		LogUtil.e("wewesdk", "setSIPServer 222");
		return ret;
	}
	
	/**
	 * Needs sdkCreate first, since it uses lcFactory and linphoneCore. Returns SUCCESS at once if
	 * a user is already set up, -1 for a null or empty password, and EPARAMS if the proxy config
	 * cannot be built.
	 */
	public static int userInit(String userName, String weweID, String caller, String password) {
		LogUtil.e("wewesdk", "userInit 111");
		if(inited){
			LogUtil.e("wewesdk", "userInit 222");
			return sdkState.SUCCESS;
		}

		if(password == null || password.equals("")){
			return -1;
		}

		// The weweID doubles as the authentication user name.
		LinphoneAuthInfo authInfo = lcFactory.createAuthInfo(weweID, password, "", "voip.example");
		linphoneCore.addAuthInfo(authInfo);
		
		try {
			// Built from the arguments rather than sdkUser, because sdkUser is filled only after
			// this block succeeds. The server address comes from sdkConfig, so setSIPServer should
			// run first.
			String identity =caller + "_" + password+  "<sip:" + weweID + "@" + sdkConfig.getSIPServerAddr() + ">";
			String domain =sdkConfig.getSIPServerAddr() + ":" + sdkConfig.getSIPServerPort();
			
			LinphoneProxyConfig prxCfg = linphoneCore.createProxyConfig(identity, domain, null, false);
			
			linphoneCore.addProxyConfig(prxCfg);
			linphoneCore.setDefaultProxyConfig(prxCfg);
			
			// Set only after the proxy becomes the default, so a failed attempt leaves inited
			// false and userInit can be retried; the auth info added above stays in the core.
			inited = true;
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
			return sdkState.EPARAMS;
		}

		// Stored only on success; validate, register, callBack and setSIPServer read these values
		// back from sdkUser.
		sdkUser.setCaller(caller);
        sdkUser.setUserName(userName);
        sdkUser.setweweID(weweID);
        sdkUser.setPassword(password);

		LogUtil.e("wewesdk", "userInit 222");
		return sdkState.SUCCESS;
	}
	
	
	/*
	 * VERIFY USER
	 * return validate state
	 * */
	public static int validate(){
		// Blocking: sdkUser sends an HTTP POST with 5 s connect and read timeouts and returns the
		// leading reply code, or 0 when no reply arrives.
		return sdkUser.validate();
	}
	
	
	/*
	 * REGISTER A NUMBER
	 * */
	public static int register(String authCode){
		// Blocking in the same way; returns the server's leading code or 0.
		return sdkUser.register(authCode);
	}

	/**
	 * Needs a created core. The number is prefixed with D before being interpreted as an address,
	 * and the call is audio only with its record file set to temp. Returns -1 if interpretation or
	 * the invite throws.
	 */
	public static int callOut(String phoneNumber){
		LogUtil.e("wewesdk", "callOut 111");
		try {
			LinphoneAddress uri = linphoneCore.interpretUrl("D" + phoneNumber);
			LinphoneCallParams params = linphoneCore.createDefaultCallParameters();
			
			params.setVideoEnabled(false);
			params.setRecordFile("temp");
			linphoneCore.inviteAddressWithParams(uri, params);
			
		} catch (LinphoneCoreException e) {
			LogUtil.e("wewesdk", "invite error !");
			return -1;
		}
		LogUtil.e("wewesdk", "callOut 222");
		return sdkState.SUCCESS;
	}
	
    public static void acceptCall(){
    	LogUtil.e("wewesdk", "acceptCall 111");
    	if(linphoneCore == null){
    		return;
    	}
    	try {
			// Acts on the core's current call; an exception is only printed, so the caller gets no
			// result either way.
			linphoneCore.acceptCall(linphoneCore.getCurrentCall());
			
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}
    	LogUtil.e("wewesdk", "acceptCall 222");
	}
    
    public static void hangUp(){
    	LogUtil.e("wewesdk", "hangUp 111");
    	// The audio mode is reset before the core check, so the device leaves in-call mode even
    	// when no core exists.
    	setAudioManagerInNormalMode();
    	if(linphoneCore == null){
    		return;
    	}
    	linphoneCore.terminateCall(linphoneCore.getCurrentCall());
    	LogUtil.e("wewesdk", "hangUp 222");
	}
    
    public static int callBack(String phoneNum, int calltime){
    	// Posts the number and call time through sdkUser; it blocks like validate.
    	return sdkUser.callBack(phoneNum, calltime);
    }
    
    public static void muteMic(boolean isMuted){
    	if(linphoneCore == null){
    		return;
    	}
    	linphoneCore.muteMic(isMuted);
    	
    }
    
    /*
     * adds delta to the current microphone gain
     * */
    public static void setMicVolume(float delta){
    	if(linphoneCore == null){
    		return;
    	}
    	// The sum is passed on unclamped: starting from 0.0, deltas of 2.0 then -0.5 set gains of
    	// 2.0 and then 1.5.
    	linphoneCore.setMicrophoneGain(micVolume+=delta);
    }
    
    
    public static void setSpeakerVolume(float delta){
    	if(linphoneCore == null){
    		return;
    	}
    	// Same accumulation as setMicVolume, but on speakerVolume: each call adds delta to the
    	// stored total and sends that total as the playback gain.
    	linphoneCore.setPlaybackGain(speakerVolume+=delta);
    }

    public static void sendDTMF(String dtmf){
    	if(linphoneCore == null){
    		return;
    	}
    	// Only the first character is sent, so "12" sends 1; an empty string throws
    	// StringIndexOutOfBoundsException.
    	linphoneCore.sendDtmf(dtmf.charAt(0));
    }

    /** Whether the core holds a call (one callOut placed, not yet ended). */
    public static boolean isInCall(){
    	return linphoneCore != null && linphoneCore.isIncall();
    }
    
    
    public static long callCreate(){
    	LogUtil.e("wewesdk", "callCreate 111");
    	// Needs a created core; returns whatever value the native call gives.
    	long ret = weweJNI.callCreate(linphoneCore.getNativePtr());
    	LogUtil.e("wewesdk", "callCreate 222");
    	return ret;
    }
    
    public static void callEnd(){
    	LogUtil.e("wewesdk", "callEnd 111");
    	weweJNI.callEnd(linphoneCore.getNativePtr());
    	LogUtil.e("wewesdk", "callEnd 222");
    }
    
    /**
     * Wraps the two surfaces in a weweVideoWindow. Its callbacks attach the window to the core as
     * render or preview target when a surface is ready, and detach it by passing null when the
     * surface is destroyed.
     */
    public static void attachVideoWindow(SurfaceView videoSv, SurfaceView previewSv){
    	

    	 weweVideoWindow videoWindow = new weweVideoWindow(videoSv, previewSv,
    	            new weweVideoWindow.VideoWindowListener() {
    	        public void onVideoRenderingSurfaceReady(weweVideoWindow vw,
    	                SurfaceView surface) {
    	        	// Each callback checks the core, because surfaces can appear or vanish before
    	        	// sdkCreate or after sdkDestroy.
    	        	if(linphoneCore == null){
    	        		return;
    	        	}
    	            linphoneCore.setVideoWindow(vw);
    	        }

    	        public void onVideoRenderingSurfaceDestroyed(
    	                weweVideoWindow vw) {
    	        	
    	        	if(linphoneCore == null){
    	        		return;
    	        	}
    	        	
    	            linphoneCore.setVideoWindow(null);
    	        }

    	        public void onVideoPreviewSurfaceReady(weweVideoWindow vw,
    	                SurfaceView surface) {
    	        
    	        	if(linphoneCore == null){
    	        		return;
    	        	}
    	        	
    	            linphoneCore.setPreviewWindow(vw);
    	        }

    	        public void onVideoPreviewSurfaceDestroyed(
    	                weweVideoWindow vw) {
    	        	if(linphoneCore == null){
    	        		return;
    	        	}
    	        	
    	            linphoneCore.setPreviewWindow(null);
    	        }
    	});
    	
    }
    
    public static void switchCamera(int id){
    	 int camid = id;
    	 if(camid == -1){
    		// An id of -1 cycles to the next camera: with 2 cameras and current device 1, (1 + 1)
    		// % 2 selects camera 0.
    		camid = (linphoneCore.getVideoDevice() + 1) % AndroidCameraConfiguration.retrieveCameras().length;
    	 }
    	
    	weweJNI.switchCamera(linphoneCore.getNativePtr(), camid);
    }
    
    public static void muteCam(boolean isMuted){
    	if(linphoneCore == null){
    		return;
    	}
    	weweJNI.muteCam(linphoneCore.getNativePtr(), isMuted);
    	
    }
    
    public static void addPeerAddr(String ip, int port, int type){
    	
    	LogUtil.e("wewesdk", "addPeerAddr 111");
    	if(linphoneCore == null){
    		return;
    	}
    	weweJNI.addPeerAddr(linphoneCore.getNativePtr(), ip, port, type);
    	LogUtil.e("wewesdk", "addPeerAddr 222");
    }
    
    /**
     * In-call audio mode is set only when a core exists; native code then starts the streams with
     * the given codec numbers, such as those in sdkMedia.
     */
    public static void startMediaStreams( int audioCodec, int videoCodec){
    	LogUtil.e("wewesdk", "startMediaStreams 111");
        if( linphoneCore == null){
    		return;
    	}
    	setAudioManagerInCallMode();
        weweJNI.startMediaStreams(linphoneCore.getNativePtr(), audioCodec, videoCodec);
        LogUtil.e("wewesdk", "startMediaStreams 222");
    }
    
    public static void pauseMediaStreams(int mediaType){
    	LogUtil.e("wewesdk", "pauseMediaStreams 111");
    	// Needs a created core, as does resumeMediaStreams below.
    	weweJNI.pauseMediaStreams(linphoneCore.getNativePtr(), mediaType);
    	LogUtil.e("wewesdk", "pauseMediaStreams 222");
    }
    
    public static void resumeMediaStreams(int mediaType){
    	LogUtil.e("wewesdk", "resumeMediaStreams 111");
    	weweJNI.resumeMediaStreams(linphoneCore.getNativePtr(), mediaType);
    	LogUtil.e("wewesdk", "resumeMediaStreams 222");
    }
    
    public static void stopMediaStreams(int mediaType){
    	LogUtil.e("wewesdk", "stopMediaStreams 111");
    	// As in hangUp, the audio mode is reset before the core check.
    	setAudioManagerInNormalMode();
    	if(linphoneCore == null){
    		return;
    	}
    	weweJNI.stopMediaStreams(linphoneCore.getNativePtr(), mediaType);
    	LogUtil.e("wewesdk", "stopMediaStreams 222");
    }
    
    public static int getP2PAddr(int pos){
    	LogUtil.e("wewesdk", "getP2PAddr 111");
    	if(linphoneCore == null){
    		// Returns 0 without a core, otherwise the native result for index pos.
    		return 0;
    	}
    	int ret = weweJNI.getP2PAddr(linphoneCore.getNativePtr(), pos, 6);
    	LogUtil.e("wewesdk", "getP2PAddr 222");
    	return ret;
    }
    
    public static String getPrivateIp(){
    	LogUtil.e("wewesdk", "getPrivateIp 111");
    	// These address and port getters call weweJNI without the core pointer, so they do not
    	// check for a core.
    	String ret = weweJNI.getPrivateIp();
    	LogUtil.e("wewesdk", "getPrivateIp 222");
    	return ret;
    }
    public static String getPublicIp(){
    	LogUtil.e("wewesdk", "getPublicIp 111");
    	String ret = weweJNI.getPublicIp();
    	LogUtil.e("wewesdk", "getPublicIp 222");
    	return ret;
    }
    
    public static int getPrivateAudioPort(){
    	LogUtil.e("wewesdk", "getPrivateAudioPort 111");
    	int ret = weweJNI.getPrivateAudioPort();
    	LogUtil.e("wewesdk", "getPrivateAudioPort 222");
    	return ret;
    }
    public static int getPublicAudioPort(){
    	LogUtil.e("wewesdk", "getPublicAudioPort 111");
    	int ret = weweJNI.getPublicAudioPort();
    	LogUtil.e("wewesdk", "getPublicAudioPort 222");
    	return ret;
    }
    
    public static int getPrivateVideoPort(){
  	    LogUtil.e("wewesdk", "getPrivateVideoPort 111");
    	int ret = weweJNI.getPrivateVideoPort();
    	LogUtil.e("wewesdk", "getPrivateVideoPort 222");
    	return ret;
    }
    public static int getPublicVideoPort(){
      	LogUtil.e("wewesdk", "getPublicVideoPort 111");
    	int ret = weweJNI.getPublicVideoPort();
    	LogUtil.e("wewesdk", "getPublicVideoPort 222");
    	return ret;
    }
    
    public static void playDTMF(char dtmf){
    	// Both DTMF tone methods need a created core.
    	linphoneCore.playDtmf(dtmf, -1);
    	
    }
    
    public static void stopDTMF(){
    	linphoneCore.stopDtmf();
    	
    }
    
    public static boolean findCodec(int mediaType){
        // True only when the native lookup returns SUCCESS (0); any other code gives false.
        return weweJNI.findCodec(linphoneCore.getNativePtr(), mediaType) ==
            sdkState.SUCCESS ? true : false;
    }
    
    public static int startRecord(String path){
    	LogUtil.e("wewesdk", "startRecord 111");
    	int ret = -1;
    	if(linphoneCore == null){
    		LogUtil.e("wewesdk", "startRecord 222");
    		return ret;
    	}
    	// Each record method returns -1 without a core, otherwise the native return code.
    	ret =weweJNI.startRecord(linphoneCore.getNativePtr(), path); 
    	LogUtil.e("wewesdk", "startRecord 222");
    	return ret;
    }
    
    public static int pauseRecord(){
    	LogUtil.e("wewesdk", "pauseRecord 111");
    	int ret = -1;
    	if(linphoneCore == null){
    		LogUtil.e("wewesdk", "pauseRecord 222");
    		return ret;
    	}
    	ret =weweJNI.pauseRecord(linphoneCore.getNativePtr()); 
    	LogUtil.e("wewesdk", "pauseRecord 222");
    	return ret;
    }
    
    
    public static int resumeRecord(){
    	LogUtil.e("wewesdk", "resumeRecord 111");
    	int ret = -1;
    	if(linphoneCore == null){
    		LogUtil.e("wewesdk", "resumeRecord 222");
    		return ret;
    	}
    	ret =weweJNI.resumeRecord(linphoneCore.getNativePtr());
    	LogUtil.e("wewesdk", "resumeRecord 222");
    	return ret;
    }
    
    public static int stopRecord(){
    	LogUtil.e("wewesdk", "stopRecord 111");
    	int ret = -1;
    	if(linphoneCore == null){
    		LogUtil.e("wewesdk", "stopRecord 222");
    		return ret;
    	}
    	ret =weweJNI.stopRecord(linphoneCore.getNativePtr());   
    	LogUtil.e("wewesdk", "stopRecord 222");
    	return ret;
    }
    
    public static int setVideoScale(float x, float y){
    	LogUtil.e("wewesdk", "setVideoScale 111");
    	// Returns -1 without a core; otherwise SUCCESS, since any result of the native call is not
    	// used.
    	int ret = -1;	
    	if(linphoneCore == null){
    		LogUtil.e("wewesdk", "setVideoScale 222");
    		return ret;
    	}
    	weweJNI.setVideoScale(linphoneCore.getNativePtr(), x, y);   
    	LogUtil.e("wewesdk", "setVideoScale 222");
    	return sdkState.SUCCESS;
    }
    
    private static native String getPassword(String weweID);
    
    
    public static String getVersion(){
    	return sdkAbout.getVersion();
    }
    
    public static String getBalance(String weweID){
    	// Blocking HTTP request through sdkUser; the raw reply text is returned.
    	return sdkUser.getBalance(weweID);
    }
}
