package com.cisco.wf.subsystems.rmcm;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISetAgentStateConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.UserAuthJobResponse;
import com.cisco.wf.subsystems.rmcm.util.RmCmUtils;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics,
        SessionMsgHandler {

    protected MsgQ rmMsgQ = null;

    // User object of the agent, fetched during user authentication.
    protected User user = null;

    public void setAgentStateForNonPCRTransConf(int survivingContactClass, // class of surviving call
            int nonSurvivingContactClass, // class of non-surviving call
            Contact survivingContact, // surviving call info
            Contact nonSurvivingContact, // non-surviving call info
            CallEventData callObjDataSurvivingCall, // callObject info of surviving call
            Agent xingAgent, // the agent who has transferred/conferenced the call
            boolean esdAutoWork, Vector<String> agentsInSurvivingCall, Vector<String> agentsInNonSurvivingCall,
            int esdID, boolean isTransfer, ContactInfo ciSurvCallforXfAgent, ContactInfo ciNonSurvCallforXfAgent
    ) {

        rmLog.debug("Survival : setAgentStateForNonPCRTransConf . Xing agent is " + xingAgent.getID());

        if (rmLog.isEnabled(XDEBUG))
            rmLog.debug(XDEBUG, "Survival : surviving call type : " + RIMgr.getContactClass(survivingContactClass)
                    + " non-surviving call type " + RIMgr.getContactClass(nonSurvivingContactClass));

        if (survivingContact == null || nonSurvivingContact == null) {
            rmLog.debug("Survival : setAgentStateForNonPCRTransConf exiting as either surviving or non "
                    + "surviving contact is null ");
            return;
        }

        int survivingContactID = survivingContact.getICDContactID();
        int nonSurvivingContactID = nonSurvivingContact.getICDContactID();

        int noOfAgentsinSurvivingCall = agentsInSurvivingCall.size();

        int xferringAgentSurvContactClass = 6;
        int xferringAgentNonSurvContactClass = 6;

        // get xferring call and update the call class of surviving call to whatever is the
        // surviving call class
        if (ciSurvCallforXfAgent != null) {
            xferringAgentSurvContactClass = ciSurvCallforXfAgent.getContactClass();
            ciSurvCallforXfAgent.setContactClass(survivingContactClass);
        } else {
            rmLog.debug("Survival : setAgentStateForNonPCRTransConf Surviving contact " + survivingContactID
                    + " is null for xing agent " + getID() + ". Adding contact to agent");
            addContact(survivingContact, survivingContactClass, callObjDataSurvivingCall, false);
            xferringAgentSurvContactClass = survivingContactClass;
        }

        // update call class of non surviving call also to whatever is the class
        // for non surviving call
        if (ciNonSurvCallforXfAgent != null) {
            xferringAgentNonSurvContactClass = ciNonSurvCallforXfAgent.getContactClass();
            ciNonSurvCallforXfAgent.setContactClass(nonSurvivingContactClass);
        } else {
            rmLog.debug("Survival : setAgentStateForNonPCRTransConf NON Surviving contact " + nonSurvivingContactID
                    + " is null for xing agent " + getID());

            if (getContactInfo(nonSurvivingContactID) != null) {
                addContact(nonSurvivingContact, nonSurvivingContactClass,
                        getContactInfo(nonSurvivingContactID).getCallObjectData(), false);
            } else
                addContact(nonSurvivingContact, nonSurvivingContactClass, null, false);

            xferringAgentNonSurvContactClass = nonSurvivingContactClass;
        }
        rmLog.debug("Survival : setAgentStateForNonPCRTransConf For xfering resource, Type of Surviving contact is "
                + RIMgr.getContactClass(xferringAgentSurvContactClass) + " and non surviving contact is  "
                + RIMgr.getContactClass(xferringAgentNonSurvContactClass));

        for (int i = 0; i < noOfAgentsinSurvivingCall; i++) {
            Object objResource = agentsInSurvivingCall.get(i);

            if (objResource instanceof Agent) {
                rmLog.debug("Survival : setAgentStateForNonPCRTransConf . checking for "
                        + ((Agent) objResource).getID());

                // if this is not the xing agent
                if (!objResource.equals(xingAgent)) {
                    ((Agent) objResource).updateExtTypeOfContact(survivingContactID, nonSurvivingContactID);
                }

                // get line type of the call
                int contactExtType = ((Resource) objResource).getContactExtType(survivingContactID);

                // surviving call is neither on the IPCC extension (1) nor a JALed call (3)
                if (contactExtType != 1 && contactExtType != 3) {
                    // for the xing agent of a transfer only update the contact classes
                    // of the surviving and non surviving calls
                    if (isTransfer && objResource.equals(xingAgent)) {
                        ContactInfo survivingContactInfo = ((Agent) objResource).getContactInfo(survivingContactID);

                        ContactInfo nonSurvivingContactInfo = ((Agent) objResource)
                                .getContactInfo(nonSurvivingContactID);

                        if (survivingContactInfo != null) {
                            survivingContactInfo.setContactClass(survivingContactClass);
                        }
                        if (nonSurvivingContactInfo != null) {
                            nonSurvivingContactInfo.setContactClass(nonSurvivingContactClass);
                        }
                    }
                } else {
                    rmLog.debug("Survival : setAgentStateForNonPCRTransConf . agent has contact of primary/after jal ext ");

                    // get current state of resource
                    int rsrcCurrentState = ((Resource) objResource).getState();
                    rmLog.debug("Survival : setAgentStateForNonPCRTransConf . current state : "
                            + ((Resource) objResource).getStateStr());

                    // check to see if the surviving call is a new contact
                    // for this Agent created after JAL
                    if (((Agent) objResource).getContactInfo(survivingContactID) == null) {
                        rmLog.debug("Survival : setAgentStateForNonPCRTransConf  agent " + ((Agent) objResource).getID()
                                + "do not have contactInfo for surviving contact " + survivingContactID
                                + ". So Adding contact to agent");

                        // add surviving new contact info
                        ((Agent) objResource).addContact(survivingContact, survivingContactClass,
                                callObjDataSurvivingCall, false);

                        if (contactExtType == 3) {
                            ((Agent) objResource).putJALForContact(survivingContactID);
                        }
                    }

                    // now get Surviving contact info for this agent.
                    ContactInfo survivingContactInfo = ((Agent) objResource).getContactInfo(survivingContactID);

                    // just a validation check
                    if (survivingContactInfo == null) {
                        rmLog.debug("Survival : ERROR setAgentStateForNonPCRTransConf contactInfo for agent "
                                + ((Agent) objResource).getID() + " and contact " + survivingContactID
                                + " is still null. So ignoring this agent");
                        // ignore resource no point proceeding ahead.
                        continue;
                    }

                    // now we need to update contactClass of surviving call
                    // for this agent. First we try to get surviving call class
                    // from the non surviving call info of this agent.
                    if (agentsInNonSurvivingCall.contains(objResource) && !objResource.equals(xingAgent)) {
                        rmLog.debug("Survival : setAgentStateForNonPCRTransConf agent "
                                + ((Agent) objResource).getID() + "is a part of non surviving call.");
                        ContactInfo nonSurvivingContactInfo = ((Agent) objResource)
                                .getContactInfo(nonSurvivingContactID);
                        if (nonSurvivingContactInfo == null) {
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf contactInfo for agent"
                                    + ((Agent) objResource).getID() + " and non surviving contact "
                                    + nonSurvivingContactID + " is null");
                            // ignore this call and just set call class as
                            // whatever is from surviving.
                        } else if (rmLog.isEnabled(XDEBUG3))// non surviving call
                                                            // info not null
                            rmLog.debug(XDEBUG3, "Survival : setAgentStateForNonPCRTransConf contactclass for agent"
                                    + ((Agent) objResource).getID() + " of non surviving call is "
                                    + RIMgr.getContactClass(nonSurvivingContactInfo.getContactClass()));

                        if ((nonSurvivingContactClass != survivingContactClass && nonSurvivingContactInfo != null)
                                || (nonSurvivingContactInfo != null && nonSurvivingContactInfo.getContactClass() != xferringAgentNonSurvContactClass)) {

                            // if both non surviving and surviving calls have different classes 
                            // OR
                            // if class of non surviving call is different from the call class of the xfering agent's non surviving call
                            // reset call class of surviving call to whatever is from non surviving call
                            int agentNonSurvContantClass = nonSurvivingContactInfo.getContactClass();
                            survivingContactInfo.setContactClass(agentNonSurvContantClass);

                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf" + " agent is a part of non "
                                    + "surviving call. And its a xing to " + "RP scenario so set "
                                    + RIMgr.getContactClass(agentNonSurvContantClass));

                        } else // otherwise keep the surviving call class
                        {
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf Surviving and Non Surviving calls have same class");
                            survivingContactInfo.setContactClass(survivingContactClass);
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf "
                                    + "agent is a part of non surviving call. Set call class " + "as "
                                    + RIMgr.getContactClass(survivingContactClass));

                        }
                    } else if (objResource.equals(xingAgent)) {
                        rmLog.debug("Survival : setAgentStateForNonPCRTransConf agent is Xing");

                        if (rsrcCurrentState == 2) {
                            if ((survivingContactClass == 0 && (nonSurvivingContactClass == 1 || nonSurvivingContactClass == 4))
                                    || (nonSurvivingContactClass == 0 && (survivingContactClass == 1 || survivingContactClass == 4))) {
                                survivingContactInfo.setContactClass(1);
                                rmLog.debug("Survival : setAgentStateForNonPCRTransConf set contact type as NON IAQ as he is xing to RP");
                            } else {
                                // keep the surviving call class for the xing agent
                                survivingContactInfo.setContactClass(survivingContactClass);
                                rmLog.debug("Survival : setAgentStateForNonPCRTransConf set contact type as "
                                        + RIMgr.getContactClass(survivingContactClass) + "");
                            }
                        }

                        else {
                            // keep the surviving call class for the xing agent
                            survivingContactInfo.setContactClass(survivingContactClass);
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf set contact type as "
                                    + RIMgr.getContactClass(survivingContactClass) + "");

                        }
                    } else // agent does not have a non surviving call
                    {
                        if (rmLog.isEnabled(XDEBUG3))
                            rmLog.debug(XDEBUG3, "Survival : setAgentStateForNonPCRTransConf contactclass for agent"
                                    + ((Agent) objResource).getID() + " of  surviving call is "
                                    + RIMgr.getContactClass(survivingContactInfo.getContactClass()));

                        if (nonSurvivingContactClass == survivingContactClass
                                && survivingContactInfo.getContactClass() == xferringAgentSurvContactClass) {
                            // reset the call type to the new surviving call type
                            survivingContactInfo.setContactClass(survivingContactClass);

                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf "
                                    + "agent is a part of surviving call. set call class " + "as "
                                    + RIMgr.getContactClass(survivingContactClass));
                        } else {
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf "
                                    + "NOT updating the call class of surviving call for this agent "
                                    + "because of xfer to RP scenario");
                        }
                    }

                    int contactClass = survivingContactInfo.getContactClass();

                    if (contactClass == 0 && rsrcCurrentState != 4 && rsrcCurrentState != 9
                            && rsrcCurrentState != 5 && rsrcCurrentState != 7 && rsrcCurrentState != 6) {

                        rmLog.debug("Survival Setting state RESERVED followed by " + "TALKING for "
                                + ((Resource) objResource).getID());
                        // move the agent through RESERVED (9) to TALKING (4)
                        // for the surviving call

                        ((Resource) objResource).setState(9, 0, Resource.NO_ESD_ID);

                        ((Resource) objResource).setState(4, 0, esdID);

                        int rsrcPrevState = ((Resource) objResource).getPrevState();
                        boolean rsrcAutoAvail = ((Agent) objResource).getAutoAvail();

                        if (!(rsrcPrevState == 2 || rsrcPrevState == 8)
                                || esdAutoWork || !rsrcAutoAvail) {
                            if (esdAutoWork) {
                                ((Resource) objResource).setState(7, Resource.NO_REASON_CODE,
                                        Resource.NO_ESD_ID);
                            } else if (!rsrcAutoAvail) {
                                ((Resource) objResource).setState(5, Resource.NO_REASON_CODE,
                                        Resource.NO_ESD_ID);
                            }
                        } else {
                            ((Resource) objResource).setState(5, Resource.NO_REASON_CODE,
                                    Resource.NO_ESD_ID);
                        }
                    } else if ((contactClass == 1) && (rsrcCurrentState != 2)
                            && (!objResource.equals(xingAgent))) {
                        // move the agent to state 2 unless another contact on the
                        // IPCC or JAL extension has class 0, 5 or 3

                        boolean moveToNotReady = true;
                        Iterator itr = ((Agent) objResource).contacts.values().iterator();
                        while (itr.hasNext()) {
                            ContactInfo cInfo = (ContactInfo) itr.next();
                            int cid = cInfo.getContactId().intValue();
                            // skip a contact that is both the surviving and the non surviving one
                            if (cid == survivingContactID && cid == nonSurvivingContactID)
                                continue;

                            int extType = (((Agent) objResource).getContactExtType(cid));
                            if (extType != 1 && extType != 3)
                                continue;

                            int callClass = cInfo.getContactClass();
                            if (callClass == 0 || callClass == 5 || callClass == 3) {
                                moveToNotReady = false;
                                break;
                            }
                        }

                        if (moveToNotReady) {
                            ((Resource) objResource).setState(2, 0, Resource.NO_ESD_ID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether none of the agent's contacts is on a monitored line.
     *
     * @return true if the agent can be moved to ready
     */
    public boolean moveToReady() {
        boolean canMoveToReady = true;
        Iterator iterator = contacts.values().iterator();
        while (iterator.hasNext()) {
            ContactInfo ci = (ContactInfo) iterator.next();
            int contactExtType = getContactExtType(ci.getContactId().intValue());
            boolean isSecondaryLineToBeMonitored = isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings();

            if (isContactOnAnyMonitoredLine(ci, contactExtType, isSecondaryLineToBeMonitored)) {
                canMoveToReady = false;
                break;
            }
        }
        return canMoveToReady;
    }

    private boolean isAgentOnSecondaryLine() {
        boolean isAgentOnSecondaryLine = false;
        if (isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings()) {
            isAgentOnSecondaryLine = isAgentOnLine(2, false);
        }
        return isAgentOnSecondaryLine;
    }

    private boolean isAgentOnIPPCLine() {
        return isAgentOnLine(1, true);
    }

    private boolean isAgentOnLine(int line, boolean isLineIPCC) {
        boolean agentOnLine = false;
        Iterator iterator = contacts.values().iterator();

        while (iterator.hasNext()) {
            ContactInfo ci = (ContactInfo) iterator.next();
            if (getContactExtType(ci.getContactId().intValue()) == line) {
                agentOnLine = (isLineIPCC) ? true : ci.getIsConnected();
                break;
            }
        }

        return agentOnLine;
    }

    // true if the current reason code is one of the outgoing call attempt codes
    private boolean isAgentAttemptingOutGoingCall() {
        int currentReasonCode = getReasonCode();
        return (currentReasonCode == 32762
                || currentReasonCode == 32742);
    }

    private boolean allContactsOnSecondaryLine() {
        boolean allContactsOnSecondaryExtension = false;

        // this method must know about all contacts that the agent is engaged in
        // and verify that none of them are on the JTAPI or IPCC extensions.
        // if there is at least one contact on this extension, the agent is
        // engaged in ACD work.

        Iterator i = contacts.values().iterator();

        while (i.hasNext()) {
            ContactInfo ci = (ContactInfo) i.next();
            if (ci == null)
                continue;

            int contactExtType = getContactExtType(ci.getContactId().intValue());

            if (contactExtType == 1 || contactExtType == 3) {
                if (rmLog.isEnabled(XDEBUG2))
                    rmLog.debug(XDEBUG2, "allContactsOnSecondaryLine: Agent  [" + getID()
                            + "] has call on his IPCC extn or a JALed call. So ignoring agent state computation.");

                allContactsOnSecondaryExtension = false;
                break;
            } else if (contactExtType == 2) {
                allContactsOnSecondaryExtension = true;
            } else {
                if (rmLog.isEnabled(DEBUG))
                    rmLog.debug(DEBUG, "allContactsOnSecondaryLine: Extension information for Contact ["
                            + ci.getContactId().intValue() + "] and Agent  [" + getID() + "] is not found.");

                // unknown extension: assume the contact is not an ACD call
                allContactsOnSecondaryExtension = true;
            }
        }

        return allContactsOnSecondaryExtension;
    }

    private boolean isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() {
        return getAgentTeam().isNonAcdBusyOverride() ? getAgentTeam().isAcdBusyOnNonAcdBusy()
                : SubsystemRmCm.isMoveAgentToNotReadyOnNonIcdCall();
    }

    class UserAuthJob implements Runnable {
        private CTISetAgentStateReqMsg msg = null;
        boolean bSimpleMode = true;
        boolean bCheckPassword = true;
        private String clientIpAddress = null;

        public UserAuthJob(CTISetAgentStateReqMsg stateMsg) {
            this(stateMsg, true, true);
        }

        public UserAuthJob(CTISetAgentStateReqMsg stateMsg, boolean bMode, boolean bCheckPwd) {
            msg = stateMsg;
            bSimpleMode = bMode;
            bCheckPassword = bCheckPwd;
            clientIpAddress = getClientIPfromMessage(msg);
            // Bypass the password validation if the request comes from the local or remote node.
            if (isRequestFromLocalOrRemoteCCXNode(clientIpAddress))
                bCheckPassword = false;
        }

        private String getClientIPfromMessage(CTISetAgentStateReqMsg msg) {
            String clientIP = null;
            if (msg != null && msg.getSocket() != null) {
                return msg.getSocket().getInetAddress().getHostAddress();
            } else {
                rmLog.log(
                        "UserAuthJob::getClientIPfromMessage Invalid message received. cannot retreive client socket info");
            }
            return clientIP;
        }

        private void handleAuthSuccess() {
            if (bSimpleMode == true) {
                // the user authentication check was successful, so a confirm msg
                // is sent back
                CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg.getSocket());
                postCTIMessage(confMsg);
            } else {
                rmMsgQ = RsrcMgr.instance().getRmMsgQ();

                UserAuthJobResponse response = new UserAuthJobResponse(msg,
                        UserAuthJobResponse.AuthResponse.AUTH_SUCCESS, -1);
                processUserAuthJobResponse(response);
            }
        }

        private void handleAuthFailure(int errorCode) {
            if (bSimpleMode == true) {
                // if the user authentication check was unsuccessful then return a
                // control failure msg back to the agent desktop.
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 257,
                        errorCode, "Unable to authenticate Resource.", msg.getSocket());
                postCTIMessage(cfMsg);
            } else {
                rmMsgQ = RsrcMgr.instance().getRmMsgQ();

                UserAuthJobResponse response = new UserAuthJobResponse(msg,
                        UserAuthJobResponse.AuthResponse.AUTH_FAIL, errorCode);
                processUserAuthJobResponse(response);
            }
        }

        private void handleUserNotFoundError() {
            if (bSimpleMode == true) {
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0,
                        88001, "Unable to get user object", msg.getSocket());
                postCTIMessage(cfMsg);
            } else {
                rmMsgQ = RsrcMgr.instance().getRmMsgQ();

                UserAuthJobResponse response = new UserAuthJobResponse(msg,
                        UserAuthJobResponse.AuthResponse.USER_NOT_FOUND);
                processUserAuthJobResponse(response);
            }
        }

        // ------------------------------------------------------------------------
        // run() - fetch the user object and, unless the password check is
        // skipped, authenticate the agent. The result is either sent back as a
        // CTI message (simple mode) or handed to processUserAuthJobResponse.
        // ------------------------------------------------------------------------
        @Override
        public void run() {
            if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(" UserAuthJob::run - user authentication check for agent ");

                rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
            }

            boolean userNotFound = false;

            try {
                user = User.getUserById(msg.getRsrcID());
            } catch (UserException e) {
                userNotFound = true;
                rmLog.log("UNABLE_TO_GET_USER",
                        new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), "Unable to get user object"});
                auditAuthenticationError(msg.getRsrcID(), clientIpAddress);
            }

            if (userNotFound) {
                handleUserNotFoundError();
            }

            else {
                // if the password check is required

                if (bCheckPassword) {
                    int authenticateResult = authenticateAgent(msg.getRsrcID(), msg.getAgentPassword(),
                            clientIpAddress);

                    // if the user auth check succeeds
                    if (authenticateResult == -1) {
                        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Agent ");
                            traceStr.append(id).append(" . UserAuthJob - authenticate agent succesful");

                            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
                        }

                        handleAuthSuccess();
                    }

                    // this else block is executed when user authentication fails
                    else {
                        rmLog.log("LOGIN_FAILED",
                                new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                                "Unable to authenticate Resource, " + "authenticateResult:" + authenticateResult});

                        handleAuthFailure(authenticateResult);
                    }
                } else {
                    if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent ");
                        traceStr.append(id).append(
                                " . UserAuthJob - authenticate agent is " + "skipped since password check flag is false. Processing as successful auth response. ");

                        rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
                    }

                    handleAuthSuccess();
                }
            }
        }

        private boolean isRequestFromLocalOrRemoteCCXNode(String clientIp) {
            boolean isValidIp = false;
            if (clientIp != null) {
                try {
                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                        rmLog.debug(
                                "UserAuthJob::isRequestFromLocalOrRemoteCCXNode Received Client IP-Address:" + clientIp);
                    }
                    if (clientIp.equals("127.0.0.1") || clientIp.equals(RmCmUtils.getCurrentNodeIpAddr())
                            || clientIp.equals(RmCmUtils.getRemoteNodeHostIpAddr())) {
                        isValidIp = true;
                    }
                } catch (UnknownHostException ex) {
                    rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
                    isValidIp = false;
                }
            }
            return isValidIp;
        }
    }

    private class AgentLogOffJob implements Runnable {
        private int reasonCode;
        private CTIMgrResponseMsg confMsg;

        public AgentLogOffJob(int reasonCode, CTIMgrResponseMsg confMsg) {
            this.reasonCode = reasonCode;
            this.confMsg = confMsg;
        }

        @Override
        public void run() {
            logOffAgent(this.reasonCode, this.confMsg);
        }
    }

    protected Log getLogger() {
        return rmLog;
    }

    boolean shouldRecordContactID(int newState) {
        return (newState == 9 || newState == 4
                || newState == 8);
    }

}
