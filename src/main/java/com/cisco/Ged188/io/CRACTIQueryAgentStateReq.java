/*
 * Builds, parses and converts the request that asks for one agent's state. On the wire it has a
 * fixed part (peripheral ID as an unsigned int, then MRD ID and ICM agent ID as ints) followed by
 * optional UTF-8 string fields held in a map keyed by tag. Built from values, it keeps only the
 * non-null strings and rejects a request with none of them. Parsed from a stream, it reads the
 * fixed part, accepts only peripheral ID 1 and tags 4, 5, 6 and 194, and needs at least one of
 * them. The Hashtable constructor and getParams map the same values to and from string keys.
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

/***********************************************************************
Encapsulation of the BDL Query Agent State Request message.

<p>For more information about using and interpreting this message object,
refer to the Middleware BDL messages as specified in the
<i>ACMI IPCC Gateway Interface </i> document.

<p>Using this message object is very similar to using the message in the ACMI
document.</p>
<p>The caller passes in the value of the parameters to construct the message.
<b>At least AgentExtension, AgentID or AgentInstrument must be specified.</b></p>
***********************************************************************/
public class CRACTIQueryAgentStateReq extends CRACTIInvokeMessage {

  /*
   * The peripheral ID associated with the message
   */
  public int peripheralID = 1;
  /*
   * The Media Routing Domain ID
   */
  public int mrdID = 1;

  /**
   * Stays -1 unless a constructor sets it; the package-private constructor sets it to 0.
   */
  public int ICM_AgentID = -1;

  public String agentExtension = null;
  public String agentID = null;
  public String agentInstrument = null;

  /**
   * Keys shared by the Hashtable constructor and getParams, so a table from one can be read by the
   * other.
   */
  public static final String INVOKE_ID = "invokeid";
  public static final String PERIPHERAL_ID = "peripheralid";
  public static final String MRD_ID = "mrdid";
  public static final String ICM_AGENT_ID = "icmagentid";
  public static final String AGENT_EXT = "agententension";
  public static final String AGENT_ID = "agentid";
  public static final String AGENT_INST = "agentinstrument";


  /* The message fields map. */
  private final Map/*<Short, CRACTIMessageField>*/ mfields = new HashMap(15);

  /**
   * Sets defaults only; unlike the other constructors, it calls no header-building super
   * constructor and puts nothing in the field map.
   */
  CRACTIQueryAgentStateReq() {
    peripheralID = -1;
    mrdID = 0;
    ICM_AgentID = 0;
    agentExtension = null;
    agentID = null;
    agentInstrument = null;
  }
  
  /**
   * Header type 36. The null check comes last, after super has set invokeId, so the exception can
   * carry it. An empty string counts as present, because only null is tested.
   */
  CRACTIQueryAgentStateReq(long invokeId, int peripheralID, int MRD_Id, int ICM_AgentID, String agentExtension, String agentID, String agentInstrument)
  	throws CRACTIInvalidMessageException {
    super(new CRACTIMessageHeader(36), invokeId);
  	this.peripheralID = peripheralID;
  	this.mrdID = MRD_Id;
  	this.ICM_AgentID = ICM_AgentID;
    this.agentExtension = agentExtension;
    this.agentID = agentID;
    this.agentInstrument = agentInstrument;
    
    CRACTIMessageField mfield = null;

    if (agentExtension != null){
      // A field with the same tag replaces any earlier one in the map, so each tag is written at
      // most once.
      mfield = new CRACTIUTF8StringMessageField((short) 4, agentExtension); // the tag the server reads
      mfields.put(new Short(mfield.tag), mfield);  			
     }
    if (agentID != null){
      mfield = new CRACTIUTF8StringMessageField((short) 194, agentID);
      mfields.put(new Short(mfield.tag), mfield);  			
     }
    if (agentInstrument != null){
      mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument);
      mfields.put(new Short(mfield.tag), mfield);
    }
    
