/*
 * Represents a supervisor-assist event, message type 120. It extends the plain message base rather
 * than the invoke base, so it carries no invoke ID. Its body is a peripheral ID, connection call
 * ID, connection device ID type and session ID, then three floating fields in a fixed order:
 * connection device ID (tag 25), client ID (tag 1) and text (tag 7). The public constructor stores
 * values without checks, writeMSG requires all three strings to be non-null, and the stream
 * constructor reads them back by position.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTISupervisorAssistEvent extends CRACTIMessage {
    public final int _peripheralID;
    public final int _connectionCallId;
    public final int _connectionDeviceIDType;
    public final int _sessionId;
    public final String _connectionDeviceId;
    public final String _clientId;
    public final String _text;

    
    /**
     * Zero and null placeholders. Every field is final, so all seven must be assigned here.
     */
    CRACTISupervisorAssistEvent() {
        super();

        _peripheralID = 0;
        _connectionCallId = 0;
        _connectionDeviceIDType = 0;
        _sessionId = 0;
        _connectionDeviceId = null;
        _clientId = null;
        _text = null;
    }

    CRACTISupervisorAssistEvent(CRACTIMessageHeader mhdr, 
                                CRACTIInputStream in, 
                                Integer acmiVersion) throws IOException {

        // Only the header is passed to the base class. All body bytes are read by this
        // constructor.
        super(mhdr); 
        final int[] v = readFixed(in, "IISI"); // the fixed part, then fields 25, 1 and 7, as writeMSG sends them
        _peripheralID = v[0]; _connectionCallId = v[1]; _connectionDeviceIDType = v[2]; _sessionId = v[3];
        // The three floating fields are taken strictly in order and cast without a tag check. If
        // the writer reordered them, clientId and text would be swapped silently, and a field that
        // is not a UTF-8 string would throw ClassCastException.
        _connectionDeviceId = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
        _clientId = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
        _text = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
    }
    
        
    public CRACTISupervisorAssistEvent(int peripheralId, 
	                                   int connectionCallId,
	                                   int connectionDeviceIdType,
	                                   int sessionId, 
	                                   String connectionDeviceId,
	                                   String clientId, 
	                                   String text) {
		
		// No null checks here. A null string is accepted and only rejected when writeMSG runs.
		super(new CRACTIMessageHeader(120));
		
        _peripheralID = peripheralId; 
        _connectionCallId = connectionCallId;
        _connectionDeviceIDType = connectionDeviceIdType;
        _sessionId = sessionId;
        _connectionDeviceId = connectionDeviceId;
        _clientId = clientId;
        _text = text;
		
	}
    
    /*
     * Writes the fixed part followed by the required floating fields.
     */
    public void writeMSG (CRACTIOutputStream out, int acmiVersion) throws IOException {
    	super.writeMSG(out,acmiVersion);
    	
    	out.writeUINT(_peripheralID);
    	out.writeUINT(_connectionCallId);
    	out.writeUSHORT(_connectionDeviceIDType);
    	out.writeUINT(_sessionId);
    	
    	// The fixed part is already on the stream when a missing field throws, so out may hold a
    	// partial message after this IOException.
    	if (_connectionDeviceId == null)
    		throw new IOException("Required field ConnectionDeviceId is null");
    	try{
    		// A write failure is rethrown as a new IOException whose message embeds the original's
    		// text. The original exception is not attached as a cause.
    		writeDeviceId(new CRACTIUTF8StringMessageField((short) 25, _connectionDeviceId, 64),
    				            out,acmiVersion,false);
    	}catch(IOException ioe)
    	{throw new IOException("Unable to write floating field: ConnectionDeviceIdNested Exception is: "+ioe.toString());}
    	
    	if (_clientId == null)
    		throw new IOException("Required field ClientId is null");
    	try{
    		out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 1, _clientId,64));
    	}catch(IOException ioe)
    	{throw new IOException("Unable to write floating field: ClientIdNested Exception is: "+ioe.toString());}
    	
    	if (_text == null)
    		throw new IOException("Required field Text is null");
    	try{
    		// Text uses limit 255, unlike the 64 for the other two fields. Text and the client ID
    		// go through writeMFIELD directly, while only the device ID uses writeDeviceId with
    		// acmiVersion.
    		out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 7, _text,255));
    	}catch(IOException ioe)
    	{throw new IOException("Unable to write floating field: TextNested Exception is: "+ioe.toString());}
    	
    }
    
    /**
     * Returns the parameter string associated with this object.
     * @see com.cisco.Ged188.io.CRACTIMessage
     */
    public String paramString() {

        // Omits peripheralID. The device ID type is rendered by name through the constants table.
        StringBuilder stringBuilder = new StringBuilder(super.paramString());

        stringBuilder.append(" connectionCallID: ");
        stringBuilder.append(_connectionCallId);
        
        stringBuilder.append(", ");
        stringBuilder.append("connectionDeviceIdType: ");
        stringBuilder.append(CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(_connectionDeviceIDType));
        
        stringBuilder.append(", ");
        stringBuilder.append("connectionDeviceId: ");
        stringBuilder.append(_connectionDeviceId);
        
        stringBuilder.append(", ");
        stringBuilder.append("sessionId: ");
        stringBuilder.append(_sessionId);
        
        stringBuilder.append(", ");
        stringBuilder.append("clientId: ");
        stringBuilder.append(_clientId);
        
        stringBuilder.append(", ");
        stringBuilder.append("text: ");
        stringBuilder.append(_text);

        return stringBuilder.toString();
    } 

}
