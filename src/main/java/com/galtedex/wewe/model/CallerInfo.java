/*
 * Carries one call's parties, ids, flags and times between components as a Parcelable;
 * writeToParcel packs the fields into four typed arrays, and CREATOR unpacks them by the same
 * positions into a new object.
 */
package com.galtedex.wewe.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The current call: who, which way, its state and times. */
public class CallerInfo implements Parcelable {
	/**
	 * phone backs both the Phone and PhoneNumber accessor pairs.
	 */
	private String phone, name, callerNumber, calleeNumber, calleeName, callSessionId, errorMessage;
	private int callType, callState, status;
	/**
	 * pstn, caller and callable start true; the other flags start false.
	 */
	private boolean pstn = true, caller = true, videoCall, callable = true, videoAllowed, mediaReady, audioEnabled, videoEnabled;
	/**
	 * callStatus is a long, unlike the int status, and they are separate fields.
	 */
	private long startTime, duration, callStatus;

	public CallerInfo() {
	}

	public String getPhone() { return phone; }
	public void setPhone(String p) { phone = p; }
	public void setPhoneNumber(String p) { phone = p; }
	public String getPhoneNumber() { return phone; }
	public String getName() { return name; }
	public void setName(String n) { name = n; }
	public String getCallerNumber() { return callerNumber; }
	public void setCallerNumber(String n) { callerNumber = n; }
	public String getCalleeNumber() { return calleeNumber; }
	public void setCalleeNumber(String n) { calleeNumber = n; }
	public String getCalleeName() { return calleeName; }
	public void setCalleeName(String n) { calleeName = n; }
	public String getCallSessionId() { return callSessionId; }
	public void setCallSessionId(String s) { callSessionId = s; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String m) { errorMessage = m; }
	public int getCallType() { return callType; }
	public void setCallType(int t) { callType = t; }
	public int getCallState() { return callState; }
	public void setCallState(int s) { callState = s; }
	public int getStatus() { return status; }
	public void setStatus(int s) { status = s; }
	public boolean isPstn() { return pstn; }
	public void setPstn(boolean b) { pstn = b; }
	public boolean isCaller() { return caller; }
	public void setCaller(boolean b) { caller = b; }
	public boolean isVideoCall() { return videoCall; }
	public void setVideoCall(boolean b) { videoCall = b; }
	public boolean isCallable() { return callable; }
	public void setCallable(boolean b) { callable = b; }
	public boolean isVideoAllowed() { return videoAllowed; }
	public void setVideoAllowed(boolean b) { videoAllowed = b; }
	public boolean isMediaReady() { return mediaReady; }
	public void setMediaReady(boolean b) { mediaReady = b; }
	public boolean isAudioEnabled() { return audioEnabled; }
	public void setAudioEnabled(boolean b) { audioEnabled = b; }
	public boolean isVideoEnabled() { return videoEnabled; }
	public void setVideoEnabled(boolean b) { videoEnabled = b; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long t) { startTime = t; }
	public long getDuration() { return duration; }
	public void setDuration(long d) { duration = d; }
	public long getCallStatus() { return callStatus; }
	public void setCallStatus(long s) { callStatus = s; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The position of each field in these arrays is the contract with createFromParcel: a new
		// field must take the same slot on both sides, or values land in the wrong fields.
		p.writeStringArray(new String[] { phone, name, callerNumber, calleeNumber, calleeName, callSessionId, errorMessage });
		p.writeIntArray(new int[] { callType, callState, status });
		p.writeBooleanArray(new boolean[] { pstn, caller, videoCall, callable, videoAllowed, mediaReady, audioEnabled, videoEnabled });
		p.writeLongArray(new long[] { startTime, duration, callStatus });
	}

	/**
	 * Android looks up this static CREATOR to rebuild a CallerInfo from a Parcel, such as an
	 * Intent extra.
	 */
	public static final Creator<CallerInfo> CREATOR = new Creator<CallerInfo>() {
		public CallerInfo createFromParcel(Parcel p) {
			CallerInfo c = new CallerInfo();
			String[] s = p.createStringArray();
			// Indexes 0 to 6 mirror the string array in writeToParcel.
			c.phone = s[0]; c.name = s[1]; c.callerNumber = s[2]; c.calleeNumber = s[3]; c.calleeName = s[4]; c.callSessionId = s[5]; c.errorMessage = s[6];
			int[] i = p.createIntArray();
			c.callType = i[0]; c.callState = i[1]; c.status = i[2];
			boolean[] b = p.createBooleanArray();
			// The eight flags are read back in their written order, so b[0] is pstn and b[7] is
			// videoEnabled.
			c.pstn = b[0]; c.caller = b[1]; c.videoCall = b[2]; c.callable = b[3];
			c.videoAllowed = b[4]; c.mediaReady = b[5]; c.audioEnabled = b[6]; c.videoEnabled = b[7];
			long[] l = p.createLongArray();
			c.startTime = l[0]; c.duration = l[1]; c.callStatus = l[2];
			return c;
		}

		// Parcel uses this to size arrays of CallerInfo.
		public CallerInfo[] newArray(int n) { return new CallerInfo[n]; }
	};
}
