/*
 * Carries the supervisor-assist confirmation, message type 119. Its body is a connection call ID,
 * connection device ID type, line handle and line type as fixed values, followed by the connection
 * device ID as floating field 25. The public constructor builds it for sending, and the stream
 * constructor decodes the same layout through readFixed and one floating field.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * ACTI SupervisorAssistConf Message
 */

public class CRACTISupervisorAssistConf extends CRACTIInvokeMessage {

    private int connectionCallID=0; 

    private int connectionDeviceIDType;

    /**
     * Written as an unsigned short, like connectionDeviceIDType and lineType.
     */
    private int lineHandle; 
    
    private int lineType;   
    
    private String connectionDeviceID = null;

    CRACTISupervisorAssistConf() {}

    /** Reads the confirmation in the order writeMSG sends it. */
    CRACTISupervisorAssistConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException {
        super(mhdr, in);
        // The pattern "ISSS" yields four values in order, matching the one unsigned int and three
        // unsigned shorts that writeMSG sends. v[0] to v[3] must be assigned in that same order.
        final int[] v = readFixed(in, "ISSS");
        connectionCallID = v[0]; connectionDeviceIDType = v[1]; lineHandle = v[2]; lineType = v[3];
        // Takes the next floating field as the device ID without checking its tag, so a field of
        // another class throws ClassCastException.
        connectionDeviceID = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
    }

    /**
     * Constructs a CRACTISupervisorAssistConf object
     */
    public CRACTISupervisorAssistConf(long invokeId, 
		                              int connectionCallID,
		                              int connectionDeviceIDType,
		                              int lineHandle,
		                              int lineType,
		                              String connectionDeviceID)
                                                      throws
                                                      IllegalArgumentException {

        super(new CRACTIMessageHeader(119), invokeId);

        this.connectionCallID = connectionCallID;

        this.connectionDeviceIDType = connectionDeviceIDType;
        
        this.lineHandle = lineHandle;
        
        this.lineType = lineType;

        // Only the device ID is checked. The numeric values are stored without any range check.
        if(connectionDeviceID == null)
           throw new IllegalArgumentException("ConnectionDeviceID is null");

        this.connectionDeviceID = connectionDeviceID;

    }


    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {

        super.writeMSG(out, acmiVersion);

        // This order must stay in step with the "ISSS" pattern read by the stream constructor.
        out.writeUINT(connectionCallID);

        out.writeUSHORT(connectionDeviceIDType);
        
        out.writeUSHORT(lineHandle);
        
        out.writeUSHORT(lineType);

        // connection device id field
        CRACTIUTF8StringMessageField cf = new CRACTIUTF8StringMessageField((short) 25,connectionDeviceID,64);
               
        // The device ID goes out last through writeDeviceId, with the caller's acmiVersion, as tag
        // 25 with limit 64.
        writeDeviceId(cf, out, acmiVersion, false);
    }


    public String paramString () {
	
        StringBuilder stringBuilder = new StringBuilder(super.paramString());

        stringBuilder.append(" connectionCallID:"); stringBuilder.append(connectionCallID); 
        
        stringBuilder.append(", ");
        stringBuilder.append("connectionDeviceIdType:");
        // Both codes are rendered by name through the constants tables. The handle is printed as a
        // number under the label lineHandler.
        stringBuilder.append(CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(connectionDeviceIDType));
        
        stringBuilder.append(", ");
        stringBuilder.append("lineHandler:");
        stringBuilder.append(lineHandle);
        
        stringBuilder.append(", ");
        stringBuilder.append("lineType:");
        stringBuilder.append(CRACTIMessageConstants.LINETYPE_CODE.toString(lineType));
       
        stringBuilder.append(", ");
        stringBuilder.append("connectionDeviceId: ");  stringBuilder.append(connectionDeviceID);        

        return stringBuilder.toString();
    }   
}
