package myobfuscated;

/** Parses the server's jabber:iq:weweVersion answers. */
public class WeweVersionProvider extends WeweQueryProvider {
    public WeweVersionProvider() {
        super("jabber:iq:weweVersion");
    }
}
