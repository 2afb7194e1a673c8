// Stand-in for smackx-jingle's JingleSessionRequestListener: told of a session another account starts.
package org.jivesoftware.smackx.jingle.listeners;

import org.jivesoftware.smackx.jingle.JingleSessionRequest;

public interface JingleSessionRequestListener {
	void sessionRequested(JingleSessionRequest request);
}
