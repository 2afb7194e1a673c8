package myobfuscated;

/** Click on a keyword link in a chat message; onClick(String) gets the clicked text. */
public interface KeywordClickListener {
	void onClick();

	void onClick(String text);
}
