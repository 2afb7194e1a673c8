/*
 * Connects Jingle voice and video calls from the Smack library to remote listeners that bind
 * through the IJingle interface. An incoming request creates an incoming session and a caller
 * record. placeCall creates an outgoing session and posts OutgoingCallTask, which starts the call
 * SDK, sets the public media ports and sends the invite. Each session carries a SessionListener:
 * when P2P setup finishes it arms the timeouts, rings and opens the call screen, and on close it
 * clears both sessions, every timer, the speakerphone and the SDK call. Events reach listeners as
 * handler messages whose what codes 3, 5, 8 and 9 choose the callback.
 */
package com.galtedex.wewe.jingle;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.services.aidl.IJingle;
import com.galtedex.wewe.services.aidl.IWeweJingleListener;
import com.galtedex.wewe.ui.InCallActivity;
import com.galtedex.wewesdk.sdkCore;
import com.galtedex.wewesdk.sdkMedia;

import myobfuscated.CallManager;
import myobfuscated.Logger;
import myobfuscated.RingbackPlayer;
import myobfuscated.StringUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.jingle.JingleActionEnum;
import org.jivesoftware.smackx.jingle.JingleManager;
import org.jivesoftware.smackx.jingle.JingleReasonEnum;
import org.jivesoftware.smackx.jingle.JingleSession;
import org.jivesoftware.smackx.jingle.JingleSessionRequest;
import org.jivesoftware.smackx.jingle.listeners.JingleSessionListener;
import org.jivesoftware.smackx.jingle.listeners.JingleSessionRequestListener;

/**
 * Binder-side call controller; the role-based methods pick outgoingSession or incomingSession
 * according to isCaller.
 */
public class JingleService extends IJingle.Stub {
	private Context context;
	/**
	 * Set true by placeCall and false by an incoming request or acceptCall; hangUp, the content
	 * methods and p2pFinished branch on it.
	 */
	private boolean isCaller = false;
	/**
	 * Set by OutgoingCallTask from initCallSdk; endCall and cleanUpSession end the SDK call only
	 * while it is true.
	 */
	private boolean callStarted = false;
	/**
	 * Kept so that acceptCall can answer with the Jingle packet of the request that created
	 * incomingSession.
	 */
	private JingleSessionRequest sessionRequest;
	private JingleSession incomingSession;
	private JingleSession outgoingSession;
	private JingleManager jingleManager;
	private boolean enableVideo = false;
	private RingbackPlayer ringbackPlayer;
	private CallManager callSessionManager;
	public CallerInfo callerInfo;
	Handler handler;
	/**
	 * Remote listeners; RemoteCallbackList drops entries whose process has died, so broadcasts
	 * reach only live callers.
	 */
	private RemoteCallbackList<IWeweJingleListener> listeners;
	/**
	 * The timer tasks are held in fields so that cleanUpSession can remove them from the handler
	 * when a session closes.
	 */
	private OutgoingCallTask outgoingCallTask;
	private RingbackTimeoutTask ringbackTimeoutTask;
	private OutgoingTimeoutTask outgoingTimeoutTask;
	private Runnable contentAddTimeoutTask;
	/**
	 * Created lazily by acquireWakeLock and set back to null by releaseWakeLock, so each incoming
	 * ring gets a new lock.
	 */
	private PowerManager.WakeLock wakeLock;
    AudioManager audioManager;

