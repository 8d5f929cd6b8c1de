/*
 * Call-control channel for the JASMIN provider in which nearly every call operation is refused.
 * Each refused operation throws an ICDTelephonyException that wraps an
 * UnsupportedOperationException. The only real work is creating a call and taking a snapshot of an
 * existing call, both through the provider held by the JasminRIMgr singleton. Bridge-transfer,
 * facility-event and third-party DTMF methods return 0 or do nothing instead of throwing.
 */
package com.cisco.wf.subsystems.rmcm.jasmin;

import com.cisco.app.ApplicationException;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.channel.Channel;
import com.cisco.contact.Contact;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Provider;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.Mnemonics;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.ArrayList;
import java.util.Map;

public class ICDJasminCallControlChannel extends ICDCallControlChannel implements LogLevels, Mnemonics
{
	public static final String TYPE = "ICD JASMIN Call Control Channel";
	
	public ICDJasminCallControlChannel()
	{
		// New channels start in the IDLE state.
		setState(Channel.IDLE);
	}

	public void answer(String deviceId, int cachedCallId) throws ICDTelephonyException
	{
		// The same pattern is used by every unsupported operation below: the tag names the method
		// and the cause marks it as unsupported.
		throw new ICDTelephonyException("ICDJasminCallControlChannel (answer)", new UnsupportedOperationException(
				"answer is not supported."));
	}
    
	public void hold(String deviceId, String cachedCallId) throws ICDTelephonyException
	{
		throw new ICDTelephonyException("ICDJasminCallControlChannel (hold)", new UnsupportedOperationException(
				"hold is not supported."));
	}

	public void clear(String cachedCallId) throws ICDTelephonyException
	{
		throw new ICDTelephonyException("ICDJasminCallControlChannel (clear)", new UnsupportedOperationException(
				"clear is not supported."));
	}

	public void clearConnection(String deviceId, String cachedCallId) throws ICDTelephonyException
	{
		throw new ICDTelephonyException("ICDJasminCallControlChannel (clearConnection)", new UnsupportedOperationException(
				"clearConnection is not supported."));
	}

	public static ICDCall createICDCall() throws ICDTelephonyException
	{
		// The provider is fetched on each call and not cached, so a provider that becomes
		// available later is picked up.
		Provider provider = getProvider();
		if (provider == null)
		{
   			
			throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)",
				new IllegalArgumentException("invalid null JASMIN provider"));
		}
   		
		try
		{
			// Any failure from the provider or the ICDJasminCall wrapper comes back as an
			// ICDTelephonyException with the original cause.
			Call call = provider.createCall();
	   		return new ICDJasminCall(call);
		}
		catch (Exception e)
		{
			throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)",
				e);
		}
	}

    public static void makeCall(String dialedNumber, String deviceId, ICDCall icdCall) throws ICDTelephonyException
    {
		throw new ICDTelephonyException("ICDJasminCallControlChannel (makeCall)", new UnsupportedOperationException(
		"makeCall is not supported."));
    }

    public static void consult(String dialedNumber, String deviceId, ICDCall icdCall, String cachedCallId) throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (consult)", new UnsupportedOperationException(
				"consult is not supported."));
    }
    
    public void transfer(String cachedCallId1, String cachedDeviceId2, String cachedCallId2) throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (transfer)", new UnsupportedOperationException(
				"transfer is not supported."));
    }

   public void directTransfer(String cachedCallId1, String deviceId, String destAddress) throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (blind transfer)", new UnsupportedOperationException(
				"transfer is not supported."));
    }

   
    public static void conference(String cachedCallId1, String cachedDeviceId2, String cachedCallId2) throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (conference)", new UnsupportedOperationException(
				"conference is not supported."));
    }

    public void retrieve(String deviceId, String cachedCallId) throws ICDTelephonyException
    {
		throw new ICDTelephonyException("ICDJasminCallControlChannel (retrieve)", new UnsupportedOperationException(
				"retrieve is not supported."));
    }
  
    public void sendDTMFSignal(String deviceId, String dtmfDigits, int cachedCallId) throws ICDTelephonyException
    {
		throw new ICDTelephonyException("ICDJasminCallControlChannel (sendDTMFSignal)", new UnsupportedOperationException(
				"sendDTMFSignal is not supported."));
    }
    
    /**
     * Returns 0 without touching the device or the event.
     */
    public int facilityEvent(String deviceId,long eventId) throws ApplicationException
    {
		return 0;
    }
    
    /**
     * Fills the two caller-supplied lists in step, one entry per connection, and returns the
     * connection count. For example, a call with two connections appends two DNs to strDevices and
     * two Integer states to intStates, then returns 2. Existing list contents are kept, because
     * entries are appended and never cleared.
     */
    public static int snapshotCall(String cachedCallId, ArrayList strDevices, ArrayList intStates) throws ICDTelephonyException
    {        
    	// Null or empty ids are rejected before the provider is touched.
    	if (cachedCallId == null || cachedCallId.length() == 0)
    	{
			throw new ICDTelephonyException("ICDJasminCallControlChannel (snapshotCall)", new IllegalArgumentException(
				"invalid callId"));
		}
		
		Provider provider = getProvider();
    	if (provider == null)
    	{			
			throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)",
				new IllegalArgumentException("invalid null JASMIN provider"));
		}
   		Call call;
   		int numConnections = 0;
		try
		{
			// A non-numeric id makes Integer.valueOf throw NumberFormatException, which the catch
			// below wraps in an ICDTelephonyException.
			call = provider.getCall(Integer.valueOf(cachedCallId).intValue());
    		Connection []conns = call.getConnections(); 
    		numConnections = conns.length;
    		for (int i=0; i< conns.length; i++)
    		{
    			strDevices.add(conns[i].getLine().getDN());
    			intStates.add(Integer.valueOf(conns[i].getState()));
    		}
    		return numConnections;
		}
		catch (Exception e)
		{
			throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)",
				e);
		}			    	
    }  
                 
	/**
	 * The cast requires RIMgr.instance() to be a JasminRIMgr; any other manager causes a
	 * ClassCastException.
	 */
	private static Provider getProvider()
	{
		return ((JasminRIMgr)(RIMgr.instance())).getProvider();
	}
	
    public String toString()
	{
		// Contact id 0 stands in when no contact is attached, giving "ICD JASMIN Call Control
		// Channel,contact:0".
		int contactId = 0;
		Contact ct = this.getContact(); 
		if (ct != null)
		{
			contactId = ct.getId();
		}
		return TYPE + "," + "contact:" + contactId;
	}

    /**
     * Bridge transfer is not implemented: it returns 0 and uses none of its arguments.
     */
    public int bridgeTransfer(String dest, Playable destprompt, long timeout, long maxTransferTime, TransferEventListener ta, int criteria, Map<String,String> attributes) throws ApplicationException {
        return 0;
    }
    public int disconnectBridgeTransfer(TransferEvent event,String utterance) throws ApplicationException {
	   return 0;
    }
    
    /**
     * Does nothing with the digit.
     */
    public void sendDTMFToThirdParty(int dtmf){
	   return;
    }

    }
