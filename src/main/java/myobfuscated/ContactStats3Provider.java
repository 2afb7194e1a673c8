package myobfuscated;

/** Parses the server's jabber:iq:contactstats3 answers. */
public class ContactStats3Provider extends WeweQueryProvider {
    public ContactStats3Provider() {
        super("jabber:iq:contactstats3");
    }
}
