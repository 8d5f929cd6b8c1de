package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.DynamicChannel;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.crs.sip.SIPCallContact;
import com.cisco.prompt.Playable;
import com.cisco.user.User;
import com.cisco.wf.subsystems.rmcm.jasmin.ICDJasminCallControlChannel;
import com.cisco.wf.subsystems.rmcm.jtapi.ICDJtapiCallControlChannel;

import java.util.ArrayList;

/** 
 * ICD Call Control Channel
 * 
 * ICDCallControlChannel is the base class for the different
 * call control protocols used for a contact/ call.
 * There can be different implementations for call control protocols.
 */
public abstract class ICDCallControlChannel extends CallControlChannel implements DynamicChannel {

    public static final String TYPE = "ICD Call Control Channel";

    /**
     * Constructor.
     */
    public ICDCallControlChannel() {
        super();
        // Every new channel starts IDLE.
        setState(Channel.IDLE);
    }

    /**
     * Create ICDCallControlChannel for the passed in call control protocol type.
     * 
     * @param callControlType 0 for JTAPI, 1 for Jasmin
     */
    public static ICDCallControlChannel createChannel(int callControlType) {
        // Protocol codes are 0 for JTAPI and 1 for Jasmin. The static helpers below dispatch on
        // the same codes, read from SubsystemRmCm.
        if (callControlType == 0) {
            return new ICDJtapiCallControlChannel();
        }
        else if (callControlType == 1) {
            return new ICDJasminCallControlChannel();
        }
        else {
            throw new IllegalArgumentException("Invalid call control protocol type");
        }
    }

    /**
     * Create ICDCallControlChannel for the passed in call.
     * 
     * @param contact
     */
    public static ICDCallControlChannel createChannel(com.cisco.contact.Contact contact) {
        if (contact != null) {
            int callControlType = -1;
            // Checked first, so a generic agent call uses its own protocol type even if it also
            // matches a later test. An out-of-range type then throws in createChannel(int).
            if (contact instanceof GenericAgentCallContact) {
                callControlType = ((GenericAgentCallContact)contact).getProtocolType();
            }
            else if ((Object) contact instanceof JTAPICallContact) {
                callControlType = 0;
            }
            else if ((Object) contact instanceof SIPCallContact) {
                callControlType = 1;
            }
            else {
                throw new IllegalArgumentException("ICDCallControlChannel: Invalid contact type - "
                        + contact.getClass().getName());
            }
            return createChannel(callControlType);
        }
        else {
            // A null contact gives NullPointerException, not IllegalArgumentException.
            throw new NullPointerException("ICDCallControlChannel:");
        }
    }
    
    /**
     * Not supported by this channel.
     */
    public void accept() throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void accept(long timeout) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void accept(String whatToAccept, long timeout) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void connect(User user, long timeoutAdjustment, int timeoutConsideration) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void reject() throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Terminates the call if it is a generic agent call; otherwise not supported.
     */
    public void terminate() throws ChannelUnsupportedException {
        com.cisco.call.CallContact call = getCall();
        // Only generic agent calls can be terminated, and they are ended through the call's own
        // task.
        if (call instanceof GenericAgentCallContact)
            ((GenericAgentCallContact)call).terminate(call.getTask());
        else
            throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void disconnect(int timeoutAdjustment) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void hold() throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void unhold() throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void redirect(String to, boolean reset) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void blindTransfer(String to) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void consultTransfer(String to, long timeout, int timeoutPrecision) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void takeBackAndTransfer(String to, long timeout) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Not supported by this channel.
     */
    public void announcement(Playable prompt) throws ChannelUnsupportedException {
        throw new ChannelUnsupportedException();
    }

    /**
     * Answer the specified call.
     * @param activeCallId call id of the call to be answered.
     * @param acceptTimeout accept timeout
     */
    public abstract void answer(String activeCallId, int acceptTimeout) throws ICDTelephonyException;

    /**
     * Hold call for specified callID on specified device id.
     * @param activeCallId call id of the call to be held.
     * @param activeConnDeviceId device id of the connection for which user intends to hold.
     */
    public abstract void hold(String activeCallId, String activeConnDeviceId) throws ICDTelephonyException;

    /**
     * Clear call for specified callID.
     * @param activeCallId call id to be cleared.
     */
    public abstract void clear(String activeCallId) throws ICDTelephonyException;

    /**
     * Clear connection for specified callID on specified active device id.
     * @param activeCallId call id to be cleared.
     * @param activeConnDeviceId device id of the connection that user intends to clear.
     */
    public abstract void clearConnection(String activeCallId, String activeConnDeviceId) throws ICDTelephonyException;

    /**
     * Return new ICDCall object created for the call control protocol.
     */
    public static ICDCall createICDCall() throws ICDTelephonyException {
        // The protocol type is read for each test, so every call follows the current setting.
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            return ICDJtapiCallControlChannel.createICDCall();
        }
        else if (SubsystemRmCm.instance().getCallControlType() == 1) {
            return ICDJasminCallControlChannel.createICDCall();
        }
        else {
            // Unknown protocol types give ICDTelephonyException here, while createChannel(int)
            // throws IllegalArgumentException instead.
            throw new ICDTelephonyException("invalid protocol type");
        }
    }

