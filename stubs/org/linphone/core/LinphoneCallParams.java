// Stand-in for linphone's LinphoneCallParams.
package org.linphone.core;

/**
 * Setters here only keep values in fields, whereas linphone applies them to native call
 * parameters.
 */
public class LinphoneCallParams {
	boolean video;
	String recordFile;
	public void setVideoEnabled(boolean b) { video = b; }
	public void setRecordFile(String f) { recordFile = f; }
}
