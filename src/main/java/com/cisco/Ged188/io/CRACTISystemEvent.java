/*
 * Carries a system event message: a fixed block of status, controller time, an event ID with three
 * integer arguments and a device type, followed by optional tagged fields for text and event
 * device ID. It can be built from a stream, from explicit values, or from a string table that
 * feeds the value constructor. writeMSG sends the fixed block in the same order the stream
 * constructor reads it, then the optional fields held in the map, so a field goes out only when a
 * constructor stored it.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  * The system event message.
  */
public class CRACTISystemEvent extends CRACTIMessage
{
  /**
   * Fixed-part values, read and written in declaration order; pgStatus, the event ID and its three
   * arguments use UINT, and eventDeviceType uses USHORT.
   */
  public final int pgStatus;
  public final Date icmCentralControllerTime;
  public final int systemEventID;
  public final int systemEventArg1;
  public final int systemEventArg2;
  public final int systemEventArg3;
  public final int eventDeviceType;
  /**
   * Both this and eventDeviceID are null when the matching tagged field was absent.
   */
  public final String text;
  public final String eventDeviceID;

  /**
    * Structure containing the mfield elements
    */
  private final Map mfields = new HashMap(15);

  /**
    * The constructor used when reading the message from a socket stream
    */
  CRACTISystemEvent(CRACTIMessageHeader mhdr,CRACTIInputStream in, Integer acmiVersion)
    throws IOException,CRACTIInvalidMessageException
  {
    super(mhdr);

    pgStatus = in.readUINT();
    icmCentralControllerTime = in.readTIME();
    systemEventID = in.readUINT();
    systemEventArg1 = in.readUINT();
    systemEventArg2 = in.readUINT();
    systemEventArg3 = in.readUINT();
    eventDeviceType = in.readUSHORT();

    // Every remaining byte is read as tagged fields before any tag is checked, so an unknown tag
    // throws only after the rest of the stream has been consumed.
    List mfields = new ArrayList();

    // --	Read mfields
    while (in.available() > 0) {
      mfields.add(in.readMFIELD());
    }

    // Locals collect the values so each final field is assigned once after the loop; a repeated
    // tag overwrites both the earlier local value and its map entry.
    String text = null;
    String eventDeviceID = null;

    // --	Initialize message field
    for (
      Iterator i = mfields.iterator();
      i.hasNext();
    ) {
      // --	Check message field
      CRACTIMessageField mfield = (CRACTIMessageField)i.next();

      // Only tags 7 and 206 are accepted, in either order; any other tag throws, which rejects the
      // whole message.
      switch (mfield.tag)
      {
        // --	Text
        case 7:
          text = ((CRACTIUTF8StringMessageField)mfield).value;
          this.mfields.put(new Short(mfield.tag),mfield);
          break;

        // --	Event Device ID
        case 206:
          eventDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
          this.mfields.put(new Short(mfield.tag),mfield);
          break;

        // --	invalid message field
        default:
          throw new CRACTIInvalidMessageException("illegal message field of type: "+mfield.tagString());
      }
    }

    this.text = text;
    this.eventDeviceID = eventDeviceID;
  }

  /**
    * The constructor used when creating the message in an application
    */
  public CRACTISystemEvent(
    int pgStatus,
    Date icmCentralControllerTime,
    int systemEventID,
    int systemEventArg1,
    int systemEventArg2,
    int systemEventArg3,
    int eventDeviceType,
    String text,
    String eventDeviceID
  ) {
  
    // Header type 31 is fixed for this message; a null text or device ID leaves that field out of
    // the map, so writeMSG omits it.
    super(new CRACTIMessageHeader(31));
    this.pgStatus = pgStatus;
    this.icmCentralControllerTime = icmCentralControllerTime;
    this.systemEventID = systemEventID;
    this.systemEventArg1 = systemEventArg1;
    this.systemEventArg2 = systemEventArg2;
    this.systemEventArg3 = systemEventArg3;
    this.eventDeviceType = eventDeviceType;

    this.text = text;
    if (text != null) {
      CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short)7,text,255,true);
      mfields.put(new Short(mfield.tag),mfield);
    }

    this.eventDeviceID = eventDeviceID;
    if (eventDeviceID != null) {
      CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short)206,eventDeviceID,64,true);
      mfields.put(new Short(mfield.tag),mfield);
    }
  }

  /**
    * Constructs the message from a table of parameter strings.
    */
  public CRACTISystemEvent(Hashtable paramTable) {
  
    // Keys are lower-case names. The seven numeric entries must be present and parseable, or
    // parseInt or parseLong throws NumberFormatException, while text and eventdeviceid may be
    // missing and become null. The time entry is milliseconds since the epoch, so "0" gives the
    // epoch instant.
    this(
      Integer.parseInt((String)paramTable.get("pgstatus")),
      new Date(Long.parseLong((String)paramTable.get("icmcentralcontrollertime"))),
      Integer.parseInt((String)paramTable.get("systemeventid")),
      Integer.parseInt((String)paramTable.get("systemeventarg1")),
      Integer.parseInt((String)paramTable.get("systemeventarg2")),
      Integer.parseInt((String)paramTable.get("systemeventarg3")),
      Integer.parseInt((String)paramTable.get("eventdevicetype")),
      (String)paramTable.get("text"),
      (String)paramTable.get("eventdeviceid")
     );
  }

  /**
    * Write the message to the provided OutputStream
    */
  public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
  {
    super.writeMSG(out, acmiVersion);

    out.writeUINT(pgStatus);
    out.writeTIME(icmCentralControllerTime);
    out.writeUINT(systemEventID);
    out.writeUINT(systemEventArg1);
    out.writeUINT(systemEventArg2);
    out.writeUINT(systemEventArg3);
    out.writeUSHORT(eventDeviceType);

    // HashMap iteration order is not fixed, so text and device ID may be written in either order;
    // the stream constructor switches on the tag and accepts both.
    for (
      Iterator i = mfields.values().iterator();
      i.hasNext();
    ) {
      out.writeMFIELD((CRACTIMessageField)i.next());
    }
  }

  /**
    * String of the message parameters
    */
  public String paramString()
  {
    return super.paramString()
      +"pgStatus:"+pgStatus
      +"icmCentralControllerTime:"+icmCentralControllerTime
      +"systemEventID:"+systemEventID
      +"systemEventArg1:"+systemEventArg1
      +"systemEventArg2:"+systemEventArg2
      +"systemEventArg3:"+systemEventArg3
      +"eventDeviceType:"+eventDeviceType
      +"text:"+text
      +"eventDeviceID:"+eventDeviceID;
  }
}
