/*
 * Holds one call-log row; date is a raw long and formattedDate a separate string, which no code
 * here keeps in step with it.
 */
package myobfuscated;

/** One row of the call log. */
public class CallLogEntry {
	private String number, formattedDate;
	private int type, duration;
	private long date;

	public String getNumber() { return number; }
	public void setNumber(String s) { number = s; }
	public int getType() { return type; }
	public void setType(int t) { type = t; }
	public long getDate() { return date; }
	public void setDate(long d) { date = d; }
	public String getFormattedDate() { return formattedDate; }
	public void setFormattedDate(String s) { formattedDate = s; }
	public int getDuration() { return duration; }
	public void setDuration(int d) { duration = d; }
}