	public JingleService(Context ctx, XMPPConnection connection) {
		context = ctx;
		listeners = new RemoteCallbackList<IWeweJingleListener>();
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		ringbackPlayer = new RingbackPlayer(ctx);
		// Bound to the main looper, so listener callbacks and every posted task run on the main
		// thread, one at a time.
		handler = new Handler(ctx.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// beginBroadcast must always be paired with finishBroadcast; n is the number of
				// listeners registered at that moment.
				int n = listeners.beginBroadcast();
				for (int i = 0; i < n; i++) {
					IWeweJingleListener l = listeners.getBroadcastItem(i);
					try {
						// Code 3 sends the close reason through String.valueOf, so a null reason
						// arrives as the text "null". Code 9 sends the error type name, or null
						// when there is no type.
						if (m.what == 3) l.onCallTerminated(String.valueOf(m.obj));
						else if (m.what == 5) l.onMediaState(m.arg1 == 1, m.arg2 == 1, (Long) m.obj);
						else if (m.what == 8) l.onStreamStateChanged(m.arg1, m.arg2 == 1);
						else if (m.what == 9) l.onCallFailed(m.obj == null ? null : ((XMPPError.Type) m.obj).name());
					} catch (Exception e) {
						// One failing listener is logged and skipped; the loop still reaches the
						// rest, and finishBroadcast still runs.
						Logger.error("JingleService", "listener: " + e);
					}
				}
				listeners.finishBroadcast();
			}
		};
		CallManager.getInstance(ctx).setJingle(this);
		jingleManager = new JingleManager(connection);
		jingleManager.addJingleSessionRequestListener(new JingleSessionRequestListener() {
			@Override
			public void sessionRequested(JingleSessionRequest request) {
				try {
					// A newer request replaces the stored request and session. sessionRequest is
					// assigned first, so it stays set even if session creation throws.
					sessionRequest = request;
					incomingSession = jingleManager.createIncomingJingleSession(request);
					incomingSession.addListener(new SessionListener());
					isCaller = false;
					callSessionManager = CallManager.getInstance();
					callerInfo = new CallerInfo();
					// Number, name and phone all hold the value StringUtil.parseName returns for
					// the sender address, and the call is marked as neither PSTN nor caller.
					callerInfo.setCalleeNumber(StringUtil.parseName(request.getJingle().getFrom()));
					callerInfo.setCalleeName(callerInfo.getCalleeNumber());
					callerInfo.setPhone(callerInfo.getCalleeNumber());
					callerInfo.setPstn(false);
					callerInfo.setCaller(false);
					// The Jingle sid becomes the call session id stored with CallManager.
					callerInfo.setCallSessionId(request.getJingle().sid);
					callSessionManager.setCallerInfo(callerInfo);
				} catch (XMPPException e) {
					Logger.error("JingleService", "incoming: " + e);
				}
			}
		});
	}

	@Override 
	public void addListener(IWeweJingleListener listener) {		
		// A null listener is ignored rather than passed to RemoteCallbackList.
		if (listener != null) {
			listeners.register(listener);
		}
	}

	@Override
	public void removeListener(IWeweJingleListener listener) {
		if (listener != null) {
			listeners.unregister(listener);
		}
	}
	@Override
	public void placeCall(String sessionId, String peer, boolean enableVideo) throws RemoteException {
		Logger.error("wangxi","currentMemory:"+Runtime.getRuntime().totalMemory()+",maxMemory:"+Runtime.getRuntime().maxMemory());
		
		if (incomingSession != null) {
			if (callStarted) {
				endCall();
			}
			incomingSession = null;
		}
		callSessionManager = CallManager.getInstance();
		try {
			outgoingSession = jingleManager.createOutgoingJingleSession(peer);
			outgoingSession.addListener(new SessionListener());
			String peerAddress = StringUtil.parseAddress(peer);
			isCaller = true;
			if (handler != null) {
				// The enableVideo argument goes only to the task; the field of the same name is
				// not changed here.
				outgoingCallTask = new OutgoingCallTask(sessionId, peerAddress, enableVideo);
				handler.post(outgoingCallTask);
			}
			
			// Ringback starts only if it is not already playing, so a repeated placeCall does not
			// arm a second ringback timeout.
			if (ringbackPlayer != null && !ringbackPlayer.isRingbackPlaying()) {
				ringbackPlayer.playRingback("ringback.wav");
				ringbackTimeoutTask = new RingbackTimeoutTask();
				// If P2P setup has not finished within ringbackTimeout, p2pFinished never cancels
				// this task, and RingbackTimeoutTask ends the call.
				handler.postDelayed(ringbackTimeoutTask, RingbackPlayer.ringbackTimeout);
			}

		} catch (XMPPException e1) {
			Logger.error("wangxi","e:"+e1);
			throw new RemoteException(e1.toString());
		} catch (IllegalStateException e1) {
			Logger.error("wangxi","e:"+e1);
			throw new RemoteException(e1.toString());
		}
	}
	/**
	 * Returns true only when the SDK is loaded and callCreate returns nonzero; it sets the global
	 * callCreated flag in that case.
	 */
	private boolean initCallSdk() {
		if (CallManager.isSdkLoaded()) {
			if (sdkCore.callCreate() != 0) {
				WeweApplication.callCreated = true;
				return true;
			}
		}

		return false;
	}

	/**
	 * Callers pass 1, 2 or 3. A port setter runs only when its media-type constant shares a bit
	 * with mediaType. A getP2PAddr result of zero or below fails without touching any
	 * JingleSession setting.
	 */
	private synchronized boolean configureMediaPorts(int mediaType) {
		if (!CallManager.isSdkLoaded()) {
			return false;
		}

		if (sdkCore.getP2PAddr(mediaType) <= 0) {
			return false;
		} else {
			JingleSession.setPublicIp(sdkCore.getPublicIp());
			if ((sdkMedia.MEDIA_TYPE_ONLY_AUDIO & mediaType) > 0) {
				JingleSession.setPublicAudioPort(sdkCore.getPublicAudioPort());
			}
			if ((sdkMedia.MEDIA_TYPE_ONLY_VIDEO & mediaType) > 0) {
				JingleSession.setPublicVideoPort(sdkCore.getPublicVideoPort());
			}

			return true;
		}
	}

	/**
	 * Does nothing unless the SDK is loaded; in that case callStarted also stays unchanged.
	 */
	public void endCall() {
		if (CallManager.isSdkLoaded()) {
			sdkCore.callEnd();
			callStarted = false;
		}
	}
	@Override
	public void acceptCall(boolean on) {
		Logger.info("JingleService", "Accept Call");
        // Does nothing without an incoming session; stopping the ringtone before accept keeps
        // IncomingTimeoutTask from ending the answered call.
        if (incomingSession != null) {
            stopRingback();
            incomingSession.accept(sessionRequest.getJingle(),on);
            isCaller = false;
        }
    }
	@Override
	public void setMode(int mode) {
	}
	@Override
	public boolean requestVoiceOnly(boolean enable) {
		boolean success = false;
		if ((incomingSession != null && incomingSession.isContentAdding())) {
			return success;
		}
		if (outgoingSession != null && outgoingSession.isContentAdding()) {
			return success;
		}
		if (isCaller && outgoingSession != null) {
			try {
				success = outgoingSession.contentRemove(enable);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		} else if (!isCaller && incomingSession != null) {
			try {
				success = incomingSession.contentRemove(enable);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	@Override
	public boolean requestVideo(boolean enable) {
		boolean success = false;
		if ((incomingSession != null && incomingSession.isContentAdding())) {
			return success;
		}
		if (outgoingSession != null && outgoingSession.isContentAdding()) {
			return success;
		}
		// The content-adding flag is set before the ports are configured. Any requestVoiceOnly or
		// requestVideo call that arrives in the meantime then returns false. The flag is
		// cleared again if configuration fails, or by ContentAddTimeoutTask.
		if (outgoingSession != null) {
			outgoingSession.setContentAdding(true);
		} else if (incomingSession != null) {
			incomingSession.setContentAdding(true);
		}
		// The media type is 2 when video is requested and 1 for audio only; for example,
		// requestVideo(true) configures type 2.
		if (!configureMediaPorts(enable ? 2 : 1)) {
			if (outgoingSession != null) {
				outgoingSession.setContentAdding(false);
			} else if (incomingSession != null) {
				incomingSession.setContentAdding(false);
			}
			return success;
		} else {
			// gives up the pending content add if no answer arrives in time
			contentAddTimeoutTask = new ContentAddTimeoutTask();
			// The timeout stays scheduled even if contentAdd fails; sessionEstablished,
			// rejectModify or cleanUpSession cancel it.
			handler.postDelayed(contentAddTimeoutTask, 20 * 1000);

			if (isCaller && outgoingSession != null) {
				try {
					success = outgoingSession.contentAdd(enable);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			} else if (!isCaller && incomingSession != null) {
				try {
					// Returns the result directly; on an exception it falls through and returns
					// false.
					return incomingSession.contentAdd(enable);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	@Override
	public void setModeEnabled(int mode, boolean enabled) {
		Logger.debug("jingle", "添加视频:"+System.currentTimeMillis());
		// Accepts the peer's pending content change on the current role's session.
		if (isCaller && outgoingSession != null) {
			outgoingSession.contentAccept(mode, enabled);
		} else if (!isCaller && incomingSession != null) {
			incomingSession.contentAccept(mode, enabled);
		}
	}
	@Override
	public void setStreamMuted(int mode, boolean enabled) {
		// Ignores both arguments and rejects the pending content change on the current role's
		// session.
		if (isCaller && outgoingSession != null) {
			outgoingSession.contentReject();
		} else if (!isCaller && incomingSession != null) {
			incomingSession.contentReject();
		}
	}
	@Override
	public void hangUp() {
		 if(ringbackPlayer!=null&&ringbackPlayer.isRingbackPlaying()){
             ringbackPlayer.stopRingback();
         }
		if (isCaller && outgoingSession != null) {
			try {
				outgoingSession.terminate(null);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		} else if (!isCaller && incomingSession != null) {
			try {
				if (incomingSession != null) {
					incomingSession.terminate(JingleReasonEnum.HANG_UP);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void rejectOnlyWifi() {
		// Declines with DECLINE whenever an incoming session exists, whatever the current role.
		if(incomingSession !=null){
			try {
				incomingSession.terminate(JingleReasonEnum.DECLINE);			
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void rejectCall() {
		// Same as rejectOnlyWifi, except the reason sent is REJECT.
		if(incomingSession !=null){
			try {
				incomingSession.terminate(JingleReasonEnum.REJECT);			
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
	private void playRingback(String string) {
		// Plays the incoming ringtone from a packaged resource unless one is already playing.
		if(ringbackPlayer !=null&&!ringbackPlayer.isRingtonePlaying()){
		    String ringbackUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099663").toString();
			ringbackPlayer.playRingtone(ringbackUri);
		}	
		
	}
	private void stopRingback() {
		// Stops the incoming ringtone, not the outgoing ringback, which uses the separate
		// isRingbackPlaying/stopRingback pair.
		if(ringbackPlayer !=null && ringbackPlayer.isRingtonePlaying()){
			ringbackPlayer.stopRingtone();
		}
		
	}
	/**
	 * A new instance is attached to each session; incomingTimeoutTask is per listener so that this
	 * session's cleanup can cancel it.
	 */
	class SessionListener implements JingleSessionListener {
		private KeyguardManager.KeyguardLock keyguardLock;
		private IncomingTimeoutTask incomingTimeoutTask;
		private CallerInfo callerInfo;
		public SessionListener() {
		}
		@Override
		public void sessionClosed(JingleReasonEnum reason, JingleSession session) {
			// Order matters: the wake lock is released, listeners are notified with code 3, and
			// only then are the sessions and timers cleared.
			releaseWakeLock();
			if (handler != null) {
				Message.obtain(handler, 3, reason).sendToTarget();
			}
			cleanUpSession(reason);
		}

		/**
		 * Stops both ringtone and ringback and nulls both sessions, so the role methods do nothing
		 * until the next call. It also cancels every timer so none can fire into a later call.
		 */
		void cleanUpSession(JingleReasonEnum ragson) {
			stopRingback();
			if (ringbackPlayer != null && ringbackPlayer.isRingbackPlaying()) {
				ringbackPlayer.stopRingback();
			}
			if (incomingSession != null) {
				incomingSession = null;
			}
			if (outgoingSession != null) {
				outgoingSession = null;
			}
			if (handler != null) {				
				handler.removeCallbacks(outgoingCallTask);
				handler.removeCallbacks(incomingTimeoutTask);
				handler.removeCallbacks(outgoingTimeoutTask);
				handler.removeCallbacks(contentAddTimeoutTask);
				handler.removeCallbacks(ringbackTimeoutTask);
			}
			// Speakerphone is switched off only if it is on, so the next call starts on the
			// earpiece.
			if (audioManager != null && audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
			
			if(keyguardLock!=null){
				keyguardLock.reenableKeyguard();
			}
			if (callStarted) {
				endCall();
		}
			WeweApplication.callInProgress = false; // the WeWe call has ended, as CallManager does at a direct call's end
		}

		@Override
		public void sessionClosedOnError(XMPPException error, JingleSession session) {
		}

		@Override
		public void sessionDeclined(String reason, JingleSession session) {
		}

		@Override
		public void sessionEstablished(boolean isInit, boolean audio,
				boolean video, JingleSession session) {
			if (ringbackPlayer != null && ringbackPlayer.isRingbackPlaying()) {
				ringbackPlayer.stopRingback();
			}
			
			if (callSessionManager != null) {
				callerInfo = callSessionManager.getCallerInfo();
				if (callerInfo != null) {
					if (callerInfo.getCallState() != 2) {
						callerInfo.setCallState(1);
					}
					callerInfo.setMediaReady(true);
					if (callerInfo.getStartTime() == 0) {
						callerInfo.setStartTime(SystemClock.elapsedRealtime());
					}
					callerInfo.setAudioEnabled(audio);
					callerInfo.setVideoEnabled(video);
					if (handler != null) {
						// A finished renegotiation ends any pending content add, so its 20-second
						// timeout is cancelled.
						handler.removeCallbacks(contentAddTimeoutTask);
						// arg1 is 1 for the initiator, arg2 is 1 for video, and obj carries
						// the start time.
						Message.obtain(handler, 5, isInit ? 1 : 0,
								video ? 1 : 0, callerInfo.getStartTime()).sendToTarget();
					}
				}
			}
		}

		@Override
		public void sessionMediaReceived(JingleSession session, String from) {
			 Logger.info("JingleService", "Session Media received from "
		                + from);
		}

		@Override
		public void receiveMediaModify(JingleSession session,
				JingleActionEnum action, boolean enableVideo) {
			int mode = action == JingleActionEnum.CONTENT_ADD ? 1
					: 2;
			boolean isSuc = true;
			if (action == JingleActionEnum.CONTENT_ADD) {
				if (!configureMediaPorts(enableVideo ? 2 : 1)) {
					isSuc = false;
					// If port setup fails the peer is rejected and listeners get no code 8
					// message.
					session.contentReject();
				} else {
					isSuc = true;
				}

			}
			if (isSuc && handler != null) {
				Message.obtain(handler, 8, mode, enableVideo ? 1 : 0)
						.sendToTarget();
			}
		}

		@Override
		public void sessionRedirected(String redirection, JingleSession session) {
		}

		@Override
		public void p2pFinished(JingleSession session) {
			if (isCaller) {
				Logger.debug("zh", "20秒内响铃");
				handler.removeCallbacks(ringbackTimeoutTask);
				outgoingTimeoutTask = new OutgoingTimeoutTask();
				Logger.info("zh", "timeout:"+RingbackPlayer.callTimeout);
				handler.postDelayed(outgoingTimeoutTask,RingbackPlayer.callTimeout);
			} else {
				if (callSessionManager != null && JingleService.this.callerInfo != null) {					
					// Stores the caller record from the incoming request again, in case
					// CallManager's copy was replaced in the meantime.
					callSessionManager.setCallerInfo(JingleService.this.callerInfo);
				}
                if (handler != null) {
                    incomingTimeoutTask=new IncomingTimeoutTask();
                    handler.postDelayed(incomingTimeoutTask, RingbackPlayer.callTimeout);
                }
                 playRingback(
                         Uri.parse("android.resource://" + context.getPackageName() + "/2131099663").toString());
                         acquireWakeLock();
                     Intent intent = new Intent(context, InCallActivity.class);
                     intent.putExtra("isCaller", isCaller);
                     intent.putExtra("enableVideo", enableVideo);
                     // NEW_TASK is required to start an activity from a Context that is not an
                     // Activity.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intent);
			}
		
		}

		@Override
		public void rejectModify(XMPPError.Type type) {
			if (callSessionManager != null) {
				callerInfo = callSessionManager.getCallerInfo();
				callerInfo.setMediaReady(true);
				handler.removeCallbacks(contentAddTimeoutTask);
				Message.obtain(handler, 9, type).sendToTarget();
			}
		}
	
	}
	/**
	 * Posted by p2pFinished for the callee with RingbackPlayer.callTimeout; it ends an unanswered
	 * call with TIMEOUT.
	 */
	class IncomingTimeoutTask implements Runnable{
		
		private IncomingTimeoutTask() {
		}
        @Override
        public void run() {
            // Acts only while the ringtone is still playing. Accepting through acceptCall
            // stops the ringtone first, so an answered call is never timed out here.
            if(ringbackPlayer!=null && ringbackPlayer.isRingtonePlaying()){
            	ringbackPlayer.stopRingtone();
                if(incomingSession !=null ){
                    try {
                         incomingSession.terminate(JingleReasonEnum.TIMEOUT);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
    }


/**
 * Runs on the main thread after placeCall returns. It sends the invite only if both SDK creation
 * and port setup succeed, and callStarted records SDK creation even when port setup fails.
 */
class OutgoingCallTask implements Runnable {

	String sessionId;
	String peerAddress;
	boolean videoEnabled;

	OutgoingCallTask(String sessionId, String peerAddress, boolean videoEnabled) {
		this.sessionId = sessionId;
		this.peerAddress = peerAddress;
		this.videoEnabled = videoEnabled;
	}
	@Override
	public void run() {
			callStarted = initCallSdk();
			if (callStarted
					&& configureMediaPorts(videoEnabled ? 3 : 1)) {
				if (outgoingSession != null && outgoingSession != null) {
					outgoingSession.startOutgoing(sessionId, peerAddress, videoEnabled);
				}

			}
				
	}
}
	
	private void acquireWakeLock(){
	 	// A lock already held is left alone, so repeated rings do not stack locks.
	 	if (wakeLock == null) {
	 		PowerManager pMgr;
	 		pMgr=(PowerManager) context.getSystemService(android.content.Context.POWER_SERVICE);
    		// ACQUIRE_CAUSES_WAKEUP turns the screen on, FULL_WAKE_LOCK keeps it bright, and
    		// ON_AFTER_RELEASE keeps it lit briefly after release.
    		wakeLock = pMgr.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"WakeLock");

    		if ( wakeLock!=null && !wakeLock.isHeld()) {
                wakeLock.acquire();
                Logger.debug("zh", "mWakelock.acquire();......"+wakeLock.isHeld());
                }
        }
	}
	private void releaseWakeLock() {
		 // Releases only a held lock and clears the field, so the next acquireWakeLock creates a
		 // fresh one.
		 if ( wakeLock !=null && wakeLock.isHeld()) {
			 Logger.debug("zh", "mWakelock.release();..."+wakeLock.isHeld());
			 wakeLock.release();
			 wakeLock = null;
	        }
	}
	/**
	 * After 20 seconds with no answer, marks media ready and clears the content-adding flag so
	 * that new voice or video requests are accepted again.
	 */
	class ContentAddTimeoutTask implements Runnable{
		
		private ContentAddTimeoutTask() {
		}
		@Override
		public void run() {
			if (callSessionManager != null
					&& callSessionManager.getCallerInfo() != null) {
				callSessionManager.getCallerInfo().setMediaReady(true);
				if (incomingSession != null) {
					incomingSession.setContentAdding(false);
				} else if (outgoingSession != null) {
					outgoingSession.setContentAdding(false);
				}
			}
		}
	}
	/**
	 * Posted by p2pFinished for the caller; if the peer has not answered within callTimeout, it
	 * ends the outgoing call with TIMEOUT.
	 */
	class OutgoingTimeoutTask implements Runnable{
		
		private OutgoingTimeoutTask() {
		}
        @Override
        public void run() {
        	// Acts only while ringback still plays. sessionEstablished stops ringback for any
        	// established call, which disarms this task.
        	if(ringbackPlayer!=null && ringbackPlayer.isRingbackPlaying()){
        		ringbackPlayer.stopRingback();
				if (outgoingSession != null) {
					try {
						outgoingSession.terminate(JingleReasonEnum.TIMEOUT);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
        	}
        }
    }
	/**
	 * Posted by placeCall. Ringback still playing when it runs means P2P setup never finished,
	 * because p2pFinished removes this task, so the call is terminated with TIMEOUT.
	 */
	class RingbackTimeoutTask implements Runnable{
		
		private RingbackTimeoutTask() {
		}
        @Override
        public void run() {
        	Logger.warn("zh", "振铃超时。。。。。。。。。。。。。");
        	if(ringbackPlayer!=null && ringbackPlayer.isRingbackPlaying()){
        		ringbackPlayer.stopRingback();
				if (outgoingSession != null) {
					try {
						outgoingSession.terminate(JingleReasonEnum.TIMEOUT);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
        	}
        }
    }
}
