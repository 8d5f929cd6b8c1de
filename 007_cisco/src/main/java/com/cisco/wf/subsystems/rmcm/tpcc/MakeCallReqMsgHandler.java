/*
 * Places an outbound call for a third-party make-call request and, when the request carries call
 * data, applies that data to the new call. runHandler copies the request's variables into
 * callVarsMap, resolves the instrument's agent, and creates and dials the call. It then polls a
 * flag that tpccCallback sets after writing the data into the call's CallDataContext. The reply,
 * either a confirmation or a control failure, carries the request's invoke id and socket.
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
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMakeCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMakeCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.util.HashMap;

public class MakeCallReqMsgHandler extends TPCCReqMsgHandler implements TPCCCallback, LogLevels, LogRealTimeFailures {
  private CallContact _newRmcmContact = null;
  private Agent agent = null;
  private int callbackEventType = -1;
  private final String CLASS_NAME = "MakeCallReqMsgHandler";
  /**
   * Call data collected from the request, keyed by CallDataContext integer constants; tpccCallback
   * hands the whole map to the new call's CallDataContext.
   */
  private HashMap callVarsMap;
  private boolean hasNewCallData = false;
  /**
   * Set by tpccCallback and read by the polling loop in runHandler. Volatile makes that write
   * visible, and because _newRmcmContact is assigned before it, the loop also sees the contact
   * once it sees the flag.
   */
  private volatile boolean callDataSendAttempted = false;

  public MakeCallReqMsgHandler(CTIMgrTPCCReqMsg msg) {
    super(msg);
    this.callVarsMap = new HashMap();
  }

  public void handle() throws Exception {
    TPCCMsgProcessor.getInstance().execute("MakeCallReqMsgHandler", this);
  }

  public CTIMakeCallReqMsg getMsg() {
    return ((CTIMakeCallReqMsg) this._msg);
  }

  public void runHandler() {

    // Only non-null fields are copied. The flag records whether any were, and it decides both the
    // callback registration and the wait below.
    hasNewCallData = false;

    if (getMsg().getCallVar1() != null) {
      callVarsMap.put(CallDataContext.CALLVAR1_INTEGER, getMsg().getCallVar1());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar2() != null) {
      callVarsMap.put(CallDataContext.CALLVAR2_INTEGER, getMsg().getCallVar2());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar3() != null) {
      callVarsMap.put(CallDataContext.CALLVAR3_INTEGER, getMsg().getCallVar3());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar4() != null) {
      callVarsMap.put(CallDataContext.CALLVAR4_INTEGER, getMsg().getCallVar4());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar5() != null) {
      callVarsMap.put(CallDataContext.CALLVAR5_INTEGER, getMsg().getCallVar5());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar6() != null) {
      callVarsMap.put(CallDataContext.CALLVAR6_INTEGER, getMsg().getCallVar6());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar7() != null) {
      callVarsMap.put(CallDataContext.CALLVAR7_INTEGER, getMsg().getCallVar7());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar8() != null) {
      callVarsMap.put(CallDataContext.CALLVAR8_INTEGER, getMsg().getCallVar8());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar9() != null) {
      callVarsMap.put(CallDataContext.CALLVAR9_INTEGER, getMsg().getCallVar9());
      hasNewCallData = true;
    }
    if (getMsg().getCallVar10() != null) {
      callVarsMap.put(CallDataContext.CALLVAR10_INTEGER, getMsg().getCallVar10());
      hasNewCallData = true;
    }
    if (getMsg().getAccountCode() != null) {
      callVarsMap.put(CallDataContext.ACCOUNT_NUMBER_INTEGER, getMsg().getAccountCode());
      hasNewCallData = true;
    }
    if (getMsg().getCallWrapupData() != null) {
      callVarsMap.put(CallDataContext.WRAPUP_DATA_INTEGER, getMsg().getCallWrapupData());
      hasNewCallData = true;
    }

    // Expanded variables go in as one nested map under a single key, and only when that map has
    // entries.
    HashMap eccs = getMsg().getExpVars();
    if ((eccs != null) && (eccs.size() > 0)) {
      callVarsMap.put(CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
      hasNewCallData = true;
    }

    String agentInstrument = getMsg().getAgentInstrument();
    String dialedNumber = getActualId(getMsg().getDialedNumber());
    // An instrument with no agent ends the request at once with a failure, and no call is created.
    agent = getAgent(agentInstrument);
    if (agent == null) {
      String failErrorText = "agentInstrument not associated with an agent";
      int failureCode = 1;

      int errorCode = 88008;
      CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg()
              .getSocket());
      postFailMsg(failMsg);
      return;
    }

    try {
      ICDCall icdCall = ICDCallControlChannel.createICDCall();
      // The callback is registered under the new call's id string before makeCall runs, and only
      // when there is call data to apply.
      if (hasNewCallData)
        agent.registTPCCCallback(icdCall.getCallId().toString(), this);
      ICDCallControlChannel.makeCall(dialedNumber, agentInstrument, icdCall);
      int newCallId = (new CallContactID(icdCall.getCallId())).intValue();

      if (hasNewCallData) {
        // wait up to 20 * 500 ms for the callback to apply the call data
        long sleepInterval = 500;
        int sleepTimes = 0;
        while (sleepTimes < 20) {
          // The flag is checked before each sleep. A callback arriving 1.2 s after dialing is seen
          // on the fourth check, at about 1.5 s. If none arrives within 20 tries, the loop ends
          // and the confirmation is still posted.
          if (callDataSendAttempted) {
            // A null contact here means tpccCallback got no contact or found no CallDataContext
            // for it, so the data was not applied.
            if (_newRmcmContact == null) {
              String failErrorText = "error from make call: new call object empty, call data not set";
              int failureCode = 0;

              int errorCode = 0;
              CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg()
                      .getSocket());
              postFailMsg(failMsg);
              return;
            }
            break;
          }
          try {
            Thread.sleep(sleepInterval);
          } catch (Exception e) {
          }
          sleepTimes++;
          callbackEventType = -1;
          continue;
        }
      }

      dialedNumber = this.convertDeviceId(dialedNumber);
      CTIMakeCallConfMsg confMsg = new CTIMakeCallConfMsg(getMsg().getInvokeId(), newCallId, dialedNumber, getMsg().getSocket());

      postConfMsg(confMsg);
    } catch (ICDTelephonyException e) {
      // Telephony errors from creating or dialing the call are mapped to failure and error codes
      // by ACMILookup.
      String failErrorText = "error from make call " + e.getMessage();
      int failureCode = ACMILookup.getFailureCode(e);
      int errorCode = ACMILookup.getErrorCode(e);
      CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
      postFailMsg(failMsg);
    }
  }

  /**
   * obj must be an rmcm CallContact or the cast throws. Its application contact's impl id selects
   * the CallDataContext that receives callVarsMap.
   */
  public void tpccCallback(int eventType, Object obj) throws ICDTelephonyException {
    callbackEventType = eventType;
    _newRmcmContact = (CallContact) obj;
    if (hasNewCallData && _newRmcmContact != null) {
      com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) ((com.cisco.call.CallContact) _newRmcmContact.getAppContact());
      CallDataContext callDataContext = CallDataContextMap.instance().get(appContact.getImplId().toString());
      if (callDataContext != null) {
        callDataContext.setVariables(callVarsMap);
      } else {
        // Clearing the contact tells the waiting loop that no CallDataContext was found, so the
        // loop reports a failure.
        _newRmcmContact = null;
      }

    }
    // Set last, whatever the outcome, so the loop reads the contact only after this method has
    // finished with it.
    callDataSendAttempted = true;
  }

}
