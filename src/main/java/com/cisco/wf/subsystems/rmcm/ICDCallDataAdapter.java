/*
 * Turns call-data change events on a call into contact-data-changed requests that it posts to the
 * contact manager's message queue. Each of the three change handlers acts only when the event
 * carries call-data info with its set-call-data flag on. It builds a 16-slot call-variable array,
 * an ECC map, or both. It then passes them to one posting method, together with the event's
 * resource and the agent wrap-up list. That method posts only when a contact is found: first in
 * the contact manager by the event's source ID, and then through the agent given as the event's
 * resource.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallData;
import com.cisco.call.CallDataAdapter;
import com.cisco.call.CallDataEvent;
import com.cisco.call.CallDataInfo;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
* CallDataAdapter implementation to listen to callDataChanged, callDataEccChanged and allCallDataChanged
* in CallData/EccData associated with ICDCall
*/

public class ICDCallDataAdapter extends CallDataAdapter implements LogLevels {
    /**
     * The log is chosen once, at class load. It is the CTI server's trace object when the server
     * and its trace both exist, and the resource manager's log otherwise.
     */
    private static Log log = (CRACTIServer.instance() != null &&
        CRACTIServer.instance().getTraceObject() != null) ?
        CRACTIServer.instance().getTraceObject() :  RsrcMgr.instance().getLogObject();

    public void callDataChanged(CallDataEvent event) {
        if(log.isEnabled(XDEBUG)){
            log.debug(XDEBUG,"ICDCallDataAdaptor - callDataChanged " + event);
        }
        CallDataInfo info = (CallDataInfo)event.getInfo();
        if(info != null) {
            // Events without the set-call-data flag are only logged, and nothing is posted for
            // them.
            boolean bSetCallData = info.getBsetCallData();
            if(bSetCallData) {
                CallData callData = event.getCallData();
                // Only the slot at the changed field's index gets a value. For index 3,
                // callVars[3] holds the new value and the other 15 slots are null. An index
                // outside 0..15 matches no slot, so all 16 stay null.
                int index = callData.getFieldIndex();
                String callVars[] = new String[16];
                for(int i=0;i<callVars.length;i++) {
                    if(i==index) {
                        callVars[i] = callData.getFieldValue();
                    } else {
                        callVars[i] = null;
                    }
                }
                postCMFireContactDataChangedEventReqMsg(callVars, null, info.getResource(),info.getAgentMultiWrapupData(),getRmCmContact(event));
            }
        }
    }

    public void callDataEccChanged(CallDataEvent event) {
        if(log.isEnabled(XDEBUG)){
            log.debug(XDEBUG, "ICDCallDataAdaptor - callDataEccChanged "+event);
        }
        CallDataInfo info = (CallDataInfo) event.getInfo();
        if(info != null) {
            boolean bSetCallData = info.getBsetCallData();
            if(bSetCallData) {
                // Every call-variable slot stays null here, so only the ECC map carries the
                // change.
                String callVars[] = new String[16];
                for(int i=0;i<callVars.length;i++) {
                    callVars[i] = null;
                }
                CallData callData =  event.getCallData();
                HashMap eccs = callData.getEccValues();

                postCMFireContactDataChangedEventReqMsg(callVars, eccs, info.getResource(),info.getAgentMultiWrapupData(),getRmCmContact(event));
            }
        }
    }

    public void allCallDataChanged(CallDataEvent event) {
        if(log.isEnabled(XDEBUG)){
            log.debug("ICDCallDataAdaptor - allCallDataChanged "+event);
        }

        CallDataInfo info = (CallDataInfo)event.getInfo();
        if(info != null) {
            boolean bSetCallData = info.getBsetCallData();
            if(bSetCallData) {
                CallData callData =  event.getCallData();
                // The full field array is passed through as returned, along with the full ECC map.
                String callVars[] = callData.getFieldValues();
                HashMap eccs = callData.getEccValues();
                postCMFireContactDataChangedEventReqMsg(callVars, eccs,info.getResource(),info.getAgentMultiWrapupData(),getRmCmContact(event));
            }
        }
    }

