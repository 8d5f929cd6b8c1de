/*
 * Clear-call request message holding five final call fields, with the invoke id and socket passed
 * to the superclass. The fields come from explicit arguments or from a string-valued parameter
 * table. They cannot change after construction, so every convertToCRACTIMsg call builds a new
 * CRACTIClearCallReq from the same values, and getDescription always prints the same text.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIClearCallReq;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIClearCallReqMsg 
    extends CTIMgrTPCCReqMsg {
    /**
     * These fields are public but final, so callers may read them directly, and each one is
     * assigned exactly once in whichever constructor runs.
     */
    public final int _peripheralId;
    public final int _connectionCallId;
    public final int _connectionDeviceIdType;
    public final String _connectionDeviceId;
    public final String _agentInstrument;

    /**
     * Constructs the message from its field values.
     */
    public CTIClearCallReqMsg(long invokeId, int peripheralId, int connectionCallId, int connectionDeviceIdType, String connectionDeviceId, String agentInstrument, Socket sock) {
            super(44, invokeId, sock);
        _peripheralId = peripheralId;
        _connectionCallId = connectionCallId;
        _connectionDeviceIdType = connectionDeviceIdType;
        _connectionDeviceId = connectionDeviceId;
        _agentInstrument = agentInstrument;
    }

    /**
     * Constructs an inbound message from the given parameters.
     * @param params
     * @param session
     */
    public CTIClearCallReqMsg(Hashtable params, Socket session) {
        // Parsing happens inside the superclass call because that call must be the constructor's
        // first statement. An absent "invokeid" yields null, and parseLong then throws
        // NumberFormatException, ending construction.
        super(44, Long.parseLong((String)params.get("invokeid")), session);

        // The three integer entries are required: a missing key passes null to parseInt, and a
        // value such as "12a" fails, each with NumberFormatException. The two string entries may
        // be absent and then stay null.
        _peripheralId = Integer.parseInt((String)params.get("peripheralid")); 
        _connectionCallId = Integer.parseInt((String)params.get("connectioncallid"));                
        _connectionDeviceIdType  = Integer.parseInt((String)params.get("connectiondeviceidtype"));
        _connectionDeviceId = (String) (String)params.get("connectiondeviceid");
        _agentInstrument = (String) (String)params.get("agentinstrument");
    }

    /**
     * Converts this message into its CRACTIMessage form.
     */
    public CRACTIMessage convertToCRACTIMsg()
        throws IOException
    {
        // The argument order is peripheral id, call id, device id type, device id, instrument, and
        // then the invoke id from getInvokeId. This matches the order of this class's own
        // constructor parameters.
        CRACTIMessage msg = new CRACTIClearCallReq ( 
                                                    _peripheralId,
                                                    _connectionCallId,
                                                    _connectionDeviceIdType,
                                                    _connectionDeviceId,
                                                    _agentInstrument, 
                                                    getInvokeId() );
    
        return msg;
    }

    public int getPeripheralId() {
        return _peripheralId;
    }
    
    public int getConnectionCallId() {
        return _connectionCallId;
    }
    
    public int getConnectionDeviceIdType () {
        return _connectionDeviceIdType;
    }

    public String getConnectionDeviceId() {
        return _connectionDeviceId;
    }
    
    public String agentInstrument() {
        return _agentInstrument;
    }
    
    /**
     * getDescription() implemented to provide useful message information for logging purposes
     * return String "CTIClearCallReqMsg ...."
     */
    public String getDescription()
    {
        StringBuffer buf = new StringBuffer();


        buf.append("CTIClearCallReqMsg " + super.getDescription());

        buf.append(", peripheralId:" + _peripheralId);
        buf.append(", connectionCallId:" + _connectionCallId);                
        buf.append(", connectionDeviceIdType: " + _connectionDeviceIdType);
        buf.append(", connectionDeviceId: " + _connectionDeviceId);
        buf.append(", agentInstrument: " + _agentInstrument);


        return buf.toString();
    }

}
