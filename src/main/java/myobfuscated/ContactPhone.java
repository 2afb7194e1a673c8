package myobfuscated;

/** One phone number of a contact. */
public class ContactPhone {
	private final String number;
	public ContactPhone(String number) { this.number = number; }
	public String getNumber() { return number; }
}