    /**
     * Updates go through exactly the same path as changes, including the flag check.
     */
    public void callDataUpdated(CallDataEvent event) {
        this.callDataChanged(event);
    }

    public void callDataEccUpdated(CallDataEvent event) {
        this.callDataEccChanged(event);
    }

    /**
     * The message also takes the contact's own type, the current time and the contact's connected
     * agents at the moment of posting.
     */
    private void postCMFireContactDataChangedEventReqMsg(String[] callVars, HashMap eccVars, Object rsrc, List<String> agentWrapups, CallContact rmcmContact) {
        if(log.isEnabled(XDEBUG)) {
            log.debug(XDEBUG, "ICDCallDataAdaptor - posting CMFireContactDataChangedEventReqMsg");
        }

        // instanceof is false for null, so a null contact posts nothing.
        if(rmcmContact instanceof CallContact) {
            Vector connAgents = rmcmContact.getConnectedAgents();
            CMFireContactDataChangedEventReqMsg msg =
                new CMFireContactDataChangedEventReqMsg(
                    rmcmContact,
                    rsrc,
                    rmcmContact.getContactType(),
                    callVars,
                    eccVars,
                    agentWrapups,
                    new Date(),
                    connAgents);
            ContactMgr.instance().getCmMsgQ().post(msg);
        }

        // These checks only log. A null contact logs both lines, because null also fails the
        // instanceof test.
        if(log.isEnabled(XDEBUG)) {
            if(rmcmContact == null) {
                log.debug(XDEBUG, "ICDCallDataAdaptor - null rmcmContact, not posting CMFireContactDataChangedEventReqMsg");
            }

            if(!(rmcmContact instanceof CallContact)) {
                log.debug(XDEBUG, "ICDCallDataAdaptor - rmcmContact problem, not posting CMFireContactDataChangedEventReqMsg");
            }
        }
    }

    /**
     * Returns null when neither lookup finds a contact.
     */
    private CallContact getRmCmContact(CallDataEvent event) {
        // Look the contact up in the contact manager first; if it is not there,
        // fall back to the contact associated with the event's resource.
        CallContact retContact = null;

        // The string form of the event's source ID is the key for both the contact-manager lookup
        // and the agent lookup below.
        String callID = event.getSourceId().toString();
        retContact = ((CallContact)ContactMgr.getRmCmContact(callID));

        if(retContact == null) {
            // Callers reach this point only after checking that the event's info is not null.
            CallDataInfo callInfo = (CallDataInfo) event.getInfo();
            Object rsrc = callInfo.getResource();

            if(rsrc != null) {
                Agent agent = null;

                // A String resource is treated as an extension and resolved by the resource
                // manager. An Agent is used directly. Any other type leaves agent null, so the
                // result stays null.
                if(rsrc instanceof String) {
                    agent = (Agent)RsrcMgr.instance().getResourceFromExtension((String)rsrc);
                    if(log.isEnabled(XDEBUG)){
                        log.debug(XDEBUG,"ICDCallDataAdaptor - rsrc from CallDataEvent is " + rsrc);
                    }
                } else {
                    if(rsrc instanceof Agent) {
                        agent = (Agent)rsrc;
                        if(log.isEnabled(XDEBUG)){
                            log.debug(XDEBUG, "ICDCallDataAdaptor - rsrc from CallDataEvent is Agent: "+agent.getID());
                        }
                    }
                }

                if(agent != null) {
                    if(log.isEnabled(XDEBUG)){
                        log.debug(XDEBUG, "ICDCallDataAdaptor - getting rmcmContact from "+callID);
                    }

                    // gather the rmcmContact from rsrc::getAssociatedContact
                    if(agent.getAssociatedContact(callID) != null) {
                        // The agent's associated contact is looked up a second time by the same
                        // call ID to read its call contact.
                        retContact = agent.getAssociatedContact(callID).getCallContact();
                    }
                }
            }
        }

        if((retContact==null) && log.isEnabled(XDEBUG)) {
            log.debug(XDEBUG, "ICDCallDataAdaptor - cannot retrieve RmCmContact");
        }

        return retContact;
    }

}
