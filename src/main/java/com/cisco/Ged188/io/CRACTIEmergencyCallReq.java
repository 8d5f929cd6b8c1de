/*
 * Parses and validates an emergency call request from the stream. After the invoke header, the
 * constructor reads three fixed numbers and collects every remaining floating field. It checks
 * each field by tag and length and keeps the non-empty ones in a map keyed by tag. It then picks
 * one agent device and one agent ID from alternative tags. Failures throw
 * CRACTIInvalidMessageException carrying the invoke ID and a numeric code.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTIEmergencyCallReq
  extends CRACTIInvokeMessage {

    public final int peripheralID;
    public final int connectionCallID;
    public final int connectionDeviceIDType;
    public final String connectionDeviceID;
    public final String agentID;
    public final String agentDevice;
    /**
     * Maps a Short tag to its accepted field. Only non-empty values that passed their length check
     * are stored, and the choices after the loop test membership here rather than testing the
     * local strings.
     */
    private final Map mfields;

  /**
   * Reads nothing; the numeric fields get fixed defaults and the strings get null.
   */
  CRACTIEmergencyCallReq() {
    super();
    mfields = new HashMap(15);
    peripheralID = 1;
    connectionCallID = -1;
    connectionDeviceIDType = 0;
    connectionDeviceID = null;
    agentDevice = null;
    agentID = null;
  }

  CRACTIEmergencyCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
          throws IOException, CRACTIInvalidMessageException
  {
    super(mhdr, in);
    mfields = new HashMap(15);
    // Two values are read with readINT, then one with readUSHORT, before any floating field.
    peripheralID = in.readINT();
    connectionCallID = in.readINT();
    connectionDeviceIDType = in.readUSHORT();
    String tmpConnectionDeviceID = null;
    String tmpAgentExtension = null;
    String tmpAgentID = null;
    String tmpAgentInstrument = null;
    String tmpAgentID_Long = null;

    // This list shadows the field of the same name, which is why the map is reached as
    // this.mfields below.
    List mfields = new ArrayList();
    // Every field left in the stream is read before any is checked, relying on available() to mark
    // the end of this message.
    while (in.available() > 0)
        mfields.add(in.readMFIELD());

    for (Iterator iterator = mfields.iterator(); iterator.hasNext();)
    {
        CRACTIMessageField mfield = (CRACTIMessageField)iterator.next();
        switch (mfield.tag)
        {
            case 25: // '\031'
                tmpConnectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                // A null or empty value is skipped without a map entry, so it counts as absent in
                // the checks after the loop.
                if (tmpConnectionDeviceID == null || tmpConnectionDeviceID.equals(""))
                    continue;
                // The length limits are 64 for the device ID, 16 for the extension, 12 for the
                // short agent ID and 64 for the instrument; a value that is too long throws with
                // code 23. Tag 194 is cast to CRACTIAgentIDLong and gets no length check.
                if (!CRACTIUTF8StringMessageField.checkStringLength(tmpConnectionDeviceID, 64))
                    throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(), invokeId, 23);
                this.mfields.put(Short.valueOf(mfield.tag), mfield);
                continue;

          case 4: // '\004'
              tmpAgentExtension = ((CRACTIUTF8StringMessageField)mfield).value;
              if (tmpAgentExtension == null || tmpAgentExtension.equals(""))
                continue;
              if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentExtension, 16))
                  throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(), invokeId, 23);
              this.mfields.put(Short.valueOf(mfield.tag), mfield);
              continue;

          case 5: // '\005'
              tmpAgentID = ((CRACTIUTF8StringMessageField)mfield).value;
              if (tmpAgentID == null || tmpAgentID.equals(""))
                  continue;
              if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentID, 12))
                  throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(), invokeId, 23);
              this.mfields.put(Short.valueOf(mfield.tag), mfield);
              continue;

          case 194: // '\302'
              tmpAgentID_Long = ((CRACTIAgentIDLong)mfield).value;
              if (tmpAgentID_Long == null || tmpAgentID_Long.equals(""))
                  continue;
              this.mfields.put(Short.valueOf(mfield.tag), mfield);
              continue;

          case 6: // '\006'
              tmpAgentInstrument = ((CRACTIUTF8StringMessageField)mfield).value;
              if (tmpAgentInstrument == null || tmpAgentInstrument.equals(""))
                  continue;
              if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentInstrument, 64))
                  throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(), invokeId, 23);
              this.mfields.put(Short.valueOf(mfield.tag), mfield);
              continue;

          // Any tag outside these five rejects the whole message with code 3, even if valid fields
          // came before it.
          default:
              throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
        }
    }

    // The instrument wins over the extension. For example, with tag 6 "X" and tag 4 "Y" both
    // present, agentDevice is "X"; with neither present, code 6 is thrown.
    if (this.mfields.containsKey(Short.valueOf((short)6)))
      agentDevice = tmpAgentInstrument;
    else
    if (this.mfields.containsKey(Short.valueOf((short)4)))
        agentDevice = tmpAgentExtension;
    else
        throw new CRACTIInvalidMessageException("Required Data missing: One of AgentInstrument or AgentExtension is required", invokeId, 6);
     // Likewise, the long agent ID is preferred over the short one, and one of the two must be
     // present.
     if (this.mfields.containsKey(Short.valueOf((short)194)))
        agentID = tmpAgentID_Long;
     else
      if (this.mfields.containsKey(Short.valueOf((short)5)))
        agentID = tmpAgentID;
      else
        throw new CRACTIInvalidMessageException("Required Data missing: One of AgentID or AgentID_Long is required", invokeId, 6);

    // The device ID is optional: if it is absent or empty, the field stays null and no error is
    // raised.
    if (this.mfields.containsKey(Short.valueOf((short)25)))
        connectionDeviceID = tmpConnectionDeviceID;
    else
        connectionDeviceID = null;

  }

  /**
   * Reports the chosen agent device and agent ID, not which tags supplied them.
   */
  public String paramString()
  {
    return (new StringBuilder()).append(super.paramString()).append("ConnectionCallID = ").append(connectionCallID).append(", ConnectionDeviceIDType = ").append(connectionDeviceIDType).append(", ConnectionDeviceID = ").append(connectionDeviceID).append(", AgentDevice = ").append(agentDevice).append(", AgentID = ").append(agentID).toString();
  }

}
