package myobfuscated;

/** Parses the server's jabber:iq:checkonline answers. */
public class CheckOnlineProvider extends WeweQueryProvider {
    public CheckOnlineProvider() {
        super("jabber:iq:checkonline");
    }
}
