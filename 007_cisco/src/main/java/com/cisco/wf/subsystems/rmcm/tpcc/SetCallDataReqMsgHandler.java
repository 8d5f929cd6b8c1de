/*
 * Handles a request to set call data on a call and answers it on the request's socket. handle
 * first finds the call by its ID through ContactMgr; if that fails, it looks for an Agent on the
 * connection device that still has an associated contact for the call. It then routes wrap-up data
 * either to that one agent or to every agent connected to the call. Only the fields present in the
 * message go into a map, which is applied to the call's CallDataContext together with a
 * CallDataInfo. All of the work runs synchronously inside handle.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.AssociatedContactInfo;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISetCallDataConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISetCallDataReqMsg;

import java.util.HashMap;
import java.util.Vector;

public class SetCallDataReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures {
    private final String thisClassName = "SetCallDataReqMsgHandler";

    public SetCallDataReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        super(msg);
    }

    /**
     * Every path ends by posting exactly one message: a confirmation or a CTIControlFailureMsg.
     * The one exception is an exception thrown by a collaborator, which propagates out of handle.
     */
    public void handle() throws Exception {
        CTISetCallDataReqMsg msg = (CTISetCallDataReqMsg) _msg;
        int callID = msg.getConnectionCallID();
        String connectionDeviceID = super.getActualId(msg.getConnectionDeviceID());
        Contact rmcmContact = ContactMgr.getRmCmContact(callID);
        Resource rsrc = RsrcMgr.instance().getResourceFromExtension(connectionDeviceID);
        Agent agent = null;

        // Fallback lookup: when ContactMgr does not know the call ID, the device must be an Agent
        // that still holds an associated contact for it. Otherwise the request fails before
        // anything is changed.
        if (rmcmContact == null) {
            if (rsrc == null || !(rsrc instanceof Agent) || ((Agent) rsrc).getAssociatedContact(callID) == null) {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(msg.getInvokeId(), 0, 0, "No such call exists", msg.getSocket());
                postFailMsg(failMsg);
                return;
            }

            agent = (Agent) rsrc;
            AssociatedContactInfo aci = agent.getAssociatedContact(callID);
            rmcmContact = aci.getCallContact();
        }

        CallContact callContact = null;
        // A contact that is not a CallContact fails with the same "No such call exists" text at
        // the final else.
        if (rmcmContact instanceof CallContact) {
            callContact = (CallContact) rmcmContact;
            // Becomes true once any field is supplied. It ends up in CallDataInfo, so an empty
            // request still reaches setVariables but is marked as carrying nothing new.
            boolean hasNewCallData = false;
            String accountNumber = null;
            // An absent number stays null, so the later map write skips it and the stored one is
            // kept. An explicitly empty one is stored as " ".
            if (msg.getCustomerAccountNumber() == null) {
                accountNumber = null;
            } else if (msg.getCustomerAccountNumber().equals("")) {
                accountNumber = " ";
                hasNewCallData = true;
            } else {
                accountNumber = msg.getCustomerAccountNumber();
                hasNewCallData = true;
            }

            String wrapupData = null;
            // The device's agent has no live contact for the call but still has an associated one.
            // Wrap-up then goes only to that agent, and wrapupData stays null so it is not written
            // into the call variables.
            if (rsrc != null && rsrc instanceof Agent && rsrc.getContact(callID) == null && ((Agent) rsrc).getAssociatedContact(callID) != null) {
                agent = (Agent) rsrc;
                agent.setWrapupData(callContact.getICDContactIDStr(), msg.getCallWrapupData());
            } else {
                // Otherwise the wrap-up is kept for the call variables and also set on each Agent
                // among the call's connected resources. Connected resources that are not agents
                // are skipped.
                wrapupData = msg.getCallWrapupData();
                Vector connectedResources = callContact.getConnectedResources();

                for (int i = 0; i < connectedResources.size(); ++i) {
                    Object connectedRsrc = connectedResources.elementAt(i);
                    if (connectedRsrc instanceof Agent) {
                        Agent connectedAgent = (Agent) connectedRsrc;
                        connectedAgent.setWrapupData(callContact.getICDContactIDStr(), msg.getCallWrapupData());
                    }
                }
            }

            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) ((com.cisco.call.CallContact) rmcmContact.getAppContact());
            // The data context is keyed by the app contact's implementation id string. If none is
            // found, the request fails, but any agent wrap-up set above has already been applied.
            CallDataContext callDataContext = CallDataContextMap.instance().get(appContact.getImplId().toString());
            if (callDataContext != null) {
                // Uses the first available value: the extension's resource, then the resource
                // ContactMgr links to the call, then the raw device ID string. CallDataInfo may
                // therefore hold either a Resource or a String.
                Object resource = null;
                if (rsrc != null) {
                    resource = rsrc;
                } else if (ContactMgr.getResourceFromContact(callID) != null) {
                    resource = ContactMgr.getResourceFromContact(callID);
                } else {
                    resource = connectionDeviceID;
                }

                // Only non-null fields are added, so setVariables receives only the values to
                // change. For example, a message with just CallVar2 and an empty account number
                // yields two entries: CALLVAR2 and ACCOUNT_NUMBER set to " ".
                HashMap callVarsMap = new HashMap();
                if (msg.getCallerEnteredDigits() != null) {
                    callVarsMap.put(CallDataContext.CALLER_ENTERED_DIGITS_INTEGER, msg.getCallerEnteredDigits());
                    hasNewCallData = true;
                }

                if (msg.getCallVar1() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR1_INTEGER, msg.getCallVar1());
                    hasNewCallData = true;
                }

                if (msg.getCallVar2() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR2_INTEGER, msg.getCallVar2());
                    hasNewCallData = true;
                }

                if (msg.getCallVar3() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR3_INTEGER, msg.getCallVar3());
                    hasNewCallData = true;
                }

                if (msg.getCallVar4() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR4_INTEGER, msg.getCallVar4());
                    hasNewCallData = true;
                }

                if (msg.getCallVar5() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR5_INTEGER, msg.getCallVar5());
                    hasNewCallData = true;
                }

                if (msg.getCallVar6() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR6_INTEGER, msg.getCallVar6());
                    hasNewCallData = true;
                }

                if (msg.getCallVar7() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR7_INTEGER, msg.getCallVar7());
                    hasNewCallData = true;
                }

                if (msg.getCallVar8() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR8_INTEGER, msg.getCallVar8());
                    hasNewCallData = true;
                }

                if (msg.getCallVar9() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR9_INTEGER, msg.getCallVar9());
                    hasNewCallData = true;
                }

                if (msg.getCallVar10() != null) {
                    callVarsMap.put(CallDataContext.CALLVAR10_INTEGER, msg.getCallVar10());
                    hasNewCallData = true;
                }

                if (accountNumber != null) {
                    callVarsMap.put(CallDataContext.ACCOUNT_NUMBER_INTEGER, accountNumber);
                    hasNewCallData = true;
                }

                if (wrapupData != null) {
                    callVarsMap.put(CallDataContext.WRAPUP_DATA_INTEGER, wrapupData);
                    hasNewCallData = true;
                }

                // Expanded variables are stored as one nested map under a single key, and only
                // when the map is non-empty. An empty map does not count as new data.
                HashMap eccs = msg.getExpVars();
                if (eccs != null && eccs.size() > 0) {
                    callVarsMap.put(CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
                    hasNewCallData = true;
                }

                // The message's raw wrap-up data is passed here even in the single-agent branch,
                // where wrapupData was left null.
                CallDataInfo info = new CallDataInfo(resource, msg.getCallWrapupData(), hasNewCallData);
                callDataContext.setVariables(callVarsMap, info);
                // The confirmation is posted only after setVariables returns normally.
                CTISetCallDataConfMsg confMsg = new CTISetCallDataConfMsg(msg.getInvokeId(), msg.getSocket());
                postConfMsg(confMsg);
            } else {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(msg.getInvokeId(), 0, 0, "call data context is null", msg.getSocket());
                postFailMsg(failMsg);
            }
        } else {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(msg.getInvokeId(), 0, 0, "No such call exists", msg.getSocket());
            postFailMsg(failMsg);
        }

    }

    public CTISetCallDataReqMsg getMsg() {
        return (CTISetCallDataReqMsg) super._msg;
    }

    /**
     * Intentionally empty: this handler never defers work, unlike SnapshotCallReqMsgHandler, which
     * passes itself to TPCCMsgProcessor.
     */
    public void runHandler() {
    }
}
