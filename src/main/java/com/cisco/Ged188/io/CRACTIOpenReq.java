/*
 * Decodes and encodes the open request a client sends: a fixed block of version, timeout,
 * peripheral and mask values followed by tagged optional fields. The stream constructor reads the
 * fixed block, then reads all remaining fields and maps each known tag to a value, keeping most
 * field objects in a map keyed by tag. It rejects the message unless both client id and password
 * arrived. writeMSG writes the fixed block back in the same order followed by the stored field
 * objects, so only what sits in the map is sent. getParams and paramString expose the decoded
 * values by name for lookup and logging.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fixed fields are final, while the optional string fields start as empty strings. The stream
 * constructor overwrites each one with null when its tag is absent, whereas the value constructor
 * keeps the empty default for a null argument.
 */
public class CRACTIOpenReq extends CRACTIInvokeMessage {
  public final long idleTimeout; // ULONG_L requested idle timeout
  public final int versionNumber; // UINT
  public final int servicesRequested; // UINT requested service types
  public final int peripheralID; // UINT peripheral reference
  public final int callMsgMask; // UINT reqmask for Call messages
  public final int agentStateMask; // UINT reqmask for AgentState
  public final int configMsgMask; // UINT reqmask for ConfigMessage
  public final int reserve1;
  public final int reserve2;
  public final int reserve3;
  public final String clientID; // UTF-8 client identifier
  public final byte[] clientPass; // OCTET STRING client password
  public String clientSignature = ""; // UTF-8 client signature
  public String agentExt = ""; // UTF-8 agent phone extension
  public String agentID = ""; // UTF-8
  public String agentInstrument = ""; // UTF-8
  public int appPathID = 0; // INT optional application path id
  public String agentIDlong = ""; // UTF-8

  /**
   * Field objects to send, keyed by tag as a Short. A repeated tag keeps only the last field.
   */
  private final Map mfields = new HashMap(15);

