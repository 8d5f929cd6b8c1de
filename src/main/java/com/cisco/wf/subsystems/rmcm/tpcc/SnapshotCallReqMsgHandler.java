/*
 * Answers a snapshot-call request by reporting each connection of one call with its device, device
 * type, connection state and the call's data. handle checks the peripheral ID, finds the call
 * contact for the requested connection call ID and the agent at the connection device, then passes
 * this handler to TPCCMsgProcessor. runHandler relies on the contact, agent and call ID that
 * handle stored in fields. It asks ICDCallControlChannel for the call's connections and adds one
 * more entry for the monitored call when the call type is silent monitoring. It then fills
 * parallel lists entry by entry and posts a CTISnapshotCallConfMsg, while rejected inputs and
 * caught exceptions are answered with a CTIControlFailureMsg instead.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISnapshotCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISnapshotCallReqMsg;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class processes and produces responses for SnapshotCallReqMsg
 */
public class SnapshotCallReqMsgHandler
        extends TPCCReqMsgHandler
        implements LogLevels, LogRealTimeFailures
{
    private final String thisClassName = "SnapshotCallReqMsgHandler";
    private String connectionCallIDStr = null;
    private Agent agent = null;
    private Contact contact = null;
    private CallContact rmcmCallContact = null;
    private int callType = -1;
    /**
     * Stays -1 until runHandler stores the snapshot's connection count, which the
     * silent-monitoring case then raises by one.
     */
    private int numCallDevices = -1;
    /**
     * Set in handle from the request; getOriginalCallIdForSMcall can later overwrite it with the
     * monitored call's ID.
     */
    private int connectionCallID = -1;
    /**
     * Filled in runHandler with one entry per reported connection, in the same order as the device
     * lists, and sent unchanged in the confirmation.
     */
    private ArrayList<Integer> connectionCallIds = new ArrayList<Integer>();

    public SnapshotCallReqMsgHandler (CTIMgrTPCCReqMsg msg)
    {
        super (msg);
    }//end of SnapshotCallReqMsgHandler

    /**
     * check for the validity of the input msg and initiate the snapshot call
     */
    public void handle ()
            throws Exception
    {
        try
        {
            // The description string is built only when XDEBUG4 is enabled, so nothing is
            // formatted otherwise.
            if ((_rmLog != null) && (_rmLog.isEnabled (XDEBUG4)))
            {
                String msgDescription = "Invoked SnapshotCallReqMsgHandler.handle() : Input Message: " + getMsg().getDescription();
                _rmLog.debug (XDEBUG4, msgDescription);
            }//end of &&

            // Only peripheral ID 1 is accepted; the failure reply carries the request's invoke ID
            // and socket so it goes back to the requester.
            if (getMsg ().getPeripheralID() != 1)
            {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                        1004,
                        0,
                        "Peripheral ID may only be CRS_PERIPHERAL_ID",
                        getMsg ().getSocket());
                postFailMsg(failMsg);
                return;
            }//end of if

            connectionCallID = getMsg().getConnectionCallID();

            //Mapping CallContact from ContactMgr
            contact = ContactMgr.getRmCmContact (connectionCallID);
            // A missing contact and a contact of another Contact subtype both get failure code 23,
            // so the cast below cannot fail.
            if ((contact == null) || (!(contact instanceof CallContact)))
            {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg ().getInvokeId(),
                        23,
                        0,
                        "Invalid Connection CallID Specified",
                        getMsg ().getSocket());
                postFailMsg(failMsg);
                return;
            }//end of if

            rmcmCallContact = (CallContact) contact;

            /**
             * Determining the agent and the call type
             */
            agent = (Agent) RsrcMgr.instance().getResourceFromExtension (getMsg ().getConnectionDeviceID ());
            // The call type depends on the agent, so it is computed after the agent lookup; with a
            // null agent it is simply the contact's own ACMI call type.
            callType = getCallTypeForContact();

            // handle posts no confirmation itself; runHandler needs rmcmCallContact, agent and
            // connectionCallID as set above, so handle must have run first.
            TPCCMsgProcessor.getInstance().execute("SnapshotCallReqMsgHandler",this);

        }//end of try
        catch (Exception e)
        {
            // Any exception from the lookups above is reported with failure and error code 0 and
            // the exception message appended, and is not rethrown.
            String failErrorText = "Generic Exception from Snapshot Call " + e.getMessage();
            int failureCode = 0;
            int errorCode = 0;
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg ().getInvokeId(),
                    failureCode,
                    errorCode,
                    failErrorText,
                    getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        }//end of catch
    }// end of handle

    /**
     *  Does snapshot call processing using the CallControlChannel obtained from the Contact.
     */
    public void runHandler()
    {
        int errorCode = 0;
        int failureCode;
        String failErrorText;
        CTIControlFailureMsg failMsg;
        try
        {
            // A contact without a call control channel is rejected with code 23 before any
            // snapshot work is done.
            ICDCallControlChannel channel = rmcmCallContact.getICDCallControlChannel ();
            if (channel == null)
            {
                failMsg = new CTIControlFailureMsg(getMsg ().getInvokeId(),
                        23,
                        0,
                        "Invalid ConnectionCallID: unable to get CallControlChannel",
                        getMsg ().getSocket());
                postFailMsg(failMsg);
                return;
            }
            // A getAppContact result of another type throws ClassCastException, which the generic
            // catch below reports.
            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) rmcmCallContact.getAppContact ();

            String ani = null;
            String dnis = null;
            // ani and dnis stay null when the contact has no call object; they are still passed
            // on.
            com.cisco.call.CallContact callContact = rmcmCallContact.getCall ();
            if (callContact != null)
            {
                ani = callContact.getCallingNumber ();
                dnis = callContact.getDNIS ();
            }//end of if

            // dialedNumber is never assigned, so the confirmation carries null for it.
            String dialedNumber = null;

            // The call data is looked up by the app contact's implementation ID string; the
            // confirmation reads its variables.
            CallDataContext callDataContext = CallDataContextMap.instance ().get (new ICDCallDataParameters (), appContact.getImplId ().toString ());

            /**
             * Initialising the array lists to hold the connection details.
             */
            ArrayList callConnectionDeviceID = new ArrayList();
            ArrayList<Integer> callDeviceType = new ArrayList<Integer>();
            ArrayList callDeviceID = new ArrayList();
            ArrayList callDeviceACMIConnectionState = new ArrayList();
            ArrayList callDeviceJTAPIConnectionState = new ArrayList();
            ArrayList<String> multilineCallDeviceID = new ArrayList<String>(1);

            ani = convertDeviceId(ani);
            // dnis is converted here, before the silent-monitoring branch uses it both to find the
            // agent and as a device ID.
            dnis = convertDeviceId(dnis);

            // snapshotCall fills callDeviceID and callDeviceJTAPIConnectionState side by side and
            // returns the count; the loop below indexes both lists up to that count.
            numCallDevices = ICDCallControlChannel.snapshotCall (Integer.toString (connectionCallID),
                    callDeviceID,
                    callDeviceJTAPIConnectionState);

            // The call type is computed again after the snapshot, using the agent found in handle.
            callType = getCallTypeForContact();

            int j = 0;

            if (_rmLog != null)
            {
                _rmLog.debug (XDEBUG,"SnapshotCallReqMsgHandler: connectionCallID:"+connectionCallID + "  calltype="+callType);
            }//end of if

            // Add the connectionCallID once per connection so that the number of
            // connection call IDs sent with the conf msg matches the number of connections.

            if ((_rmLog != null) && (_rmLog.isEnabled (XDEBUG4)))
            {
                String msgDescription = "SnapshotCallReqMsgHandler.run(): JTAPI snapshot of call:"+connectionCallID
                        +" returned "+numCallDevices+" connections";
                _rmLog.debug (XDEBUG4, msgDescription);
            }//end of if

            // More than 16 connections is rejected with code 23 before any list is built, so a
            // confirmation holds at most 17 entries: 16 plus the monitored-call entry.
            if (numCallDevices > 16)
            {
                failMsg = new CTIControlFailureMsg(getMsg ().getInvokeId(),
                        23,
                        0,
                        "Number of connections exceeds MAX limit",
                        getMsg ().getSocket());
                postFailMsg(failMsg);
                return;
            }//end of if

            // One copy of the requested ID per connection; for example a 3-connection snapshot
            // gives [id, id, id].
            for(j=0;j<numCallDevices;j++)
            {
                connectionCallIds.add(connectionCallID);
            }//end of for

            // silent monitoring call
            if(callType == 21 && dnis != null)
            {
                // The agent at dnis is looked up to find the call it is monitoring; if no agent or
                // active call is found, the current call ID comes back unchanged.
                Agent agentTemp = getAgent(dnis);
                // This call also overwrites the connectionCallID field, so the log line below
                // prints the monitored call's ID; entries already in connectionCallIds keep the
                // requested ID because they were boxed before the change.
                int originalCallId = getOriginalCallIdForSMcall(agentTemp);
                if (_rmLog != null)
                {
                    _rmLog.debug (XDEBUG,String.valueOf(agentTemp)+"SM call - Call Id of the original call to be sent :" + connectionCallID);
                }//end of if

                // dnis is appended as one more connection with JTAPI state 3 and the monitored
                // call's ID, so all lists keep the same length; for example a 2-connection
                // snapshot becomes 3 entries with call IDs [id, id, originalId].
                numCallDevices = numCallDevices + 1;
                callDeviceJTAPIConnectionState.add(Integer.valueOf(3));
                callDeviceID.add(dnis);
                connectionCallIds.add(originalCallId);

            }//end of if
            for (int i = 0; i < numCallDevices; i++)
            {
                // Each device ID is converted once and stored in both device lists, which
                // therefore hold the same values.
                String deviceId  = (String) callDeviceID.get(i);

                deviceId = convertDeviceId(deviceId);

                multilineCallDeviceID.add(deviceId);

                callConnectionDeviceID.add (deviceId);

                int iState = ((Integer) callDeviceJTAPIConnectionState.get (i)).intValue();

                // The JTAPI state is read as an Integer and translated to an ACMI state through
                // ACMILookup, one entry per connection.
                callDeviceACMIConnectionState.add (new Integer(ACMILookup.getACMIConnectionState(iState)));
                // The device type is chosen in order: 76 when RIMgr has a resource ID for the
                // device, else 73 for a CTI port, else 78 for an ID shaped like word.word such as
                // abc.def, else 65535.
                if (RIMgr.instance ().getResID (deviceId) != null)
                {
                    //TODO check for the correct type for RISPort
                    callDeviceType.add (new Integer (76) );
                }//end of if
                else
                {
                    if (RsrcMgr.instance().isCTIPort(deviceId))
                    {
                        //TODO check for the correct type for CTIPort
                        callDeviceType.add (new Integer (73) );
                    }//end of if
                    else
                    {
                        //TODO check for the correct type for CTI Route Point
                        if (deviceId.matches("\\w+\\.\\w+"))
                        {
                            callDeviceType.add (new Integer (78) );
                        }//end of if
                        else
                        {
                            // unknown device
                            callDeviceType.add (new Integer (65535) );
                        }//end of else
                    }//end of else
                }//end of else

            }// end of for

            // The confirmation also carries call data values at indexes 3 through 14, the
            // multi-wrap-up and the expanded variables.
            CTIMgrTPCCConfMsg confMsg = new CTISnapshotCallConfMsg(getMsg ().getInvokeId (),
                    callType,
                    numCallDevices,
                    ani,
                    dnis,
                    dialedNumber,
                    callDataContext.getVariable (3),
                    callDataContext.getVariable (4),
                    callDataContext.getVariable (5),
                    callDataContext.getVariable (6),
                    callDataContext.getVariable (7),
                    callDataContext.getVariable (8),
                    callDataContext.getVariable (9),
                    callDataContext.getVariable (10),
                    callDataContext.getVariable (11),
                    callDataContext.getVariable (12),
                    callDataContext.getVariable (13),
                    callDataContext.getMultiWrapUp (),
                    callDataContext.getVariable(14),
                    callDataContext.getExpVariables(),
                    connectionCallIds,
                    callConnectionDeviceID,
                    callDeviceType,
                    multilineCallDeviceID,
                    callDeviceACMIConnectionState,
                    getMsg ().getSocket());

            postConfMsg(confMsg);
        }
        catch (ICDTelephonyException e)
        {
            if(_rmLog.isEnabled (DEBUG))
                _rmLog.debug ("Exception while processing SNAPSHOT_CALL_REQ msg",e);
            // The exception's own error code is sent in both cases; only 88029 gets failure code
            // 11 and a specific text, all others get failure code 0.
            errorCode = e.getErrorCode();
            switch (errorCode)
            {
                case 88029:
                    failErrorText = "Call Id specified does not exist in RMCM Jtapi provider";
                    failureCode = 11;
                    break;
                default:
                    failErrorText = "Generic Exception from Snapshot Call " + e.getMessage();
                    failureCode = 0;
                    break;
            }//end of switch
            failMsg = new CTIControlFailureMsg(getMsg ().getInvokeId(),
                    failureCode,
                    errorCode,
                    failErrorText,
                    getMsg ().getSocket());
            postFailMsg(failMsg);
        }//end of catch
        catch (Exception e)
        {
            if(_rmLog.isEnabled (DEBUG))
                _rmLog.debug ("Exception while processing SNAPSHOT_CALL_REQ msg",e);
            // Other exceptions, including cast errors above, are sent with failure and error code
            // 0.
            failErrorText = "Generic Exception from Snapshot Call " + e.getMessage();
            failureCode = 0;
            errorCode = 0;
            failMsg = new CTIControlFailureMsg(getMsg ().getInvokeId(),
                    failureCode,
                    errorCode,
                    failErrorText,
                    getMsg ().getSocket());
            postFailMsg(failMsg);
        }//end of catch
    }//end of runHandler

    /**
     * Finds the ID of the call to be monitored for SM call
     *
     * @param agent
     *            which is part of the SM call
     * @return connection call id of the monitored call
     */
    private int getOriginalCallIdForSMcall(Agent agent)
    {
        // With a null agent or no active calls the field is returned untouched. Otherwise each
        // active call's contact ID is looked up and written into connectionCallID, so the last
        // entry wins; for example active calls [a, b] return b's ICD contact ID.
        if (agent!=null)
        {
            Vector activeCalls = agent.getActiveCalls();
            for (int i=0;i<activeCalls.size();i++)
            {
                String contactId = (String)activeCalls.elementAt(i);
                //Mapping CallContact from ContactMgr
                connectionCallID = ContactMgr.getRmCmContact (contactId).getICDContactID();
            }//end of for
        }//end of if
        return connectionCallID;
    }//end of getOriginalCallIdForSMcall

    /**
     * Narrows the request held by the base class; a handler built with another message type throws
     * ClassCastException on every getMsg call.
     */
    public CTISnapshotCallReqMsg getMsg ()
    {
        return ((CTISnapshotCallReqMsg) _msg);
    }//end of getMsg

    /**
     * Returns 21 when the agent's silent-monitoring call ID equals this contact's ICD contact ID,
     * else the contact's ACMI call type; rmcmCallContact must be set before this runs.
     */
    private int getCallTypeForContact()
    {
        //check if this ICDContact is a SILENT_MNTR call
        if (agent != null && agent.getSilentMonitoringCallID() == rmcmCallContact.getICDContactID())
        {
            _rmLog.debug (XDEBUG4,"getCallTypeForContact: Call with ID "
                + rmcmCallContact.getICDContactID() + " is a SILENT MONITORING CALL");
            return 21;
        }//end of if
        return rmcmCallContact.getACMICallType();
    }//end of getCallTypeForContact
}
