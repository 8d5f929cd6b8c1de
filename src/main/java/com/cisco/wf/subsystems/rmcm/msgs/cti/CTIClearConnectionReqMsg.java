/*
 * Holds five final call fields, set once by one of two constructors: one takes explicit values,
 * the other a parameter table whose integer entries are parsed from decimal text. Each call to
 * convertToCRACTIMsg passes those fields and the invoke id to a new CRACTIClearConnectionReq, and
 * getDescription renders the same fields for logging.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIClearConnectionReq;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIClearConnectionReqMsg 
    extends CTIMgrTPCCReqMsg {
    public final int _peripheralId;
    public final int _connectionCallId;
    public final int _connectionDeviceIdType;
    public final String _connectionDeviceId;
    public final String _agentInstrument;

    /**
     * Constructs the message from its field values.
     */
    public CTIClearConnectionReqMsg(long invokeId, int peripheralId, int connectionCallId, int connectionDeviceIdType, String connectionDeviceId, String agentInstrument, Socket sock) {
            // The code 46 and the invoke id go to the superclass. convertToCRACTIMsg later reads
            // the invoke id back through getInvokeId rather than from a field of this class.
            super(46, invokeId, sock);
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
    public CTIClearConnectionReqMsg(Hashtable params, Socket session) {
        // Because the superclass call must come first, the invoke id is parsed in its argument
        // list. A missing entry makes parseLong receive null and throw NumberFormatException.
        super(46, Long.parseLong((String)params.get("invokeid")), session);

        // Integer entries must be present and numeric. For example, "3" parses to 3, while null or
        // "x" throws NumberFormatException, and a stored value that is not a String throws
        // ClassCastException.
        _peripheralId = Integer.parseInt((String)params.get("peripheralid")); 
        _connectionCallId = Integer.parseInt((String)params.get("connectioncallid"));                
        _connectionDeviceIdType  = Integer.parseInt((String)params.get("connectiondeviceidtype"));
        // The device id and instrument entries are optional in the table and stay null when
        // absent, in which case getDescription prints them as "null".
        _connectionDeviceId = (String) (String)params.get("connectiondeviceid");
        _agentInstrument = (String) (String)params.get("agentinstrument");
    }

    /**
     * Converts this message into its CRACTIMessage form.
     */
    public CRACTIMessage convertToCRACTIMsg()
        throws IOException
    {
        // A new library message is built on every call, and since the fields are final, repeated
        // calls produce messages with equal contents.
        CRACTIMessage msg = new CRACTIClearConnectionReq ( 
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
     * return String "CTIClearConnectionReqMsg ...."
     */
    public String getDescription()
    {
        StringBuffer buf = new StringBuffer();


        buf.append("CTIClearConnectionReqMsg " + super.getDescription());

        buf.append(", peripheralId:" + _peripheralId);
        buf.append(", connectionCallId:" + _connectionCallId);                
        buf.append(", connectionDeviceIdType: " + _connectionDeviceIdType);
        buf.append(", connectionDeviceId: " + _connectionDeviceId);
        buf.append(", agentInstrument: " + _agentInstrument);


        return buf.toString();
    }

}