    /**
     * Make a call from the specified device to the dialed number.
     * @param dialedNumber number to be called
     * @param callerDeviceId device id placing the call
     * @param icdCall ICDCall object for the new call
     */
    public static void makeCall(String dialedNumber, String callerDeviceId, ICDCall icdCall) throws ICDTelephonyException {
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            ICDJtapiCallControlChannel.makeCall(dialedNumber, callerDeviceId, icdCall);
        }
        else if (SubsystemRmCm.instance().getCallControlType() == 1) {
            ICDJasminCallControlChannel.makeCall(dialedNumber, callerDeviceId, icdCall);
        }
        else {
            throw new ICDTelephonyException("invalid protocol type");
        }
    }

    /**
     * Start a consult call for the specified active call.
     * @param dialedNumber number to consult
     * @param deviceId device id which called this method
     * @param icdCall new ICDCall object
     * @param activeCallId call id of the active call
     * @param conferenceEnable whether the consult is for a conference
     */
    public static void consult(String dialedNumber, String deviceId, ICDCall icdCall, String activeCallId, boolean conferenceEnable) throws ICDTelephonyException {
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            ICDJtapiCallControlChannel.consult(dialedNumber, deviceId, icdCall, activeCallId, conferenceEnable);
        }
        else if (SubsystemRmCm.instance().getCallControlType() == 1) {
            // The Jasmin consult takes no conference flag; conferenceEnable reaches only the JTAPI
            // path.
            ICDJasminCallControlChannel.consult(dialedNumber, deviceId, icdCall, activeCallId);
        }
        else {
            throw new ICDTelephonyException("invalid protocol type");
        }
    }

    /**
     * Complete a consult transfer.
     */
    public abstract void transfer(String currentDeviceId, String destinationNumber, String consultCallId) throws ICDTelephonyException;

    /**
     * Do direct transfer for specified call ID.
     */
    public abstract void directTransfer(String dialerDeviceId, String heldCallId, String dialedNumber) throws ICDTelephonyException;

    /**
     * Send the DTMF digit on the specified call and device.
     * 
     * @param activeCallId call id of the active call
     * @param activeConnDeviceId device id of the connection
     * @param dtmfDigit the DTMF digit to be sent.
     */
    public abstract void sendDTMFSignal(String activeCallId, String activeConnDeviceId, int dtmfDigit) throws ICDTelephonyException;

    /**
     * Create a conference from the active call and the held call.
     * @param currentCallId call id of the active call.
     * @param joinCallDeviceId device id of the active connection.
     * @param currentPartyCallIds call id of the held call.
     */
    public static void conference(String currentCallId, String joinCallDeviceId, String currentPartyCallIds) throws ICDTelephonyException {
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            ICDJtapiCallControlChannel.conference(currentCallId, joinCallDeviceId, currentPartyCallIds);
        }
        else if (SubsystemRmCm.instance().getCallControlType() == 1) {
            ICDJasminCallControlChannel.conference(currentCallId, joinCallDeviceId, currentPartyCallIds);
        }
        else {
            throw new ICDTelephonyException("invalid protocol type");
        }
    }

    /**
     * Retrieve a specified held call.
     * @param activeCallId call id of the call to be retrieved.
     * @param activeConnDeviceId device id of the connection.
     */
    public abstract void retrieve(String activeCallId, String activeConnDeviceId) throws ICDTelephonyException;

    /**
     * Clear the current ICDCall object.
     * @param icdCall current ICDCall object
     */
    public static void deleteICDCall(ICDCall icdCall) throws ICDTelephonyException {
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            ICDJtapiCallControlChannel.deleteICDCall(icdCall);
        }
        else if (SubsystemRmCm.instance().getCallControlType() == 1) {
        }
        else {
            throw new ICDTelephonyException("invalid protocol type");
        }
    }

    /*
     * Takes a snapshot of the call: fills the device ids of its connections
     * and the matching connection states, in the same order, into the given
     * lists and returns the value from the protocol implementation.
     */
    public static int snapshotCall(String callId, ArrayList conDeviceID, ArrayList conStates) throws ICDTelephonyException {
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            return ICDJtapiCallControlChannel.snapshotCall(callId, conDeviceID, conStates);
        }
        else if (SubsystemRmCm.instance().getCallControlType() == 1) {
            return ICDJasminCallControlChannel.snapshotCall(callId, conDeviceID, conStates);
        }
        else {
            throw new ICDTelephonyException("invalid protocol type");
        }
    }

    /**
     * Monitor an agent's call; only supported for JTAPI, otherwise returns -1.
     * @param supervisorConnectionDeviceID Identifier (device number or directory number)
     * @param agentExtension Agent extension to monitor
     * @param callId call to monitor
     */
    public static int monitor(String supervisorConnectionDeviceID, String agentExtension, int callId) throws ICDTelephonyException {
        // Any non-JTAPI type, including an invalid one, returns -1 instead of throwing.
        if (SubsystemRmCm.instance().getCallControlType() == 0) {
            return ICDJtapiCallControlChannel.monitor(supervisorConnectionDeviceID, agentExtension, callId);
        }
        else {
            return -1;
        }
    }

	/**
	 * Start the recording of the specified call and play a recording tone:
	 * "-1" : to play the tone to the Agent device
	 * "-2" :to play the tone to the Customer device
	 * "1" to play the tone to the Agent device and the Customer device
	 * "0"to play no tone.
	 * @param agentConnectionDeviceID
	 * @param playToneDirection
	 */
	public static void startRecording(String agentConnectionDeviceID, int playToneDirection) throws ICDTelephonyException {
		// For any type other than JTAPI, the request is silently ignored.
		if (SubsystemRmCm.instance().getCallControlType() == 0) {
			ICDJtapiCallControlChannel.startRecording(agentConnectionDeviceID, playToneDirection);
        }
    }


    /**
     * @see Channel#toString()
     */
    public String toString() {
        return "ICD Call Control Channel - contact " + getContact().getId();
    }
}
