package myobfuscated;

/** Parses the server's jabber:iq:contactstats answers. */
public class ContactStatsProvider extends WeweQueryProvider {
    public ContactStatsProvider() {
        super("jabber:iq:contactstats");
    }
}
