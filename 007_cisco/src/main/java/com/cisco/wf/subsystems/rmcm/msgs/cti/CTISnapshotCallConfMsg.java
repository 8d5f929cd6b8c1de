/*
 * Builds its outgoing snapshot-call confirmation once, in the constructor, and keeps it in a final
 * field. convertToCRACTIMsg then returns that same object on every call. The shorter public
 * constructor delegates to the longer one and passes null for the extra-variable map. The values
 * that callers do not supply are fixed to 0 before the message is built. getDescription appends
 * the wrapped message's paramString to the base description.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISnapshotCallConf;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class CTISnapshotCallConfMsg extends CTIMgrTPCCConfMsg {

    private final CRACTIMessage msg;
    
    /**
     * Passes (int)0xFFFFFFFF, which is -1, as the first argument. The second argument is the int
     * literal 0xFFFFFFFF widened to -1L. msg stays null, so convertToCRACTIMsg on such an instance
     * throws IOException.
     */
    private  CTISnapshotCallConfMsg() {
        super((int)0xFFFFFFFF, 0xFFFFFFFF, null);
        msg = null;
    }
    
    /**
     * Class constructor
     */
    public CTISnapshotCallConfMsg(long invokeId, int callType, int numCallDevices, String ani, 
            String dnis, String dialedNumber,
            String callerEnteredDigits, String callVar1, String callVar2, String callVar3,
            String callVar4, String callVar5, String callVar6, String callVar7, String callVar8,
            String callVar9, String callVar10, String callWrapupData, String customerAccountNumber,
            int callConnectionCallID, ArrayList callConnectionDeviceID, ArrayList callDeviceType, 
            ArrayList callDeviceID, ArrayList callDeviceConnectionState, Socket sendingSock) throws IllegalArgumentException
    {
        // The null inserted between customerAccountNumber and callConnectionCallID fills the eccs
        // parameter of the longer constructor.
        this(invokeId, callType, numCallDevices, ani, dnis, dialedNumber, 
                callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, 
                callVar7, callVar8, callVar9, callVar10, callWrapupData, customerAccountNumber, 
                null, callConnectionCallID, callConnectionDeviceID, callDeviceType, callDeviceID,
                callDeviceConnectionState, sendingSock); 
    }
   
    /**
     * Class constructor
     */
    public CTISnapshotCallConfMsg(long invokeId, int callType, int numCallDevices, String ani, 
            String dnis, String dialedNumber,
            String callerEnteredDigits, String callVar1, String callVar2, String callVar3,
            String callVar4, String callVar5, String callVar6, String callVar7, String callVar8,
            String callVar9, String callVar10, String callWrapupData, String customerAccountNumber,
            HashMap eccs, int callConnectionCallID, ArrayList callConnectionDeviceID, 
            ArrayList callDeviceType, ArrayList callDeviceID, ArrayList callDeviceConnectionState,
            Socket sendingSock) throws IllegalArgumentException {
        
        super(83, invokeId, sendingSock);
        
        // Callers cannot set these counts and router-key values: each one is always sent as 0,
        // along with the literal 0 passed after callConnectionCallID below.
        int numCTIClients = 0;
        int numNamedVars = 0;
        int numNamedArrays = 0;
        int calledPartyDisposition = 0;
        int routerCallKeyDay = 0;
        int routerCallKeyCallID = 0;
        
        // Here the invoke ID is the first argument of CRACTISnapshotCallConf, and eccs is the
        // last. The lists are handed over as the caller's own ArrayList objects.
        msg = new CRACTISnapshotCallConf(invokeId, callType, numCTIClients, numCallDevices, numNamedVars,
                numNamedArrays, calledPartyDisposition, routerCallKeyDay, routerCallKeyCallID, ani, 
                dnis, dialedNumber, callerEnteredDigits, callVar1, callVar2, callVar3,
                callVar4, callVar5, callVar6, callVar7, callVar8,
                callVar9, callVar10, callWrapupData, customerAccountNumber, callConnectionCallID,
                0, callConnectionDeviceID, callDeviceType, callDeviceID, callDeviceConnectionState, eccs);
    }

    
    /**
     * se-implementation of base impl.
     * @return CRACTISnapshotCallConf instance wrapped in a CRACTIMessage.
     */
    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // Only an instance built by the private constructor reaches this throw, because both
        // public constructors assign msg.
        if(msg == null) throw new IOException("Outbound message not constructed, CTISnapshotCallConfMsg.convertToCRACTIMsg()");
        return msg;
    }


    /**
     * Returns a describing string for this object.
     * @return description including the encapsulated message details
     */
    @Override
    public String getDescription() {
        // Uses the same value, 83, that the constructor gives the base class, so the encapsulated
        // type name matches this message.
        return "CTISnapshotCallConfMsg " + super.getDescription() + 
            ", " + "Encapsulating " + CRACTIMessageConstants.GED188MSG.toString(83) + 
            ", " + "Details: " + this.msg.paramString();
    }
}
