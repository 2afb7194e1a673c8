// Stand-in for the patched smackx-jingle fork's JingleReasonEnum: why a session ended.
package org.jivesoftware.smackx.jingle;

public enum JingleReasonEnum { HANG_UP, DECLINE, REJECT, TIMEOUT, NOT_ONLINE, BUSY, CONNECTIVITY_ERROR, CANCLE }
