package myobfuscated;

import java.util.List;

/** The 27 index sections "#A..Z" over a list of contacts sorted by sort key. */
public class ContactIndexer {
    public static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final int[] firstPosition = new int[LETTERS.length()];

    public ContactIndexer(List<ContactItem> contacts) {
        int n = contacts == null ? 0 : contacts.size();
        for (int s = LETTERS.length() - 1, i = n; s >= 0; s--) {
            while (i > 0 && sectionOf(contacts.get(i - 1)) >= s) i--;
            firstPosition[s] = i;
        }
    }

    /** The section (0 = '#', 1..26 = A..Z) of a contact, by the first letter of its sort key. */
    public static int sectionOf(ContactItem item) {
        String key = item.getSortKey();
        if (key == null || key.isEmpty()) key = item.getName();
        char c = key == null || key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
        return c >= 'A' && c <= 'Z' ? c - 'A' + 1 : 0;
    }

    public Character getSectionLetter(int section) {
        return LETTERS.charAt(Math.max(0, Math.min(section, LETTERS.length() - 1)));
    }

    /** Position of the first contact of this section, or of the next section that has one. */
    public int getPositionForSection(int section) {
        return firstPosition[Math.max(0, Math.min(section, LETTERS.length() - 1))];
    }
}
