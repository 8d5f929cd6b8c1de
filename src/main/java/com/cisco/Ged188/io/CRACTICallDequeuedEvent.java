/*
 * Models a call-dequeued event as a set of public final fields and converts it to and from the
 * wire. The stream constructor reads the fixed-width part in a set order, then reads floating
 * fields until the stream is empty, accepting only the two device IDs, the three skill-group
 * values and remask fields. writeMSG emits the same fixed part in the same order, then the device
 * IDs, the skill-group fields when the count is positive, and the stored remasks last. The public
 * constructors build an outgoing event, and the longer one also stores remasks.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * This message may not have floating fields. This class will
 * throw CRACTIInvalidMessageException if it finds any floating field.
 */

public class CRACTICallDequeuedEvent extends CRACTIMessage {
  /**
   * Every field is final, so each constructor must assign all of them exactly once; the
   * no-argument constructor fills them with -1 or null.
   */
  public final int connectionCallID;
  public final int eventCause;
  public final int monitorID;
  public final int peripheralID;
  public final int peripheralType;
  public final int connectionDeviceIDType;
  public final int serviceNumber;
  public final int serviceID;
  public final int queueDeviceType;
  public final int numQueued;
  public final int numSkillGroups;
  public final int localConnectionState;
  public final String connectionDeviceID;
  public final String queueDeviceID;
  public final int skillGroupNumber;
  public final int skillGroupID;
  public final int skillGroupPriority;
  /**
   * Holds only remasks: the stream constructor stores tag REMASK_TAG fields here, and the remask
   * constructor adds the given list. Being a LinkedHashMap, its values come back in insertion
   * order. It is a raw type, so writeMSG casts each value back to CRACTIMessageField.
   */
  private final Map mfields = new java.util.LinkedHashMap(40);

  private static final String MONITOR_ID_CONST = "monitorid";

  private static final String PERIPH_ID_CONST = "peripheralid";

  private static final String PERIPH_TYPE_CONST = "peripheraltype";

  private static final String CONN_DEV_ID_TYPE_CONST = "connectiondeviceidtype";

  private static final String CONN_CALL_ID_CONST = "connectioncallid";

  private static final String SERVICE_NUM_CONST = "servicenumber";

  private static final String SERVICE_ID_CONST = "serviceid";

  private static final String Q_DEV_TYPE_CONST = "queuedevicetype";

  private static final String NUM_QUEUED_CONST = "numqueued";

  private static final String NUM_SKILLGROUPS_CONST = "numskillgroups";

  private static final String LOCAL_CONN_STATE_CONST = "localconnectionstate";

  private static final String EVENTCAUSE_CONST = "eventcause";

  private static final String CONN_DEV_ID_CONST = "connectiondeviceid";

  private static final String Q_DEV_ID_CONST = "queuedeviceid";

  private static final String SKILLGROUP_NUMBER_CONST = "skillgroupnumber";

  private static final String SKILLGROUP_ID_CONST = "skillgroupid";

  private static final String SKILLGROUP_PRIORITY_CONST = "skillgrouppriority";

  private static final String DEQUEUE_TYPE_CONST = "dequeuetype";

  private static final int DEQUEUED_MAX_SKILL_GROUPS = 20;

  /**
   * Sets every int to -1 and both device IDs to null, the same values the stream constructor
   * leaves for fields that are absent.
   */
  CRACTICallDequeuedEvent() {
    connectionCallID = -1;
    eventCause = -1;
    monitorID = -1;
    peripheralID = -1;
    peripheralType = -1;
    connectionDeviceIDType = -1;
    serviceNumber = -1;
    serviceID = -1;
    queueDeviceType = -1;
    numQueued = -1;
    numSkillGroups = -1;
    localConnectionState = -1;
    connectionDeviceID = null;
    queueDeviceID = null;
    skillGroupNumber = -1;
    skillGroupID = -1;
    skillGroupPriority = -1;
  }

  CRACTICallDequeuedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in,
      Integer acmiVersion) throws IOException, CRACTIInvalidMessageException {
    // The reads below must follow writeMSG's order and widths (UINT vs USHORT) exactly; swapping
    // two lines would shift every later value.
    super(mhdr);
    monitorID = in.readUINT();
    peripheralID = in.readUINT();
    peripheralType = in.readUSHORT();
    connectionDeviceIDType = in.readUSHORT();
    connectionCallID = in.readUINT();
    serviceNumber = in.readUINT();
    serviceID = in.readUINT();
    queueDeviceType = in.readUSHORT();
    numQueued = in.readUSHORT();
    numSkillGroups = in.readUSHORT();
    localConnectionState = in.readUSHORT();
    eventCause = in.readUSHORT();
    // The floating fields writeMSG sends: the two device IDs, the skill group values, then remasks.
    String connection = null, queue = null;
    // Temporaries are needed because final fields cannot be assigned inside a loop. Each slot
    // stays -1 unless its tag appears, and a repeated tag keeps the last value. For example, a
    // stream holding only tags 25 and 62 gives queueDeviceID null, a set skillGroupNumber, and -1
    // for skillGroupID and skillGroupPriority.
    int[] group = {-1, -1, -1};
    // Floating fields run to the end of the stream, so anything left in it after this message's
    // body would be read as another field.
    while (in.available() > 0) {
      CRACTIMessageField mfield = in.readMFIELD();
      switch (mfield.tag) {
      // Each cast expects the field type writeMSG uses for that tag: string for 25 and 45, int for
      // 62 and 63, and unsigned short for 64.
      case 25: connection = ((CRACTIUTF8StringMessageField) mfield).value; break;
      case 45: queue = ((CRACTIUTF8StringMessageField) mfield).value; break;
      case 62: group[0] = ((CRACTIIntMessageField) mfield).value; break;
      case 63: group[1] = ((CRACTIIntMessageField) mfield).value; break;
      case 64: group[2] = ((CRACTIUnsignedShortMessageField) mfield).value; break;
      case REMASK_TAG: putField(this.mfields, mfield); break;
      // Any other tag rejects the whole message; remasks are the only floating fields kept as they
      // are.
      default:
        throw (new CRACTIInvalidMessageException(
            "illegal message field of type: "
            + mfield.tagString()));
      }
    }
    connectionDeviceID = connection;
    queueDeviceID = queue;
    skillGroupNumber = group[0];
    skillGroupID = group[1];
    skillGroupPriority = group[2];
  }

  public CRACTICallDequeuedEvent(int monitorID, int peripheralID,
      int peripheralType, int connectionDeviceIDType, int connectionCallID,
      int serviceNumber, int serviceID, int queueDeviceType,
      int numQueued, int numSkillGroups, int localConnectionState,
      int eventCause, String connectionDeviceID, String queueDeviceID, int skillGroupNumber,
      int skillGroupID, int skillGroupPriority) throws CRACTIInvalidMessageException {
    super(new CRACTIMessageHeader(86));
    this.monitorID = monitorID;
    this.peripheralID = peripheralID;
    this.peripheralType = peripheralType;
    this.connectionDeviceIDType = connectionDeviceIDType;
    this.connectionCallID = connectionCallID;
    this.serviceNumber = serviceNumber;
    this.serviceID = serviceID;
    this.queueDeviceType = queueDeviceType;
    this.numQueued = numQueued;
    this.numSkillGroups = numSkillGroups;
    this.localConnectionState = localConnectionState;
    this.eventCause = eventCause;
    this.skillGroupNumber = skillGroupNumber;
    this.skillGroupID = skillGroupID;
    this.skillGroupPriority = skillGroupPriority;
    this.connectionDeviceID = connectionDeviceID;
    this.queueDeviceID = queueDeviceID;
    // Only one set of skill-group values is stored, so a count above one is rejected, while 0, 1
    // and negative counts pass. For example, numSkillGroups 2 throws, and no object is returned.
    if ( this.numSkillGroups > 1 )
    {
      throw new CRACTIInvalidMessageException(
          "CRS does not support more than 1 queue is dequeued: "
              + numSkillGroups );
    }
  }

  /** As above, with the call's remasks (one field each). */
  public CRACTICallDequeuedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int serviceNumber, int serviceID, int queueDeviceType, int numQueued, int numSkillGroups, int localConnectionState, int eventCause, String connectionDeviceID, String queueDeviceID, int skillGroupNumber, int skillGroupID, int skillGroupPriority, List<CRACTIRemaskField> remasks) throws CRACTIInvalidMessageException
  {
      // Delegates first, so the remasks are stored only if the skill-group check passes.
      this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, serviceNumber, serviceID, queueDeviceType, numQueued, numSkillGroups, localConnectionState, eventCause, connectionDeviceID, queueDeviceID, skillGroupNumber, skillGroupID, skillGroupPriority);
      putFields(mfields, remasks);
  }

  public void writeMSG(CRACTIOutputStream out, int acmiVersion)
      throws IOException {
    // Header first, then the fixed fields in the same order and widths the stream constructor
    // reads.
    super.writeMSG(out, acmiVersion);
    out.writeUINT(monitorID);
    out.writeUINT(peripheralID);
    out.writeUSHORT(peripheralType);
    out.writeUSHORT(connectionDeviceIDType);
    out.writeUINT(connectionCallID);
    out.writeUINT(serviceNumber);
    out.writeUINT(serviceID);
    out.writeUSHORT(queueDeviceType);
    out.writeUSHORT(numQueued);
    out.writeUSHORT(numSkillGroups);
    out.writeUSHORT(localConnectionState);
    out.writeUSHORT(eventCause);
    // Both device IDs are always written, with tags 25 and 45, each with a third argument of 64.
    out.writeMFIELD(new CRACTIUTF8StringMessageField(
        (short) 25, connectionDeviceID,
        64));
    out.writeMFIELD(new CRACTIUTF8StringMessageField(
        (short) 45, queueDeviceID,
        64));
    // Skill-group fields go out only when the count is positive. With numSkillGroups 0, a reader
    // gets -1 for all three values even if they were set here.
    if (numSkillGroups > 0)
    {
      out
          .writeMFIELD(new CRACTIIntMessageField(
              (short) 62, new Integer(
                  skillGroupNumber)));
      out.writeMFIELD(new CRACTIIntMessageField(
          (short) 63, new Integer(
              skillGroupID)));
      out
          .writeMFIELD(new CRACTIUnsignedShortMessageField(
              (short) 64, new Integer(
                  skillGroupPriority)));
    }
    // Written last, after the skill-group fields, in the map's insertion order.
    for (Object remask : mfields.values()) out.writeMFIELD((CRACTIMessageField) remask); // the remasks the server adds
  }

  /**
   * Shows every fixed and floating value but not the stored remasks.
   */
  public String paramString() {
    return (super.paramString() + ", monitorID: " + monitorID
        + ", peripheralID: " + peripheralID + ", peripheralType: "
        + peripheralType + ", connectionDeviceIDType: "
        + connectionDeviceIDType + ", ConnectionCallID: " + connectionCallID
        + ", serviceNumber: " + serviceNumber + ", serviceID: " + serviceID
        + ", queueDeviceType: " + queueDeviceType + ", numQueued: "
        + numQueued + ", numSkillGroups: " + numSkillGroups
        + ", localConnectionState: " + localConnectionState + ", eventCause: "
        + eventCause + ", connectionDeviceID: " + connectionDeviceID
        + ", queueDeviceID: " + queueDeviceID + ", skillGroupNumber: "
        + skillGroupNumber + ", skillGroupID: " + skillGroupID
        + ", skillGroupPriority: " + skillGroupPriority);
  }

  /**
   * Adds only the connection call ID to the base short description.
   */
  public String shortDescriptString() {
    return (super.shortDescriptString()
        + " CID: " + connectionCallID);
  }
}
