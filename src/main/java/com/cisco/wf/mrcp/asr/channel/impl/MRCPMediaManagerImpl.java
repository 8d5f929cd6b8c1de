package com.cisco.wf.mrcp.asr.channel.impl;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactContext;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.cmt.CMTRTPInputStream;
import com.cisco.wf.cmt.MediaManagerImpl;
import com.cisco.wf.media.PromptPlayer;
import com.cisco.wf.media.RTPStreamManager;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.media.driver.TXDriverStreamManager;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;
import com.cisco.wf.mrcp.asr.channel.MRCPMediaManager;

import java.net.InetAddress;

/**
 * Class for manipulating media related information
 *
 */
public class MRCPMediaManagerImpl extends MediaManagerImpl implements MRCPMediaManager, LogLevels
{
	
	private static final long serialVersionUID = -5718782521884986884L;
	private MRCPDialogChannel channel = null;

	/**
	 * partyId is set in init(). confId and appId stay -1 until setMRCPDestination() first builds
	 * the TX stream, and port stays 0 until setMRCPSource() runs.
	 */
	private int partyId, confId = -1, appId = -1, port = 0;
	private CMTRTPInputStream inputStream = null;
	private TXDriverStreamManager txStreamManager = null;
	private Log log;

	   private int channelId=0;
	   private Object channelImplId = null;
	   private int contactId=0;
	   private Object contactImplId = null;
	   
	private static final int DONT_CARE_PORT = -1; //let the RTP socket be created on any port
	/**
	 * A digit's position in this string is the event code passed to insertDtmf. For example, '*'
	 * is 10, '#' is 11 and 'A' is 12.
	 */
	private static final String rtpMap = "0123456789*#ABCD"; //character representation of DTMF digits
	private static final int MRCPpacketSize = 20;
	private RTPProperties.Output outProps = null; //store Output properties of MRCP entity
	private int payloadType = 0; //payload used for the DTMF
	private boolean dtmfInjected = false; //set once DTMF was injected, so closing waits for it
	private int MRCPPayload = 0, MRCPBitRate = 0, MRCPSize = 0;
	
	private static final String MEDIA_MODE = "MRCP";   

	public MRCPMediaManagerImpl(MRCPDialogChannel channel) throws ApplicationException {
		super(channel, MEDIA_MODE);
		this.channel = channel;
		init();
	}

	private void init() {
		log = channel.getLog();
		
           partyId = getNextPartyID();
		   // Enable the prompt player to transmit to the MRCP server 
           getPromptPlayer().getTXUserStreamManager().enableWhisper(1, new long[] {partyId});
	}

	public int getRTPPort() {
		return port;
	}
	
	public int getRTCPPort() {
		// RTCP is taken as the port right after RTP. Before setMRCPSource() has run, port is 0 and
		// this returns 1.
		return port+1;
	}
	
	//mutes or unmutes the stream sent to the MRCP destination
	public void muteMRCPDestination(boolean mute)
	{
		try {
			// Requires setMRCPDestination() to have created the TX stream. Only DriverException is
			// caught here.
			txStreamManager.mute(mute);
		} catch (DriverException e) {
			trace("Unexpected exception: ", e);
		}
	}

	/**
	 * Only the first call builds the input stream. Later calls are ignored, so the first payload,
	 * bit rate and size stay in force until destroy().
	 */
	public void setMRCPSource(RTPProperties.Input props) throws ApplicationException {
		if(channel==null)
			throw new ChannelExecutionException("MRCPMediaManagerImpl.setMRCPSource. fail to create channel");
		if(channel.getLocalSource()==null)
			throw new ChannelExecutionException("MRCPMediaManagerImpl.setMRCPSource. fail to create channel getLocalSource");

		if (inputStream == null)
		{
			RTPProperties.Input inProps = new RTPPropertiesImpl.Input(channel.getLocalSource().getAddress(),
					DONT_CARE_PORT, props.getPayload(),
					props.getBitRate(),
					MRCPpacketSize, true);	
			inputStream = (CMTRTPInputStream)createStream(inProps, partyId);
			
			// This is the any-port socket's number, which getRTPPort() reports.
			port = inputStream.getPort();
			
			//socket created is only used as placeholder for these values thus no
			//audio is being played
			inputStream.stopSource();
			
			// These feed the output properties built in setMRCPDestination(addr, port, payload).
			// Until this runs they are 0.
			MRCPPayload = props.getPayload();
			MRCPBitRate = props.getBitRate();
			MRCPSize = props.getSize();
		}	
	}

	public void setMRCPDestination(InetAddress addr, int port, int payload) {
		if (addr == null){
			throw new NullPointerException("MRCP Server address is NULL");
		}

		// The payload argument does not set the audio payload. It is kept as the DTMF payload type
		// and applied in setMRCPDestination().
		outProps = new RTPPropertiesImpl.Output(addr, port, MRCPPayload, MRCPBitRate, MRCPSize, 0, false, 0);
		payloadType = payload;
	}

