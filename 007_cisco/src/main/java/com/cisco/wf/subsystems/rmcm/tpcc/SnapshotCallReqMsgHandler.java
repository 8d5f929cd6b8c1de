/*
 * Answers a snapshot request for a call in two phases. handle checks the peripheral ID and the
 * call ID on the calling thread, then stores the CallContact, call type and call ID in fields. It
 * then passes itself to TPCCMsgProcessor. runHandler reads those fields, so it relies on handle
 * having completed the hand-off. It takes a JTAPI snapshot of the call's connections, classifies
 * each device and reads ANI, DNIS and call variables, then posts one confirmation built from
 * parallel lists. Any failure in either phase is posted as a CTIControlFailureMsg instead.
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

public class SnapshotCallReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures
{
    private final String thisClassName = "SnapshotCallReqMsgHandler";

    private String connectionCallIDStr = null;
    private Agent agent = null;
    /**
     * handle assigns contact, rmcmCallContact, callType and connectionCallID, and runHandler
     * assigns numCallDevices from the snapshot. A value of -1 means that step has not yet run.
     */
    private Contact contact = null;
    private CallContact rmcmCallContact = null;
    private int callType  = -1;
    private int numCallDevices = -1;
    private int connectionCallID = -1;


    public SnapshotCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
       super(msg);
    }

    public void handle() throws Exception
    {
      try {
      	if ((super._rmLog != null) && (super._rmLog.isEnabled(XDEBUG4)))
      	{
          String msgDescription = "Invoked SnapshotCallReqMsgHandler.handle() : Input Message: " +
                               getMsg().getDescription();
          super._rmLog.debug(XDEBUG4, msgDescription);
      	}

        // Only peripheral ID 1 is accepted; any other value fails with code 1004 before the call
        // is looked up.
        if (getMsg().getPeripheralID() != 1) {
          CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 1004, 0, "Peripheral ID may only be CRS_PERIPHERAL_ID", getMsg().getSocket());
          postFailMsg(failMsg);
          return;
        }

        connectionCallID = getMsg().getConnectionCallID();

        // get the CallContact
        contact = ContactMgr.getRmCmContact(connectionCallID);
        // The call must be known to ContactMgr as a CallContact. Otherwise it fails with code 23
        // and runHandler is never scheduled.
        if (contact == null ||
        	!(contact instanceof CallContact))
        {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 23, 0, "Invalid Connection CallID Specified", getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        }

        rmcmCallContact = (CallContact) contact;
        callType = rmcmCallContact.getACMICallType();
        // The fields above must be assigned before this line, because the processor receives this
        // same object and runHandler reads them.
        TPCCMsgProcessor.getInstance().execute("SnapshotCallReqMsgHandler", this);
      }
      catch (Exception e)
      {
          // Any exception during validation or hand-off becomes a failure with both codes 0 and
          // the exception text appended.
          String failErrorText = "Generic Exception from Snapshot Call " + e.getMessage();
          int failureCode = 0;
          int errorCode = 0;
          CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
          postFailMsg(failMsg);
      }
    }

   public void runHandler()
   {
	  ICDCallControlChannel channel = null;
	  CallDataContext callDataContext = null;
	  String dnis = null;
	  String ani = null;
	  String dialedNumber = null;
      try {
      	// get the ICDCallControlChannel
      	channel = rmcmCallContact.getICDCallControlChannel();
      	if ( channel == null)
      	{
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 23, 0, "Invalid ConnectionCallID: unable to get CallControlChannel", getMsg().getSocket());
            postFailMsg(failMsg);
      		return;
      	}

      	// appContact is used only for its implementation id, which is the key for the call's data
      	// context.
      	com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) ((com.cisco.call.CallContact) rmcmCallContact.getAppContact());

            // With no call object, ANI and DNIS stay null and are still passed through
            // convertDeviceId below.
            com.cisco.call.CallContact callContact = rmcmCallContact.getCall();
            if (callContact != null)
            {
	            ani = callContact.getCallingNumber();
	            dnis = callContact.getDNIS();
            }
            // the dialed number is not available and stays null
            // get map of CallVars for this call
            callDataContext = CallDataContextMap.instance().get(
                new ICDCallDataParameters(),
                appContact.getImplId().toString());

            // These lists are parallel: index i in each describes the same connection.
            // callConnectionDeviceID and multilineCallDeviceID receive identical entries.
            ArrayList callConnectionDeviceID = new ArrayList();
            ArrayList<Integer> callDeviceType = new ArrayList<Integer>();
            ArrayList callDeviceID = new ArrayList();
            ArrayList callDeviceACMIConnectionState = new ArrayList();
            ArrayList callDeviceJTAPIConnectionState = new ArrayList();
            ArrayList<String> multilineCallDeviceID = new ArrayList<String>(1);
            // snapshotCall fills the device ID and JTAPI state lists and returns the count. The
            // loop below reads both lists up to that count.
            numCallDevices = ICDCallControlChannel.snapshotCall(Integer.toString(connectionCallID), callDeviceID, callDeviceJTAPIConnectionState);

            if ((super._rmLog != null) && (super._rmLog.isEnabled(XDEBUG4)))
            	{
               String msgDescription = "SnapshotCallReqMsgHandler.run(): JTAPI snapshot of call:" +
                              	  connectionCallID + " returned " + numCallDevices + " connections";
               super._rmLog.debug(XDEBUG4, msgDescription);
            	}
            // if number of connections is greater than the maximum, fail the transaction
            if (numCallDevices > 16)
            {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 23, 0, "Number of connections exceeds MAX limit", getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
            // we loop through the connections
            String deviceId;
            for (int i = 0; i < numCallDevices; i++)
            {
            	// Each raw ID is converted once and the converted form goes into both ID lists.
            	// The JTAPI state is translated to its ACMI equivalent by ACMILookup.
            	deviceId = (String)  callDeviceID.get(i);
            	deviceId = convertDeviceId(deviceId);
            	multilineCallDeviceID.add(deviceId);
            	callConnectionDeviceID.add(deviceId);
            	int iState = ((Integer)callDeviceJTAPIConnectionState.get(i)).intValue();
            	callDeviceACMIConnectionState.add(new Integer(ACMILookup.getACMIConnectionState(iState)));

            	// Type is decided by the first match in order: known to RIMgr, then CTI port, then
            	// the pattern, then the fallback. For example, "abc.def" known to neither manager
            	// gets 78, while "a.b.c" fails the whole-string match and gets 65535.
            	if (RIMgr.instance().getResID(deviceId) != null)
            	{
                	callDeviceType.add(new Integer(76));
            	}
            	else if (RsrcMgr.instance().isCTIPort(deviceId))
            	{
                	callDeviceType.add(new Integer(73));
            	}
            	else if (deviceId.matches("\\w+\\.\\w+")) // device id of the form word.word
            	{
            		callDeviceType.add(Integer.valueOf(78));
            	}
            	else
            	{
                	callDeviceType.add(new Integer(65535));
            	}
            }

            // ANI and DNIS go through the same conversion as the connection device IDs.
            ani = convertDeviceId(ani);
            dnis = convertDeviceId(dnis);

          	// Arguments follow the confirmation constructor's order. Variables 3 to 13 are passed
          	// in sequence, then 15 before 14, so reordering them changes which field each lands
          	// in.
          	CTIMgrTPCCConfMsg confMsg = new CTISnapshotCallConfMsg(getMsg().getInvokeId(),
          		callType,
            	numCallDevices,
            	ani,
            	dnis,
            	dialedNumber,
            	callDataContext.getVariable(3),
            	callDataContext.getVariable(4),
            	callDataContext.getVariable(5),
            	callDataContext.getVariable(6),
            	callDataContext.getVariable(7),
                callDataContext.getVariable(8),
                callDataContext.getVariable(9),
                callDataContext.getVariable(10),
                callDataContext.getVariable(11),
                callDataContext.getVariable(12),
            	callDataContext.getVariable(13),
            	callDataContext.getVariable(15),
            	callDataContext.getVariable(14),
            	callDataContext.getExpVariables(),
            	connectionCallID,
            	callConnectionDeviceID,
            	callDeviceType,
            	multilineCallDeviceID,
            	callDeviceACMIConnectionState,
            	getMsg().getSocket());
           	postConfMsg(confMsg);
      }
      catch (ICDTelephonyException e)
      {
          if(_rmLog.isEnabled(DEBUG)) {
              _rmLog.debug("Exception while processing SNAPSHOT_CALL_REQ msg", e);
          }
          String failErrorText;
          int failureCode;
          int errorCode = e.getErrorCode();
          // Error 88029 maps to failure code 11 with its own text. Any other error code gets
          // failure code 0 but is still passed through as the error code.
          switch (errorCode) {
              case 88029:
                  failErrorText = "Call Id specified does not exist in RMCM Jtapi provider";
                  failureCode = 11;
                  break;
              default:
                  failErrorText = "Generic Exception from Snapshot Call " + e.getMessage();
                  failureCode = 0;
                  break;
          }
          CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
          postFailMsg(failMsg);
      }
      catch (Exception e)
      {
          if(_rmLog.isEnabled(DEBUG)) {
              _rmLog.debug("Exception while processing SNAPSHOT_CALL_REQ msg", e);
          }
          // Non-telephony exceptions report both codes as 0, with the exception text appended.
          String failErrorText = "Generic Exception from Snapshot Call " + e.getMessage();
          int failureCode = 0;
          int errorCode = 0;
          CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
          postFailMsg(failMsg);
      }
   }

	/**
	 * Returns the stored request cast to the snapshot request type. handle and runHandler read
	 * every request field through this method.
	 */
	public  CTISnapshotCallReqMsg getMsg() { return (CTISnapshotCallReqMsg) super._msg; }

}
