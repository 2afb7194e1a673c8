package myobfuscated;

/** One emoticon cell of the chat keyboard: event type (2 = picture to send) and its icon uri. */
public class EmoticonItem {
	private long eventType;
	private String iconUri;
	private String content;

	public EmoticonItem(long eventType, String iconUri, String content) {
		this.eventType = eventType;
		this.iconUri = iconUri;
		this.content = content;
	}

	public long getEventType() { return eventType; }
	public String getIconUri() { return iconUri; }
	public String getContent() { return content; }
}
