package myobfuscated;

/** A recorded call: its row id, name, length in seconds, day, contact and file. */
public class CallRecord {
	private final int id, duration;
	private final String name, date, contactName, filePath;

	public CallRecord(int id, String name, int duration, String date, String contactName, String filePath) {
		this.id = id; this.name = name; this.duration = duration; this.date = date; this.contactName = contactName; this.filePath = filePath;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public int getDuration() { return duration; }
	public String getDate() { return date; }
	public String getContactName() { return contactName; }
	public String getFilePath() { return filePath; }
}
