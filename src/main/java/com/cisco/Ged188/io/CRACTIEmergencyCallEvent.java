/*
 * Represents an emergency call event as a plain message, not an invoke message, carrying four
 * numbers and seven strings. The public constructor takes all values. writeMSG serializes the
 * header, the four numbers, and then the seven strings as tagged floating fields. The stream
 * constructor reads them back in that order, and paramString formats them for logs. All fields are
 * final except the IPv6 client address, which every constructor sets to null and writeMSG never
 * sends.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIEmergencyCallEvent extends CRACTIMessage {
  private static final int CODE = 123;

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
  public String _clientAddressIPV6;

  /**
   * Leaves the numbers at zero and the strings null. If writeMSG is called on such an instance, it
   * writes the four zero values and then throws IOException because the device ID is null.
   */
  CRACTIEmergencyCallEvent() {
    super();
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
    _clientAddressIPV6= null;
  };

  CRACTIEmergencyCallEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) 
  throws IOException 
  {
    // Only the header is passed up, so nothing is consumed from the stream before readFixed.
    super(mhdr);
    final int[] v = readFixed(in, "IISI"); // the fixed part, then the seven fields in writeMSG's order
    _peripheralID = v[0]; _connectionCallId = v[1]; _connectionDeviceIDType = v[2]; _sessionId = v[3];
    final String[] f = new String[7];
    // Each of the seven strings is read with readMFIELD and cast to CRACTIUTF8StringMessageField;
    // a field of another class fails the cast with ClassCastException.
    for (int i = 0; i < f.length; i++) f[i] = ((CRACTIUTF8StringMessageField) in.readMFIELD()).value;
    _connectionDeviceId = f[0];
    _clientId = f[1];
    _clientAddress = f[2];
    _agentExtension = f[3];
    _agentId = f[4];
    _agentId_Long = f[5];
    _agentInstrument = f[6];
    // The IPv6 address is not part of the stream, so it stays null.
    _clientAddressIPV6= null;
  }

  public CRACTIEmergencyCallEvent( int peripheralId,
                            int connectionCallId,
                            int connectionDeviceIdType,
                            int sessionId,
                            String connectionDeviceId,
                            String clientId,
                            String aClientAddress,
                            String agentExtension,
                            String agentId,
                            String agentId_Long,
                            String AgentInstrument
                            ) 
  {
    // The header is built from CODE alone. The strings are stored without checks, and nulls are
    // rejected only later, by writeMSG.
    super( new CRACTIMessageHeader(CODE) );

    _peripheralID = peripheralId;
    _connectionCallId = connectionCallId;
    _connectionDeviceIDType = connectionDeviceIdType;
    _sessionId = sessionId;
    _connectionDeviceId = connectionDeviceId;
    _clientId = clientId;
    _clientAddress = aClientAddress;
    _agentExtension = agentExtension;
    _agentId = agentId;
    _agentId_Long= agentId_Long;
    _agentInstrument = AgentInstrument;
    _clientAddressIPV6= null;
  }

  /**
   * Every string is required. A null throws IOException naming the field after the earlier values
   * have already gone to out. A write failure is rethrown as a new IOException whose text embeds
   * the original's toString, with no cause chained.
   */
  public void writeMSG(CRACTIOutputStream out,int acmiVersion)
    throws IOException
  {
    super.writeMSG(out,acmiVersion);
    out.writeUINT(_peripheralID);
    out.writeUINT(_connectionCallId);
    out.writeUSHORT(_connectionDeviceIDType);
    out.writeUINT(_sessionId);
    // The device ID alone goes through the inherited writeDeviceId with the version passed on; the
    // other six strings use out.writeMFIELD directly.
    if( _connectionDeviceId != null )
      try {
          super.writeDeviceId(new CRACTIUTF8StringMessageField((short) 25,
                                                              _connectionDeviceId,
                                                              64),
                              out,
                              acmiVersion,
                              false);
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: ConnectionDeviceId"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field ConnectionDeviceId is null");

    if( _clientId != null )
      try {
        // Each string has its own tag and length limit: client ID 1/64, client address 81/64,
        // extension 4/16, agent ID 5/12 plus a true flag, long agent ID 194/129, and instrument
        // 6/64. The reading side expects this same sequence.
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 1,_clientId,64));
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: ClientId"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field ClientId is null");


    if( _clientAddress != null )
      try {
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 81,_clientAddress,64));
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: ClientAddress"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field ClientAddress is null");            


    if( _agentExtension != null )
      try {
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 4,_agentExtension,16));
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: _agentExtension"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field _agentExtension is null");

    if( _agentId != null )
      try {
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 5,_agentId,12,true));
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: _agentId"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field _agentId is null");

    if( _agentId_Long != null )
      try { 
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 194,_agentId_Long,129));
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: _agentId_Long"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field _agentId_Long is null");

    if( _agentInstrument != null )
      try {
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 6,_agentInstrument,64));
      } catch (IOException e) {
        throw new IOException("Unable to write floating field: _agentInstrument"  +
                              "Nested Exception is: " + e.toString());
      }
    else
      throw new IOException("Required field _agentInstrument is null");
  }

  /**
   * The device ID type code passes through CONNECTION_DEVICE_ID_TYPE_CODE.toString; every other
   * value is appended as is, so null strings print as null.
   */
  public String paramString()
  {
    return
      super.paramString() +
      " connectionCallID: " + _connectionCallId +
      ", connectionDeviceIdType: " + CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(_connectionDeviceIDType) +
      ", connectionDeviceId: " + _connectionDeviceId +
      ", sessionId: " + _sessionId +
      ", clientId: " + _clientId +
      ", clientAddress: " + _clientAddress +
      ", AgentExtension: " + _agentExtension +
      ", AgentId: " + _agentId +
      ", AgentId_long: " + _agentId_Long +
      ", AgentInstrument: " + _agentInstrument;
  }
}
