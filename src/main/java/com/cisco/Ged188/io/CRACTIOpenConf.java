/*
 * Decodes and encodes the reply to an open request: a fixed block of agent and peripheral status
 * values followed by tagged optional fields. The stream constructor reads the fixed block and then
 * reads every remaining field from the input. It sorts each field by tag: single-value fields go
 * into a map keyed by tag, and multiline peripheral fields go into an ordered list plus two
 * parallel value lists. The value constructors build the same two collections from their
 * arguments. writeMSG writes the fixed block, then the map, then the ordered list when the
 * protocol version is 14 or higher, and paramString renders the decoded values for logging.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fixed fields are final, but the optional string fields and configMsgMaskGranted are public
 * and mutable. Changing them after construction does not change what writeMSG sends, because it
 * writes only the stored field objects.
 */
public class CRACTIOpenConf extends CRACTIInvokeMessage {

  // Defined Constants for peripheralType
  public static final int SINGLE_LINE_ENABLED = 0x00000000;
  public static final int MULTI_LINE_ENABLED = 0x00000001;

  // fields
  public final int servicesGranted;

  public final int monitorID; // Monitor reference
  public final int pgStatus; // consists of 8 bits mapping to PG failover state
  public final int icmCentralControllerTime;
  public final boolean peripheralOnline;
  public final int peripheralType; // uSHORT (0x00=1 line, 0x01=multi line)
  public final int agentState;

  /**
   * Single-instance optional fields keyed by their tag as a Short. A second field with the same
   * tag replaces the first, so each tag is written at most once.
   */
  private final Map mfields = new HashMap(15);
  /** The config message mask granted to the client (field 241), 0 when absent. */
  public int configMsgMaskGranted;

  /**
   * Peripheral count from tag 228. It stays 0 when the tag is absent, and paramString then skips
   * the per-peripheral loop.
   */
  private int numPeripherals;
  /**
   * Parallel lists: entry i of fltPeripheralId pairs with entry i of multilineAgentControl. The
   * stream constructor always creates both, while the value constructor leaves them null unless
   * multiline data is supplied.
   */
  private ArrayList<Integer> fltPeripheralId;
  private ArrayList<Integer> multilineAgentControl;

  public String _agentExt = null;
  public String _agentID = null;
  public String _agentInstrument = null;
  public String _agentIDLong = null;

  /**
   * Multiline fields in wire order. They are kept in a list rather than in mfields because tags
   * 208 and 224 repeat once per peripheral.
   */
  private ArrayList multilineMFields = new ArrayList(3);

