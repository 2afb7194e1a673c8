package myobfuscated;

/** The balance reply of the more tab: free minutes left, account balance and what it converts to. */
public class BalanceInfo2 {
    private String monthFree, monthFreeLast, accountBalance, timeBalance;

    public void setMonthFree(String monthFree) { this.monthFree = monthFree; }
    public void setMonthFreeLast(String monthFreeLast) { this.monthFreeLast = monthFreeLast; }
    public void setAccountBalance(String accountBalance) { this.accountBalance = accountBalance; }
    public void setTimeBalance(String timeBalance) { this.timeBalance = timeBalance; }
    public String getFreeTime() { return monthFreeLast != null ? monthFreeLast : monthFree; }
    public String getBalance() { return accountBalance; }
    public String getConvertTime() { return timeBalance; }
}
