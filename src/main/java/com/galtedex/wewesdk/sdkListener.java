/*
 * Callback contract the app passes to sdkCreate: it receives registration and call state changes,
 * each as an enum value with an info string.
 */
package com.galtedex.wewesdk;

public interface sdkListener {

	static enum regState{
		RegisterProgress,
		RegisterOK,
		RegisterFailed,
	}
	
	static enum callState {
		IncomingReceived,
		OutgoingInit,
		OutgoingProgress,
		OutgoingRinging,
		OutgoingEarlyMedia,
		Connected,
		StreamsRunning,
		Error,
		CallEnd,
		CallReleased,
	}
	
	void regState(regState state, String info);
	
	void callState(callState state, String info);

	
}
