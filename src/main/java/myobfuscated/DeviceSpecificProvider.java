package myobfuscated;

/** Parses the server's jabber:iq:setDeviceSpecificn answers. */
public class DeviceSpecificProvider extends WeweQueryProvider {
    public DeviceSpecificProvider() {
        super("jabber:iq:setDeviceSpecificn");
    }
}
