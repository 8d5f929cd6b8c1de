/*
 * Carries an emergency call event, message type 123, for serialization. The public constructor
 * stores peripheral, call, session and agent data, and writeMSG writes four fixed integers
 * followed by seven string fields in a fixed order. Each string field is required, so a null one
 * makes writeMSG throw an IOException at that point, after earlier bytes have already gone to the
 * stream. The connection device id is written through writeDeviceId, so its encoding depends on
 * acmiVersion; the other strings use writeMFIELD with per-tag length limits.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIEmergencyCallEvent extends CRACTIMessage {

	public final int _peripheralID;
	public final int _connectionCallId;
	public final int _connectionDeviceIDType;
	public final int _sessionId;
	public final String _connectionDeviceId;
	public final String _clientId;
	public final String _clientAddress;
	public final String _agentExtension;
	public final String _agentId;
	public final String _agentId_Long;
	public final String _agentInstrument;
	
	public String _clientAddressIPV6 = null;
	/**
	* Constructor for MFieldMessage 
	*/
	CRACTIEmergencyCallEvent() {
		_peripheralID = 0;
		_connectionCallId = 0;
		_connectionDeviceIDType = 0;
		_sessionId = 0;
		_connectionDeviceId = null;
		_clientId = null;
		_clientAddress = null;
		_agentExtension = null;
		_agentId = null;
		_agentId_Long = null;
		_agentInstrument = null;
		_clientAddressIPV6 = null;
	}

	/**
	 * Creates a new <code>CRACTIEmergencyCallEvent</code> instance.
	 */
	CRACTIEmergencyCallEvent(CRACTIMessageHeader mhdr,
		CRACTIInputStream in, Integer acmiVersion) throws IOException {
		super(mhdr);
		_peripheralID = 0;
		_connectionCallId = 0;
		_connectionDeviceIDType = 0;
		_sessionId = 0;
		_connectionDeviceId = null;
		_clientId = null;
		_clientAddress = null;
		_agentExtension = null;
		_agentId = null;
		_agentId_Long = null;
		_agentInstrument = null;
		_clientAddressIPV6 = null;
		
	}

	/**
	 * Creates a new <code>CRACTIEmergencyCallEvent</code> instance with
	 * specified arguments.
	 */
	public CRACTIEmergencyCallEvent(int peripheralId, int connectionCallId,
		int connectionDeviceIdType, int sessionId, String connectionDeviceId,
		String clientId, String clientAddress, String agentExtension,
		String agentId, String agentId_Long, String agentInstrument) {
		// Type 123 is fixed here, and no argument is checked, so a null string only surfaces
		// later, when writeMSG runs.
		super(new CRACTIMessageHeader(123));
		_peripheralID = peripheralId;
		_connectionCallId = connectionCallId;
		_connectionDeviceIDType = connectionDeviceIdType;
		_sessionId = sessionId;
		_connectionDeviceId = connectionDeviceId;
		_clientId = clientId;
		_clientAddress = clientAddress;
		_agentExtension = agentExtension;
		_agentId = agentId;
		_agentId_Long = agentId_Long;
		_agentInstrument = agentInstrument;
		_clientAddressIPV6 = null;
	}

	/**
	 * Writes <code>CRACTIEmergencyCallEvent</code> to output stream.
	 */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
		throws IOException {
		// Header first, then peripheral id, call id, device id type and session id; this
		// UINT/UINT/USHORT/UINT sequence must match the reader's layout.
		super.writeMSG(out, acmiVersion);
		out.writeUINT(_peripheralID);
		out.writeUINT(_connectionCallId);
		out.writeUSHORT(_connectionDeviceIDType);
		out.writeUINT(_sessionId);

		// Each of the seven string blocks follows the same pattern: a null value throws a
		// "Required field" IOException, and a write failure is rethrown as a new IOException that
		// carries the original only as text in its message.
		if (_connectionDeviceId != null) {
			try {
				writeDeviceId(new CRACTIUTF8StringMessageField(
                    (short) 25, 
                    _connectionDeviceId,
                    64),
                    out, acmiVersion, 
                    false);
                
		} catch( java.io.IOException e) { 
            throw new IOException ( "Unable to write floating field: ConnectionDeviceId" + 
                                    "Nested Exception is: " + e.toString());
        }
		} else {
			throw new IOException ( "Required field ConnectionDeviceId is null");
		}
		
		if (_clientId != null) { 
			try {
			    // Client id uses tag 1 with a 64 limit and goes through writeMFIELD directly, with
			    // no version-dependent handling.
			    out.writeMFIELD(new CRACTIUTF8StringMessageField(
                    (short) 1, 
                    _clientId, 64));
                 
			} catch( java.io.IOException e) { 
                throw new IOException
                    ( "Unable to write floating field: ClientId" + 
                      "Nested Exception is: " + e.toString());
            }
		} else {
			throw new IOException ( "Required field ClientId is null");
		}
		
		if (_clientAddress != null) { 
			try {
                out.writeMFIELD(new CRACTIUTF8StringMessageField(
                    (short) 81,
                    _clientAddress, 64));
                    
			} catch( java.io.IOException e) { 
            throw new IOException ( "Unable to write floating field: ClientAddress" + 
                                    "Nested Exception is: " + e.toString());
            }
		} else {
			throw new IOException ( "Required field ClientAddress is null");
		}
		
		if (_agentExtension != null) { 
			try {
                // The agent extension gets the shorter 16 limit.
                out.writeMFIELD(new CRACTIUTF8StringMessageField(
                    (short) 4, _agentExtension,
                       16));
			   } catch( java.io.IOException e) { 
                throw new IOException ( "Unable to write floating field: _agentExtension" + 
                                    "Nested Exception is: " + e.toString());
               }
		} else {
			throw new IOException ( "Required field _agentExtension is null");
		}

		if (_agentId != null) { 
            try {
				// The agent id is limited to 12 and, alone among these fields, passes an extra
				// true argument to the field constructor.
				out.writeMFIELD(new CRACTIUTF8StringMessageField(
                    (short) 5, _agentId,
                    12, true));
			} catch( java.io.IOException e) { 
                throw new IOException ( "Unable to write floating field: _agentId" +
                                    "Nested Exception is: " + e.toString());
            }
		} else {
			throw new IOException ( "Required field _agentId is null");
		}	


		if (_agentId_Long != null) { 
			try {
			    // The long agent id, tag 194 with a 32 limit, is written in addition to the short
			    // one, so both must be non-null.
			    out.writeMFIELD(new CRACTIUTF8StringMessageField(
                    (short) 194, _agentId_Long,
                    32));
			} catch( java.io.IOException e) { 
                throw new IOException ( "Unable to write floating field: _agentId_Long" + 
                                    "Nested Exception is: " + e.toString());
            }
		} else {
			throw new IOException ( "Required field _agentId_Long is null");
		}
		if (_agentInstrument != null) { 
			try {
			   out.writeMFIELD(new CRACTIUTF8StringMessageField(
                    (short) 6, _agentInstrument,
                    64));
			} catch( java.io.IOException e) { 
                throw new IOException ( "Unable to write floating field: _agentInstrument" + 
                                        "Nested Exception is: " + e.toString());
            }
		} else {
			throw new IOException ( "Required field _agentInstrument is null");
		}
	}

	/** Returns string description of this message's parameters. */
	public String paramString() {
		// The device id type is rendered through the constant table rather than as a raw number;
		// the peripheral id is not part of this summary.
		return super.paramString() + " connectionCallID: " + _connectionCallId
			+ ", " + "connectionDeviceIdType: "
			+ CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE
				.toString(_connectionDeviceIDType) + ", "
			+ "connectionDeviceId: " + _connectionDeviceId + ", "
			+ "sessionId: " + _sessionId + ", " + "clientId: " + _clientId
			+ ", " + "clientAddress: " + _clientAddress + ", "
			+ "AgentExtension: " + _agentExtension + ", " + "AgentId: "
			+ _agentId + ", " + "AgentId_long: " + _agentId_Long + ", "
			+ "AgentInstrument: " + _agentInstrument;
	}
}
