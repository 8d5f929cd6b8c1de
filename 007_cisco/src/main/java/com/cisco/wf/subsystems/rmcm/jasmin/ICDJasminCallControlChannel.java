package com.cisco.wf.subsystems.rmcm.jasmin;

import com.cisco.channel.Channel;
import com.cisco.channel.DynamicChannel;
import com.cisco.contact.Contact;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Provider;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.Mnemonics;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.ArrayList;

/**
 * Call control over JASMIN. Only createICDCall and snapshotCall do any work. Every other operation
 * throws ICDTelephonyException wrapping UnsupportedOperationException, so callers must be ready to
 * catch it.
 */
public class ICDJasminCallControlChannel
    extends ICDCallControlChannel
    implements DynamicChannel, LogLevels, Mnemonics
{
    public static final String TYPE = "ICD JASMIN Call Control Channel";

    public ICDJasminCallControlChannel()
    {
        super();
        // A new channel starts out idle.

        setState(Channel.IDLE);
    }

    /**
     * Answer a call. Not supported.
     *
     * @param deviceId Device ID to answer.
     * @param connCallId  Connect call id of the call ID to answer.
     */
    public void answer(String deviceId, int connCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (answer)",
            new UnsupportedOperationException("answer is not supported."));
    }

    /**
     * Hold a call. Not supported.
     *
     * @param deviceId  Device ID of the device whose call is to be held.
     * @param connCallId Connect call id to be held.
     */
    public void hold(String deviceId, String connCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (hold)",
            new UnsupportedOperationException("hold is not supported."));
    }

    /**
     * Clear an incoming call for all parties. Not supported.
     * @param callId  Call ID of the call to be cleared.
     */
    public void clear(String callId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (clear)",
            new UnsupportedOperationException("clear is not supported."));
    }

    /**
     * Clear a connection of a call. Not supported.
     * @param deviceId  Device ID of the connection to be cleared.
     * @param connCallId  Connect call id of the connection to be cleared.
     */
    public void clearConnection(String deviceId, String connCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (clearConnection)",
            new UnsupportedOperationException("clearConnection is not supported."));
    }

    /**
     * Get a ICDJasminCall object.
     */
    public static ICDCall createICDCall()
        throws ICDTelephonyException
    {
        // Get the provider.
        Provider provider = getProvider();

        // Check the parameters.
        if (provider == null)
            throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)",
                new IllegalArgumentException("invalid null JASMIN provider"));

        // Get a Jasmin Call.
        try {
            // Any failure from createCall is wrapped in ICDTelephonyException, so callers only
            // ever see that one exception type.
            Call call = provider.createCall();
            // Package up the JASMIN-specific call in a Level 1 call object.
            ICDJasminCall icdCall = new ICDJasminCall(call);
            // Return the Level 1 call to the caller.
            return icdCall;
        }
        catch (Exception e) {
            throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)", e);
        }
    }

    /**
     * Make a call. Not supported.
     *
     * @param dialedNumber Number to be dialed.
     * @param originDeviceId Device ID of the originating device.
     * @param icdCall ICDJasminCall object used to store the Call information.
     */
    public static void makeCall(String dialedNumber, String originDeviceId, ICDCall icdCall)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (makeCall)",
                    new UnsupportedOperationException("makeCall is not supported."));
    }

    /**
     * Initiate a consultative call. Not supported.
     *
     * @param dialedNumber Number to be dialed.
     * @param originDeviceId Device ID of the originating device.
     * @param icdCall ICDJasminCall object used to store the Call information.
     * @param heldCallId Call ID of the call which will be held.
     */
    public static void consult(String dialedNumber, String originDeviceId, ICDCall icdCall, String heldCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (consult)",
            new UnsupportedOperationException("consult is not supported."));
    }

    /**
     * Transfer the active call. Not supported.
     *
     * @param activeCallId Call ID of the active call.
     * @param xferDeviceId Device ID of the active call.
     * @param heldCallId Call ID of the held call.
     */
    public void transfer(String activeCallId, String xferDeviceId, String heldCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (transfer)",
            new UnsupportedOperationException("transfer is not supported."));
    }

    /**
     * Conference the active and held calls together. Not supported.
     *
     * @param activeCallId Call ID of the active call.
     * @param activeConnDeviceId Device ID of the active call.
     * @param heldCallId Call ID of the held call.
     */
    public static void conference(String activeCallId, String activeConnDeviceId, String heldCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (conference)",
            new UnsupportedOperationException("conference is not supported."));
    }

    /**
     * Retrieve a call. Not supported.
     *
     * @param deviceId  Device ID of the device whose call is to be retrieved.
     * @param connCallId Connect call id to be retrieved.
     */
    public void retrieve(String deviceId, String connCallId)
        throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (retrieve)",
            new UnsupportedOperationException("retrieve is not supported."));
    }

    /**
     * Send DTMF digit(s). Not supported.
     *
     * @param deviceId Device ID of the device that is sending the DTMF signal.
     * @param dtmfDigits String of one or more DTMF digits to be sent. Valid
     *        characters include digits 0 - 9 and the characters '#' and '*'.
     * @param connCallId Connect call id on which to send the DTMF signal.
     */
    public void sendDTMFSignal(String deviceId, String dtmfDigits, int connCallId) throws ICDTelephonyException
    {
        throw new ICDTelephonyException("ICDJasminCallControlChannel (sendDTMFSignal)",
        		new UnsupportedOperationException("sendDTMFSignal is not supported."));
    }


    private boolean dtmfStringContainsInvalidCharacter(String dtmfString)
    {
        boolean invalidCharacter = false;
        int len = dtmfString.length();

        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(dtmfString.charAt(i))
                && (dtmfString.charAt(i) != '*')
                && (dtmfString.charAt(i) != '#')) {
                invalidCharacter = true;
                break;
            }
        }

        return invalidCharacter;
    }

    /**
     * Appends one device DN to strDevices and one state to intStates for each connection, in the
     * same order, so index i in both lists describes the same connection. The lists are not
     * cleared first, so entries already in them stay ahead of the new ones. Returns the number of
     * connections appended.
     */
    public static int snapshotCall(String callId, ArrayList strDevices, ArrayList intStates) throws ICDTelephonyException
    {
        // Check the parameters.
        if (callId == null || callId.length() == 0)
        {
            // A null or empty callId is rejected before the provider is looked up.
            throw new ICDTelephonyException("ICDJasminCallControlChannel (snapshotCall)",
                new IllegalArgumentException("invalid callId"));
        }

        Provider provider = getProvider();

        if (provider == null)
            throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)",
                new IllegalArgumentException("invalid null JASMIN provider"));

        int numConnections = 0;

        // callId must parse as a decimal int. A NumberFormatException, like any failure below, is
        // wrapped in ICDTelephonyException. If the failure comes partway through the loop, the
        // lists keep the entries already added and no count is returned.
        try {
            // Get the jasmin call using the call id.
            Call call = provider.getCall(new Integer(callId).intValue());

            // Get all of the connection within this call.
            Connection conns[] = call.getConnections();

            numConnections = conns.length;
            for(int i = 0; i < conns.length; i++)
            {
                // Record the device and state of each connection.
                strDevices.add(conns[i].getLine().getDN());
                intStates.add(new Integer(conns[i].getState()));
            }
        }
        catch (Exception e) {
            throw new ICDTelephonyException("ICDJasminCallControlChannel (getICDCall)", e);
        }
        return numConnections;
    }


    /**
     * Get the JASMIN Call Provider instance using the RIMgr.
     */
    private static Provider getProvider()
    {
    	// The cast requires RIMgr.instance() to be a JasminRIMgr; any other manager throws
    	// ClassCastException. The provider may be null, which both callers check.
    	return ((JasminRIMgr)RIMgr.instance()).getProvider();
    }

    /**
     * With no contact bound, the result is "ICD JASMIN Call Control Channel,contact:0".
     */
    public String toString()
    {
        int contactId = 0;

        Contact ct = getContact();

        if (ct != null)
        {
            contactId = ct.getId();
        }

        return TYPE + "," + "contact:" + contactId;
    }
}
