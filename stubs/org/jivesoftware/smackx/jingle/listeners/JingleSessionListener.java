// Stand-in for the patched smackx-jingle fork's JingleSessionListener (the fork's shapes).
package org.jivesoftware.smackx.jingle.listeners;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.jingle.JingleActionEnum;
import org.jivesoftware.smackx.jingle.JingleReasonEnum;
import org.jivesoftware.smackx.jingle.JingleSession;

public interface JingleSessionListener {
	void sessionClosed(JingleReasonEnum reason, JingleSession session);
	void sessionClosedOnError(XMPPException e, JingleSession session);
	void sessionDeclined(String reason, JingleSession session);
	void sessionEstablished(boolean isInit, boolean audio, boolean video, JingleSession session);
	void sessionMediaReceived(JingleSession session, String from);
	void receiveMediaModify(JingleSession session, JingleActionEnum action, boolean video);
	void sessionRedirected(String redirection, JingleSession session);
	void p2pFinished(JingleSession session);
	void rejectModify(XMPPError.Type type);
}
