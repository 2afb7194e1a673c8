package myobfuscated;

/** A conference member's state from the conference status reply. */
public class CallStatus {
	private String called;
	private int status;

	public String getCalled() { return called; }
	public void setCalled(String s) { called = s; }
	public int getStatus() { return status; }
	public void setStatus(int s) { status = s; }
}
