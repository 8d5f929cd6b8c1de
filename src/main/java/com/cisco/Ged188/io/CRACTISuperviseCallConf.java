/*
 * Carries the confirmation for a supervise-call request, message type 125. Its body is a
 * connection call ID and connection device ID type as fixed values, then the connection device ID
 * as floating field 25. The public constructor builds it for sending, and the stream constructor
 * reads it back in the same order.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTISuperviseCallConf extends CRACTIInvokeMessage {

    private int connectionCallID=0; 

    private int connectionDeviceIDType;

    private String connectionDeviceID = null;

    CRACTISuperviseCallConf() {}

    /** Reads the confirmation in the order writeMSG sends it. */
    CRACTISuperviseCallConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException {
        super(mhdr, in);
        connectionCallID = in.readUINT();
        connectionDeviceIDType = in.readUSHORT();
        // The device ID is taken from the next floating field without checking its tag. A field of
        // another class makes the cast throw ClassCastException.
        connectionDeviceID = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
    }

    /**
     * Constructs a CRACTISuperviseCallConf object
     */
    public CRACTISuperviseCallConf(long invokeId, 
		                           int connectionCallID,
		                           int connectionDeviceIDType,
		                           String connectionDeviceID)
                                                      throws
                                                      IllegalArgumentException {

        super(new CRACTIMessageHeader(125), invokeId);

        this.connectionCallID = connectionCallID;

        this.connectionDeviceIDType = connectionDeviceIDType;

        // A null device ID is rejected up front because writeMSG always builds field 25 from it.
        if(connectionDeviceID == null)
           throw new IllegalArgumentException("ConnectionDeviceID is null");

        this.connectionDeviceID = connectionDeviceID;

    }


    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {

        super.writeMSG(out, acmiVersion);

        out.writeUINT(connectionCallID);

        out.writeUSHORT(connectionDeviceIDType);

        // connection device id field
        CRACTIUTF8StringMessageField cf = new CRACTIUTF8StringMessageField((short) 25,connectionDeviceID,64);
               
        // Tag 25 carries the device ID with limit 64. writeDeviceId also receives the caller's
        // acmiVersion.
        writeDeviceId(cf, out, acmiVersion, false);
    }


    public String paramString () {
	
        StringBuilder stringBuilder = new StringBuilder(super.paramString());

        stringBuilder.append(" connectionCallID:"); stringBuilder.append(connectionCallID); 
        
        stringBuilder.append(", ");
        stringBuilder.append("connectionDeviceIdType:");
        // The type code is shown by its name from the constants table, not as a number.
        stringBuilder.append(CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(connectionDeviceIDType));
       
        stringBuilder.append(", ");
        stringBuilder.append("connectionDeviceId: ");  stringBuilder.append(connectionDeviceID);        

        return stringBuilder.toString();
    }   
}
