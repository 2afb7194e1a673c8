package myobfuscated;

import org.jivesoftware.smack.provider.ProviderManager;

/** The user's feedback text, sent to the server as a jabber:iq:feedback set; the server's answer parses as a FeedbackIQ too. */
public class FeedbackIQ extends WeweQueryIQ {
    public static final String NS = "jabber:iq:feedback";

    static {
        ProviderManager.getInstance().addIQProvider("query", NS, new WeweQueryProvider(NS) {
            @Override
            protected WeweQueryIQ create() {
                return new FeedbackIQ(null);
            }
        });
    }

    public FeedbackIQ(String feedback) {
        super(NS);
        if (feedback != null) put("content", feedback);
    }
}
