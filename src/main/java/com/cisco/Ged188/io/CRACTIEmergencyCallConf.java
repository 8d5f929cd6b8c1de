/*
 * Holds a call ID, a device ID type, a line handle, a line type and a device ID string in an
 * invoke message with its own CODE. The public constructor fills it from values and rejects a null
 * device ID. writeMSG serializes the invoke header, then the call ID, the three short values and
 * the device ID. The package-private stream constructor reads them back in that order, and
 * paramString renders them for logs.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIEmergencyCallConf  extends CRACTIInvokeMessage {
  private static final short CODE = 122;


  private int connectionCallID;
  private int connectionDeviceIDType;
  private int lineHandle;
  private int lineType;
  private String connectionDeviceID;


  CRACTIEmergencyCallConf() {
  };

  /** Reads the confirmation in the order writeMSG sends it. */
  CRACTIEmergencyCallConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException {
    super(mhdr, in);
    final int[] v = readFixed(in, "ISSS");
    connectionCallID = v[0]; connectionDeviceIDType = v[1]; lineHandle = v[2]; lineType = v[3];
    // The device ID comes after the four fixed values as a floating field. A field of any class
    // other than CRACTIUTF8StringMessageField fails this cast with ClassCastException.
    connectionDeviceID = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
  }

  public CRACTIEmergencyCallConf( long invokeId,
                                  int connectionCallID,
                                  int connectionDeviceIDType,
                                  int lineHandle,
                                  int lineType,
                                  String connectionDeviceId ) 
                                    throws IllegalArgumentException {
    super( new CRACTIMessageHeader(CODE), invokeId );

    this.connectionCallID = connectionCallID;
    this.connectionDeviceIDType = connectionDeviceIDType;
    this.lineHandle = lineHandle;
    this.lineType = lineType;
    // Only the device ID is checked here; the numeric values are taken as given.
    if ( connectionDeviceId == null )
      throw new IllegalArgumentException("ConnectionDeviceID is null");
    connectionDeviceID = connectionDeviceId;
  }

  public void writeMSG(CRACTIOutputStream out,int acmiVersion) 
    throws IOException 
  {
    super.writeMSG(out,acmiVersion);
    out.writeUINT(connectionCallID);
    out.writeUSHORT(connectionDeviceIDType);
    out.writeUSHORT(lineHandle);
    out.writeUSHORT(lineType);
    // The device ID goes out as tag 25 with limit 64 through the inherited writeDeviceId, which
    // also receives the protocol version and false, rather than through out.writeMFIELD.
    super.writeDeviceId( new CRACTIUTF8StringMessageField((short) 25,connectionDeviceID,64), out, acmiVersion, false );
  }

  public String paramString() { 
    return  super.paramString() + " connectionCallID:" + connectionCallID + ", connectionDeviceIdType:" + CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(connectionDeviceIDType) + ", lineHandler:" + lineHandle + ", lineType:" + CRACTIMessageConstants.LINETYPE_CODE.toString(lineType) + ", connectionDeviceId: " + connectionDeviceID;
  }

}
