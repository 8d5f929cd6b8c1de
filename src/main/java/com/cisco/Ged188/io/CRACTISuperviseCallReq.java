/*
 * Decodes a supervise-call request from the input stream. The fixed part is the peripheral ID, the
 * agent and supervisor connection call IDs, two connection device ID types and the supervisory
 * action. The floating fields that follow are read in full, then checked tag by tag: null or empty
 * values are ignored, and the rest are length-checked and stored in mfields, so the map marks
 * which values were really supplied. Final resolution picks agentDevice from the instrument or
 * else the extension, and agentID from the long form or else the short form, failing with reason
 * code 6 when either is absent. The connection device IDs and the supervisor device stay null when
 * not supplied.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTISuperviseCallReq
        extends CRACTIInvokeMessage {

    /**
     * Read as a signed int, as are the two connection call IDs that follow it on the stream.
     */
    public final int peripheralID;

    // Agent who is associated with the Call to 'supervise'
    public final int agentConnectionCallID;

    public final int supervisorConnectionCallID;

    public final int agentConnectionDeviceIDType;

    public final int supervisorConnectionDeviceIDType;

    /**
     * Numeric code read as an unsigned short. paramString renders it through SupervisoryActions.
     */
    public final int supervisoryAction;

    /**
     * Null unless a non-empty tag 90 field arrived.
     */
    public final String agentConnectionDeviceID;

    /**
     * Null unless a non-empty tag 91 field arrived.
     */
    public final String supervisorConnectionDeviceID;

    /**
     * Taken from tag 194 when it was supplied, otherwise from tag 5.
     */
    public final String agentID;

    /**
     * The agent instrument (tag 6) when supplied, otherwise the agent extension (tag 4).
     */
    public final String agentDevice;

    // Identifies a supervisor device with which an agent will be associated with
    public final String supervisorDevice;

    /**
     * Holds only the floating fields that passed validation, keyed by tag as a Short. The final
     * resolution tests membership here, not the temporary strings.
     */
    private final Map mfields = new HashMap(15);

    /**
     * Placeholder state with every reference null and the numbers at fixed defaults. All fields
     * are final, so each must be set here.
     */
    CRACTISuperviseCallReq() {

        super();

        this.peripheralID = 1;

        this.agentConnectionCallID = -1;

        this.supervisorConnectionCallID = -1;

        this.agentConnectionDeviceIDType = 0;

        this.supervisorConnectionDeviceIDType = 0;

        this.supervisoryAction = -1;

        this.agentConnectionDeviceID = null;

        this.supervisorConnectionDeviceID = null;

        this.agentID = null;

        this.agentDevice = null;

        this.supervisorDevice = null;


    }


    /**
     *
     * @param mhdr CRACTIMessageHeader
     * @param in CRACTIInputStream
     * @param acmiVersion Integer
     * @throws IOException
     */
    CRACTISuperviseCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws
            IOException, CRACTIInvalidMessageException {

        super(mhdr, in);

        // The fixed part is read in this exact order, three signed ints then three unsigned
        // shorts, before any floating field.
        this.peripheralID = in.readINT();

        this.agentConnectionCallID = in.readINT();
        
        this.supervisorConnectionCallID = in.readINT();

        this.agentConnectionDeviceIDType = (in.readUSHORT());

        this.supervisorConnectionDeviceIDType = (in.readUSHORT());

        this.supervisoryAction = in.readUSHORT();

        // Temporaries collect each tag's value while fields arrive in any order. They are copied
        // into the final fields only after every field is seen, since those can be assigned just
        // once.
        String tmpAgentConnectionDeviceID = null;

        String tmpSupervisorConnectionDeviceID = null;

        String tmpAgentExtension = null;

        String tmpAgentID = null;

        String tmpAgentInstrument = null;
        
        String tmpSupervisorInstrument = null;
        
        String tmpAgentID_Long = null;

        
        // And the floating fields...
        List mfields = new ArrayList();
        
        // Drains the stream first, so validation starts only after the last remaining field is
        // read.
        while (in.available() > 0){
            mfields.add(in.readMFIELD());
        }
        
        Iterator iter = mfields.iterator();

        while (iter.hasNext()){

            CRACTIMessageField mfield = (CRACTIMessageField) iter.next();
            
            // Every accepted tag follows the same pattern: cast to the expected field class, skip
            // a null or empty value so it counts as not supplied, check the length limit, then
            // record the field. A later non-empty field with the same tag replaces the earlier
            // one.
            switch (mfield.tag) {
                
                // agent connection device id
            	case 90:
                    
                    tmpAgentConnectionDeviceID = ( (com.cisco.Ged188.io.CRACTIUTF8StringMessageField) mfield).
                            value;

                    // A null or empty value leaves tag 90 out of mfields, so
                    // agentConnectionDeviceID ends up null.
                    if ((tmpAgentConnectionDeviceID == null) || (tmpAgentConnectionDeviceID.equals("")))
            			break;
                    // The limit is 64. An oversized value aborts the whole request with reason
                    // code 23.
                    if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentConnectionDeviceID,64))
                    	throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(),
                                                                        this.invokeId,
                                                                        23);
                    this.mfields.put(new Short(mfield.tag),mfield);
                    
                    break;

                // supervisor connection device id
                case 91:
                    
                    tmpSupervisorConnectionDeviceID = ( ( CRACTIUTF8StringMessageField) mfield).
                            value;

                    if ((tmpSupervisorConnectionDeviceID == null) || (tmpSupervisorConnectionDeviceID.equals("")))
            			break;
                    if (!CRACTIUTF8StringMessageField.checkStringLength(tmpSupervisorConnectionDeviceID,64))
                    	throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(),
                                                                        this.invokeId,
                                                                        23);
                    this.mfields.put(new Short(mfield.tag),mfield);
                    
                    break;

                // agent extension
                case 4:
                    
                    // The extension has a tighter limit of 16.
                    tmpAgentExtension = ( ( CRACTIUTF8StringMessageField) mfield).value;

                    if ((tmpAgentExtension == null) || (tmpAgentExtension.equals("")))
                    	break;
                    if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentExtension,16))
                    	throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(),
                                                                        this.invokeId,
                                                                        23);
                    this.mfields.put(new Short(mfield.tag),mfield);

                    break;

                // agent id
                case 5:

                    // Agent ID is in the "UTF8 String Message" form with a max
                    // length of 12.

                    tmpAgentID = ( ( CRACTIUTF8StringMessageField) mfield).value;

                    if ((tmpAgentID == null) || (tmpAgentID.equals("")))
                    	break;
                    // An agent ID of 13 characters or more aborts with reason code 23. Tag 194
                    // gets no length check below.
                    if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentID,12))
                    	throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(),
                                                                        this.invokeId,
                                                                        23);
                    this.mfields.put(new Short(mfield.tag),mfield);
                    
                    break;

                // agent instrument
                case 6:
                	
                    tmpAgentInstrument = ( ( CRACTIUTF8StringMessageField) mfield).value;
                    if ((tmpAgentInstrument == null) || (tmpAgentInstrument.equals("")))
                    	break;
                    if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentInstrument,64))
                    	throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(),
                                                                        this.invokeId,
                                                                        23);
                    this.mfields.put(new Short(mfield.tag),mfield);
                    
                    break;
                    
                // supervisor instrument
                case 85:
                    
                    // The supervisor instrument uses the same limit of 64 as the agent instrument.
                    tmpSupervisorInstrument = ( ( CRACTIUTF8StringMessageField) mfield).value;
                    
                    if ((tmpSupervisorInstrument == null) || (tmpSupervisorInstrument.equals("")))
                    	break;
                    if (!CRACTIUTF8StringMessageField.checkStringLength(tmpSupervisorInstrument,64))
                    	throw new CRACTIInvalidMessageException("illegal message field lenght: " + mfield.tagString(),
                                                                        this.invokeId,
                                                                        23);
                    this.mfields.put(new Short(mfield.tag),mfield);
                    
                    break;

                // agent id (long form)
                case 194:

                    // Tag 194 is cast to CRACTIAgentIDLong rather than the UTF-8 string class.
                    // Only its emptiness is checked, not its length.
                    tmpAgentID_Long = ( ( CRACTIAgentIDLong) mfield).value;

                    if ((tmpAgentID_Long == null) || (tmpAgentID_Long.equals("")))
                    	break;
                    this.mfields.put(new Short(mfield.tag),mfield);

                    break;

                default:
                    // Any tag outside 90, 91, 4, 5, 6, 85 and 194 rejects the request with reason
                    // code 3, even if all required data is present.
                    throw new CRACTIInvalidMessageException(
                            "illegal message field of type: "+mfield.tagString(),
                            this.invokeId,
                            3);

            }
        }

        
        // ATTRIBUTE AGENT DEVICE INSTRUMENT IDENTIFICATION
        // Agent's Instrument name
        if (this.mfields.containsKey(new Short((short) 6)))
        	agentDevice = tmpAgentInstrument;
        else if (this.mfields.containsKey(new Short((short) 4)))
        	agentDevice = tmpAgentExtension;
        else
            throw new CRACTIInvalidMessageException(
                    "Required Data missing: One of AgentInstrument or AgentExtension is required",
                    this.invokeId,
                    6);
        
            
            
        // Runs after the agent device check, so a request lacking both 6 and 4 fails with that
        // message first. With tag 5 "agent1" and tag 194 "agent-long-1" both supplied, agentID
        // becomes "agent-long-1"; with only tag 5 it becomes "agent1". The device IDs and
        // supervisor device set after this are optional and stay null when their tags were not
        // recorded.
        if (this.mfields.containsKey(new Short((short) 194)))
        	agentID = tmpAgentID_Long;
        else if (this.mfields.containsKey(new Short((short) 5)))
        	agentID = tmpAgentID;
        else
            throw new CRACTIInvalidMessageException(
                    "Required Data missing: One of AgentID or AgentID_Long is required",
                    this.invokeId,
                    6);
        
        
        
        // Identifies an agent's call on the device
        if (this.mfields.containsKey(new Short((short) 90)))
            this.agentConnectionDeviceID = tmpAgentConnectionDeviceID;
        else
            this.agentConnectionDeviceID = null;
        
        // Identifies supervisor's call on the device
        if (this.mfields.containsKey(new Short((short) 91)))
            this.supervisorConnectionDeviceID = tmpSupervisorConnectionDeviceID;
        else
            this.supervisorConnectionDeviceID = null;



        // Identifies a supervisor device with which an agent will be associated with
        if (this.mfields.containsKey(new Short((short) 85)))
            this.supervisorDevice = tmpSupervisorInstrument;
        else
            this.supervisorDevice = null;

    }


    /**
     * Lists every decoded field except peripheralID. The supervisory action is rendered by name
     * from the constants table, and the two device ID types are shown as raw numbers.
     */
    public String paramString() {

        StringBuilder stringBuilder = new StringBuilder(super.paramString());

        stringBuilder.append(" AgentConnectionCallID = ");

        stringBuilder.append(agentConnectionCallID);

        stringBuilder.append(", ");

        stringBuilder.append("SupervisorConnectionCallID = ");

        stringBuilder.append(supervisorConnectionCallID);

        stringBuilder.append(", ");

        stringBuilder.append("AgentConnectionDeviceIDType = ");

        stringBuilder.append(agentConnectionDeviceIDType);

        stringBuilder.append(", ");

        stringBuilder.append("SupervisorConnectionDeviceIDType = ");

        stringBuilder.append(supervisorConnectionDeviceIDType);

        stringBuilder.append(", ");

        stringBuilder.append("SupervisoryAction = ");

        stringBuilder.append(CRACTIMessageConstants.SupervisoryActions.toString(supervisoryAction));

        stringBuilder.append(", ");

        stringBuilder.append("AgentConnectionDeviceID = ");

        stringBuilder.append(agentConnectionDeviceID);

        stringBuilder.append(", ");

        stringBuilder.append("SupervisorConnectionDeviceID = ");

        stringBuilder.append(supervisorConnectionDeviceID);

        stringBuilder.append(", ");

        stringBuilder.append("AgentID = ");

        stringBuilder.append(agentID);

        stringBuilder.append(", ");

        stringBuilder.append("AgentDevice = ");

        stringBuilder.append(agentDevice);

        stringBuilder.append(", ");

        stringBuilder.append("SupervisorDevice = ");

        stringBuilder.append(supervisorDevice);

        return stringBuilder.toString();
    }
}
