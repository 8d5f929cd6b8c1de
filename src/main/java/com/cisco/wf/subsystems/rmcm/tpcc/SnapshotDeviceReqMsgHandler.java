/*
 * Answers a snapshot-device request by listing the calls currently on one device as parallel lists
 * of call IDs, device IDs and call states. handle only checks that the peripheral ID is 1 and
 * passes this handler to TPCCMsgProcessor, leaving the work to runHandler. runHandler branches on
 * the requested device ID type: 76 gathers an agent's contacts, 77 walks the contact queues of an
 * ESD, 73 reports a CTI port's state, and any other type is refused. Each branch either posts a
 * CTIControlFailureMsg and returns or fills the lists and posts a CTISnapshotDeviceConfMsg. The
 * agent, ESD and port branches each hold a lock on the owning object while reading its contacts or
 * state.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CTIPort;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactInfo;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISnapshotDeviceConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISnapshotDeviceReqMsg;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class processes and produces responses for SnapshotDeviceReqMsg
 */
public class SnapshotDeviceReqMsgHandler
        extends TPCCReqMsgHandler
        implements LogLevels, LogRealTimeFailures
{
    private final String thisClassName = "SnapshotDeviceReqMsgHandler";
    private Agent agent = null;
    private Contact contact = null;
    private CallContact rmcmCallContact = null;
    private int callType = -1;
    private int numCallDevices = -1;

    public SnapshotDeviceReqMsgHandler (CTIMgrTPCCReqMsg msg)
    {
        super (msg);
    }//end of SnapshotDeviceReqMsgHandler

    /**
     * check for the validity of the input msg and initiate the snapshot device
     */
    public void handle ()
            throws Exception
    {

        if ((_rmLog != null) && (_rmLog.isEnabled (XDEBUG4)))
        {
            String msgDescription = "Invoked SnapshotDeviceReqMsgHandler.handle() : Input Message: " + getMsg().getDescription();
            _rmLog.debug (XDEBUG4, msgDescription);
        }//end of &&

        // Any peripheral ID other than 1 gets failure 1004 and no further processing.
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

        // No other field is checked here; the device type and instrument are validated in
        // runHandler.
        TPCCMsgProcessor.getInstance().execute("SnapshotDeviceReqMsgHandler",this);
    }// end of handle

    public void runHandler()
    {
        // numCalls counts the entries added to the three lists; callConnectionDeviceIDType stays 0
        // on every path.
        int numCalls = 0;
        int callConnectionCallID;
        int callConnectionDeviceIDType = 0;
        ArrayList callState = new ArrayList();
        ArrayList<String> callConnectionDeviceID = new ArrayList<String>();
        ArrayList callConnectionCallIDBuff = new ArrayList();
        CTIMgrTPCCConfMsg confMsg;
        CTIControlFailureMsg failMsg;
        // Depending on the device ID type, the agent instrument holds an agent extension, an ESD
        // ID as text or a CTI port name.
        int deviceIDType = getMsg().getDeviceIDType ();
        String agentID = getMsg().getAgentInstrument ();

        // agent device
        if (deviceIDType == 76)
        {
            // A null instrument and an unknown agent both get failure code 256 with the same text.
            if (agentID == null)
            {
                failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                        256,
                        0,
                        "The Agent Instrument parameter, " + agentID + " is invalid.",
                        getMsg ().getSocket());

                postFailMsg(failMsg);
                return;
            }//end of if

            agent = getAgent(agentID);
            if (agent == null)
            {
                failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                        256,
                        0,
                        "The Agent Instrument parameter, " + agentID + " is invalid.",
                        getMsg ().getSocket());

                postFailMsg(failMsg);
                return;
            }//end of if

            // The agent's contacts object is locked during the loop, so code locking the same
            // object cannot change the contacts mid-iteration.
            synchronized (agent.getContactsObj())
            {
                String callConnectionCallIDStr = null;
                int tempInt;
                int numCallsCounter = 0;
                //for each contact
                Iterator iter = agent.getContacts();
                while (iter.hasNext())
                {
                    ContactInfo tempInfo = (ContactInfo)iter.next();
                    // Each kept contact adds its boxed ID and the converted agent instrument as
                    // its device, since all are on that agent's device.
                    tempInt = tempInfo.getContactObj().getICDContactID();
                    int contactExtType = agent.getContactExtType(new Integer (tempInt));
                    if (contactExtType == -1 || contactExtType == 2) //contact is on secondary extension or extension information is not found
                    {
                        super._rmLog.debug(XDEBUG4, "SnapshotDeviceReqMsgHandler Ignoring contact [" + tempInt
                                + "] for agentID " + agent.getID() + " as the contact is either on secondary extension or extension information is not found.");
                        continue;
                    }
                    // Only contacts that pass the extension filter are counted; for example three
                    // contacts where one has extension type 2 and one is held give numCalls 2 with
                    // states 3 and 4 in iteration order.
                    numCallsCounter ++;
                    callConnectionCallIDBuff.add(new Integer (tempInt));
                    callConnectionDeviceID.add(convertDeviceId(agentID));

                    int callStateVal;
                    if (tempInfo.getIsHeld())
                        callStateVal = 4;
                    else
                        callStateVal = 3;

                    callState.add(new Integer(callStateVal));

                }//end of while
                numCalls = numCallsCounter;
            }//end of sync

        }//end of if agent device
        else if (deviceIDType == 77)
        {
            // The instrument holds the ESD ID as decimal text; null, non-numeric values such as
            // "12a" and unknown IDs are all refused with code 262.
            String ESDIDStr = agentID;
            if (ESDIDStr == null)
            {
                failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                        262,
                        0,
                        "The Agent Instrument parameter, " + agentID + " is null.",
                        getMsg ().getSocket());

                postFailMsg(failMsg);
                return;

            }//end of if
            else //ESDIDStr not null
            {
                int ESDID = -1;
                try
                {
                    ESDID = Integer.parseInt (ESDIDStr);
                }
                catch (NumberFormatException e)
                {
                    failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                            262,
                            0,
                            "The Agent Instrument parameter, " + agentID + " is not in number format.",
                            getMsg ().getSocket());
                    postFailMsg(failMsg);
                    return;
                }//end of try n catch

                ESD ESDObj = RsrcMgr.instance().getEsdObject (ESDID);

                if (ESDObj == null)
                {
                    failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                            262,
                            0,
                            "The Agent Instrument parameter, " + agentID + " is invalid.",
                            getMsg ().getSocket());

                    postFailMsg(failMsg);
                    return;
                }//end of if

                // The ESD's queue collection stays locked while all its queues are walked.
                synchronized (ESDObj.getContactQueues())
                {
                    MeshListAble object = null;
                    CallContact tempContact;
                    int tempInt;
                    MeshListRef contactQ;
                    String connDeviceId;
                    MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();

                    // Queue indexes 1 through 10 are read in order, so contacts are listed by
                    // queue index and then by list order within each queue.
                    for (int i = 1; i < 11; i++)
                    {
                        contactQ = ESDObj.getContactQueue (i);
                        object = ct_meshlist.getFirstInList (contactQ);
                        while (object != null)
                        {
                            // Every entry in these lists is cast to CallContact; its device ID is
                            // whatever ContactMgr maps to the contact's ID string.
                            tempContact = (CallContact) object;
                            tempInt = tempContact.getICDContactID ();
                            callConnectionCallIDBuff.add (new Integer (tempInt));

                            connDeviceId = (String)ContactMgr.getResourceFromContact (tempContact.getICDContactIDStr());
                            callConnectionDeviceID.add (convertDeviceId(connDeviceId));

                            //since the contacts are waiting on the ESD, they must be WAITING_RESOURCE state
                            callState.add(new Integer (5));
                            // numCalls grows by one per contact, so it equals the length of each
                            // list.
                            numCalls++;
                            object = ct_meshlist.getNext (object, contactQ);
                        }//end of while
                    }//end of for
                }//end of sync
            }//end of else for ESDIDStr not null
        }//end of else if  -- queue
        else if (deviceIDType == 73)
        {
            int j=0;
            // A port that RsrcMgr does not return gets failure 34.
            CTIPort cti_port = RsrcMgr.instance().getCTIPort(agentID);
            if (cti_port == null)
            {
                failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                        34,
                        0,
                        "CTI Port " + agentID + " is out of service (not in memory).",
                        getMsg ().getSocket());
                postFailMsg(failMsg);
                return;

            }//end of if
            else
            {
                // The port's state is read up to three times while its lock is held.
                synchronized (cti_port)
                {
                    // State 3 is refused as out of service; state 1 gives one entry with call ID
                    // 0, an empty device ID and state 0; state 2 and any other state leave
                    // numCalls at 0 with empty lists.
                    if (cti_port.getState() == 3)
                    {
                        failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                                34,
                                0,
                                "CTI Port " + agentID + " is out of service.",
                                getMsg ().getSocket());
                        postFailMsg(failMsg);
                        return;
                    }//end of if

                    if (cti_port.getState() == 1)
                    {
                        numCalls = 1;
                        for(j=0;j<1;j++)
                        {
                            callConnectionCallIDBuff.add(new Integer(0));
                        }//end of for
                        callConnectionDeviceIDType = 0;
                        callConnectionDeviceID.add("");
                        callState.add(new Integer(0));
                    }//end of if
                    else if (cti_port.getState() == 2)
                        numCalls = 0;

                }//end of sync
            }//end of else for port in memory

            // The port branch posts its own confirmation and returns, so it never reaches the
            // shared one at the end.
            confMsg = new CTISnapshotDeviceConfMsg (getMsg().getInvokeId (),
                    numCalls,
                    callConnectionCallIDBuff,
                    callConnectionDeviceIDType,
                    callConnectionDeviceID,
                    callState,
                    getMsg ().getSocket());
            postConfMsg(confMsg);
            return;

        }//end of else for port requests
        else
        {
            // Any type other than 76, 77 and 73 gets failure 1010.
            failMsg = new CTIControlFailureMsg (getMsg().getInvokeId (),
                    1010,
                    0,
                    "Device ID Type parameter invalid.  Can only be DEVID_AGENT_DEVICE or DEVID_QUEUE.",
                    getMsg ().getSocket());

            postFailMsg(failMsg);
            return;

        }//end of else for the invalid device type

        // Reached only from the agent and ESD branches, with numCalls equal to the size of each
        // list.
        confMsg = new CTISnapshotDeviceConfMsg(getMsg ().getInvokeId (),
                numCalls,
                callConnectionCallIDBuff,
                callConnectionDeviceIDType,
                callConnectionDeviceID,
                callState,
                getMsg ().getSocket());
        postConfMsg(confMsg);

    }//end of runHandler

    /**
     * Narrows the request held by the base class to the snapshot-device type; another message type
     * throws ClassCastException here.
     */
    public CTISnapshotDeviceReqMsg getMsg ()
    {
        return ((CTISnapshotDeviceReqMsg) _msg);
    }//end of getMsg
}
