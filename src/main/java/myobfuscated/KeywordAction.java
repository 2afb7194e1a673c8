package myobfuscated;

/** A keyword of message text and what a click on it does. */
public class KeywordAction {
	private final String keyword;
	private final KeywordClickListener listener;

	public KeywordAction(String keyword, KeywordClickListener listener) {
		this.keyword = keyword;
		this.listener = listener;
	}

	public String getKeyword() { return keyword; }
	public KeywordClickListener getListener() { return listener; }
}
