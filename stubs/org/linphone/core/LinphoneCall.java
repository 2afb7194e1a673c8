// Stand-in for linphone's LinphoneCall: one call and its state (no media).
package org.linphone.core;

/**
 * Only getState is public here; linphone's call also exposes its address and params.
 */
public class LinphoneCall {
	public enum State { IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
		Connected, StreamsRunning, Error, CallEnd, CallReleased }
	final LinphoneAddress remote;
	final LinphoneCallParams params;
	volatile State state;
	volatile boolean ended;
	final StringBuilder dtmfs = new StringBuilder();
	LinphoneCall(LinphoneAddress remote, LinphoneCallParams params) { this.remote = remote; this.params = params; }
	public State getState() { return state; }
}
