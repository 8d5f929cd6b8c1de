/*
 * Decodes, builds and encodes an answer-call request: three fixed numbers for peripheral, call and
 * device ID type, then up to two string fields, tag 25 for the connection device and tag 6 for the
 * agent instrument. The stream constructor casts every trailing field to a UTF-8 string field and
 * rejects null values, values failing the 64 length check and unknown tags; it also requires at
 * least one of the two tags. The Hashtable constructor and getParams map the same values to and
 * from string keys, and writeMSG sends the fixed values followed by the stored fields.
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

public class CRACTIAnswerCallReq extends CRACTIInvokeMessage
{

    public CRACTIAnswerCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        mfields = new HashMap(2);
        // Two unsigned ints and then an unsigned short, the order that writeMSG encodes with the
        // format IIS.
        _peripheralId = in.readUINT();
        _connectionCallId = in.readUINT();
        _connectionDeviceIdType = in.readUSHORT();
        List mfieldlist = new ArrayList();
        do
        {
            if(in.available() <= 0)
                break;
            CRACTIMessageField mfield = in.readMFIELD();
            mfieldlist.add(mfield);
        } while(true);
        CRACTIMessageField mfield;
        String tempStr;
        // The put in the loop update runs only after the switch accepts the field, so rejected
        // tags never reach mfields; a repeated tag replaces the earlier value.
        for(Iterator i = mfieldlist.iterator(); i.hasNext(); mfields.put(new Short(mfield.tag), mfield))
        {
            mfield = (CRACTIMessageField)i.next();
            // Every field is cast to a UTF-8 string field before its tag is looked at, so a field
            // of any other kind throws ClassCastException here.
            tempStr = ((CRACTIUTF8StringMessageField)mfield).value;
            // An empty string passes both checks; only null and over-length values fail, each with
            // code 23.
            if(tempStr == null)
            {
                throw new CRACTIInvalidMessageException((new StringBuilder()).append("message field null ").append(mfield.tagString()).toString(), invokeId, 23);
            }
            if(!CRACTIUTF8StringMessageField.checkStringLength(tempStr, 64)){
           	 throw new CRACTIInvalidMessageException((new StringBuilder()).append("message field length exceeds 64").append(mfield.tagString()).toString(), invokeId, 23);
           	          	 
           }
            
            switch(mfield.tag)
            {
            default:
                throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field of type: ").append(mfield.tagString()).toString(), invokeId, 3);

            case 25:
                _connectionDeviceId = tempStr;
                break;

            case 6:
                _agentInstrument = tempStr;
                break;
            }
        }

        // Either device field is enough; the message fails with code 6 only when tag 6 and tag 25
        // are both absent.
        if(!mfields.containsKey(new Short((short)6)) && !mfields.containsKey(new Short((short)25)))
        {
            throw new CRACTIInvalidMessageException("Required Data missing: ", invokeId, 6);
        } else
        {
            return;
        }
    }

    public CRACTIAnswerCallReq(Hashtable parmTable)
    {
        // Header type 42; invokeid and the three numeric keys must be present, since the parse
        // methods throw NumberFormatException on null.
        super(new CRACTIMessageHeader(42), Long.parseLong((String)parmTable.get("invokeid")));
        mfields = new HashMap(2);
        _peripheralId = Integer.parseInt((String)parmTable.get("peripheraid"));
        _connectionCallId = Integer.parseInt((String)parmTable.get("connectioncallid"));
        _connectionDeviceIdType = Integer.parseInt((String)parmTable.get("connectiondeviceidtype"));
        String connectionDeviceId = (String)parmTable.get("connectiondeviceid");
        String agentInstrument = (String)parmTable.get("agentinstrument");
        // A null or empty string is skipped, so both the private field and its mfields entry stay
        // unset.
        if(connectionDeviceId != null && connectionDeviceId.length() > 0)
        {
            _connectionDeviceId = connectionDeviceId;
            CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short)25, connectionDeviceId, 64);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if(agentInstrument != null && agentInstrument.length() > 0)
        {
            _agentInstrument = agentInstrument;
            CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short)6, agentInstrument, 64);
            mfields.put(new Short(mfield.tag), mfield);
        }
    }

    public Hashtable getParams()
    {
        Hashtable table = new Hashtable();
        table.put("peripheraid", Integer.toString(_peripheralId));
        table.put("connectioncallid", Integer.toString(_connectionCallId));
        table.put("connectiondeviceidtype", Integer.toString(_connectionDeviceIdType));
        // Absent strings are left out, and the Hashtable constructor reads a missing key as
        // absent, so the table rebuilds the same values.
        if(_connectionDeviceId != null)
            table.put("connectiondeviceid", _connectionDeviceId);
        if(_agentInstrument != null)
            table.put("agentinstrument", _agentInstrument);
        table.put("invokeid", Long.toString(invokeId));
        return table;
    }

    public String paramString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append((new StringBuilder()).append(", peripheraid: ").append(_peripheralId).toString());
        buf.append((new StringBuilder()).append(", connectioncallid: ").append(_connectionCallId).toString());
        buf.append((new StringBuilder()).append(", connectiondeviceidtype: ").append(_connectionDeviceIdType).toString());
        buf.append((new StringBuilder()).append(", connectiondeviceid: ").append(_connectionDeviceId).toString());
        buf.append((new StringBuilder()).append(", agentinstrument: ").append(_agentInstrument).toString());
        return buf.toString();
    }

    public String getDescription()
    {
        // Puts the class name in front of the full paramString output.
        return (new StringBuilder()).append("CRACTIAnswerCallReq ").append(paramString()).toString();
    }

    private final String DESCRIPTION = "CRACTIAnswerCallReq";
    private int _peripheralId;
    private int _connectionCallId;
    private int _connectionDeviceIdType;
    private String _connectionDeviceId;
    private String _agentInstrument;
    private final Map mfields;
    public static final String INVOKE_ID = "invokeid";
    public static final String PERI_ID = "peripheraid";
    public static final String CONN_CALL_ID = "connectioncallid";
    public static final String CONN_DEV_TYPE = "connectiondeviceidtype";
    public static final String CONN_DEV_ID = "connectiondeviceid";
    public static final String AGENT_INSTR = "agentinstrument";

    /** Writes the request in the order the server's stream constructor reads it. */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // The three letters of IIS pair with the three fixed values, matching the readUINT,
        // readUINT, readUSHORT order of the stream constructor; the stored string fields follow.
        writeFixed(out, "IIS", mfields.values(), _peripheralId, _connectionCallId, _connectionDeviceIdType);
    }
}