	/**
	 * Needs the three-argument overload to have been called first to fill outProps.
	 */
	public synchronized void setMRCPDestination() throws DriverException {
		
		if (outProps == null)
			throw new NullPointerException();	

		if (txStreamManager == null) 
		{
			/* No need to enable whisper here. Because the promptPlayer's TxStream
			 * was already enabled in the init()method. 
			 * Since this new streamManager is replicated from PromptPlayer's TxStream it should 
			 * already be enabled for whispering
			 */

			confId   = getPromptPlayer().getTXUserStreamManager().getConfId();
			// appId and confId are kept so reCreateDriverStream can reuse them later.
			appId    = RTPStreamManager.instance().getApplicationId();
			
			// get replicated stream to send RTP packets to MRCP server
			txStreamManager = new TXDriverStreamManager(appId, confId, partyId); 
			txStreamManager.createDriverStream(outProps.getSize(), outProps.getAddress().getHostAddress(),
					outProps.getPort(), PromptPlayer.DRIVER_BUFFER_SIZE, PromptPlayer.LOW_WATER_MARK, DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION, outProps.getPayload());

			if (log.isEnabled(XDEBUG))
				trace("New TX Driver Stream");
		}
		else
		{
			// if the outProps changes, then close the stream and create it again
			if (!txStreamManager.getDestIpAddr().equals(outProps.getAddress().getHostAddress()) || 
					txStreamManager.getDestPort() != outProps.getPort()) {

				// Only a change of address or port rebuilds the stream. A changed size or payload
				// alone keeps the old stream.
				txStreamManager.reCreateDriverStream(appId, confId, partyId, outProps.getSize(),
						outProps.getAddress().getHostAddress(),
						outProps.getPort(), PromptPlayer.DRIVER_BUFFER_SIZE, 0.2, 0, outProps.getPayload());
				
				trace("Recreated TX Driver Stream");
				// A rebuilt destination starts with no DTMF pending, so closing will not wait. An
				// unchanged one keeps its pending digits, and closing still waits for them.
				dtmfInjected = false;
			}
		}

		txStreamManager.setDTMFPayload(payloadType);
	}

	public void injectDTMF(String digits) {
		try
		{
			// Lowercase a-d match A-D. Characters not in rtpMap are skipped silently, and null
			// digits are caught and logged below.
			digits = digits.toUpperCase();
			int length = digits.length();

			for (int i = 0; i < length; i++) {
				char c = digits.charAt(i);
				int index = rtpMap.indexOf(c);

				if (index != -1) {
					// If no TX stream exists yet, the exception is logged and the remaining digits
					// are dropped.
					txStreamManager.insertDtmf(index);
					dtmfInjected = true;	 // Set flag to trigger the waitForDTMF after close()
					if (log.isEnabled(XDEBUG2)) trace("Injecting DTMF");
				}
			}
		}
		catch (Exception ex) {
			trace("Exception in injectDTMF(): ", ex);
		}
	}

	public void closeTxStreamManager()
	{
		if (log.isEnabled(XDEBUG2)) trace("Closing TX Stream Manager");
		try {
			if (txStreamManager != null) { // Just being sure the tx manager was started
				// Waiting before endStreaming lets the injected digits finish.
				if (dtmfInjected)
					txStreamManager.waitForDtmf();  //Wait for DTMF end received events if they where injected previously

				txStreamManager.endStreaming();
			}
		}
		catch (Exception ex) {
			trace("Exception in closeTxStreamManager()", ex);
		}
		finally {
			// Cleared even when closing fails, so the next setMRCPDestination() builds a fresh
			// stream.
			txStreamManager = null;
			dtmfInjected = false;
		}
	}

	public void destroy() {
		if (log.isEnabled(XDEBUG)) trace("Destroying");
		try {
			if (inputStream !=null) inputStream.close();

			if (txStreamManager != null) {
				// Unlike closeTxStreamManager(), this does not wait for injected DTMF. If
				// inputStream.close() throws, endStreaming is skipped, but the fields are still
				// cleared.
				txStreamManager.endStreaming();
			}
		}
		catch (Exception ex) {
			trace("Exception in destroy()", ex);
		}
		finally {
			inputStream		= null;
			txStreamManager		= null;
			dtmfInjected 		= false;
			outProps	 		= null;
			payloadType 		= 0;
		}
	}

	   private void trace(String msg) {
		      if (log.isEnabled(DEBUG))
			     log.debug(getDebugPrefix()+ msg);
		   }

		   private void trace(String msg, Exception ex) {
			   
		      if (log.isEnabled(DEBUG))
			     log.debug(getDebugPrefix()+ msg, ex);
		   }
		
		   private String getDebugPrefix() {

		      StringBuffer sb = new StringBuffer();

		      sb.append("MRCPMediaManagerImpl");      
		      
		      getAllDebugId();
		      
		      sb.append(": appId=").append(appId);
		      sb.append(", confId=").append(confId);
		      sb.append(", parId=").append(partyId);
		      sb.append(", channelId=").append(channelId);
		      sb.append(", channelImplId=").append(channelImplId);
		      sb.append(", contactId=").append(contactId);
		      sb.append(", contactImplId=").append(contactImplId);
		      
		      sb.append(" -> ");
		      return sb.toString();
		   }
		   
		   /**
		    * Channel ids are re-read on every trace until a contact context with a non-null impl
		    * id is found. After that nothing is refreshed.
		    */
		   private void getAllDebugId() {
			   
			   if(contactImplId != null) {
				   return;
			   }
			   
			   if(channel == null) {
				   return;
			   }
			   
			   channelId = channel.getId();
			   channelImplId = channel.getImplId();
			   
				Contact contact = channel.getContact();
				if(contact == null) {
					return ;
				}
				
				ContactContext ctx= contact.getContext();
				if(ctx == null) {
					return ;
				}
				
				contactId = ctx.getId();
				contactImplId = ctx.getImplId();
		   }
}
