/*
 * Decodes, builds and encodes a hold-call request. The stream constructor reads the invoke ID
 * through the parent, then a peripheral ID, a call ID, a device ID type and a discarded BOOL, then
 * tagged fields until the body ends; it accepts only tags 25 and 6 and requires 25. The Hashtable
 * constructor builds the same request from string parameters, and getParams gives them back under
 * the same keys. Both constructors fill the mfields map, and writeMSG emits its values after the
 * fixed fields.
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

public
class CRACTIHoldCallReq extends CRACTIInvokeMessage
{

    private final String DESCRIPTION = "CRACTIHoldCallReq";

    public final int peripheralID;
    public final int connectionCallID;
    public final int connectionDeviceIDType;
    public final String connectionDeviceID;
    public final String agentDevice;

    /**
     * Keyed by tag as a Short and holding the optional string fields, one per tag, so a repeated
     * tag keeps only its last value. Write order follows HashMap iteration, not insertion order.
     */
    private final Map mfields = new HashMap(15);

    /**
     * Defaults are peripheral 1, call ID -1, no strings and an empty field map, so writeMSG would
     * emit only the fixed part.
     */
    CRACTIHoldCallReq()
    {
        super();
        peripheralID = 1;
        connectionCallID = -1;
        connectionDeviceIDType = 0;
        connectionDeviceID = null;
        agentDevice = null;
    }

    /**
     * Called by reflection from CRACTIInputStream.readMSG, where in covers only this message's
     * body bytes.
     */
    CRACTIHoldCallReq(final CRACTIMessageHeader mhdr,
         final CRACTIInputStream in, final Integer acmiVersion)
         throws IOException, CRACTIInvalidMessageException
    {
        // The parent consumes the first four body bytes as the unsigned invoke ID before any field
        // here is read.
        super(mhdr, in);

        peripheralID = in.readINT();
        connectionCallID = in.readINT();
        connectionDeviceIDType = in.readUSHORT();
        // field read and ignored
        in.readBOOL();

        String tmpConnectionDeviceID = null;
        String tmpAgentInstrument = null;

        // All tagged fields are collected first and validated afterwards; this local list hides
        // the instance map of the same name.
        final List mfields = new ArrayList();
        // Because in wraps only the body buffer, available() drops to zero exactly at the end of
        // the body.
        while(in.available() > 0)
        {
            mfields.add(in.readMFIELD());
        }

        for(Iterator iterator = mfields.iterator(); iterator.hasNext();)
        {
            final CRACTIMessageField mfield = (CRACTIMessageField)iterator.next();
            // Any tag other than 25 or 6 fails the whole message with code 3, reported against the
            // invoke ID already read.
            switch(mfield.tag)
            {
                case 25:
                    tmpConnectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                    if(tmpConnectionDeviceID != null || tmpConnectionDeviceID.equals(""))
                    {

                        // A value that fails checkStringLength with a limit of 64 is rejected with
                        // code 23.
                        if(!CRACTIUTF8StringMessageField.checkStringLength(tmpConnectionDeviceID, 64))
                        {
                            throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field lenght: ").append(mfield.tagString()).toString(), invokeId, 23);
                        }
                        this.mfields.put(new Short(mfield.tag), mfield);
                    }
                    break;

                case 6:
                    tmpAgentInstrument = ((CRACTIUTF8StringMessageField)mfield).value;
                    if(tmpAgentInstrument != null || tmpAgentInstrument.equals(""))
                    {

                        if(!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentInstrument, 64))
                        {
                            throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field lenght: ").append(mfield.tagString()).toString(), invokeId, 23);
                        }
                        this.mfields.put(new Short(mfield.tag), mfield);
                    }
                    break;

                default:
                    throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field of type: ").append(mfield.tagString()).toString(), invokeId, 3);
            }
        }

        // Tag 25 must be present or construction fails with code 6. Tag 6 is optional, and
        // agentDevice stays null when it is absent.
        if(this.mfields.containsKey(new Short((short)25)))
        {
            connectionDeviceID = tmpConnectionDeviceID;
            if(this.mfields.containsKey(new Short((short)6)))
            {
                agentDevice = tmpAgentInstrument;
            } else
            {
                agentDevice = null;
            }
        } else
        {
            throw new CRACTIInvalidMessageException("Required Data missing: ConnectionDeviceID is required", invokeId, 6);
        }
    }

    /**
     * Builds a request from the string values stored under the key constants below. A missing or
     * non-numeric value for invokeid, peripheraid, connectioncallid or connectiondeviceidtype
     * makes the parse throw NumberFormatException, and the parent rejects invoke IDs outside 0 to
     * 4294967295.
     */
    public CRACTIHoldCallReq(final Hashtable parmTable)
    {
        super(new CRACTIMessageHeader(54), Long.parseLong((String)parmTable.get("invokeid")));

        peripheralID = Integer.parseInt((String)parmTable.get("peripheraid"));
        connectionCallID = Integer.parseInt((String)parmTable.get("connectioncallid"));
        connectionDeviceIDType = Integer.parseInt((String)parmTable.get("connectiondeviceidtype"));
        connectionDeviceID = (String)parmTable.get("connectiondeviceid");

        // Tag 25 is always added, whatever its value, while tag 6 is added only when
        // agentinstrument is present.
        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short)25, connectionDeviceID, 64);
        mfields.put(new Short(mfield.tag), mfield);

        agentDevice = (String)parmTable.get("agentinstrument");
        if(agentDevice != null)
        {
            mfield = new CRACTIUTF8StringMessageField((short)6, agentDevice, 64);
            mfields.put(new Short(mfield.tag), mfield);
        }
    }

    /** Writes the request in the wire order the stream constructor reads (the BOOL is sent false). */
    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeINT(peripheralID);
        out.writeINT(connectionCallID);
        out.writeUSHORT(connectionDeviceIDType);
        out.writeBOOL(false);
        // Emits each stored tagged field after the fixed part; when both tags are present, either
        // one may come first.
        for (Iterator it = mfields.values().iterator(); it.hasNext();)
        {
            out.writeMFIELD((CRACTIMessageField)it.next());
        }
    }

    /**
     * Inverse of the Hashtable constructor. Integers are rendered as decimal strings and null
     * strings are left out, so the result can be passed back to that constructor.
     */
    public Hashtable getParams()
    {
        final Hashtable table = new Hashtable();
        table.put("peripheraid", Integer.toString(peripheralID));
        table.put("connectioncallid", Integer.toString(connectionCallID));
        table.put("connectiondeviceidtype", Integer.toString(connectionDeviceIDType));
        if(connectionDeviceID != null)
            table.put("connectiondeviceid", connectionDeviceID);
        if (agentDevice != null)
            table.put("agentinstrument", agentDevice);

        table.put("invokeid", Long.toString(invokeId));
        return table;
    }

    public String paramString()
    {
        return (new StringBuilder()).append(super.paramString()).append("ConnectionCallID = ").append(connectionCallID).append(
            ", ").append("ConnectionDeviceIDType = ").append(connectionDeviceIDType).append(", ").append(
            "ConnectionDeviceID = ").append(connectionDeviceID).append(", ").append("AgentDevice = ").append(agentDevice).toString();
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * These are the same literal keys that the Hashtable constructor and getParams use.
     */
    public static final String INVOKE_ID = "invokeid";
    public static final String PERI_ID = "peripheraid";
    public static final String CONN_CALL_ID = "connectioncallid";
    public static final String CONN_DEV_TYPE = "connectiondeviceidtype";
    public static final String CONN_DEV_ID = "connectiondeviceid";
    public static final String AGENT_INSTR = "agentinstrument";
}
