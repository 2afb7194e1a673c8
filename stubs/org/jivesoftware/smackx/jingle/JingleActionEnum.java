// Stand-in for the patched smackx-jingle fork's JingleActionEnum: media modify actions.
package org.jivesoftware.smackx.jingle;

public enum JingleActionEnum { CONTENT_ADD, CONTENT_REMOVE }