    if ((agentExtension == null)&&
       (agentID == null) &&
       (agentInstrument == null)){
    	throw new CRACTIInvalidMessageException("Required Data missing: Agent Instrument, Agent Extension or Agent ID required.", this.invokeId, 6);
    }
}
  
  /**
   * Must read in the same order and widths that writeMSG writes: unsigned int, int, int, then
   * tagged fields until the stream is empty.
   */
  CRACTIQueryAgentStateReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException, CRACTIInvalidMessageException {
    super(mhdr, in);
    
    peripheralID = in.readUINT();
    mrdID =  in.readINT();
    ICM_AgentID =  in.readINT();
    
    // Any other peripheral ID is rejected with error code 7 before any field is read.
    if (peripheralID != 1)
      throw new CRACTIInvalidMessageException("Invalid field, PeripheralID: " +peripheralID, invokeId, 7);
    
    // This local list shadows the member map. All fields are buffered first and then sorted into
    // the member map by tag.
    List mfields = new ArrayList();
    
    while (in.available() > 0)
      mfields.add(in.readMFIELD());
    
    Iterator i = mfields.iterator();
    while (i.hasNext()) {
      CRACTIMessageField mfield = (CRACTIMessageField) i.next();
      switch (mfield.tag) {
      case 4:
      	agentExtension = ((CRACTIUTF8StringMessageField) mfield).value;
      	this.mfields.put(new Short(mfield.tag), mfield);
      	break;
      // Tag 194 always wins over tag 5, whatever their order. With 5="a" then 194="b", the second
      // case overwrites; with 194="b" then 5="a", this test keeps "b".
      case 5:
      	if (agentID == null) 
      	{	//a login ID field read earlier takes precedence
      		agentID = ((CRACTIUTF8StringMessageField) mfield).value;
      	}
      	this.mfields.put(new Short(mfield.tag), mfield);
      	break;
      case 6:
        agentInstrument = ((CRACTIUTF8StringMessageField) mfield).value;
      	this.mfields.put(new Short(mfield.tag), mfield);
      	break;
      case 194:
        agentID = ((CRACTIUTF8StringMessageField) mfield).value;
      	this.mfields.put(new Short(mfield.tag), mfield);
      	break;
      // Any tag outside 4, 5, 6 and 194 aborts parsing with error code 3.
      default:
        throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
      }
    }
    // At least one of the four accepted tags is needed; an empty value still satisfies this check.
    if (!(this.mfields.containsKey(new Short((short) 6))
       || this.mfields.containsKey(new Short((short) 4))
       || this.mfields.containsKey(new Short((short) 5))
       || this.mfields.containsKey(new Short((short) 194))
    	 )
    	 	)
    {
      throw new CRACTIInvalidMessageException("Required Data missing: Agent Instrument or Agent Extension required.", invokeId, 6);
    }

  }
  
	/**
	 * Delegates to the value constructor, so the same null check applies. A missing numeric key
	 * makes the parse call throw NumberFormatException.
	 */
	public CRACTIQueryAgentStateReq(Hashtable paramTable) throws CRACTIInvalidMessageException {
		this(Long.parseLong((String)paramTable.get(INVOKE_ID)),
				 Integer.parseInt((String)paramTable.get(PERIPHERAL_ID)),
				 Integer.parseInt((String)paramTable.get(MRD_ID)),
				 Integer.parseInt((String)paramTable.get(ICM_AGENT_ID)),
				 (String)paramTable.get(AGENT_EXT), 
				 (String)paramTable.get(AGENT_ID),
				 (String)paramTable.get(AGENT_INST)
				);
	}	
	
	/**
	 * The numbers are always stored as decimal strings, and each string field only when non-null.
	 */
	public Hashtable getParams() {
		Hashtable table = new Hashtable(10);
		table.put(new String(INVOKE_ID), Long.toString(invokeId));			
		table.put(new String(PERIPHERAL_ID), Integer.toString(peripheralID));
		table.put(new String(MRD_ID), Integer.toString(mrdID));
		table.put(new String(ICM_AGENT_ID), Integer.toString(ICM_AgentID));
		// Hashtable rejects null values; absent optional fields are left out
		if (agentExtension != null)
			table.put(new String(AGENT_EXT), agentExtension);
		if (agentID != null)
			table.put(new String(AGENT_ID), agentID);
		if (agentInstrument != null)
			table.put(new String(AGENT_INST), agentInstrument);
		if (agentID != null)
			table.put(new String(AGENT_ID), agentID);
		return table;
	}

  /**
   * After the header come the fixed part, then the fields in HashMap iteration order, which need
   * not match the order they were added in.
   */
  public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
    super.writeMSG(out, acmiVersion);
    out.writeUINT(peripheralID); // the fixed part the server reads first
    out.writeINT(mrdID);
    out.writeINT(ICM_AgentID);

   Iterator i = mfields.values().iterator();
   while (i.hasNext())
      out.writeMFIELD((CRACTIMessageField)i.next());  	
  }
    
  /**
   * Null strings print as "null".
   */
  public String paramString() {
    return (super.paramString()
        +" ,"+PERIPHERAL_ID + "=" + peripheralID
        +" ,"+MRD_ID + "=" + mrdID
        +" ,"+ICM_AGENT_ID + "=" + ICM_AgentID
        +" ,"+AGENT_EXT + "=" + agentExtension
        +" ,"+AGENT_ID + "=" + agentID
        +" ,"+AGENT_INST + "=" + agentInstrument
        );
  }
}
