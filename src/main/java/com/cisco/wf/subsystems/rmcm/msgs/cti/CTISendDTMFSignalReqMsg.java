/*
 * Holds a send-DTMF-signal request: the call and device IDs, the tone and pause durations, the
 * digit string and the agent instrument. It is filled either from typed arguments or from a
 * Hashtable, using the key constants declared here. convertToCRACTIMsg builds a
 * CRACTISendDTMFSignalReq from the stored values. Here the invoke ID comes first, unlike the other
 * request wrappers, which put it last. getDescription lists every field, including the invoke ID,
 * after the base description.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISendDTMFSignalReq;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/** This class encapsulates 188 message, CTI_SEND_DTMF_SIGNAL_REQ
 */
public class CTISendDTMFSignalReqMsg extends CTIMgrTPCCReqMsg {
	
	private final int _peripheralID;
    private final int _connectionCallID;
    private final int _connectionDeviceIDType;
    private final int _toneDuration;
	private final int _pauseDuration;
	private final String _connectionDeviceID;
    private final String _DTMFString;
    private final String _agentInstrument;
    
    /**
     * Hashtable lookups are case-sensitive. Every key here is lowercase except AGENT_INST, so the
     * map must carry exactly "agentInstrument" for that value to be found.
     */
    private static final String INVOKE_ID = "invokeid";
    private static final String PERIPHERAL_ID = "peripheralid";
    private static final String CONN_CALL_ID = "connectioncallid";
    private static final String CONN_DEV_ID_TYPE = "connectiondeviceidtype";
    private static final String TONE_DURATION = "toneduration";
    private static final String PAUSE_DURATION = "pauseduration";
    private static final String CONN_DEV_ID = "connectiondeviceid";
    private static final String DTMFSTRING = "dtmfstring";
    private static final String AGENT_INST = "agentInstrument";
    
	public CTISendDTMFSignalReqMsg(long invokeId,int peripheralID, int connectionCallID, int connectionDeviceIDType, 
			int toneDuration, int pauseDuration, String connectionDeviceID, String DTMFString,
			String agentInstrument, Socket sendingSock) {
		super(91, invokeId, sendingSock);
		_peripheralID = peripheralID;
		_connectionCallID = connectionCallID;
		_connectionDeviceIDType = connectionDeviceIDType;
		_toneDuration = toneDuration;
		_pauseDuration = pauseDuration;
		_connectionDeviceID = connectionDeviceID;
		_DTMFString = DTMFString;
		_agentInstrument = agentInstrument;
	}
	
	/**
	 * Six entries are required as decimal Strings: the invoke ID, the peripheral ID, the call ID,
	 * the device ID type and the two durations. For example, "250" becomes 250. A missing one
	 * throws NumberFormatException.
	 */
	public CTISendDTMFSignalReqMsg(Hashtable params, Socket sendingSock) {
		super(91, Long.parseLong((String)params.get(INVOKE_ID)), sendingSock);
		_peripheralID = Integer.parseInt((String)params.get(PERIPHERAL_ID));
	    _connectionCallID = Integer.parseInt((String)params.get(CONN_CALL_ID));
	    _connectionDeviceIDType = Integer.parseInt((String)params.get(CONN_DEV_ID_TYPE));
	    _toneDuration = Integer.parseInt((String)params.get(TONE_DURATION));
	    _pauseDuration = Integer.parseInt((String)params.get(PAUSE_DURATION));
	    // The three String entries are optional; any absent key leaves its field null.
	    _connectionDeviceID = (String)params.get(CONN_DEV_ID);
	    _DTMFString = (String)params.get(DTMFSTRING);
	    _agentInstrument = (String) params.get(AGENT_INST);
	}
	
	public int getConnectionCallId(){
		return _connectionCallID;
	}
	
	public String getConnectionDeviceId() {
		return _connectionDeviceID;
	}
	
	public String getDTMFString() {
		return _DTMFString;
	}

	/**
	 * se-implementation of base impl.
	 * @return CRACTISendDTMFSignalReq instance wrapped in a CRACTIMessage.
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg() throws IOException {
		// The invoke ID is the first argument here, followed by the fields in declaration order,
		// so the order must match CRACTISendDTMFSignalReq.
		return new CRACTISendDTMFSignalReq(getInvokeId(), _peripheralID, _connectionCallID, _connectionDeviceIDType, 
				_toneDuration, _pauseDuration, _connectionDeviceID, _DTMFString, _agentInstrument);
	}
	
	@Override
	public String getDescription() {
		StringBuffer buf = new StringBuffer();
		buf.append("CTISendDTMFSignalReqMsg ");
		buf.append(super.getDescription());
		// The invoke ID is appended explicitly, so it appears here whatever the base description
		// contains.
		buf.append(", invokeId:"+getInvokeId());
		buf.append(", peripheralID:"+_peripheralID);
		buf.append(", connectioncallID:"+_connectionCallID);
		buf.append(", connectionDeviceIdType:"+_connectionDeviceIDType);
		buf.append(", toneDuration: "+_toneDuration);
		buf.append(", pauseDuration: "+_pauseDuration);
		buf.append(", connctionDeviceID: "+_connectionDeviceID);
		buf.append(", DTMFString: "+_DTMFString);
		buf.append(", agentInstrument: "+_agentInstrument);
		return buf.toString();
	}

}
