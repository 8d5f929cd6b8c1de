/*
 * Places and controls the SIP leg of one OutBoundSipClient's transfer through the provider's call
 * layer. setupSession creates a call from the local transfer line, attaches the client's headers,
 * body and attributes, and keeps the resulting connection; disconnect and the getters then act on
 * or read that connection. CallImpl here is the provider's call class, not the application call
 * that the client holds.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

import com.cisco.jasmin.impl.ds.AbstractLine;
import com.cisco.jasmin.impl.ds.CallImpl;
import com.cisco.jasmin.impl.ds.ConnectionImpl;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.sip.SipInterface;

import java.util.Locale;
import java.util.Map;

/**
 * This class deals with Sip signalling.
 */
public class SipInterfaceImpl implements SipInterface {

	private ConnectionImpl jasminConn = null;

	private ProviderImpl provider = null;

	private OutBoundSipClient obsc = null;

	private String uniqueId = "";
	
	private long clientId = 0L;
	
	private Log log = null;
	
	private Map<String, String> attributes = null;

	/**
	 * OutBoundSipClient.init passes an empty id and client id 0.
	 */
	public SipInterfaceImpl(OutBoundSipClient obsc, ProviderImpl prov, String id, long cid, Log log, Map<String, String> attributes) {
		this.obsc = obsc;
		this.provider = prov;
		this.uniqueId = id;
		this.clientId = cid;
		this.log = log;
		this.attributes = attributes;
	}

	/*
	 * Set unique id for call, keeping only the CALLID value if present
	 */
	public void setUniqueId(String id) {
            uniqueId = id;
            String fullId = uniqueId; 
            // Keeps the text between "[CALLID=" and the first "]" after it: "a[CALLID=42]b"
            // gives "42". Without such a "]" the whole id is kept.
            if(fullId.contains("[CALLID=")){
               int pos = fullId.indexOf("[CALLID=");
               int end = fullId.indexOf("]", pos);
               if (end >= 0) {
                   uniqueId =  fullId.substring(pos+8,end);
               }
            }
	}

	/*
	 * get unique id for call
	 */
	public String getUniqueId() {
	    return uniqueId;
        }

	// SipInterface implementation.
	public void disconnect() {
		// Does nothing when no call has been placed.
		if (jasminConn != null) {
			jasminConn.disconnect(301, null);
		}
	}

	/**
	 * These readers need a successful setupSession first, because jasminConn is null until then.
	 */
	public int getState() {
		return jasminConn.getState();
	}

	public int getRtpPort() {
		CallImpl jasminCall = jasminConn.getCallImpl();
		return jasminCall.getRtpPort();
	}

	public int getPayLoadType() {
		CallImpl jasminCall = jasminConn.getCallImpl();
		return jasminCall.getPayLoadType();
	}

	public String getMediaHostName() {
		CallImpl jasminCall = jasminConn.getCallImpl();
		return jasminCall.getMediaHost();
	}

	/**
	 * True whenever a provider was given; nothing else is checked.
	 */
	public boolean isInitialized() {
		boolean initialized = false;
		if (null != provider) {
			initialized = true;
		}
		return initialized;
	}

	public void setupSession(String to, String sdp, String sessionxmlBody, int codec, int destPort)throws Exception {
	    log.debug("SipInterfaceImpl:setupSession Start");
	    // These null checks throw NullPointerException, which OutBoundSipClient.transfer catches
	    // along with any other failure.
	    if (to == null) {
	        throw new NullPointerException("illegal null destination dn");
	    }
	    log.debug("SipInterfaceImpl:setupSession CreateSDP");
	    log.debug("SipInterfaceImpl:setupSession RTP Port:"+destPort);
	    if (sdp == null) {
	        throw new NullPointerException("illegal sdp provided");
	    }
	    log.debug("SipInterfaceImpl:setupSession Initialing the Sip invite");
		OutBoundCallListener listener = new OutBoundCallListener(
				this.obsc, log);
		// all call origination must be coming from transfer DN.
		AbstractLine toLine = (AbstractLine) provider.getLine(to);
		// Every call originates from LOCAL_TRANSFER_LINE; toLine is looked up only for the log.
		AbstractLine fromLine = (AbstractLine) provider
				.getLine(TransferConstants.LOCAL_TRANSFER_LINE);

		log.debug("SipInterfaceImpl:setupSession from = " + fromLine + "; to = " + toLine);

		CallImpl call = new CallImpl(provider, 1004, listener);
		call.setSipheaderList(this.obsc.getSipheaderList());
		call.setSipMimebody(this.obsc.getSipMimebody());
		call.setApplicationData(this.attributes);
		// Example: uniqueId '42', to 'abc' and clientId 0 give '42-ABC-0'; Locale.ENGLISH makes
		// the upper-casing independent of the default locale.
		String call_uniqueId = uniqueId + "-" + to.toUpperCase(Locale.ENGLISH) + "-" + clientId; 
		log.debug(" SipInterfaceImpl:setupSession " + provider.getName()+ "SipInterfaceImpl  Unique id is "+call_uniqueId);
		// The local RTP port is read from the client's receive stream, so
		// OutBoundSipClient.transfer must open that stream before calling here.
		jasminConn = (ConnectionImpl) call.place(fromLine, to, obsc.getDestIP(), this.obsc.getRtpInputStream().getSource().getPort(), codec, 
		                   sdp,call_uniqueId, destPort, sessionxmlBody);       
		log.debug("SipInterfaceImpl:setupSession " + provider.getName() + "SipInterfaceImpl  placeCall  Exit");
	}
}
