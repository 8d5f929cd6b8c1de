/*
 * Represents a call-start event with ten fixed numeric values, a device ID field, optional string
 * fields (ANI, DNIS, dialed number, caller-entered digits, ten call variables, wrap-up data) and
 * named variables and arrays. The value constructors store each value in a public field and, for
 * the strings, also as a tagged field in an insertion-ordered map. The stream constructor reads
 * the fixed part and passes each incoming field to putField with that map. writeMSG writes the
 * fixed part in the order the stream constructor reads it, then every field from the map, sending
 * the device-ID-like tags through writeDeviceId. paramString and shortDescriptString render the
 * values as text.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTIBeginCallEvent extends CRACTIMessage implements CRACTIECCEvent {

  public int          monitorID;
  public int          peripheralID;
  public int          peripheralType;
  public int          numCTIClients;
  public int          numNamedVars;
  public int          numNamedArrays;
  public int          callType;
  public int          connectionDeviceIDType;
  public int          connectionCallID;
  public int          calledPartyDisposition;
  public String       connectionDeviceID;
  public String       ani;
  public String       dnis;
  public String       dialedNumber;
  public String       callerEnteredDigits;
  public String       callVar1;
  public String       callVar2;
  public String       callVar3;
  public String       callVar4;
  public String       callVar5;
  public String       callVar6;
  public String       callVar7;
  public String       callVar8;
  public String       callVar9;
  public String       callVar10;
  public String       wrapupData;
  public byte[]       callReferenceId;
  /**
   * Named variables map to Strings and named arrays to Lists; paramString uses this to tell them
   * apart.
   */
  protected Map       eccs = new HashMap(10);

  /**
   * Insertion-ordered, so writeMSG emits fields in the order the constructors put them: device ID
   * first, then the optional strings in constructor order.
   */
  private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap(30);

  /**
   * Reads the fixed part in this order: monitor, peripheral, peripheral type, the three counts,
   * call type, device ID type, call ID, disposition. String values are not set from the stream.
   */
  CRACTIBeginCallEvent(
    CRACTIMessageHeader mhdr,
    CRACTIInputStream   in,
    Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException {

    // Only the header goes to the superclass; all body values are read here.
    super(mhdr);
    this.monitorID = in.readUINT();
    this.peripheralID = in.readUINT();
    this.peripheralType = in.readUSHORT();
    this.numCTIClients = in.readUSHORT();
    this.numNamedVars = in.readUSHORT();
    this.numNamedArrays = in.readUSHORT();
    this.callType = in.readUSHORT();
    this.connectionDeviceIDType = in.readUSHORT(); // writeMSG sends it after the call type

    this.connectionCallID = in.readUINT();

    // The disposition is the last fixed value; every byte after it belongs to tagged fields.
    this.calledPartyDisposition = in.readUSHORT();

    List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(0);

    /* read any MFIELDs */

    while (in.available() > 0) {

      putField(this.mfields, in.readMFIELD()); // kept, so the event reads as sent
    }

    Iterator i = mfields.iterator();

    /* the MFIELDs are consumed but not kept */
    while (i.hasNext()) {
      i.next();
    }
  }



  /**
   * Builds the event from its values; named variables and arrays in
   * eccs are added as extra message fields.
   */

  public CRACTIBeginCallEvent(
    int monitorID,
    int peripheralID,
    int peripheralType,
    int numCTIClients,
    int numNamedVars,
    int numNamedArrays,
    int callType,
    int connectionDeviceIDType,
    int connectionCallID,
    int calledPartyDisposition,
    String connectionDeviceID,
    String ani,
    String dnis,
    String dialedNumber,
    String callerEnteredDigits,
    String callVar1,
    String callVar2,
    String callVar3,
    String callVar4,
    String callVar5,
    String callVar6,
    String callVar7,
    String callVar8,
    String callVar9,
    String callVar10,
    String wrapupData,
    Map  eccs)  {

    // The numeric values are stored as given. numNamedVars and numNamedArrays are not computed
    // from eccs here.
    super(new CRACTIMessageHeader(23));

    this.monitorID              = monitorID;
    this.peripheralID           = peripheralID;
    this.peripheralType         = peripheralType;
    this.numCTIClients          = numCTIClients;
    this.numNamedVars           = numNamedVars;
    this.numNamedArrays         = numNamedArrays;
    this.callType               = callType;
    this.connectionDeviceIDType = connectionDeviceIDType;
    this.connectionCallID       = connectionCallID;
    this.calledPartyDisposition = calledPartyDisposition;
    this.connectionDeviceID     = connectionDeviceID;

    // Added unconditionally and first, so tag 25 always leads the field map.
    CRACTIMessageField mfield =
      new CRACTIUTF8StringMessageField(
        (short) 25,
        connectionDeviceID,
        64);

    mfields.put(new Short(mfield.tag), mfield);
    
    // Every string is kept in its public field even when null, but only non-null ones become
    // message fields. paramString prints "null" for the rest.
    this.ani                    = ani;
    this.dnis                   = dnis;
    this.dialedNumber           = dialedNumber;
    this.callerEnteredDigits    = callerEnteredDigits;
    this.callVar1               = callVar1;
    this.callVar2               = callVar2;
    this.callVar3               = callVar3;
    this.callVar4               = callVar4;
    this.callVar5               = callVar5;
    this.callVar6               = callVar6;
    this.callVar7               = callVar7;
    this.callVar8               = callVar8;
    this.callVar9               = callVar9;
    this.callVar10              = callVar10;
    this.wrapupData             = wrapupData;

    // ANI uses tag 8 with a 40-byte limit and the three-argument field constructor; the strings
    // from DNIS on pass an extra true argument.
    if (ani != null) {

      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 8,
              ani,
              40);

      mfields.put(new Short(mfield.tag), mfield);
    }

    // DNIS has a 32-byte limit, smaller than the 40 bytes used by the other optional strings.
    if (dnis != null) {

        mfield =
            new CRACTIUTF8StringMessageField(
                (short) 10,
                dnis,
                32,
                true);

        mfields.put(new Short(mfield.tag), mfield);
    }

    // Dialed number and caller-entered digits take tags 11 and 12.
    if (dialedNumber != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 11,
              dialedNumber,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callerEnteredDigits != null) {

      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 12,
              callerEnteredDigits,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    // The call variables use consecutive tags 13 to 22, each limited to 40 bytes; for example,
    // callVar5 is tag 17.
    if (callVar1 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 13,
              callVar1,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar2 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 14,
              callVar2,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar3 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 15,
              callVar3,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar4 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 16,
              callVar4,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar5 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 17,
              callVar5,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar6 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 18,
              callVar6,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar7 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 19,
              callVar7,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar8 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 20,
              callVar8,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar9 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 21,
              callVar9,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar10 != null) {
      mfield =
          new CRACTIUTF8StringMessageField(
              (short) 22,
              callVar10,
              40,
              true);

      this.mfields.put(new Short(mfield.tag), mfield);
    }

    // Wrap-up data takes tag 46, outside the run used by the call variables, and is the last
    // string field added here.
    if (wrapupData != null) {
        mfield =
            new CRACTIUTF8StringMessageField(
                (short) 46,
                wrapupData,
                40,
                true);

        this.mfields.put(new Short(mfield.tag), mfield);
      }


    // No constructor argument sets the call reference, and no field is built for it.
    this.callReferenceId = null;

    // A null or empty map adds nothing; otherwise insertExpVars receives this event and the
    // entries.
    if (eccs != null  && eccs.size() > 0 )  {
      this.insertExpVars(this, eccs);
    }
  }

  /** As above, with the wrap-up data as a list (one field each). */
  public CRACTIBeginCallEvent(int monitorID, int peripheralID, int peripheralType, int numCTIClients, int numNamedVars, int numNamedArrays, int callType, int connectionDeviceIDType, int connectionCallID, int calledPartyDisposition, String connectionDeviceID, String ani, String dnis, String dialedNumber, String callerEnteredDigits, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> wrapupData, Map eccs)
  {
      // Passing null wrap-up data means the delegate adds no tag-46 field and leaves the
      // wrapupData field null. paramString then shows "wrapupData: null" even when the list has
      // entries.
      this(monitorID, peripheralID, peripheralType, numCTIClients, numNamedVars, numNamedArrays, callType, connectionDeviceIDType, connectionCallID, calledPartyDisposition, connectionDeviceID, ani, dnis, dialedNumber, callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, eccs);
      // Runs after the delegate has finished, so the list's entries follow everything the delegate
      // put in the map.
      putFields(mfields, wrapupData);
  }



  public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {

    // Header first, then the fixed part in exactly the order the stream constructor reads it.
    super.writeMSG(out, acmiVersion);

    out.writeUINT(this.monitorID);
    out.writeUINT(this.peripheralID);
    out.writeUSHORT(this.peripheralType);
    out.writeUSHORT(this.numCTIClients);
    out.writeUSHORT(this.numNamedVars);
    out.writeUSHORT(this.numNamedArrays);
    out.writeUSHORT(this.callType);
    out.writeUSHORT(this.connectionDeviceIDType);
    out.writeUINT(this.connectionCallID);
    out.writeUSHORT(this.calledPartyDisposition);

    // Fields leave in map insertion order.
    for (CRACTIMessageField mfield : mfields.values()) {
        switch(mfield.tag) {
            // Device ID, ANI, DNIS and dialed number (tags 25, 8, 10, 11) go through writeDeviceId
            // with the protocol version; every other tag is written unchanged.
            case 25:
            case 8:
            case 10:
            case 11:
                writeDeviceId(mfield, out, acmiVersion, false);
                break;
            default:
                out.writeMFIELD(mfield);
        }
     }
  }



  /**
   * Class CRACTIBeginCallEvent, Return string of values for this class
   *
   *
   */

  public String paramString() {

    // Starts from the superclass string, so these entries follow its values.
    StringBuffer buf = new StringBuffer(super.paramString());

    buf.append(", monitorID: " + this.monitorID);
    buf.append(", peripheralID: " + this.peripheralID);
    buf.append(", peripheralType: " + this.peripheralType);
    buf.append(", numCTIClients: " + this.numCTIClients);
    buf.append(", numNamedVars: " + this.numNamedVars);
    buf.append(", numNamedArrays: " + this.numNamedArrays);
    buf.append(", callType: " + this.callType);
    buf.append(", connectionDeviceIDType: " + this.connectionDeviceIDType);
    buf.append(", connectionCallID: " + this.connectionCallID);
    buf.append(", calledPartyDisposition: " + this.calledPartyDisposition);
    buf.append(", connectionDeviceID: " + this.connectionDeviceID);
    buf.append(", ani: " + this.ani);
    buf.append(", dnis: " + this.dnis);
    buf.append(", dialedNumber: " + this.dialedNumber);
    buf.append(", callerEnteredDigits: " + this.callerEnteredDigits);
    buf.append(", callVar1: " + this.callVar1);
    buf.append(", callVar2: " + this.callVar2);
    buf.append(", callVar3: " + this.callVar3);
    buf.append(", callVar4: " + this.callVar4);
    buf.append(", callVar5: " + this.callVar5);
    buf.append(", callVar6: " + this.callVar6);
    buf.append(", callVar7: " + this.callVar7);
    buf.append(", callVar8: " + this.callVar8);
    buf.append(", callVar9: " + this.callVar9);
    buf.append(", callVar10: " + this.callVar10);
    buf.append(", wrapupData: " + this.wrapupData);

    /* named variables are Strings, named arrays are Lists */
    if (eccs != null) {
      // For example, name "x" holding the List ["a", "b"] appends ", x[0]: a, x[1]: b". Values of
      // any other type add nothing.
      Iterator iterator = eccs.keySet().iterator();
      while (iterator.hasNext()) {
        String name = (String) iterator.next();
        Object obj = eccs.get(name);

        if (obj instanceof String) {
            buf.append(", " + name + ": " + obj);
        }
        else if (obj instanceof List) {
            List list = (List) obj;
            for (int ii=0; ii<list.size(); ii++) {
              buf.append(", " + name);
              buf.append("[" + ii + "]: " + list.get(ii));
            }
        }
      }
    }   
    
    return buf.toString();
  }
  
  /**
   * Returns the live map, so a caller's changes alter what writeMSG sends.
   */
  public Map<Short, CRACTIMessageField> getMFieldMap() {
      return this.mfields;
  }

  
  /**
   * Only the count changes; writeMSG sends the value as stored, not a count of fields.
   */
  @Override 
  public void setNumNamedVariables(int numNV) {
      numNamedVars = numNV;
  }
  
  @Override
  public void setNumNamedArrays(int numNA) {
      numNamedArrays = numNA;
  }
  
  /**
   * For example, call ID 4711 appends " CID: 4711" to the superclass string.
   */
  public String shortDescriptString() {
      return( super.shortDescriptString() + " CID: "  + connectionCallID);
  }
}
