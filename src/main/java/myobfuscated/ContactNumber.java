/*
 * Holds one number and an int type; nothing here checks either value.
 */
package myobfuscated;

/** One phone number of a contact. */
public class ContactNumber {
    private String number;
    private int type;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
