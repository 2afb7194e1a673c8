package myobfuscated;

/** One call-log row: number and date (ms). */
public class CallLogItem {
    private String number;
    private long date;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
}
