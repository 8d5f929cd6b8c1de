/*
 * Models a call-diverted event and converts it to and from the wire. The fixed part is a run of
 * int values written and read in one order. The three device IDs travel as floating string fields,
 * kept in a tag-keyed LinkedHashMap together with any remasks or other fields read. writeMSG walks
 * that map in insertion order, sending device types and device IDs through writeDeviceType and
 * writeDeviceId with the version it is given.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

public class CRACTICallDivertedEvent extends CRACTIMessage {

  private final int _monitorId;

  private final int _peripheralId;

  private final int _peripheralType;

  private final int _connectionDeviceIdType;

  private final int _connectionCallId;

  private final int _serviceNumber;

  private final int _serviceId;

  private final int _divertingDeviceType;

  private final int _calledDeviceType;

  private final int _localConnectionState;

  private final int _eventCause;

  /**
   * Not final because the stream constructor sets them inside its field loop; they stay null when
   * their tag is absent.
   */
  private String _connectionDeviceId;

  private String _divertingDeviceId;

  private String _calledDeviceId;

  /**
   * Floating fields keyed by tag in insertion order. With put, a second field with the same tag
   * replaces the first but keeps its position.
   */
  private final Map<Short,CRACTIMessageField> _mfields = new java.util.LinkedHashMap<Short,CRACTIMessageField>(
      40);

  public CRACTICallDivertedEvent(int monitorId, int peripheralId,
      int peripheralType, int connectionDeviceIdType, int connectionCallId,
      int serviceNumber, int serviceId, int divertingDeviceType,
      int calledDeviceType, int localConnectionState, int eventCause,
      String connectionDeviceId, String divertingDeviceId, String calledDeviceId) {

    super(new CRACTIMessageHeader(19));

    _monitorId = monitorId;
    _peripheralId = peripheralId;
    _peripheralType = peripheralType;
    _connectionDeviceIdType = connectionDeviceIdType;
    _connectionCallId = connectionCallId;
    _serviceNumber = serviceNumber;
    _serviceId = serviceId;
    _divertingDeviceType = divertingDeviceType;
    _calledDeviceType = calledDeviceType;
    _localConnectionState = localConnectionState;
    _eventCause = eventCause;

    // Each ID enters the map only when non-null, so a null ID is neither stored as a field nor
    // written. The order of the puts, 25 then 44 then 28, fixes the order writeMSG sends them.
    CRACTIUTF8StringMessageField mfield = null;

    _connectionDeviceId = connectionDeviceId;
    if (_connectionDeviceId != null) {
      mfield = new CRACTIUTF8StringMessageField(
          (short) 25,
          _connectionDeviceId, 64);
      _mfields.put(new Short(mfield.tag), mfield);
    }

    _divertingDeviceId = divertingDeviceId;
    if (_divertingDeviceId != null) {
      mfield = new CRACTIUTF8StringMessageField(
          (short) 44,
          _divertingDeviceId, 64);
      _mfields.put(new Short(mfield.tag), mfield);
    }

    _calledDeviceId = calledDeviceId;
    if (_calledDeviceId != null) {
      mfield = new CRACTIUTF8StringMessageField(
          (short) 28, _calledDeviceId,
          64);
      _mfields.put(new Short(mfield.tag), mfield);
    }
  }

  /** Reads the event in the order writeMSG sends it: the fixed part, then the device IDs and remasks. */
  CRACTICallDivertedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException {
    // Fixed reads must match writeMSG's field order and widths; here the two device types are read
    // as plain unsigned shorts.
    super(mhdr);
    _monitorId = in.readUINT();
    _peripheralId = in.readUINT();
    _peripheralType = in.readUSHORT();
    _connectionDeviceIdType = in.readUSHORT();
    _connectionCallId = in.readUINT();
    _serviceNumber = in.readUINT();
    _serviceId = in.readUINT();
    _divertingDeviceType = in.readUSHORT();
    _calledDeviceType = in.readUSHORT();
    _localConnectionState = in.readUSHORT();
    _eventCause = in.readUSHORT();
    // Every floating field, whatever its tag, is kept in the map so writeMSG can send it again.
    // Only tags 25, 44 and 28 also set an ID, and a non-string field with one of those tags sets
    // it to null through the instanceof check.
    while (in.available() > 0) {
      CRACTIMessageField field = in.readMFIELD();
      putField(_mfields, field);
      String value = field instanceof CRACTIUTF8StringMessageField ? ((CRACTIUTF8StringMessageField) field).value : null;
      if (field.tag == 25) _connectionDeviceId = value;
      else if (field.tag == 44) _divertingDeviceId = value;
      else if (field.tag == 28) _calledDeviceId = value;
    }
  }

  /** As above, with the call's remasks (one field each). */
  public CRACTICallDivertedEvent(int monitorId, int peripheralId, int peripheralType, int connectionDeviceIdType, int connectionCallId, int serviceNumber, int serviceId, int divertingDeviceType, int calledDeviceType, int localConnectionState, int eventCause, String connectionDeviceId, String divertingDeviceId, String calledDeviceId, List<CRACTIRemaskField> remasks)
  {
      // The device-ID fields are put first, so the remasks follow them in the map and on the wire.
      this(monitorId, peripheralId, peripheralType, connectionDeviceIdType, connectionCallId, serviceNumber, serviceId, divertingDeviceType, calledDeviceType, localConnectionState, eventCause, connectionDeviceId, divertingDeviceId, calledDeviceId);
      putFields(_mfields, remasks);
  }

  @Override
  public void writeMSG(CRACTIOutputStream out, int acmiVersion)
      throws IOException {
    super.writeMSG(out, acmiVersion);
    out.writeUINT(_monitorId);
    out.writeUINT(_peripheralId);
    out.writeUSHORT(_peripheralType);
    out.writeUSHORT(_connectionDeviceIdType);
    out.writeUINT(_connectionCallId);
    out.writeUINT(_serviceNumber);
    out.writeUINT(_serviceId);
    // Device types go through writeDeviceType with the version, rather than a plain writeUSHORT.
    writeDeviceType(_divertingDeviceType, out, acmiVersion);
    writeDeviceType(_calledDeviceType, out, acmiVersion);
    out.writeUSHORT(_localConnectionState);
    out.writeUSHORT(_eventCause);
    // Fields go out in the order they were added or read.
    for (CRACTIMessageField field: _mfields.values()) {
      try {
        switch (field.tag) {
        // device id fields: connection (25), diverting (44), called (28)
        case 25:
        case 44:
        case 28:
          // Device-ID tags go through writeDeviceId with false as its last argument; every other
          // field, such as a remask, is written directly.
          writeDeviceId(field, out, acmiVersion, false);
          break;
        default:
          out.writeMFIELD(field);
        }
      } catch (IOException e) {
        // Adds the failing tag to the message; the original exception survives only as text, not
        // as the cause.
        throw new IOException("Unable to write floating field: " + field.tagString() + "Nested Exception is: " + e.toString());
      }
    }
  }

  @Override
  public String paramString() {
    // Shows the ID fields rather than the map, so remasks do not appear.
    return (super.paramString() + ", monitorId: " + _monitorId
        + ", peripheralId: " + _peripheralId + ", peripheralType: "
        + _peripheralType + ", connectionDeviceIdType: "
        + _connectionDeviceIdType + ", connectionCallId: " + _connectionCallId
        + ", serviceNumber: " + _serviceNumber + ", serviceId: " + _serviceId
        + ", divertingDeviceType: " + _divertingDeviceType
        + ", calledDeviceType: " + _calledDeviceType
        + ", localConnectionState: " + _localConnectionState + ", eventCause: "
        + _eventCause + ", connectionDeviceId: " + _connectionDeviceId
        + ", divertingDeviceId: " + _divertingDeviceId + ", calledDeviceId: "
        + _calledDeviceId);
  }

  /**
   * The only accessor; other values are visible only through paramString.
   */
  public int getConnectionCallId() {
    return _connectionCallId;
  }

  @Override
  public String shortDescriptString() {
    // Base description plus the connection call ID, the same form the dequeued event uses.
    return super.shortDescriptString() + " CId: " + _connectionCallId;
  }
}
