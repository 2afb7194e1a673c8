package myobfuscated;

/** Caller ID and remaining minutes from the balance query. */
public class BalanceInfo {
	private String showName, timeBalance;
	public String getShowName() { return showName; }
	public void setShowName(String s) { showName = s; }
	public String getTimeBalance() { return timeBalance; }
	public void setTimeBalance(String s) { timeBalance = s; }
}
