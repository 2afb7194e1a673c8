/*
 * Looks up service addresses over UDP. queryServer sends a serialized ServerReq to port 8010,
 * waits up to one second for a ServerRep, and caches the reply. applyServers then copies the host
 * and port of the first entry of each server list into static WeweApplication fields.
 * requestServers chains the two with the values stored by setAccount, so setAccount must be called
 * first. A failed or timed-out query leaves the previously cached reply in place, and that reply
 * is returned.
 */
package com.galtedex.wewe.utils;

import android.content.Context;

import com.galtedex.wewe.WeweApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import myobfuscated.Logger;

public class UdpUtil {
	
	public UdpUtil(){
		
	}
	
	public UdpUtil(Context context){
		this.context = context;
	}
	
	
	private WewePushMessage.ServerRep serverRep;
	private int retryCount = 0;
	private Context context;
	private String svrLabel, vrId, capability;

	public void setAccount(String svrLabel, String vrId, String capability) {
		this.svrLabel = svrLabel;
		this.vrId = vrId;
		this.capability = capability;
	}

	/** Asks the lookup server for the servers of the account set by setAccount and applies the answer. */
	public void requestServers() {
		if (queryServer(svrLabel, vrId, capability) != null) applyServers();
	}
	
	public WewePushMessage.ServerRep queryServer(String svrLabel, String vrId, String Capablity) {
		WewePushMessage.ServerReq.Builder srvReqBuf = WewePushMessage.ServerReq.newBuilder();
		srvReqBuf.setSvrLabel(svrLabel);
		srvReqBuf.setVrId(vrId);
		srvReqBuf.setCapability(Capablity);
		DatagramSocket l = null;
		try {
			l = new DatagramSocket();
			byte[] buf = srvReqBuf.build().toByteArray();
			// With the wewe.host property unset, a fixed lookup name is used. When it is set, the
			// host is the current WeweApplication.serverIp rather than the property's value, and
			// applyServers can change that value.
			InetAddress host = InetAddress.getByName(System.getProperty("wewe.host") == null ? "getserver.example" : WeweApplication.serverIp);
			DatagramPacket dp = new DatagramPacket(buf, buf.length, host, 8010);
			// The timeout is set before sending, so the receive below blocks at most 1000 ms and
			// then throws SocketTimeoutException.
			l.setSoTimeout(1000);
			l.send(dp);
			// A datagram longer than 1000 bytes is truncated to this buffer, so the parse would
			// see only its first 1000 bytes.
			byte[] recivBuf = new byte[1000];
			DatagramPacket dpInfo = new DatagramPacket(recivBuf , recivBuf.length );
			l.receive(dpInfo);
			l.close();
			WewePushMessage.ServerRep.Builder builder = WewePushMessage.ServerRep.newBuilder();
			// Parses only the received length, not the whole buffer.
			builder.mergeFrom(dpInfo.getData(), dpInfo.getOffset(), dpInfo.getLength());
			serverRep = builder.build();
			
		} catch (SocketTimeoutException e) {
			// l cannot be null here, because only receive, called after the socket was created,
			// throws this exception.
			l.close();
			Logger.error("zh","获取超时使用默认地址。。。");
		} catch (SocketException e) {
			if (l != null) l.close();
			Logger.error("zh", "query server failed: " + e);
		} catch (IOException e) {
			if (l != null) l.close();
			Logger.error("zh", "query server failed: " + e);
			
		}
		return serverRep;
	}
	
	public List<String> getSipServers(){
		// Each of these getters returns null until a query has succeeded.
		return serverRep==null?null:serverRep.getSipServerList();
	}
	
	public List<String> getXmppServers(){
		return serverRep==null?null:serverRep.getXmppServerList();
	}
	
	public List<String> getMsgServers(){
		return serverRep==null?null:serverRep.getMsgServerList();
	}
	
	public void applyServers(){
		List<String> xmppServers = getXmppServers();
		List<String> sipServers = getSipServers();
		List<String> msgServers = getMsgServers();
		
		if(xmppServers != null && xmppServers.size() > 0){
			// Entries are split at ':'. For example, "chat:5222" sets serverIp to "chat" and
			// xmppPort to "5222". An entry without a colon is ignored.
			String[] xmppHostAndPort = xmppServers.get(0).split(":");
			if(xmppHostAndPort.length >= 2){
				WeweApplication.serverIp = xmppHostAndPort[0];
				WeweApplication.xmppPort = xmppHostAndPort[1];
			}
		}
		
		if(sipServers != null && sipServers.size() > 0){
			// The first SIP entry sets backupServerIp and serverPort.
			String[] sipHostAndPort = sipServers.get(0).split(":");
			if(sipHostAndPort.length >= 2){
				WeweApplication.backupServerIp = sipHostAndPort[0];
				WeweApplication.serverPort = sipHostAndPort[1];
			}
		}
		
		if(msgServers != null && msgServers.size() > 0){
			// Only the host of the first message server is kept; its port is dropped.
			String[] msgHostAndPort = msgServers.get(0).split(":");
			if(msgHostAndPort.length >= 2){
				WeweApplication.xmppHost = msgHostAndPort[0];
			}
		}
	}
	
}
