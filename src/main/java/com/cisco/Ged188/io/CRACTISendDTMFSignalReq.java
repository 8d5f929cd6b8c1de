/*
 * Carries a send-DTMF-signal request using header type 91. It holds five integer fields and up to
 * three tagged strings: connection device ID (tag 25), DTMF string (tag 67) and agent instrument
 * (tag 6). The stream constructor reads the integers, checks each string's UTF-8 length and
 * requires tags 25 and 67. writeMSG writes the integers in the same order, followed by the stored
 * fields. The Hashtable constructor and getParams convert to and from a string table that uses the
 * key constants.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTISendDTMFSignalReq extends CRACTIInvokeMessage {


	public int _peripheralID;
	public int _connectionCallID;
	public int _connectionDeviceIDType;
	public int _toneDuration;
	public int _pauseDuration;

	public String _connectionDeviceID = null;
	public String _DTMFString = null;
	public String _agentInstrument = null;
	private static final String INVOKE_ID = "invokeid";
	private static final String PERIPHERAL_ID = "peripheralid";
	private static final String CONN_CALL_ID = "connectioncallid";
	private static final String CONN_DEV_ID_TYPE = "connectiondeviceidtype";
	private static final String TONE_DURATION = "toneduration";
	private static final String PAUSE_DURATION = "pauseduration";
	private static final String CONN_DEV_ID = "connectiondeviceid";
	private static final String DTMFSTRING = "dtmfstring";
	private static final String AGENT_INST = "agentInstrument";

	/**
	 * Holds only the string fields present, keyed by tag; writeMSG writes exactly these fields and
	 * checks them for the required tags.
	 */
	private final Map mfields = new HashMap(15);

	/**
	 * A null string argument leaves both its public field and its tagged field absent. The limits
	 * of 64, 32 and 64 passed here match the limits the stream constructor enforces.
	 */
	public CRACTISendDTMFSignalReq(long invokeID, int peripheraId, int connectionCallId, int connectionDeviceIdType,
			int toneDuration, int pauseDuration, String connectionDeviceId,
			String DTMFString, String agentInstrument)

	{
		super(new CRACTIMessageHeader(91),invokeID);
		_peripheralID = peripheraId;
		_connectionCallID = connectionCallId;
		_connectionDeviceIDType = connectionDeviceIdType;
		_toneDuration = toneDuration;
		_pauseDuration = pauseDuration;

		CRACTIMessageField mfield = null;

		if (connectionDeviceId != null) {
			_connectionDeviceID = connectionDeviceId;
			mfield = new CRACTIUTF8StringMessageField((short) 25, connectionDeviceId, 64);
			mfields.put(new Short(mfield.tag), mfield);
		}        

		if (DTMFString != null) {
			_DTMFString = DTMFString;     
			mfield = new CRACTIUTF8StringMessageField((short) 67, DTMFString , 32);
			mfields.put(new Short(mfield.tag), mfield);  
		}

		if (agentInstrument != null) {
			_agentInstrument = agentInstrument;     
			mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument , 64);
			mfields.put(new Short(mfield.tag), mfield);  
		}         
	}
	/**
	 * The fixed fields are read as UINT, UINT, USHORT, USHORT, UINT, the same order writeMSG
	 * writes them.
	 */
	public CRACTISendDTMFSignalReq( CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)    
	throws IOException, CRACTIInvalidMessageException {    

		super( mhdr, in );                                               
		_peripheralID = in.readUINT();
		_connectionCallID = in.readUINT();  
		_connectionDeviceIDType = in.readUSHORT();
		_toneDuration = in.readUSHORT();
		_pauseDuration = in.readUINT();

		List mfieldList = new ArrayList();
		while( in.available() > 0 ) { 
			mfieldList.add( in.readMFIELD() );  
		}
		CRACTIMessageField mfield;
		Iterator i = mfieldList.iterator();  
		while (i.hasNext() )               
		{
			mfield = (CRACTIMessageField) i.next();
			// The cast happens before the tag switch, so a field that is not a UTF-8 string field
			// throws ClassCastException, even under an unknown tag.
			String tempStr = ((CRACTIUTF8StringMessageField)mfield).value;
			boolean passCheck = true;
			int sizeLimit = 0;
			switch (mfield.tag)
			{
			case 25: // connection device id
				if( !CRACTIUTF8StringMessageField.checkStringLength(tempStr, 64) ) {    
					passCheck = false;
					sizeLimit = 64;
				} else {  
					_connectionDeviceID = tempStr;
				}
				break;

			case 67: // DTMF string
				if( !CRACTIUTF8StringMessageField.checkStringLength(tempStr, 32) ) {
					passCheck = false;
					sizeLimit = 32;
				} else {                              
					_DTMFString = tempStr;                 
				}
				break;

			case 6: // agent instrument
				if( !CRACTIUTF8StringMessageField.checkStringLength(tempStr, 64) ) {    
					passCheck = false;
					sizeLimit = 64;
				} else {  
					_agentInstrument = tempStr;
				}
				break;
			default:
				throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(),invokeId,
						3 ); 
			}
			// A length failure throws with code 23, and an unknown tag throws from the switch with
			// code 3.
			if(!passCheck) {
				throw new CRACTIInvalidMessageException("message field length exceeds "+sizeLimit+" (utf8) bytes: " + mfield.tagString(),invokeId,
						23);
			}
			// Only fields that pass the length check are stored; a repeated tag overwrites both
			// the map entry and the public field.
			mfields.put(new Short(mfield.tag), mfield);
		}               

		// The agent instrument is optional; only the connection device ID and the DTMF string are
		// required, each failing with code 6.
		if(!mfields.containsKey(new Short((short) 25))) 
		{
			throw new CRACTIInvalidMessageException("Required Data(CONNECTION_DEVID) missing: ",invokeId,
					6 );
		}

		if(!mfields.containsKey(new Short((short) 67))) 
		{   
			throw new CRACTIInvalidMessageException("Required Data(DTMF_STRING) missing: ",invokeId,
					6 ); 
		}               
	}                                                

	/** Build from string */
	public CRACTISendDTMFSignalReq(Hashtable parmTable){
		// Every integer key and "invokeid" must be present and decimal, or parsing throws
		// NumberFormatException. A missing string key yields null, which the constructor omits.
		this(Long.parseLong((String)parmTable.get(INVOKE_ID)),
				Integer.parseInt((String)parmTable.get(PERIPHERAL_ID)), 
				Integer.parseInt((String)parmTable.get(CONN_CALL_ID)),
				Integer.parseInt((String)parmTable.get(CONN_DEV_ID_TYPE)),
				Integer.parseInt((String)parmTable.get(TONE_DURATION)),
				Integer.parseInt((String)parmTable.get(PAUSE_DURATION)),
				(String)parmTable.get(CONN_DEV_ID),
				(String)parmTable.get(DTMFSTRING),
				(String)parmTable.get(AGENT_INST));
	}
	@Override
	public Hashtable getParams() {
		// Uses the same keys the Hashtable constructor reads, and leaves out null strings, so a
		// table from here can rebuild the request.
		Hashtable table = new Hashtable();
		table.put(PERIPHERAL_ID,Integer.toString(_peripheralID));
		table.put(CONN_CALL_ID,Integer.toString(_connectionCallID));
		table.put(CONN_DEV_ID_TYPE, Integer.toString(_connectionDeviceIDType));
		table.put(TONE_DURATION,Integer.toString(_toneDuration));
		table.put(PAUSE_DURATION,Integer.toString(_pauseDuration));
		if (_connectionDeviceID != null) {
		table.put(CONN_DEV_ID, _connectionDeviceID);
		}
		if (_DTMFString != null) {
		table.put(DTMFSTRING, _DTMFString);
		}
		if (_agentInstrument != null) {
		table.put(AGENT_INST, _agentInstrument);
		}
		table.put(INVOKE_ID, Long.toString(invokeId));
		return table;
	}


	@Override
	public void writeMSG( CRACTIOutputStream out, int acmiVersion) throws IOException {            
		super.writeMSG(out, acmiVersion);                                            
		out.writeUINT( _peripheralID );                                    
		out.writeUINT( _connectionCallID );
		out.writeUSHORT(_connectionDeviceIDType);
		out.writeUSHORT(_toneDuration);
		out.writeUINT(_pauseDuration);

		CRACTIMessageField mfield;               
		// The required-tag checks run only after the fixed fields and every stored field are
		// written, so a failing message has already put partial output on the stream.
		boolean connectionDeviceIDMissing = true;
		boolean DTMFStringMissing = true;

		for(Iterator i = mfields.values().iterator(); i.hasNext(); ) 
		{                                                                
			mfield = (CRACTIMessageField)i.next();                   
			if( mfield.tag == 25 ) 
				connectionDeviceIDMissing = false;
			if( mfield.tag == 67 ) 
				DTMFStringMissing = false;
			try {
				out.writeMFIELD(mfield);
			} catch( IOException e ) { 

				throw new IOException("Unable to write floating field: AgentInstrument number" + " Nested Exception is: " + e.toString());

			}                                   
		}
		if( connectionDeviceIDMissing) {         
			throw new IOException("Required Data(CONNECTION_DEVID) missing");
		}
		if( DTMFStringMissing ) {                
			throw new IOException("Required Data(DTMF_STRING) missing"); 
		}                         
	}
	@Override
	public String paramString(){
		StringBuffer buf = new StringBuffer();
		buf.append(super.paramString());
		buf.append(", peripheraid:" + _peripheralID);
		buf.append(", connectionCallId:" + _connectionCallID);
		buf.append(", connectionDeviceIdType: "+_connectionDeviceIDType);
		buf.append(", toneduration: " + _toneDuration);
		buf.append(", pauseduration :" + _pauseDuration);
		buf.append(", connectiondeviceid :" + _connectionDeviceID);
		buf.append(", dtmfstring :" + _DTMFString);
		buf.append(", agentInstrument: "+ _agentInstrument);
		return buf.toString();
	}
}
