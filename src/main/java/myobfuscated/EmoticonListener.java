package myobfuscated;

/** Callbacks of the emoticon pages of the chat keyboard. */
public interface EmoticonListener {
	void onItemClick(EmoticonItem item);

	void onItemDisplay(EmoticonItem item);

	void onPageChanged(int page);
}
