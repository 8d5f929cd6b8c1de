/*
 * Models an agent state event message: it decodes one from a header and an input stream, builds
 * one from argument values (single skill group, or lists of login and logout CSQs) or from a
 * string parameter table, and encodes it again in writeMSG. The fixed fields are written and read
 * in one shared order, followed by optional tagged fields kept in mfields, whose insertion order
 * sets their write order. When an agent is in several skill groups, the first rides in the fixed
 * skill group fields and each further group goes out as four optional fields tagged 62 to 65,
 * which parsing gathers back into skillGroups. getParams and the table constructor map the fixed
 * fields and strings to and from string tables, and paramString renders the event as text.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTIAgentStateEvent
    extends CRACTIMessage
{
    /**
     * Fixed fields, in the order writeMSG emits them and the stream constructor reads them; -1 in
     * any of them means unset only for the no-argument constructor.
     */
    public final int 	monitorID;
    public final int 	peripheralID;
    public final int 	sessionID;
    public final int 	peripheralType;
    /**
     * Left non-final because the CSQ-list constructor fills the four skill group fields from
     * skillGroups[0] after building the array; if both CSQ lists are empty there, these four keep
     * the int default of 0.
     */
    public int 	skillGroupState;
    public final int 	stateDuration;
    public int 	skillGroupNumber;
    public int		skillGroupID;
    public int		skillGroupPriority;
    public final int 	agentState;
    public final int 	eventReasonCode;
    public final int 	MRDid;
    public final int	numTasks;
    public final int 	agentMode;
    public final int 	maxTaskLimit;
    public final int 	ICMAgentID;
    public final int 	agentAvailabilityStatus;
    /**
     * Set only by the CSQ-list constructor; elements must be Integer skill group numbers, since
     * they are cast to Integer when building skillGroups. A parsed message leaves both lists null.
     */
    public AbstractList loginCSQs = null;
    public AbstractList logoutCSQs = null;
    /**
     * Count of skill groups beyond the first. The CSQ-list constructor stores the total minus one,
     * and parsing stores the value read from the stream, so it does not come from the trailing
     * optional fields.
     */
    public int numFltSkillGroup = 0;
    /**
     * Index 0 mirrors the fixed skill group fields; indexes 1 and up are the groups written as
     * optional fields 62 to 65. Stays null when a parsed message carries none of those fields or
     * the single-group constructors are used.
     */
    public SkillGroupData skillGroups[] = null;

    public final String	CTIClientSignature;
    public final String	agentID;
    public final String	agentExtension;
    public final String	agentInstrument;
    public final String	agentID_Long;
    public final int	duration;
    public final int	nextAgentState;

    /*
    Max number of CSQs for an agent state event.
    */
    public static final int MAX_CSQ_COUNT = 99;


    //
    // optional message fields by tag, and parameter table keys
    //
    private final Map mfields = new java.util.LinkedHashMap(15);
    /**
     * Keys used by getParams, by the Hashtable constructor and as labels in paramString.
     */
    public static final String MONITOR_ID	="monitorID";
    public static final String PERIPHERAL_ID	="peripheralID";
    public static final String SESSION_ID	="sessionID";
    public static final String PERIPHERAL_TYPE	="peripheralType";
    public static final String SKILLGROUP_STATE ="skillGroupState";
    public static final String STATE_DURATION	="stateDuration";
    public static final String SKILLGROUP_NUMBER="skillGroupNumber";
    public static final String SKILLGROUP_ID	="skillGroupID";
    public static final String SKILLGROUP_PRIORITY="skillGroupPriority";
    public static final String AGENT_STATE	="agentstate";
    public static final String EVENT_REASON_CODE="eventReasonCode";
    public static final String MRD_ID		="MRDid";
    public static final String NUM_TASKS	="numTasks";
    public static final String AGENT_MODE	="agentMode";
    public static final String MAX_TASK_LIMIT	="maxTaskLimit";
    public static final String ICM_AGENT_ID	="ICMAgentID";
    public static final String AGENT_AVAILABILITY_STATUS="agentAvailabilityStatus";
    public static final String CTI_CLIENT_SIGNATURE	="CTIClientSignature";
    public static final String AGENT_ID		="agentID";
    public static final String AGENT_EXT	="agentExtension";
    public static final String AGENT_INST	="agentInstrument";
    public static final String DURATION		="duration";
    public static final String AGENT_ID_LONG    ="agentID_Long";
    public static final String NEXT_AGENT_STATE     ="nextAgentState";
	/**
	 * Used only as a label in paramString; getParams never puts this key.
	 */
	public static final String NUMFLTSKILLGROUPS = "numFltSkillGroups";

    /**
     * Constructs null-initialized message.
     */
    CRACTIAgentStateEvent()
    {
        // Final fields must each be assigned exactly once in every constructor, so this one sets
        // them all to -1 or null explicitly.
        monitorID = -1;
        peripheralID = -1;
        sessionID = -1;
        peripheralType = -1;
        skillGroupState = -1;
        stateDuration = -1;
        skillGroupNumber = -1;
        skillGroupID = -1;
        skillGroupPriority = -1;
        agentState = -1;
        eventReasonCode = -1;
        MRDid = -1;
        numTasks = -1;
        agentMode = -1;
        maxTaskLimit = -1;
        ICMAgentID = -1;
        agentAvailabilityStatus = -1;
        numFltSkillGroup = 0;

        CTIClientSignature = null;
        agentID = null;
        agentExtension = null;
        agentInstrument = null;
        agentID_Long = null;
        duration = -1;
        nextAgentState = -1;
    }

    /**
     * Constructs message from CRACTIMessageHeader and raw input stream.
     * @param	mhdr message header
     * @param	in raw input stream
     *
     * @exception IOException
     * @exception CRACTIInvalidMessageException
     */
    CRACTIAgentStateEvent( CRACTIMessageHeader mhdr,
                           CRACTIInputStream in,
			   Integer acmiVersion )
	throws
	IOException,
	  CRACTIInvalidMessageException
    {
        // The header has already been read; the calls below consume the body in exactly the order
        // writeMSG produces it, so reordering either side breaks decoding.
        super(mhdr);

        this.monitorID = in.readUINT();
        this.peripheralID = in.readUINT();
        this.sessionID = in.readUINT();
        this.peripheralType = in.readUSHORT();
        this.skillGroupState = in.readUSHORT();
        this.stateDuration = in.readUINT();
        this.skillGroupNumber = in.readUINT();
        this.skillGroupID = in.readUINT();
        this.skillGroupPriority = in.readUSHORT();
        this.agentState = in.readUSHORT();
        this.eventReasonCode = in.readUSHORT();
        this.MRDid = in.readINT();
        this.numTasks = in.readUINT();
        this.agentMode = in.readUSHORT();
        this.maxTaskLimit = in.readUINT();
        this.ICMAgentID = in.readINT();
        this.agentAvailabilityStatus = in.readINT();
	// Read as the last fixed field, although skillGroups is later sized from the optional fields
	// actually present, not from this count.
	this.numFltSkillGroup = in.readUSHORT();

        // Optional fields are read until available() reports nothing left, so every tagged field
        // after the fixed part is gathered before any is interpreted.
        List mfields = new ArrayList();
        while( 0 < in.available() ) {
            mfields.add(in.readMFIELD());
        }

        // Locals shadow the final fields so each final field can be assigned once after the loop;
        // assigning a final field inside the loop would not compile.
        String
	CTIClientSignature = null,
	agentID = null,
	agentExtension = null,
	agentInstrument = null,
	agentID_Long = null;

        int    duration = -1, nextAgentState = -1;
        // the skill groups after the first, as writeMSG sends them: number, ID, priority, state each
        List<Integer> flt = new ArrayList<Integer>();

        // Each field is cast to the type its tag implies; a field of another type raises
        // ClassCastException. Any tag not listed rejects the whole message.
        for (Iterator i = mfields.iterator(); i.hasNext();) {
            CRACTIMessageField mfield = (CRACTIMessageField) i.next();
            // a string field without a value falls through to the following cases
            switch(mfield.tag)
            {
            case 23:
                CTIClientSignature = (
                    (CRACTIUTF8StringMessageField)mfield).value;
                if( null != CTIClientSignature ) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                    break;
                }

            case 5:
                agentID = (
                    (CRACTIUTF8StringMessageField)mfield).value;
                if( null != agentID ) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                    break;
                }

            case 4:
                agentExtension = (
                    (CRACTIUTF8StringMessageField)mfield).value;
                if( null != agentExtension ) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                    break;
                }

            case 6:
                agentInstrument = (
                    (CRACTIUTF8StringMessageField)mfield).value;
                if( null != agentInstrument ) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                    break;
                }

            case 194:
                agentID_Long = (
                    (CRACTIUTF8StringMessageField)mfield).value;
                if( null != agentID_Long ) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                    break;
                }

            // Unlike the string cases, numeric fields are always kept in mfields, so a zero value
            // still travels on re-encode.
            case 150:
                duration=(
                    (CRACTIUnsignedIntMessageField)mfield).value;
                this.mfields.put(new Short(mfield.tag), mfield);
                break;

            case 123:
                nextAgentState=(
                    (CRACTIUnsignedShortMessageField)mfield).value;
                this.mfields.put(new Short(mfield.tag), mfield);
                break;

            // Written as 1 or 0 by putDefaultCallOperation; any value other than 1 reads back as
            // false.
            case 243:
                defaultCallOperation = ((CRACTIUnsignedShortMessageField)mfield).value == 1;
                this.mfields.put(new Short(mfield.tag), mfield);
                break;

            case 244:
                agentActiveTerminal = ((CRACTIUTF8StringMessageField)mfield).value;
                this.mfields.put(new Short(mfield.tag), mfield);
                break;

            // Skill group fields are kept only in flt, not in mfields, because writeMSG
            // regenerates them from skillGroups; storing them would send them twice.
            case 62:
            case 63:
                flt.add(((CRACTIIntMessageField)mfield).value);
                break;

            case 64:
            case 65:
                flt.add(((CRACTIUnsignedShortMessageField)mfield).value);
                break;

            // A rejected tag stops construction, so no partly parsed event escapes.
            default:
                throw new CRACTIInvalidMessageException(
                    "illegal message field of type: "+
                    mfield.tagString());
            }
        }

        // Assigned once here, after the loop, which keeps these fields final.
        this.CTIClientSignature  = CTIClientSignature;
        this.agentID             = agentID;
        this.agentExtension      = agentExtension;
        this.agentInstrument     = agentInstrument;
        this.agentID_Long        = agentID_Long;
        this.duration            = duration;
        this.nextAgentState      = nextAgentState;
        if (!flt.isEmpty()) {
            // Each extra group is four values, so 8 collected values give 1 + 8 / 4 = 3 groups:
            // group 0 from the fixed fields and two from flt.
            skillGroups = new SkillGroupData[1 + flt.size() / 4];
            skillGroups[0] = new SkillGroupData(skillGroupNumber, skillGroupID, skillGroupPriority, skillGroupState);
            for (int g = 1; g < skillGroups.length; g++) {
                // Group g takes flt entries 4g-4 through 4g-1 in tag order number, ID, priority,
                // state; for g = 2 that is entries 4 to 7.
                skillGroups[g] = new SkillGroupData(flt.get(4 * g - 4), flt.get(4 * g - 3), flt.get(4 * g - 2), flt.get(4 * g - 1));
            }
        }
    }

    /**
     * Constructs message from supplied argument values.
     *
     * @param	peripheralID
     * @param	monitorID
     * @param	sessionID
     * @param	peripheralType
     * @param	skillGroupState
     * @param	stateDuration
     * @param	skillGroupNumber
     * @param	skillGroupID
     * @param	skillGroupPriority
     * @param	agentState
     * @param	eventReasonCode
     * @param	MRDid
     * @param	numTasks
     * @param	agentMode
     * @param	maxTaskLimit
     * @param	ICMAgentID
     * @param	agentAvailabilityStatus
     */
    public CRACTIAgentStateEvent(
		      int monitorID
		    , int peripheralID
		    , int sessionID
		    , int peripheralType
		    , int skillGroupState
		    , int stateDuration
		    , int skillGroupNumber
		    , int skillGroupID
		    , int skillGroupPriority
		    , int agentState
		    , int eventReasonCode
                    , int MRDid
                    , int numTasks
                    , int agentMode
                    , int maxTaskLimit
                    , int ICMAgentID
                    , int agentAvailabilityStatus
                    , String CTIClientSignature
                    , String agentID
                    , String agentExtension
                    , String agentInstrument
                    , String agentID_Long
                    , int    duration
 		    , int    nextAgentState
                    )
    {
        // The header is built from the fixed message code 30 shared by both argument constructors.
        super(new CRACTIMessageHeader(30));

        this.monitorID	             = monitorID;
        this.peripheralID            = peripheralID;
        this.sessionID               = sessionID;
        this.peripheralType          = peripheralType;
        this.skillGroupState         = skillGroupState;
        this.stateDuration           = stateDuration;
        this.skillGroupNumber        = skillGroupNumber;
        this.skillGroupID            = skillGroupID;
        this.skillGroupPriority      = skillGroupPriority;
        this.agentState              = agentState;
        this.eventReasonCode         = eventReasonCode;
        this.MRDid                   = MRDid;
        this.numTasks                = numTasks;
        this.agentMode               = agentMode;
        this.maxTaskLimit            = maxTaskLimit;
        this.ICMAgentID              = ICMAgentID;
        this.agentAvailabilityStatus = agentAvailabilityStatus;
        // Each optional string is added to mfields only when non-null, and in this order, which
        // becomes the write order in writeMSG.
        CRACTIMessageField mfield = null;

        this.CTIClientSignature = CTIClientSignature;
        if( null != CTIClientSignature ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 23,
                CTIClientSignature,
		64 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentID = agentID;
        if( null != agentID ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 5,
                agentID,
		12, true );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentExtension = agentExtension;
        if( null != agentExtension ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 4,
                agentExtension,
		16 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentInstrument = agentInstrument;
        if( null != agentInstrument ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 6,
                agentInstrument,
		64 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentID_Long = agentID_Long;
        if( null != agentID_Long ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 194,
                 agentID_Long,
		32 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.duration = duration;
        // -1 marks duration and nextAgentState as absent, so those values never reach the stream.
        if(  -1  != duration ) {
            mfield = new CRACTIUnsignedIntMessageField(
                (short) 150,
                     new Integer(duration) );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.nextAgentState = nextAgentState;
        if(  -1  !=  nextAgentState ) {
            mfield = new CRACTIUnsignedShortMessageField(
                (short) 123,
                new Integer(nextAgentState) );
            mfields.put(new Short(mfield.tag), mfield);
        }
    }

    /** As above, with the default call operation (field 243) and the agent's active terminal (field 244). */
    public CRACTIAgentStateEvent(int monitorID , int peripheralID , int sessionID , int peripheralType , int skillGroupState , int stateDuration , int skillGroupNumber , int skillGroupID , int skillGroupPriority , int agentState , int eventReasonCode , int MRDid , int numTasks , int agentMode , int maxTaskLimit , int ICMAgentID , int agentAvailabilityStatus , String CTIClientSignature , String agentID , String agentExtension , String agentInstrument , String agentID_Long , int duration , int nextAgentState, boolean defaultCallOperation, String agentActiveTerminal)
    {
        // Builds the single-group event first, then appends fields 243 and 244 so they follow the
        // other optional fields in write order.
        this(monitorID, peripheralID, sessionID, peripheralType, skillGroupState, stateDuration, skillGroupNumber, skillGroupID, skillGroupPriority, agentState, eventReasonCode, MRDid, numTasks, agentMode, maxTaskLimit, ICMAgentID, agentAvailabilityStatus, CTIClientSignature, agentID, agentExtension, agentInstrument, agentID_Long, duration, nextAgentState);
        putDefaultCallOperation(defaultCallOperation, agentActiveTerminal);
    }

    /**
     * Constructs message from supplied argument values.
     *
     * @param	monitorID
     * @param	peripheralID
     * @param	sessionID
     * @param	peripheralType
     * @param	stateDuration
     * @param	loginCSQs
     * @param	logoutCSQs
     * @param	agentState
     * @param	eventReasonCode
     * @param	MRDid
     * @param	numTasks
     * @param	agentMode
     * @param	maxTaskLimit
     * @param	ICMAgentID
     * @param	agentAvailabilityStatus
     */
    public CRACTIAgentStateEvent(
	 int monitorID
	, int peripheralID
	, int sessionID
	, int peripheralType
	, int stateDuration
	, AbstractList loginCSQs
	, AbstractList logoutCSQs
	, int agentState
	, int eventReasonCode
        , int MRDid
        , int numTasks
        , int agentMode
        , int maxTaskLimit
        , int ICMAgentID
        , int agentAvailabilityStatus
        , String CTIClientSignature
        , String agentID
        , String agentExtension
        , String agentInstrument
        , String agentID_Long
        , int    duration
	, int    nextAgentState
        )
    {
        // Here the skill groups come from CSQ lists instead of explicit numbers; login entries
        // become state 2 and logout entries state 1, with ID -1 and priority 0.
        super(new CRACTIMessageHeader(30));

        this.monitorID	             = monitorID;
        this.peripheralID            = peripheralID;
        this.sessionID               = sessionID;
        this.peripheralType          = peripheralType;
	this.loginCSQs		     = loginCSQs;
	this.logoutCSQs		     = logoutCSQs;
        this.stateDuration           = stateDuration;
        this.agentState              = agentState;
        this.eventReasonCode         = eventReasonCode;
        this.MRDid                   = MRDid;
        this.numTasks                = numTasks;
        this.agentMode               = agentMode;
        this.maxTaskLimit            = maxTaskLimit;
        this.ICMAgentID              = ICMAgentID;
        this.agentAvailabilityStatus = agentAvailabilityStatus;
	// Total groups across both lists, treating a null list as empty; for logins [10, 11] and
	// logouts [20] this is 3.
	this.numFltSkillGroup = ((loginCSQs == null) ? 0 : loginCSQs.size()) + ((logoutCSQs == null) ? 0 : logoutCSQs.size());
		
		if(numFltSkillGroup > 0)
		    {
			this.skillGroups = new SkillGroupData[(this.numFltSkillGroup)];
		    }
		else
		    {
			// An empty array rather than null, so the length check at the end can run without a
			// null test.
			this.skillGroups = new SkillGroupData[0];
		    }
		
		//by reducing the numFltSkillGroup by 1, allows for header field constant to contain proper parameter data length
		//since the first skillgroup contained within header
		this.numFltSkillGroup = ((numFltSkillGroup > 0) ? ((numFltSkillGroup - 1)): 0);
        // From here to the skill group loops this repeats the optional field handling of the
        // single-group constructor.
        CRACTIMessageField mfield = null;

        this.CTIClientSignature = CTIClientSignature;
        if( null != CTIClientSignature ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 23,
                CTIClientSignature,
		64 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentID = agentID;
        if( null != agentID ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 5,
                agentID,
		12, true );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentExtension = agentExtension;
        if( null != agentExtension ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 4,
                agentExtension,
		16 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentInstrument = agentInstrument;
        if( null != agentInstrument ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 6,
                agentInstrument,
		64 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.agentID_Long = agentID_Long;
        if( null != agentID_Long ) {
            mfield = new CRACTIUTF8StringMessageField(
                (short) 194,
                 agentID_Long,
		32 );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.duration = duration;
        if(  -1  != duration ) {
            mfield = new CRACTIUnsignedIntMessageField(
                (short) 150,
                     new Integer(duration) );
            mfields.put(new Short(mfield.tag), mfield);
        }
        this.nextAgentState = nextAgentState;
        if(  -1  !=  nextAgentState ) {
            mfield = new CRACTIUnsignedShortMessageField(
                (short) 123,
                new Integer(nextAgentState) );
            mfields.put(new Short(mfield.tag), mfield);
        }
	// count is the shared write index across both loops, so logout groups follow the login groups
	// in one array.
	int count = 0;
		int i;
		// login CSQs carry state 2, logout CSQs state 1
		if(this.loginCSQs != null && this.loginCSQs.size() > 0)
			{
				i = 0; 
				// With logins [10, 11] and logouts [20], this loop fills slots 0 and 1 with state
				// 2 and the next loop fills slot 2 with state 1.
				while(i < this.loginCSQs.size()){
					this.skillGroups[count] = new SkillGroupData(
										     (Integer)loginCSQs.get(i), new Integer(-1), new Integer(0), new Integer(2));
					i++;
					count++;
				}
			}
		if(this.logoutCSQs != null && this.logoutCSQs.size() > 0)
			{
				i = 0; 
				while(i < this.logoutCSQs.size()){
					this.skillGroups[count] = new SkillGroupData((Integer)logoutCSQs.get(i), new Integer(-1), new Integer(0), new Integer(1));
					i++;
					count++;
				}
			}
		// Copies group 0 into the fixed fields, since writeMSG sends group 0 there and only groups
		// 1 and up as optional fields.
		if(this.skillGroups.length > 0)
			{
				this.skillGroupState = this.skillGroups[0].getState();
				this.skillGroupNumber = this.skillGroups[0].getNumber();
				this.skillGroupID = this.skillGroups[0].getId();
				this.skillGroupPriority = this.skillGroups[0].getPriority();
			}
    }

    /** As above, with the default call operation (field 243) and the agent's active terminal (field 244). */
    public CRACTIAgentStateEvent(int monitorID , int peripheralID , int sessionID , int peripheralType , int stateDuration , AbstractList loginCSQs , AbstractList logoutCSQs , int agentState , int eventReasonCode , int MRDid , int numTasks , int agentMode , int maxTaskLimit , int ICMAgentID , int agentAvailabilityStatus , String CTIClientSignature , String agentID , String agentExtension , String agentInstrument , String agentID_Long , int duration , int nextAgentState, boolean defaultCallOperation, String agentActiveTerminal)
    {
        // Same as the other overload: fields 243 and 244 are appended after the CSQ constructor
        // has built its optional fields.
        this(monitorID, peripheralID, sessionID, peripheralType, stateDuration, loginCSQs, logoutCSQs, agentState, eventReasonCode, MRDid, numTasks, agentMode, maxTaskLimit, ICMAgentID, agentAvailabilityStatus, CTIClientSignature, agentID, agentExtension, agentInstrument, agentID_Long, duration, nextAgentState);
        putDefaultCallOperation(defaultCallOperation, agentActiveTerminal);
    }

    /** The default call operation (field 243) and the agent's active terminal (field 244) of the event. */
    public boolean defaultCallOperation;
    public String agentActiveTerminal;

    /**
     * Sets both public fields and records them as optional fields 243 and 244; 243 is always
     * added, as 1 or 0, while 244 is added only for a non-null terminal.
     */
    private void putDefaultCallOperation(boolean defaultCallOperation, String agentActiveTerminal)
    {
        this.defaultCallOperation = defaultCallOperation;
        this.agentActiveTerminal = agentActiveTerminal;
        putField(mfields, new CRACTIUnsignedShortMessageField((short) 243, defaultCallOperation ? 1 : 0));
        if (agentActiveTerminal != null) putField(mfields, new CRACTIUTF8StringMessageField((short) 244, agentActiveTerminal, 64));
    }

    /**
     * Rebuilds a single-group event from a table such as getParams returns; every integer key must
     * map to a numeric string, or Integer.parseInt throws NumberFormatException. Skill group lists
     * and fields 243 and 244 are not carried.
     */
    public CRACTIAgentStateEvent( Hashtable paramTable )
    {
        this( Integer.parseInt( (String)paramTable.get(MONITOR_ID ) ),
	      Integer.parseInt( (String)paramTable.get(PERIPHERAL_ID) ),
	      Integer.parseInt( (String)paramTable.get(SESSION_ID) ),
	      Integer.parseInt( (String)paramTable.get(PERIPHERAL_TYPE) ),
	      Integer.parseInt( (String)paramTable.get(SKILLGROUP_STATE) ),
	      Integer.parseInt( (String)paramTable.get(STATE_DURATION) ),
	      Integer.parseInt( (String)paramTable.get(SKILLGROUP_NUMBER) ),
	      Integer.parseInt( (String)paramTable.get(SKILLGROUP_ID) ),
	      Integer.parseInt( (String)paramTable.get(SKILLGROUP_PRIORITY) ),
	      Integer.parseInt( (String)paramTable.get(AGENT_STATE) ),
	      Integer.parseInt( (String)paramTable.get(EVENT_REASON_CODE) ),
	      Integer.parseInt( (String)paramTable.get(MRD_ID) ),
              Integer.parseInt( (String)paramTable.get(NUM_TASKS) ),
              Integer.parseInt( (String)paramTable.get(AGENT_MODE) ),
              Integer.parseInt( (String)paramTable.get(MAX_TASK_LIMIT) ),
              Integer.parseInt( (String)paramTable.get(ICM_AGENT_ID) ),
              Integer.parseInt( (String)paramTable.get(AGENT_AVAILABILITY_STATUS) ),
              (String)paramTable.get(CTI_CLIENT_SIGNATURE),
              (String)paramTable.get(AGENT_ID),
              (String)paramTable.get(AGENT_EXT),
              (String)paramTable.get(AGENT_INST),
              (String)paramTable.get(AGENT_ID_LONG),
              Integer.parseInt( (String)paramTable.get(DURATION) ),
              Integer.parseInt( (String)paramTable.get(NEXT_AGENT_STATE) )
              );
    }

    @Override
    public Hashtable getParams()
    {
        // Every value is stored as a string, matching the parsing done by the Hashtable
        // constructor.
        Hashtable table=new Hashtable(30);

        table.put(new String(MONITOR_ID),Integer.toString(monitorID));
        table.put(new String(PERIPHERAL_ID),Integer.toString(peripheralID));
        table.put(new String(SESSION_ID),Integer.toString(sessionID));
        table.put(new String(PERIPHERAL_TYPE),Integer.toString(peripheralType));
        table.put(new String(SKILLGROUP_STATE),Integer.toString(skillGroupState));
        table.put(new String(STATE_DURATION),Integer.toString(stateDuration));
        table.put(new String(SKILLGROUP_NUMBER),Integer.toString(skillGroupNumber));
        table.put(new String(SKILLGROUP_ID),Integer.toString(skillGroupID));
        table.put(new String(SKILLGROUP_PRIORITY),Integer.toString(skillGroupPriority));
        table.put(new String(AGENT_STATE),Integer.toString(agentState));
        table.put(new String(EVENT_REASON_CODE),Integer.toString(eventReasonCode));
        table.put(new String(MRD_ID),Integer.toString(MRDid));
        table.put(new String(NUM_TASKS),Integer.toString(numTasks));
        table.put(new String(AGENT_MODE),Integer.toString(agentMode));
        table.put(new String(MAX_TASK_LIMIT),Integer.toString(maxTaskLimit));
        table.put(new String(ICM_AGENT_ID),Integer.toString(ICMAgentID));
        table.put(new String(AGENT_AVAILABILITY_STATUS),Integer.toString(agentAvailabilityStatus));

        // Null strings are left out, and the Hashtable constructor reads an absent key back as
        // null.
        if( null != CTIClientSignature ) table.put(new String(CTI_CLIENT_SIGNATURE),CTIClientSignature);
        if( null != agentID ) table.put(new String(AGENT_ID),agentID);
        if( null != agentExtension ) table.put(new String(AGENT_EXT),agentExtension);
        if( null != agentInstrument ) table.put(new String(AGENT_INST),agentInstrument);
        if( null != agentID_Long ) table.put(new String(AGENT_ID_LONG),agentID_Long);
        // duration and nextAgentState are always put, even as -1, because the Hashtable
        // constructor parses them unconditionally.
        table.put(new String(DURATION),Integer.toString(duration));
        table.put(new String(NEXT_AGENT_STATE),Integer.toString(nextAgentState));

        return table;
    }

    /**
     * Writes raw message fields to <code>DataOutput</code>.
     * @param        out the <code>CRACTIOutputStream</code>
     * @param	acmiVersion protocol version agreed upon in
     *		ACMI_ACCEPT_CONNECTION.
     * @exception	IOException
     */
    @Override
    public void writeMSG(CRACTIOutputStream out, int acmiVersion)
	throws IOException
    {
        // The superclass writes its part first; the fixed fields below must follow in the same
        // order the stream constructor reads them.
        super.writeMSG(out, acmiVersion);

        out.writeUINT(this.monitorID);
        out.writeUINT(this.peripheralID);
        out.writeUINT(this.sessionID);
        out.writeUSHORT(this.peripheralType);
        out.writeUSHORT(this.skillGroupState);
        out.writeUINT(this.stateDuration);
        out.writeUINT(this.skillGroupNumber);
        out.writeUINT(this.skillGroupID);
        out.writeUSHORT(this.skillGroupPriority);
        out.writeUSHORT(this.agentState);
        out.writeUSHORT(this.eventReasonCode);
        out.writeINT(this.MRDid);
        out.writeINT(this.numTasks);
        out.writeUSHORT(this.agentMode);
        out.writeUINT(this.maxTaskLimit);
        out.writeINT(this.ICMAgentID);
        out.writeINT(this.agentAvailabilityStatus);
	// Written as stored, not recomputed from skillGroups, so the CSQ-list constructor's total
	// minus one is what goes out.
	out.writeUSHORT(this.numFltSkillGroup);
        // Optional fields leave in mfields insertion order, before any extra skill group fields.
        for( Iterator i=mfields.values().iterator(); i.hasNext(); ) {
            out.writeMFIELD((CRACTIMessageField)i.next());
        }

		// the first skill group travels in the fixed fields, the rest as optional fields
		if(skillGroups != null && skillGroups.length > 1) 
		    {
			// For three groups this writes eight fields: 62, 63, 64, 65 for group 1, then the same
			// four for group 2, which parsing reads back as entries 0 to 7 of flt.
			int i = 1;
			for(i=1; i < skillGroups.length; i++)
				{
					out.writeMFIELD( new CRACTIUnsignedIntMessageField( (short) 62,
													    skillGroups[i].getNumber()));
					out.writeMFIELD(new CRACTIUnsignedIntMessageField( (short) 63, 
															 skillGroups[i].getId() ));
					out.writeMFIELD(new CRACTIUnsignedShortMessageField( (short) 64, 
																								skillGroups[i].getPriority() ));
					out.writeMFIELD(new CRACTIUnsignedShortMessageField( (short) 65, 
																								skillGroups[i].getState() ));
				}
		    }
    }

    @Override
    public String paramString()
    {
        // agentState is rendered through the ACMI agent state code table rather than as a raw
        // number; the other fields print as stored, nulls included.
        String s = super.paramString() + ", "
            + MONITOR_ID	+"=" + this.monitorID		+ ", "
            + PERIPHERAL_ID	+"=" + this.peripheralID		+ ", "
            + SESSION_ID 	+"=" + this.sessionID		+ ", "
            + PERIPHERAL_TYPE	+"=" + this.peripheralType	+ ", "
            + SKILLGROUP_STATE	+"=" + this.skillGroupState	+ ", "
            + STATE_DURATION	+"=" + this.stateDuration	+ ", "
            + SKILLGROUP_NUMBER	+"=" + this.skillGroupNumber	+ ", "
            + SKILLGROUP_ID	+"=" + this.skillGroupID		+ ", "
            + SKILLGROUP_PRIORITY
            		+"=" + this.skillGroupPriority	+ ", "
            + AGENT_STATE	+"=" +
            	CRACTIMessageConstants.AGENT_STATE_CODE_ACMI.toString( this.agentState ) + ", "
            + EVENT_REASON_CODE	+"=" + this.eventReasonCode	+ ", "
            + MRD_ID		+"=" + this.MRDid		+ ", "
            + NUM_TASKS		+"=" + this.numTasks		+ ", "
            + AGENT_MODE	+"=" + this.agentMode		+ ", "
            + MAX_TASK_LIMIT	+"=" + this.maxTaskLimit	+ ", "
            + ICM_AGENT_ID	+"=" + this.ICMAgentID		+ ", "
            + AGENT_AVAILABILITY_STATUS
            		+"=" +this.agentAvailabilityStatus	+ ", "
	    + NUMFLTSKILLGROUPS + "=" + this.numFltSkillGroup   + ", "

            + CTI_CLIENT_SIGNATURE+"=" + this.CTIClientSignature + ", "
            + AGENT_ID		+"=" + this.agentID		+ ", "
            + AGENT_EXT		+"=" + this.agentExtension	+ ", "
            + AGENT_INST	+"=" + this.agentInstrument	+ ", "
            + AGENT_ID_LONG	+"=" + this.agentID_Long		+ ", "
            + DURATION		+"=" + this.duration		+ ", "
            + NEXT_AGENT_STATE	+"=" + this.nextAgentState		;
		
		// Extra groups are listed only from the CSQ lists, so a parsed message, whose lists are
		// null, prints none even when numFltSkillGroup is positive.
		if(this.numFltSkillGroup > 0)
			{
				if(this.loginCSQs != null)
				{
					// Starts at 1 because the first login CSQ is the group carried in the fixed
					// fields.
					for(int i = 1; i < this.loginCSQs.size(); i ++)
					s += 
					", FltSkillGroupNumber=" + this.loginCSQs.get(i) + 
					", FltSkillGroupID=NULL_SKILL_GROUP" + 
					", FltSkillGroupPriority=0" +
					", FltSkillGroupState= ACMI_AGENT_STATE_NOT_READY";
				}
				if(this.logoutCSQs != null)
				{
					// The first logout CSQ is skipped only when there are no logins, since it is
					// then the group in the fixed fields; logins [10, 11] with logouts [20] list
					// 11 and 20.
					int start = 0;
					if( this.loginCSQs == null || this.loginCSQs.size() == 0 )
						 start = 1;
					for(int i =  start; i < this.logoutCSQs.size(); i ++)
					s += ", FltSkillGroupNumber=" + this.logoutCSQs.get(i) +
					", FltSkillGroupID=NULL_SKILL_GROUP" + 
					", FltSkillGroupPriority=0" +
					", FltSkillGroupState= ACMI_AGENT_STATE_LOGOUT";
				}
			}

        return s;
    }
	
	/**
	 * Boxed holder for one skill group's number, ID, priority and state; its getters return
	 * Integer, unboxed where assigned to the int fields.
	 */
	private class SkillGroupData {
		
		private Integer skillGroupNumber;
		private Integer skillGroupId;
		private Integer skillGroupPriority;
		private Integer skillGroupState;
		
		SkillGroupData(Integer sgNum, Integer sgId, Integer sgPriority, Integer sgState){

		this.skillGroupNumber = sgNum;
		this.skillGroupId = sgId;
		this.skillGroupPriority = sgPriority;
		this.skillGroupState = sgState;

		}

		Integer getNumber(){

		return this.skillGroupNumber;

		}

		Integer getId(){

		return this.skillGroupId;

		}

		Integer getPriority(){

		return this.skillGroupPriority;

		}

		Integer getState(){

		return this.skillGroupState;

		}
		
	}
	


}