  public CRACTIOpenReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in,
      final Integer acmiVersion) throws IOException, CRACTIInvalidMessageException {
    super(mhdr, in);
    // The wire order puts versionNumber before idleTimeout, the reverse of the declaration order.
    // writeMSG mirrors this wire order, and the two must stay in step.
    this.versionNumber = in.readUINT();
    this.idleTimeout = in.readUINT_L();

    this.peripheralID = in.readUINT();
    this.servicesRequested = in.readUINT();
    this.callMsgMask = in.readUINT();
    this.agentStateMask = in.readUINT();
    this.configMsgMask = in.readUINT();
    this.reserve1 = in.readUINT();
    this.reserve2 = in.readUINT();
    this.reserve3 = in.readUINT();
    // extracted optional fields
    List mfds = new ArrayList();

    // Everything after the fixed block is a tagged field, so the stream is fully read before any
    // tag is examined.
    while (in.available() > 0) {
      mfds.add(in.readMFIELD());
    }
    String extract_clientID = null;
    byte[] extract_clientPass = null;
    String extract_clientSignature = null;
    String extract_agentExt = null;
    String extract_agentInstrument = null;
    String extract_agentIDlong = null;
    String extract_agentID = null;
    int extract_appPathID = 0;
    Iterator i = mfds.iterator();
    int receiveTag = 0;
    while (i.hasNext()) {
      CRACTIMessageField mfield = (CRACTIMessageField) i.next();
      receiveTag = mfield.tag;
      switch (mfield.tag) {
        case 1:
          extract_clientID = ((CRACTIUTF8StringMessageField) mfield).value;
          this.mfields.put(new Short(mfield.tag), mfield);
          break;

        case 2:
          extract_clientPass = ((CRACTIUnspecMessageField) mfield).value;
          this.mfields.put(new Short(mfield.tag), mfield);
          break;

        case 3:
          extract_clientSignature = ((CRACTIUTF8StringMessageField) mfield).value;
          // For tags 3 to 6 and 194, a null or empty string still sets the extracted value but is
          // not kept in mfields, so writeMSG does not send it back.
          if ((extract_clientSignature != null) && (!extract_clientSignature.equals("")))
            this.mfields.put(new Short(mfield.tag), mfield);
          break;
        case 4:
          extract_agentExt = ((CRACTIUTF8StringMessageField) mfield).value;
          if ((extract_agentExt != null) && (!extract_agentExt.equals("")))
            this.mfields.put(new Short(mfield.tag), mfield);
          break;
        case 5:
          extract_agentID = ((CRACTIUTF8StringMessageField) mfield).value;
          if ((extract_agentID != null) && (!extract_agentID.equals("")))
            this.mfields.put(new Short(mfield.tag), mfield);
          break;
        case 6:
          extract_agentInstrument = ((CRACTIUTF8StringMessageField) mfield).value;
          if ((extract_agentInstrument != null) && (!extract_agentInstrument.equals("")))
            this.mfields.put(new Short(mfield.tag), mfield);
          break;
        case 97:
          // appPathID stays 0 when tag 97 is absent.
          extract_appPathID = ((CRACTIIntMessageField) mfield).value;
          this.mfields.put(new Short(mfield.tag), mfield);
          break;
        case 194:
          // Tag 194 is expected as a CRACTIAgentIDLong field, and any other class under this tag
          // fails the cast.
          extract_agentIDlong = ((CRACTIAgentIDLong) mfield).value;
          if ((extract_agentIDlong != null) && (!extract_agentIDlong.equals("")))
            this.mfields.put(new Short(mfield.tag), mfield);
          break;

        default:
          // Any unlisted tag rejects the whole message with code 3.
          throw new CRACTIInvalidMessageException(
              "illegal message field of type: " + mfield.tagString(), this.invokeId,
              3);
      }
    }
    // The check runs after the loop because the two mandatory fields may arrive in any order. Tags
    // 1 and 2 are stored without a value check, so only their presence is tested here.
    if (!this.mfields.containsKey(new Short((short) 2))
        || (!this.mfields.containsKey(new Short((short) 1)))) {
      // client id and password are mandatory
      throw new CRACTIInvalidMessageException("Required Data missing: ", this.invokeId,
          6);
    }
    // update the singular populated member fields
    this.clientID = extract_clientID;
    this.clientPass = extract_clientPass;
    this.clientSignature = extract_clientSignature;
    this.agentExt = extract_agentExt;
    this.agentInstrument = extract_agentInstrument;
    this.agentIDlong = extract_agentIDlong;
    this.agentID = extract_agentID;
    this.appPathID = extract_appPathID;
  }

  @Override
  public void writeMSG(final CRACTIOutputStream out, final int acmiVersion) throws IOException {
    super.writeMSG(out, acmiVersion);
    // Written in the same order the stream constructor reads, with versionNumber before
    // idleTimeout.
    out.writeUINT(this.versionNumber);
    out.writeUINT_L(this.idleTimeout);
    out.writeUINT(this.peripheralID);
    out.writeUINT(this.servicesRequested);
    out.writeUINT(this.callMsgMask);
    out.writeUINT(this.agentStateMask);
    out.writeUINT(this.configMsgMask);
    out.writeUINT(this.reserve1);
    out.writeUINT(this.reserve2);
    out.writeUINT(this.reserve3);
    // Only fields held in mfields are sent. The public string fields are not consulted, so
    // changing them after construction does not change the output.
    Iterator i = mfields.values().iterator();
    while (i.hasNext()) {
      out.writeMFIELD((CRACTIMessageField) i.next());
    }
  }

  public CRACTIOpenReq(final long idleTimeout, final int versionNumber, final int peripheralID,
                       final int servicesRequested, final int callMsgMask, final int agentStateMask,
                       final int configMsgMask, final int reserve1, final int reserve2, final int reserve3,
                       final int invokeID, final String clientID, final byte[] clientPass,
                       final String clientSignature, final String agentExt, final String agentID,
                       final String agentInstrument, final String agentIDLong) {

    // Builds a header with message type 3 for sending.
    super(new CRACTIMessageHeader(3), invokeID);
    this.idleTimeout = idleTimeout;
    this.versionNumber = versionNumber;
    this.servicesRequested = servicesRequested;
    this.callMsgMask = callMsgMask;
    this.agentStateMask = agentStateMask;
    this.configMsgMask = configMsgMask;
    this.peripheralID = peripheralID;
    this.reserve1 = reserve1;
    this.reserve2 = reserve2;
    this.reserve3 = reserve3;
    this.clientID = clientID;
    // clientID and clientPass are put into mfields even when null, so both tags are always
    // written. The stream constructor's mandatory check depends on both tags being present.
    CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 1, clientID);
    this.mfields.put(new Short(mfield.tag), mfield);

    this.clientPass = clientPass;
    mfield = new CRACTIUnspecMessageField((short) 2, clientPass);
    this.mfields.put(new Short(mfield.tag), mfield);

    // Each optional argument, when non-null, sets the public field and adds its tag. A null
    // argument keeps the empty-string default and sends nothing. appPathID is never set here, so
    // it stays 0 and tag 97 is not sent.
    if (clientSignature != null) {
      this.clientSignature = clientSignature;
      mfield = new CRACTIUTF8StringMessageField((short) 3, clientSignature);
      this.mfields.put(new Short(mfield.tag), mfield);
    }
    // optional agent fields
    if (agentExt != null) {
      this.agentExt = agentExt;
      mfield = new CRACTIUTF8StringMessageField((short) 4, agentExt);
      this.mfields.put(new Short(mfield.tag), mfield);

    }
    if (agentID != null) {
      this.agentID = agentID;
      mfield = new CRACTIUTF8StringMessageField((short) 5, agentID, 32);
      this.mfields.put(new Short(mfield.tag), mfield);

    }
    if (agentInstrument != null) {

      this.agentInstrument = agentInstrument;
      mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument);
      this.mfields.put(new Short(mfield.tag), mfield);

    }
    if (agentIDLong != null) {
      this.agentIDlong = agentIDLong;
      mfield = new CRACTIUTF8StringMessageField((short) 194, agentIDLong,
          32);
      this.mfields.put(new Short(mfield.tag), mfield);
    }
  }

  @Override
  public Hashtable getParams() {
    // Hashtable rejects null values with NullPointerException, so clientID and clientPass, which
    // are put without a check, must be non-null. The optional strings are guarded. clientPass is
    // stored as the byte array itself, and every other value as a String.
    Hashtable table = new Hashtable(20);
    table.put(new String("idletimeout"), Long.toString(this.idleTimeout));
    table.put(new String("versionnumber"), Integer.toString(this.versionNumber));
    table.put(new String("servicereq"), Integer.toString(this.servicesRequested));
    table.put(new String("callMsgMask"), Integer.toString(this.callMsgMask));
    table.put(new String("agentStateMask"), Integer.toString(this.agentStateMask));
    table.put(new String("configMsgMask"), Integer.toString(this.configMsgMask));
    table.put(new String("clientid"), this.clientID);
    table.put(new String("clientPass"), this.clientPass);
    table.put(new String("appPathId"), Integer.toString(this.appPathID));
    if (this.clientSignature != null) {
      table.put(new String("clientSignature"), this.clientSignature);
    }
    if (this.agentExt != null) {
      table.put(new String("agentExt"), this.agentExt);
    }
    if (this.agentInstrument != null) {
      table.put(new String("agentInstrument"), this.agentInstrument);
    }
    if (this.agentIDlong != null) {
      table.put(new String("agentIDlong"), this.agentIDlong);
    }
    if (this.agentID != null) {
      table.put(new String("agentid"), this.agentID);
    }
    table.put(new String("invokeid"), Long.toString(this.invokeId));

    return table;
  }

  @Override
  public String paramString() {
    // Every field is appended, including null and empty optional strings, so the output always has
    // the same keys. clientPass is appended as an array object, not as its bytes.
    return (super.paramString() + ",idleTimeout=" + this.idleTimeout + ",versionNumber="
        + this.versionNumber + ",servicesRequested=" + this.servicesRequested + ",callMsgMask="
        + this.callMsgMask + ",agentStateMask=" + this.agentStateMask + ",configMsgMask="
        + this.configMsgMask + ",clientID=" + this.clientID + ",clientPass=" + this.clientPass
        + ",appPathID=" + this.appPathID + ",clientSignature=" + this.clientSignature
        + ",agentExt=" + this.agentExt + ",agentInstrument=" + this.agentInstrument
        + ",agentIDlong=" + this.agentIDlong + ",agentID=" + this.agentID + ",reserve1="
        + this.reserve1 + ",reserve2=" + this.reserve2 + ",reserve3=" + this.reserve3 + ",invokeId="
        + this.invokeId);
  }

}
