package myobfuscated;

/** Parses the server's jabber:iq:weweext answers. */
public class WeweExtProvider extends WeweQueryProvider {
    public WeweExtProvider() {
        super("jabber:iq:weweext");
    }
}
