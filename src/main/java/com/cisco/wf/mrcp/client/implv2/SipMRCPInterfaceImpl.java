/*
 * Places and tears down a SIP call for an MRCPv2 client through the jasmin provider classes, then
 * reads MRCP channel details from the call's SDP. setupSession builds a call listener with the
 * MrcpV2ClientImpl as its callback object and places the call from the "voiceBrowser" line. It
 * keeps both the call and the returned connection. The channel name, channel port, RTP port and
 * payload type getters read that stored call, and disconnect uses the stored connection, so
 * setupSession must run before any of them.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.jasmin.impl.ds.AbstractLine;
import com.cisco.jasmin.impl.ds.CallImpl;
import com.cisco.jasmin.impl.ds.ConnectionImpl;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.util.MRCPClientLog;

import java.util.Locale;

public class SipMRCPInterfaceImpl implements SipMRCPInterface {

	private ConnectionImpl jasminConn = null;
	private CallImpl jasminCall = null;
	private ProviderImpl provider = null;
	private MrcpV2ClientImpl mrcpV2impl = null;
	private MRCPClientLog log;
    private String uniqueId = "";
    private long clientId = 0;
	
	/**
	 * The attribute prefix getChannelName searches for; its length marks where the channel value
	 * starts.
	 */
	private static String CHANNEL_NAME = "a=channel:";
	
	SipMRCPInterfaceImpl(MrcpV2ClientImpl impl,
			                 ProviderImpl prov, 
			                 MRCPClientLog log,
			                 String id, long cid) {
		this.mrcpV2impl = impl;
		this.provider = prov;
		this.log = log;
		this.uniqueId = id;
		this.clientId = cid;
	}
	
	/**
	 * The trimmed value is what getUniqueId returns and what setupSession puts at the front of
	 * each call's unique id.
	 */
	public void setUniqueId(String id) {
		this.uniqueId = id;
		// If the id carries a "[CALLID=...]" part, keep only the text between
		// "[CALLID=" and the closing ']'
		String temp = this.uniqueId;
		log.xdebug1("UNIQUE_ID ================>> " + this.uniqueId);
		if (temp.contains("[CALLID=")) {
			int pos = temp.indexOf("[CALLID=");
			int end = temp.indexOf("]", pos);
			// 8 is the length of "[CALLID=". For example, "x[CALLID=ab12]" becomes "ab12". The
			// first ']' after "[CALLID=" is used as the end.
			this.uniqueId = temp.substring(pos + 8, end);
		}
	}
	
	public String getUniqueId() {
		return this.uniqueId;
	}
	
	public void setupSession(String to, String sdp, String sessionxmlBody, int codec, int destPort ) throws Exception {
		// Both null checks run before any listener or call is created, so a bad argument leaves
		// the stored call and connection unchanged.
		if (to == null) {
			throw new NullPointerException("illegal null destination dn");
		}
		if (sdp == null) {
			throw new NullPointerException("illegal sdp provided");
		}
		
		// Registers the client as the listener's callback object; the listener then goes to the
		// new CallImpl.
		MrcpV2CallListener listener = new MrcpV2CallListener(log);
		listener.init();
		listener.addCallbackObj(this.mrcpV2impl);
		
		log.xdebug2("MrcpV2ClientImpl SipInterfaceImpl:placeCall provider name = " + this.provider.getName() + "; details = " + this.provider.toString());
		AbstractLine toLine = (AbstractLine) this.provider.getLine(to);
		AbstractLine fromLine = (AbstractLine) this.provider.getLine("voiceBrowser");
        log.xdebug1("from = " + fromLine + "; to = " + toLine);
        
        CallImpl call = new CallImpl(this.provider, 1003, listener);
        // The SDP getters read this call: its answer can be handled before place returns.
        this.jasminCall = call;
        log.xdebug1(this.provider.getName() + " clientRtpPort = " + mrcpV2impl.getClientRtpPort());
        // For example, a uniqueId of "ab12", a destination of "asr" and a clientId of 7 give
        // "ab12-ASR-7".
        String callUniqueId = this.uniqueId + "-" + to.toUpperCase(Locale.ENGLISH) + 
        		"-" + this.clientId;
        log.xdebug1(this.provider.getName()+"MrcpV2ClientImpl SipInterfaceImpl  Unique id is " + callUniqueId);
        
        // This connection is what disconnect uses. Calling it or the SDP getters before
        // setupSession throws NullPointerException.
        this.jasminConn = (ConnectionImpl) call.place(fromLine, to, mrcpV2impl.getHost(), mrcpV2impl.getClientRtpPort(), codec, sdp, callUniqueId, destPort, sessionxmlBody);

		log.xdebug2(this.provider.getName()+"MrcpV2ClientImpl SipInterfaceImpl  placeCall  Exit");
	}
	
	public void disconnect() {
		log.debug("MrcpV2ClientImpl Teardown. Disconnecting the call.");

        this.jasminConn.disconnect(301, null);
	}

	
	@Override
	public String getChannelName() {

		String channelId = "";
		
		// The value runs from just after "a=channel:" up to the next carriage return, so
		// "a=channel:X1@speechrecog\r\n" yields "X1@speechrecog". If the prefix or a following
		// carriage return is absent, the result is an empty string.
		String sdp = jasminCall.getMrcpMline();
		int start = sdp.indexOf(CHANNEL_NAME);

		String line = "";
		int end = -1;
		if (start != -1) {
			line = sdp.substring(start);
			start = 0;
			end = line.indexOf('\r');
			if (end != -1) {
				line = line.substring(0, end);
			}
		}

		if (start != -1 && end != -1) {
			channelId = line.substring(start + CHANNEL_NAME.length(), end);
		}
		return channelId;
	}

    public int getRtpPort() {
        return jasminCall.getRtpPort();
    }
    
    public int getPayLoadType() {
        return jasminCall.getPayLoadType();
    }
	
	
	@Override
	public int getMrcpChannelPort() {
		int mrcpPort = -1;
		
		String sdp = jasminCall.getMrcpMline();
		// The slice runs from the first "m=" to the first carriage return anywhere in the text,
		// and the port is the second space-separated field: "m=application 1544 TCP/MRCPv2" gives
		// 1544. If either mark is absent, the result is -1.
		int start = sdp.indexOf("m=");
		int end =  sdp.indexOf('\r');
		if (start != -1 && end != -1) {
			String mLine = sdp.substring(start, end);
			String[] sp = mLine.split(" ", 3);
			if (sp.length > 0)
			   mrcpPort = Integer.parseInt(sp[1]);
		}
		return mrcpPort;
	}

	public boolean isInitialized()
	{
		// True once a non-null provider was passed to the constructor; no setter can change this
		// afterwards.
		if (null != this.provider)
			return true;
		else
	        return false;
	}

}
