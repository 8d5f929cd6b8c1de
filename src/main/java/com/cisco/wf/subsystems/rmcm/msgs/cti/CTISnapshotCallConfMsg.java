/*
 * Builds an outbound snapshot-call confirmation once, in the constructor, and keeps the finished
 * CRACTISnapshotCallConf for sending. The shorter public constructor delegates to the longer one
 * with null in place of the eccs map, so both public paths end in the same construction.
 * convertToCRACTIMsg hands back that prebuilt object, and getDescription reads its paramString for
 * logging. Counts and routing fields that callers do not supply are fixed at zero inside the
 * longer constructor.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISnapshotCallConf;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class wraps the CRACTISnapshotCallConf
 */
public class CTISnapshotCallConfMsg extends CTIMgrTPCCConfMsg 
{
    /**
     * Final, and assigned exactly once by whichever constructor runs.
     */
    private final CRACTIMessage msg;
    
    /**
     * Only the class itself can call this. It leaves msg null, which is the case
     * convertToCRACTIMsg guards against.
     */
    private CTISnapshotCallConfMsg()
    {
        super(-1, -1, null);
        msg = null;
    }

    /**
     * Instance field initializers run right after the superclass constructor returns and before
     * the rest of the constructor body, so trace is ready for the debug calls in the longer
     * constructor.
     */
    private Log trace = CRACTIServer.instance().getTraceObject();

    public CTISnapshotCallConfMsg(long invokeId,
                                  int callType,
                                  int numCallDevices,
                                  String ani,
                                  String dnis,
                                  String dialedNumber,
                                  String callerEnteredDigits,
                                  String callVar1,
                                  String callVar2,
                                  String callVar3,
                                  String callVar4,
                                  String callVar5,
                                  String callVar6,
                                  String callVar7,
                                  String callVar8,
                                  String callVar9,
                                  String callVar10,
                                  List<String> callWrapupData,
                                  String customerAccountNumber,
                                  ArrayList callConnectionCallID,
                                  ArrayList callConnectionDeviceID,
                                  ArrayList callDeviceType,
                                  ArrayList callDeviceID,
                                  ArrayList callDeviceConnectionState,
                                  Socket s) throws IllegalArgumentException
    {
        // Passing null for eccs lets callers that have no such map use this overload.
        this(invokeId,callType,numCallDevices,ani,dnis,dialedNumber,callerEnteredDigits,
             callVar1,callVar2,callVar3,callVar4,callVar5,callVar6,callVar7,callVar8,callVar9,callVar10,
             callWrapupData,customerAccountNumber,null,
             callConnectionCallID,callConnectionDeviceID,callDeviceType,
             callDeviceID,callDeviceConnectionState,s);        
    }    
    
    
    public CTISnapshotCallConfMsg(long invokeId,
                                  int callType,
                                  int numCallDevices,
                                  String ani,
                                  String dnis,
                                  String dialedNumber,
                                  String callerEnteredDigits,
                                  String callVar1,
                                  String callVar2,
                                  String callVar3,
                                  String callVar4,
                                  String callVar5,
                                  String callVar6,
                                  String callVar7,
                                  String callVar8,
                                  String callVar9,
                                  String callVar10,
                                  List<String> callWrapupData,
                                  String customerAccountNumber,
                                  HashMap eccs,
                                  ArrayList callConnectionCallID,
                                  ArrayList callConnectionDeviceID,
                                  ArrayList callDeviceType,
                                  ArrayList callDeviceID,
                                  ArrayList callDeviceConnectionState,
                                  Socket s) throws IllegalArgumentException
    {
        // The id 83 given here is repeated in getDescription, and the two must match.
        super(83, invokeId, s);

        // callConnectionCallID must not be null, because its size is read here before the message
        // is built.
        trace.debug(LogLevels.DEBUG, "CTISnapshotCallConfMsg callConnectionCallIDs.size" + callConnectionCallID.size());
        // These values do not come from the caller. Every confirmation built here carries zero for
        // client count, named variable and array counts, disposition and both router call key
        // parts.
        int numCTIClients = 0;
        int numNamedVars = 0;
        int numNamedArrays = 0;
        int calledPartyDisposition = 0;
        int routerCallKeyDay = 0;
        int routerCallKeyCallID = 0;
        
        // numCallDevices is passed on as given and is not compared with the sizes of the device
        // lists, which also go through unchanged.
        trace.debug(LogLevels.DEBUG, "num of call devices in CTISnapshotCallConfMsg " + numCallDevices);
        
        //Create the CRAMessage to be sent out
        msg = new CRACTISnapshotCallConf(invokeId,
                                         callType,
                                         numCTIClients,
                                         numCallDevices,
                                         numNamedVars,
                                         numNamedArrays,
                                         calledPartyDisposition,
                                         routerCallKeyDay,
                                         routerCallKeyCallID,
                                         ani,
                                         dnis,
                                         dialedNumber,
                                         callerEnteredDigits,
                                         callVar1,
                                         callVar2,
                                         callVar3,
                                         callVar4,
                                         callVar5,
                                         callVar6,
                                         callVar7,
                                         callVar8,
                                         callVar9,
                                         callVar10,
                                         callWrapupData,
                                         customerAccountNumber,
                                         callConnectionCallID,
                                         0,
                                         callConnectionDeviceID,
                                         callDeviceType,
                                         callDeviceID,
                                         callDeviceConnectionState,
                                         eccs);
        
    }

    /**
     * Returns the object built in the constructor rather than a new one. The IOException arises
     * only for an instance made through the private constructor.
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        if(msg == null) 
        {
            throw
                new IOException("Outbound message not constructed, " +
                    "CTISnapshotCallConfMsg.convertToCRACTIMsg()");
        }
        
        return msg;
    }
    
    public String getDescription()
    {
        // Uses the literal 83 rather than getID() to name the encapsulated message type.
        return "CTISnapshotCallConfMsg " + 
                      super.getDescription() + ", Encapsulating " +
                      CRACTIMessageConstants.GED188MSG.toString
                          (83) + ", Details: "
                              + msg.paramString();
    }
}
