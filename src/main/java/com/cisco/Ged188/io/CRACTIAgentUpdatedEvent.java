/*
 * Decodes, builds and encodes an agent-updated event made of an update type and a single agent ID
 * field with tag 5. The stream constructor reads the type, collects every remaining field, rejects
 * any tag but 5 and requires that tag to be present. The other constructors build the same tag 5
 * field from plain values or a parameter table, and writeMSG sends the type followed by the stored
 * fields.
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

public class CRACTIAgentUpdatedEvent extends CRACTIMessage
{

    CRACTIAgentUpdatedEvent()
    {
        mfields = new HashMap(15);
        updateType = -1;
        agentID = null;
    }

    CRACTIAgentUpdatedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr);
        mfields = new HashMap(15);
        updateType = in.readUCHAR();
        String id = null;
        List mfieldlist = new ArrayList();
        // Reads fields until the stream reports nothing available, so all trailing bytes are taken
        // as fields before any tag is checked.
        do
        {
            if(in.available() <= 0)
                break;
            CRACTIMessageField mfield = in.readMFIELD();
            mfieldlist.add(mfield);
        } while(true);
        CRACTIMessageField mfield;
        // The map put sits in the loop update, so it runs only after the switch accepts a field; a
        // repeated tag 5 replaces the earlier one, and the last value becomes agentID.
        for(Iterator i = mfieldlist.iterator(); i.hasNext(); mfields.put(new Short(mfield.tag), mfield))
        {
            mfield = (CRACTIMessageField)i.next();
            switch(mfield.tag)
            {
            default:
                throw new CRACTIInvalidMessageException((new StringBuilder()).append("illegal message field of type: ").append(mfield.tagString()).toString());

            case 5:
                id = ((CRACTINStringMessageField)mfield).value;
                break;
            }
        }

        // Fails with code 6 when no tag 5 field arrived, which includes an empty field list.
        if(!mfields.containsKey(new Short((short)5)))
        {
	        throw new CRACTIInvalidMessageException("Required Data missing: ", -1, 6);		
        }        

        agentID = id;
    }

    public CRACTIAgentUpdatedEvent(short updateType, String agentID)
    {
        super(new CRACTIMessageHeader(68));
        mfields = new HashMap(15);
        this.updateType = updateType;
        this.agentID = agentID;
        // The tag 5 field is stored even when agentID is null, so writeMSG still sends it.
        CRACTIMessageField mfield = new CRACTINStringMessageField((short)5, agentID);
        mfields.put(new Short(mfield.tag), mfield);
    }

    public CRACTIAgentUpdatedEvent(Hashtable paramTable)
    {
        // The keys match getParams, so a table from getParams rebuilds an event with the same type
        // and agent ID; a missing updatetype makes parseShort throw NumberFormatException.
        this(Short.parseShort((String)paramTable.get("updatetype")), (String)paramTable.get("agentid"));
    }

    public Hashtable getParams()
    {
        Hashtable table = new Hashtable(10);
        table.put(new String("updatetype"), Integer.toString(updateType));
        if(agentID != null)
            table.put(new String("agentid"), agentID);
        return table;
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion)
        throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUCHAR((short)updateType);
        CRACTIMessageField mfield;
        // Fields go out in the HashMap's iteration order; the map here holds at most the one tag 5
        // field.
        for(Iterator i = mfields.values().iterator(); i.hasNext(); out.writeMFIELD(mfield))
            mfield = (CRACTIMessageField)i.next();

    }

    public String paramString()
    {
        return (new StringBuilder()).append(super.paramString()).append("updateType=").append(CRACTIMessageConstants.UPDATE_TYPE.toString(updateType)).append(",agentID=").append(agentID).toString();
    }

    public final int updateType;
    public final String agentID;
    private final Map mfields;
}