  public CRACTIOpenConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in,
      final Integer acmiVersion) throws IOException, CRACTIInvalidMessageException {
    super(mhdr, in);
    // The fixed fields must be read in exactly this order. writeMSG writes them in the same order,
    // so the two must change together.
    this.servicesGranted = in.readUINT();
    this.monitorID = in.readUINT();
    this.pgStatus = in.readUINT();
    this.icmCentralControllerTime = in.readUINT();
    this.peripheralOnline = in.readBOOL();
    this.peripheralType = in.readSHORT();
    this.agentState = in.readSHORT();
    // extracted optional fields
    String extract_agentExt = null;
    String extract_agentID = null;
    String extract_agentInstrument = null;
    String extract_agentIDLong = null;
    // multiline fields
    this.fltPeripheralId = new ArrayList<Integer>(1);
    this.multilineAgentControl = new ArrayList<Integer>(1);
    final List mfds = new ArrayList(5);

    // Only tagged fields follow the fixed block, so everything left in the stream is read before
    // any field is interpreted.
    while (in.available() > 0) {
      mfds.add(in.readMFIELD());
    }
    final Iterator i = mfds.iterator();

    while (i.hasNext()) {
      CRACTIMessageField mfield = (CRACTIMessageField) i.next();
      // Each tag is accepted only with its expected field class. A field of another class under a
      // known tag fails the cast with ClassCastException rather than
      // CRACTIInvalidMessageException.
      switch (mfield.tag) {
      case 4:
        extract_agentExt = ((CRACTIUTF8StringMessageField) mfield).value;
        this.mfields.put(new Short(mfield.tag), mfield);
        break;

      case 5:
        extract_agentID = ((CRACTIUTF8StringMessageField) mfield).value;
        this.mfields.put(new Short(mfield.tag), mfield);
        break;

      case 6:
        extract_agentInstrument = ((CRACTIUTF8StringMessageField) mfield).value;
        this.mfields.put(new Short(mfield.tag), mfield);
        break;

      case 194:
        extract_agentIDLong = ((CRACTIUTF8StringMessageField) mfield).value;
        this.mfields.put(new Short(mfield.tag), mfield);
        break;

      case 208:
        // acmiVersion is unboxed only when a multiline tag appears, so a null version fails only
        // for messages that carry such tags. For example, fields 228=2, 208=a, 224=x, 208=b, 224=y
        // give numPeripherals 2, fltPeripheralId [a, b] and multilineAgentControl [x, y].
        if (acmiVersion >= 14) {
          this.fltPeripheralId.add(((CRACTIUnsignedIntMessageField) mfield).value);
          multilineMFields.add(mfield);
        } else {
          throw new CRACTIInvalidMessageException("message field " + mfield.tagString()
              + "not supported in this version", this.invokeId, 3);
        }
        break;
      case 224:
        if (acmiVersion >= 14) {
          this.multilineAgentControl.add(((CRACTIUnsignedShortMessageField) mfield).value);
          multilineMFields.add(mfield);
        } else {
          throw new CRACTIInvalidMessageException("message field " + mfield.tagString()
              + "not supported in this version", this.invokeId, 3);
        }
        break;
      case 228:
        if (acmiVersion >= 14) {
          // Unlike 208 and 224, a repeated 228 overwrites the count instead of adding an entry.
          this.numPeripherals = ((CRACTIUnsignedShortMessageField) mfield).value;
          multilineMFields.add(mfield);
        } else {
          throw new CRACTIInvalidMessageException("message field " + mfield.tagString()
              + "not supported in this version", this.invokeId, 3);
        }
        break;
      case 241:
        this.configMsgMaskGranted = ((CRACTIUnsignedIntMessageField) mfield).value;
        this.mfields.put(new Short(mfield.tag), mfield);
        break;
      default:

        // Any tag not listed above rejects the whole message, so a new optional field needs its
        // own case here.
        throw new CRACTIInvalidMessageException(
            "illegal message field of type: " + mfield.tagString(), this.invokeId,
            3);
      }
    }
    // update the singular populated member fields
    this._agentExt = extract_agentExt;
    this._agentID = extract_agentID;
    this._agentInstrument = extract_agentInstrument;
    this._agentIDLong = extract_agentIDLong;
  }

  @Override
  public void writeMSG(final CRACTIOutputStream out, final int acmiVersion) throws IOException {
    // The superclass writes the header and invoke id first, then the fixed block follows in the
    // order the stream constructor reads it.
    super.writeMSG(out, acmiVersion);
    out.writeUINT(this.servicesGranted);
    out.writeUINT(this.monitorID);
    out.writeUINT(this.pgStatus);
    out.writeUINT(this.icmCentralControllerTime);
    out.writeBOOL(this.peripheralOnline);
    out.writeSHORT((short) this.peripheralType);
    out.writeSHORT((short) this.agentState);
    Iterator i = this.mfields.values().iterator();
    while (i.hasNext()) {
      out.writeMFIELD((CRACTIMessageField) i.next());
    }
    // Below version 14 the multiline fields are left out of the output. This matches the stream
    // constructor, which rejects them at those versions.
    if (acmiVersion >= 14) {
      // write out multi line message fields - if any present
      i = this.multilineMFields.iterator();
      while (i.hasNext()) {
        out.writeMFIELD((CRACTIMessageField) i.next());
      }
    }
  }

  // alternative instance constructor leaving out un-needed MField elements.
  public CRACTIOpenConf(final long invokeId, final int serviceRequested, final int monitorID,
      final int pgStatus, final int icmCentralControllerTime, final boolean peripheralOnline,
      final int peripheralType, final int agentState, final String agentExtension,
      final String agentID, final String agentInstrument, final String agentIDLong,
      final int numPeripherals, final ArrayList<Integer> fltPeripheralId,
      final ArrayList<Integer> multilineAgentControl) {

    // Builds a header with message type 4 for sending. Unlike the stream constructor, this
    // constructor checks none of the argument values.
    super(new CRACTIMessageHeader(4), invokeId);
    this.servicesGranted = serviceRequested;
    this.monitorID = monitorID;
    this.pgStatus = pgStatus;
    this.icmCentralControllerTime = icmCentralControllerTime;
    this.peripheralOnline = peripheralOnline;
    this.peripheralType = peripheralType;
    this.agentState = agentState;
    // Each non-null string becomes both a public field and a tagged field in mfields. A null
    // argument leaves both unset, so that field is neither shown nor written.
    CRACTIMessageField mfield = null;
    // optional fields
    if (agentExtension != null) {
      this._agentExt = agentExtension;
      mfield = new CRACTIUTF8StringMessageField((short) 4, agentExtension);
      this.mfields.put(new Short(mfield.tag), mfield);
    }
    if (agentID != null) {
      this._agentID = agentID;
      mfield = new CRACTIUTF8StringMessageField((short) 5, agentID);
      this.mfields.put(new Short(mfield.tag), mfield);
    }
    if (agentInstrument != null) {
      this._agentInstrument = agentInstrument;
      mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument);
      this.mfields.put(new Short(mfield.tag), mfield);
    }
    if (agentIDLong != null) {
      this._agentIDLong = agentIDLong;
      mfield = new CRACTIUTF8StringMessageField((short) 194, agentIDLong);
      this.mfields.put(new Short(mfield.tag), mfield);
    }
    // multiline fields
    if ((numPeripherals > 0) && (fltPeripheralId != null) && (multilineAgentControl != null)) {
      this.numPeripherals = numPeripherals;
      mfield = new CRACTIUnsignedShortMessageField((short) 228,
          Integer.valueOf(numPeripherals));
      this.multilineMFields.add(mfield);
      // The caller's lists are stored by reference, so later changes to them show up in
      // paramString but not in the field objects already built.
      this.fltPeripheralId = fltPeripheralId;
      this.multilineAgentControl = multilineAgentControl;
      for (int i = 0; i < numPeripherals; i++) {
        mfield = new CRACTIUnsignedIntMessageField((short) 208, fltPeripheralId.get(i));
        this.multilineMFields.add(mfield);
        mfield = new CRACTIUnsignedShortMessageField((short) 224,
            multilineAgentControl.get(i));
        this.multilineMFields.add(mfield);

      }
    }

  }

  /** As above, with the config message mask granted to the client (field 241). */
  public CRACTIOpenConf(final long invokeId, final int serviceRequested, final int monitorID, final int pgStatus, final int icmCentralControllerTime, final boolean peripheralOnline, final int peripheralType, final int agentState, final String agentExtension, final String agentID, final String agentInstrument, final String agentIDLong, final int numPeripherals, final ArrayList<Integer> fltPeripheralId, final ArrayList<Integer> multilineAgentControl, int configMsgMaskGranted)
  {
      // All shared setup runs first, so field 241 is added to mfields after the optional strings.
      this(invokeId, serviceRequested, monitorID, pgStatus, icmCentralControllerTime, peripheralOnline, peripheralType, agentState, agentExtension, agentID, agentInstrument, agentIDLong, numPeripherals, fltPeripheralId, multilineAgentControl);
      this.configMsgMaskGranted = configMsgMaskGranted;
      putField(mfields, new CRACTIUnsignedIntMessageField((short) 241, configMsgMaskGranted));
  }

  @Override
  public String paramString() {
    String retString = null;
    // fixed fields
    retString = super.paramString() + ",serviceGranted=" + this.servicesGranted + ",monitorID="
        + this.monitorID + ",pgStatus=" + this.pgStatus + ",peripheralOnline="
        + this.peripheralOnline + ",peripheralType=" + this.peripheralType + ",agentState="
        + this.agentState;
    // optional fields

    if (_agentExt != null)
      retString += ",agentExtension=" + this._agentExt;
    if (_agentID != null)
      retString += ",agentID=" + this._agentID;
    if (_agentInstrument != null)
      retString += ",agentInstrument=" + this._agentInstrument;
    if (_agentIDLong != null)
      retString += ",agentID_Long=" + this._agentIDLong;

    // Loop through multiline fields
    retString += ",numPeripherals=" + this.numPeripherals;
    // Reads both parallel lists by index up to numPeripherals, which relies on each list holding
    // that many entries.
    for (int i = 0; i < this.numPeripherals; i++) {
      retString += ",fltPeripheralId=" + this.fltPeripheralId.get(i) + ",multilineAgentControl="
          + this.multilineAgentControl.get(i);
    }
    return retString;
  }

}
