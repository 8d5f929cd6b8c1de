/*
 * Provides the abstract call-control channel that carries telephony commands for a contact, plus
 * static factories and routines that pick one of two concrete implementations. Protocol type 0
 * selects the JTAPI channel and 1 selects the Jasmin channel; any other value is rejected. The
 * static call routines read the current type from the SubsystemRmCm singleton on every call, so
 * they follow whatever type is configured at that moment. Most inherited channel operations throw
 * ChannelUnsupportedException, terminate works only for GenericAgentCallContact calls, and the
 * abstract per-call operations are supplied by the two subclasses.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.DynamicChannel;
import com.cisco.prompt.Playable;
import com.cisco.user.User;
import com.cisco.wf.subsystems.rmcm.jasmin.ICDJasminCallControlChannel;
import com.cisco.wf.subsystems.rmcm.jtapi.ICDJtapiCallControlChannel;

import java.util.ArrayList;

/**
 * This object is a specialization of CallControlChannel. The call control
 * channel object is the "cti doorway" through which cti commands pass that are
 * associated with the associated call or contact.
 * 
 */

public abstract class ICDCallControlChannel extends CallControlChannel
		implements DynamicChannel {

	/** the channel type */
	public static final String TYPE = "ICD Call Control Channel";

	/**
	 * Constructor.
	 * 
	 */

	public ICDCallControlChannel() {

		// A new channel starts idle; subclasses run this constructor before their own setup.
		setState(Channel.IDLE);
		
	}
	
    // protocol type 0 is JTAPI, 1 is JTAPI over Jasmin
    public static ICDCallControlChannel createChannel(int protocolType) 
  	{
		// The mapping is fixed: 0 gives JTAPI and 1 gives Jasmin. For example, 2 or -1 throws
		// IllegalArgumentException, so callers need not check for a null result.
		if (protocolType == 0)
			return new ICDJtapiCallControlChannel();
		else if (protocolType == 1)
			return new ICDJasminCallControlChannel();
		else
			throw new IllegalArgumentException("Invalid call control protocol type");
  	}

	/**
	 * Derives the protocol type from the concrete contact class and then calls the int factory. A
	 * null contact raises NullPointerException, and an unrecognised contact class raises
	 * IllegalArgumentException.
	 */
	public static ICDCallControlChannel createChannel(
			com.cisco.contact.Contact contact) {

		// The -1 default is never passed on: every branch below either assigns 0 or 1, reads the
		// contact's own type, or throws.
		int protocolType = -1;
		
		if (contact != null) {
			// GenericAgentCallContact is tested first and supplies its own protocol type. If that
			// type is not 0 or 1, the int factory throws.
			if (contact instanceof GenericAgentCallContact) protocolType = ((GenericAgentCallContact) contact).getProtocolType();
			else
				if (contact instanceof com.cisco.crs.jtapi.JTAPICallContact) protocolType = 0;
				else if (contact instanceof com.cisco.crs.sip.SIPCallContact) protocolType = 1;
				else throw new IllegalArgumentException("ICDCallControlChannel: Invalid contact type - " + contact.getClass().getName());
			
			return createChannel(protocolType);
		}
		else throw new NullPointerException("ICDCallControlChannel:");
		
	}

	/**
	 * This accept overload and the other inherited operations down to announcement always throw
	 * ChannelUnsupportedException. Callers have to use the abstract call-control API below
	 * instead.
	 */
	public void accept() throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void accept(long timeoutAfter) throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void accept(String callInfo, long timeoutAfter)
			throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void connect(User user, long timeoutAfter, int searchMode)
			throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

    /**
     * Rejects the incoming call request. Not supported by this channel.
     * 
     * @exception ChannelUnsupportedException always, since this method
     * is not supported by this call control channel.
     */

    public void reject()
        throws ChannelUnsupportedException
        {
        throw new ChannelUnsupportedException();
        }

	/**
	 * Terminates the call contact if it is a GenericAgentCallContact.
	 * 
	 * 
	 * @exception ChannelUnsupportedException
	 *                if the call is not a GenericAgentCallContact.
	 * @see GenericAgentCallContact
	 */

	public void terminate() throws ChannelUnsupportedException {

		// Termination is delegated to the contact together with the task taken from that same
		// call. Any other call type, including null, fails the instanceof test and throws
		// ChannelUnsupportedException.
		com.cisco.call.CallContact call = getCall();
		if (call instanceof GenericAgentCallContact) {
			GenericAgentCallContact icdCall = (GenericAgentCallContact) call;
			icdCall.terminate(call.getTask());
			} 
		else
			throw new ChannelUnsupportedException();

	}

	public void disconnect(int leg) throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void hold() throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void unhold() throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void redirect(String dest, boolean allowAnnouncements)
			throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void blindTransfer(String dest) throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void consultTransfer(String dest, long timeoutAfter, int searchMode)
			throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void takeBackAndTransfer(String talkToUser, long timeoutAfter)
			throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

	public void announcement(Playable prompt)
			throws ChannelUnsupportedException {
		throw new ChannelUnsupportedException();
	}

    // Call Control API

    public abstract void answer(String callID, int leg) throws ICDTelephonyException;

	public abstract void hold(String callID, String DeviceID) throws ICDTelephonyException;

    public abstract void clear(String callID) throws ICDTelephonyException;

    public abstract void clearConnection(String callID, String deviceID) throws ICDTelephonyException;
    
    // CCAPI static routines
    public static ICDCall createICDCall() throws ICDTelephonyException {
  		ICDCall retICDCall = null;
      	// The configured type is read again for each comparison, so a value other than 0 or 1 ends
      	// in ICDTelephonyException, not in a null return.
      	if(SubsystemRmCm.instance().getCallControlType() == 0) {
      			retICDCall = ICDJtapiCallControlChannel.createICDCall();
      	}
      	else if(SubsystemRmCm.instance().getCallControlType() == 1) {
      			retICDCall = ICDJasminCallControlChannel.createICDCall();
      	}
      	else throw new ICDTelephonyException("invalid protocol type");

      	return retICDCall;
      }
    
    public static void makeCall(String calledNum, String callingDevice, ICDCall icdCall) throws ICDTelephonyException {
      	// Each static routine below uses the same dispatch on the subsystem's current call control
      	// type: 0 goes to JTAPI, 1 goes to Jasmin, and anything else throws ICDTelephonyException.
      	if(SubsystemRmCm.instance().getCallControlType() == 0) {
      		ICDJtapiCallControlChannel.makeCall(calledNum, callingDevice, icdCall);
      	}
      	else if(SubsystemRmCm.instance().getCallControlType() == 1) {
      		ICDJasminCallControlChannel.makeCall(calledNum, callingDevice, icdCall);
      	}
      	else throw new ICDTelephonyException("invalid protocol type");     	
      }
    
    public static void consult(String toConsultDest, String fromDevice, ICDCall icdCall, String transferedCallID, boolean transferImmediately) throws ICDTelephonyException {
    	if(SubsystemRmCm.instance().getCallControlType() == 0) {
      		ICDJtapiCallControlChannel.consult(toConsultDest, fromDevice, icdCall, transferedCallID, transferImmediately);
      	}
      	else if(SubsystemRmCm.instance().getCallControlType() == 1) {
      		// The Jasmin consult takes no transferImmediately argument, so that flag reaches only
      		// the JTAPI path.
      		ICDJasminCallControlChannel.consult(toConsultDest, fromDevice, icdCall, transferedCallID);
      	}
      	else throw new ICDTelephonyException("invalid protocol type");
      }

    public abstract void transfer(String callID, String activeCallID, String fromDevice) throws ICDTelephonyException;

    public abstract void sendDTMFSignal(String callID, String deviceID, int digit) throws ICDTelephonyException;

    public static void conference(String callID, String connID, String activeCallID) throws ICDTelephonyException {
    	if(SubsystemRmCm.instance().getCallControlType() == 0) {
      		ICDJtapiCallControlChannel.conference(callID, connID, activeCallID);
      	}
      	else if(SubsystemRmCm.instance().getCallControlType() == 1) {
      		ICDJasminCallControlChannel.conference(callID, connID, activeCallID);
      	}
      	else throw new ICDTelephonyException("invalid protocol type");
      }

    /**
     * The caller's lists are passed through to the protocol implementation, which fills them, and
     * the returned count is passed back unchanged. The count stays 0 only if the implementation
     * returns 0.
     */
    public static int snapshotCall(String callId, ArrayList strDevices, ArrayList intStates) throws ICDTelephonyException {
    	int numCalls = 0;
		if (SubsystemRmCm.instance().getCallControlType() == 0) {
			numCalls = ICDJtapiCallControlChannel.snapshotCall(callId,
					strDevices, intStates);
		} else if (SubsystemRmCm.instance().getCallControlType() == 1) {
			numCalls = ICDJasminCallControlChannel.snapshotCall(callId,
					strDevices, intStates);
		} else
			throw new ICDTelephonyException("invalid protocol type");

		return numCalls;
	}

    public abstract void retrieve(String callID, String deviceID) throws ICDTelephonyException;
    
    public static void deleteICDCall(ICDCall icdCall) throws ICDTelephonyException {
    	// Only the JTAPI path has per-call cleanup; for type 1 the call is a no-op, and other
    	// types still throw.
    	if(SubsystemRmCm.instance().getCallControlType() == 0) {
    		ICDJtapiCallControlChannel.deleteICDCall(icdCall);
    	}
    	else if(SubsystemRmCm.instance().getCallControlType() == 1) {	
    		// Nothing to clean up for Jasmin.
    	}
    	else throw new ICDTelephonyException("invalid protocol type");
    }
    
	/**
	 * The text comes from the id of the contact attached to this channel through getContact().
	 */
	public String toString() {
		return "ICD Call Control Channel - contact " + getContact().getId();
	}


}
