package myobfuscated;

/** A number taken from a tel: link, shown as the title of its menu. */
public class PhoneNumber {
    private final String number;

    public PhoneNumber(String number) { this.number = number; }
    public String getNumber() { return number; }
    @Override public String toString() { return number; }
}
