package myobfuscated;

import org.jivesoftware.smack.packet.IQ;

/** Feedback IQ: carries the user's text as &lt;feedback&gt; xml; the server answers with the same packet id. */
public class FeedbackPacket extends IQ {
	private String text;

	public FeedbackPacket() {
		setPacketID("feedback");
	}

	@Override
	public String getChildElementXML() {
		return text == null ? "<feedback/>" : "<feedback>" + org.jivesoftware.smack.util.StringUtils.escapeForXML(text) + "</feedback>";
	}
}
