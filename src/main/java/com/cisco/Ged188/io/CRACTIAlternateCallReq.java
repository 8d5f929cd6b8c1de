/*
 * Decodes, builds and encodes a request that names two call connections, an active one and an
 * other one, plus an optional agent instrument. The stream constructor reads five fixed numbers,
 * then collects every trailing field, accepts only tags 50, 52 and 6, checks non-empty values
 * against a length of 64 and stores them in mfields. It then requires tags 50 and 52. The
 * Hashtable constructor fills the same values from string keys, which getParams writes back under
 * the same names, and writeMSG sends the fixed values followed by the stored fields.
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

public class CRACTIAlternateCallReq extends CRACTIInvokeMessage
{

    /**
     * Defaults are peripheral 1, both call IDs -1, both types 0 and all device strings null, with
     * mfields left empty.
     */
    CRACTIAlternateCallReq()
    {
        mfields = new HashMap(15);
        peripheralID = 1;
        activeConnectionCallID = -1;
        otherConnectionCallID = -1;
        activeConnectionDeviceIDType = 0;
        otherConnectionDeviceIDType = 0;
        activeConnectionDeviceID = null;
        otherConnectionDeviceID = null;
        agentDevice = null;
    }

    CRACTIAlternateCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        mfields = new HashMap(15);
        // Three signed ints and then two unsigned shorts, the order that writeMSG encodes with the
        // format IIISS.
        peripheralID = in.readINT();
        activeConnectionCallID = in.readINT();
        otherConnectionCallID = in.readINT();
        activeConnectionDeviceIDType = in.readUSHORT();
        otherConnectionDeviceIDType = in.readUSHORT();
        String tmpActiveConnectionDeviceID = null;
        String tmpOtherConnectionDeviceID = null;
        String tmpAgentInstrument = null;
        List mfieldlist = new ArrayList();
        // Reads fields until nothing is available, so all trailing bytes are taken as fields
        // before any tag is checked.
        do
        {
            if(in.available() <= 0)
                break;
            CRACTIMessageField mfield = in.readMFIELD();
            mfieldlist.add(mfield);
        } while(true);
        CRACTIMessageField mfield;
        for(Iterator i = mfieldlist.iterator(); i.hasNext();)
        {
            mfield = (CRACTIMessageField)i.next();
            switch(mfield.tag)
            {
            case 50:
                // A null or empty value is read but not stored, so the required check below treats
                // it as absent; for example an empty tag 50 ends in the ActiveConnectionDeviceID
                // error with code 6.
                tmpActiveConnectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                if(tmpActiveConnectionDeviceID != null && !tmpActiveConnectionDeviceID.equals(""))
                {
                    
                    // A non-empty value that fails the 64 length check rejects the whole message
                    // with code 23.
                    if(!CRACTIUTF8StringMessageField.checkStringLength(tmpActiveConnectionDeviceID, 64)){
                    	throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field lenght: ").append(mfield.tagString()).toString(), invokeId, 23);
                    }
                	mfields.put(new Short(mfield.tag), mfield);
                }
                continue;

            case 52:
                tmpOtherConnectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                if(tmpOtherConnectionDeviceID != null && !tmpOtherConnectionDeviceID.equals(""))
                {
                	if(!CRACTIUTF8StringMessageField.checkStringLength(tmpOtherConnectionDeviceID, 64)){
               		 throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field lenght: ").append(mfield.tagString()).toString(), invokeId, 23);
               	 }
           	 
            		mfields.put(new Short(mfield.tag), mfield);                	
                	
                }
                continue;

            case 6:
                tmpAgentInstrument = ((CRACTIUTF8StringMessageField)mfield).value;
                if(tmpAgentInstrument != null && !tmpAgentInstrument.equals(""))
                {
                	if(!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentInstrument, 64)){
                		 throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field lenght: ").append(mfield.tagString()).toString(), invokeId, 23);
                	 }
                	mfields.put(new Short(mfield.tag), mfield);
                }
                continue;
            }
            // Reached only for a tag other than 50, 52 or 6, since each accepted case ends in
            // continue; the error carries code 3.
            throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field of type: ").append(mfield.tagString()).toString(), invokeId, 3);
        }

        // Tag 50 is checked before 52, so a message missing both reports only
        // ActiveConnectionDeviceID; tag 6 is optional and agentDevice stays null without it.
        if(mfields.containsKey(new Short((short)50)))
        {
            activeConnectionDeviceID = tmpActiveConnectionDeviceID;
            if(mfields.containsKey(new Short((short)52)))
            {
                otherConnectionDeviceID = tmpOtherConnectionDeviceID;
                if(mfields.containsKey(new Short((short)6)))
                    agentDevice = tmpAgentInstrument;
                else
                    agentDevice = null;
            } else
            {
                throw new CRACTIInvalidMessageException("Required Data missing: OtherConnectionDeviceID is required", invokeId, 6);
            }
        } else
        {
            throw new CRACTIInvalidMessageException("Required Data missing: ActiveConnectionDeviceID is required", invokeId, 6);
        }
    }

    public CRACTIAlternateCallReq(Hashtable parmTable)
    {
        // Header type 40; invokeid must be present, since parseLong throws NumberFormatException
        // on null.
        super(new CRACTIMessageHeader(40), Long.parseLong((String)parmTable.get("invokeid")));
        mfields = new HashMap(15);
        // The key is spelled peripheraid here and in getParams, so tables from getParams parse
        // back; a missing numeric key throws NumberFormatException.
        peripheralID = Integer.parseInt((String)parmTable.get("peripheraid"));
        activeConnectionCallID = Integer.parseInt((String)parmTable.get("activeconnectioncallid"));
        otherConnectionCallID = Integer.parseInt((String)parmTable.get("otherconnectioncallid"));
        activeConnectionDeviceIDType = Integer.parseInt((String)parmTable.get("activeconnectiondeviceidtype"));
        otherConnectionDeviceIDType = Integer.parseInt((String)parmTable.get("otherconnectiondeviceidtype"));
        activeConnectionDeviceID = (String)parmTable.get("activeconnectiondeviceid");
        otherConnectionDeviceID = (String)parmTable.get("otherconnectiondeviceid");
        // Tags 50 and 52 are stored whether or not the table has them, while tag 6 is stored only
        // for a non-null agentinstrument.
        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short)50, activeConnectionDeviceID, 64);
        mfields.put(new Short(mfield.tag), mfield);
        mfield = new CRACTIUTF8StringMessageField((short)52, otherConnectionDeviceID, 64);
        mfields.put(new Short(mfield.tag), mfield);
        agentDevice = (String)parmTable.get("agentinstrument");
        if(agentDevice != null)
        {
            mfield = new CRACTIUTF8StringMessageField((short)6, agentDevice, 64);
            mfields.put(new Short(mfield.tag), mfield);
        }
    }

    public Hashtable getParams()
    {
        Hashtable table = new Hashtable();
        table.put("peripheraid", Integer.toString(peripheralID));
        table.put("activeconnectioncallid", Integer.toString(activeConnectionCallID));
        table.put("otherconnectioncallid", Integer.toString(otherConnectionCallID));
        table.put("activeconnectiondeviceidtype", Integer.toString(activeConnectionDeviceIDType));
        table.put("otherconnectiondeviceidtype", Integer.toString(otherConnectionDeviceIDType));
        // Null strings are left out, and the Hashtable constructor reads a missing key as null, so
        // a table from here rebuilds the same values.
        if(activeConnectionDeviceID != null)
            table.put("activeconnectiondeviceid", activeConnectionDeviceID);
        if(otherConnectionDeviceID != null)
            table.put("otherconnectiondeviceid", otherConnectionDeviceID);
        if(agentDevice != null)
            table.put("agentinstrument", agentDevice);
        // invokeid is always written, because the Hashtable constructor parses it without a null
        // check.
        table.put("invokeid", Long.toString(invokeId));
        return table;
    }

    public String paramString()
    {
        return (new StringBuilder()).append(super.paramString()).append("ActiveConnectionCallID = ").append(activeConnectionCallID).append(", ").append("OtherConnectionCallID = ").append(otherConnectionCallID).append(", ").append("ActiveConnectionDeviceIDType = ").append(activeConnectionDeviceIDType).append(", ").append("OtherConnectionDeviceIDType = ").append(otherConnectionDeviceIDType).append(", ").append("ActiveConnectionDeviceID = ").append(activeConnectionDeviceID).append(", ").append("OtherConnectionDeviceID = ").append(otherConnectionDeviceID).append(", ").append("AgentDevice = ").append(agentDevice).toString();
    }

    public String getDescription()
    {
        return "CRACTIAlternateCallReq";
    }

    public static final String INVOKE_ID = "invokeid";
    public static final String PERI_ID = "peripheraid";
    public static final String ACTIVE_CONN_CALL_ID = "activeconnectioncallid";
    public static final String ACTIVE_CONN_DEV_TYPE = "activeconnectiondeviceidtype";
    public static final String ACTIVE_CONN_DEV_ID = "activeconnectiondeviceid";
    public static final String OTHER_CONN_CALL_ID = "otherconnectioncallid";
    public static final String OTHER_CONN_DEV_TYPE = "otherconnectiondeviceidtype";
    public static final String OTHER_CONN_DEV_ID = "otherconnectiondeviceid";
    public static final String AGENT_INSTR = "agentinstrument";
    private final String DESCRIPTION = "CRACTIAlternateCallReq";
    public final int peripheralID;
    public final int activeConnectionCallID;
    public final int otherConnectionCallID;
    public final int activeConnectionDeviceIDType;
    public final int otherConnectionDeviceIDType;
    public final String activeConnectionDeviceID;
    public final String otherConnectionDeviceID;
    public final String agentDevice;
    private final Map mfields;

    /** Writes the request in the order the server's stream constructor reads it. */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        // The superclass writes its part first; the five letters of IIISS then pair with the five
        // values in order, matching the three readINT and two readUSHORT calls of the stream
        // constructor, and the stored fields follow.
        super.writeMSG(out, acmiVersion);
        writeFixed(out, "IIISS", mfields.values(), peripheralID, activeConnectionCallID, otherConnectionCallID,
            activeConnectionDeviceIDType, otherConnectionDeviceIDType);
    }
}
