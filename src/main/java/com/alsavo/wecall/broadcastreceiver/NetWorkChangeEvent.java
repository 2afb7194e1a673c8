/*
 * Carries a single connected flag; the field is public and mutable.
 */
package com.alsavo.wecall.broadcastreceiver;

public class NetWorkChangeEvent {
    public boolean isConnected;
    public NetWorkChangeEvent(boolean isConnected) { this.isConnected = isConnected; }
}
