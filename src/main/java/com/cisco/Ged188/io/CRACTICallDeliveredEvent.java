/*
 * Models a call-delivered event as a message: a fixed block of numeric call data, two counts, then
 * a series of tagged "floating" fields. The stream constructor reads the fixed block and then
 * every remaining field. It keeps each known tag in a map keyed by tag and rejects any unknown
 * tag, or a message lacking tags 25, 26, 28 or 202. The value-based constructors build the same
 * map from their non-null arguments. writeMSG writes the fixed block and then that map in
 * insertion order, so the map, not the public String fields, decides which floating values are
 * sent.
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
 * Call delivered event, carrying the fixed call data followed by the
 * "floating" message fields and the expanded call context variables.
 */


public class CRACTICallDeliveredEvent
  extends CRACTIMessage
  implements CRACTIECCEvent
{

  /**
   * "standard" variables ...
   */

  public final int
    monitorID,
    peripheralID,
    peripheralType,
    connectionDeviceIDType,
    connectionCallID,
    lineHandle,
    lineType,
    serviceNumber,
    serviceID,
    skillGroupNumber,
    skillGroupID,
    skillGroupPriority,
    alertingDeviceType,
    callingDeviceType,
    calledDeviceType,
    lastRedirectDeviceType,
    localConnectionState,
    eventCause;
 
  
  /**
   * "special" variables ...
   */

  private
    int
      numNamedVariables,
      numNamedArrays; 	
	
  /**
   * "standard" variables ...
   */
	
  public final String
    connectionDeviceID,
    alertingDeviceID,
    callingDeviceID,
    calledDeviceID,
    lastRedirectDeviceID;
	
  /**
   * Holds -1 when absent. The stream constructor rejects a message without tag 202, and the value
   * constructor adds tag 202 only when this is zero or more.
   */
  public final int
    secondaryConnectionCallID;

  /**
   * "named" variables ...
   */

  public final String
    ani,
    dnis;
    
  /**
   * Holds the raw bytes of tag 9, read and written as an unspecified-type field rather than as
   * text.
   */
  public final byte[]
    userToUserInfo;
    
  /**
   * Each of these mirrors one string tag: dialedNumber 11, callerEnteredDigits 12, callVar1 to
   * callVar10 tags 13 to 22, and wrapupData 46. Null means the tag was not present.
   */
  public final String
    dialedNumber,
    callerEnteredDigits,
    
    callVar1,
    callVar2,
    callVar3,
    callVar4,
    callVar5,
    callVar6,
    callVar7,
    callVar8,
    callVar9,
    callVar10,
    
    wrapupData;
    
    
    
  /**
   * "floating" fields, keyed by tag ...
   */
    
  private final Map<Short, CRACTIMessageField>
    mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(15);
	

  /**
   * "Expanded Call Context" variables ...
   */
    
  private final Map
    eccs = new HashMap(10);
    

  /** 
   * Constructor for an empty object
   */

  CRACTICallDeliveredEvent ()
  {
    // Every final field must be given a value here. The -1 and null values mark "not present", and
    // the floating-field map stays empty.
    super ();
      
    monitorID		= -1;
    peripheralID	= -1;
    peripheralType	= -1;
    connectionDeviceIDType	= -1;
    connectionCallID	= -1;
    lineHandle		= -1;
    lineType		= -1;
    serviceNumber	= -1;
    serviceID		= -1;
    skillGroupNumber	= -1;
    skillGroupID	= -1;
    skillGroupPriority	= -1;
    alertingDeviceType	= -1;
    callingDeviceType	= -1;
    calledDeviceType	= -1;
    lastRedirectDeviceType	= -1;
    localConnectionState	= -1;
    eventCause		= -1;

    // The counts are not final, unlike the fields around them, because setNumNamedVariables and
    // setNumNamedArrays may change them after construction.
    numNamedVariables	= 0;
    numNamedArrays	= 0;

    connectionDeviceID	= null;
    alertingDeviceID	= null;
    calledDeviceID	= null;
      
    secondaryConnectionCallID	= -1;

    callingDeviceID	= null;
    lastRedirectDeviceID= null;
      
    ani			= null;
    dnis		= null;
    userToUserInfo	= null;
    dialedNumber	= null;
    callerEnteredDigits	= null;

    callVar1		= null;
    callVar2		= null;
    callVar3		= null;
    callVar4		= null;
    callVar5		= null;
    callVar6		= null;
    callVar7		= null;
    callVar8		= null;
    callVar9		= null;
    callVar10		= null;
      
    wrapupData	= null;
  }


  CRACTICallDeliveredEvent(CRACTIMessageHeader mhdr
			  ,CRACTIInputStream in
			  ,Integer acmiVersion
			  )
    throws IOException
	 , CRACTIInvalidMessageException
  {
    // The header has already been read. The fixed block that follows must be read in exactly the
    // order and widths writeMSG writes it, since each read consumes bytes and one mismatch shifts
    // every later value.
    super (mhdr);
	  
    monitorID		=in.readUINT();
    peripheralID	=in.readUINT();
    peripheralType	=in.readUSHORT();
    connectionDeviceIDType 	=in.readUSHORT();
    connectionCallID	=in.readUINT();
    lineHandle		=in.readUSHORT();
    lineType		=in.readUSHORT();
    serviceNumber	=in.readUINT();
    serviceID		=in.readUINT();
    skillGroupNumber	=in.readUINT();
    skillGroupID	=in.readUINT();
    skillGroupPriority	=in.readUSHORT();
    alertingDeviceType	=in.readUSHORT();
    callingDeviceType	=in.readUSHORT();
    calledDeviceType	=in.readUSHORT();
    lastRedirectDeviceType  =in.readUSHORT();
    localConnectionState=in.readUSHORT();
    eventCause		=in.readUSHORT();
    numNamedVariables	=in.readUSHORT(); // writeMSG sends the two counts after the event cause
    numNamedArrays	=in.readUSHORT();
      
    // This local list hides the map field and collects the fields before any is checked. The loop
    // stops only when available() reports nothing left, so everything still readable from in is
    // taken as floating fields of this event.
    List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(5);
	  
    while (in.available() > 0) {
      mfields.add(in.readMFIELD());
    }
    
    // Values are staged in locals because the matching fields are final and may be assigned only
    // once. They are copied into the fields together, after the required-tag check passes.
    String
      connectionDeviceID = null,
      alertingDeviceID = null,
      calledDeviceID = null;

    int
      secondaryConnectionCallID = -1;
	
    String
      callingDeviceID = null,
      lastRedirectDeviceID = null;
      
    int
      trunkNumber = -1,
      trunkGroupNumber = -1;

    String
      ani = null,
      dnis = null;
      
    byte[]
      userToUserInfo = null;
      
    String
      dialedNumber = null,
      callerEnteredDigits = null;
      
    String
      callVar1 = null,
      callVar2 = null,
      callVar3 = null,
      callVar4 = null,
      callVar5 = null,
      callVar6 = null,
      callVar7 = null,
      callVar8 = null,
      callVar9 = null,
      callVar10 = null;
      
    String
      wrapupData = null;
      
    /**
     * Iterate over the floating fields, keeping the values in locals until all are parsed
     */
	  
    for (CRACTIMessageField mfield : mfields) {
      // Each known tag is cast to the field class its value is read as, and a field of another
      // class makes the cast throw ClassCastException. A repeated tag overwrites both the local
      // and the map entry, so the last occurrence wins while the LinkedHashMap keeps the tag's
      // first insertion position.
      switch (mfield.tag) {
	  
	// secondary connection call id  ... 
      case 202:
	secondaryConnectionCallID = 
	  ((CRACTIUnsignedIntMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;

				  
        // device ids ...
      case 25:
       // Tags 25 to 29 carry the device IDs. On output, writeMSG sends these through writeDeviceId
       // rather than writeMFIELD.
       connectionDeviceID =
	 ((CRACTINStringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 26:
	alertingDeviceID =
	 ((CRACTINStringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 27:
	callingDeviceID =
	  ((CRACTINStringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 28:
	calledDeviceID =
	  ((CRACTINStringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 29:
	lastRedirectDeviceID =
	  ((CRACTINStringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
	  
	// uui and caller details...
      case 8:
	// ani (tag 8) and dnis (tag 10) are stored like the device IDs, and writeMSG also sends them
	// through writeDeviceId.
	ani = 
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 10:
	dnis = 
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      // Tag 9 is the only case here whose value is kept as a byte array instead of a String.
      case 9:
	userToUserInfo =
	  ((CRACTIUnspecMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 11:
	dialedNumber =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 12:
	callerEnteredDigits = 
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
	  
	// call variables 1 -> 10 ...
      case 13:
	// Tags 13 to 22 map in order onto callVar1 to callVar10. For example, tag 17 becomes callVar5,
	// because 17 - 13 = 4 steps past callVar1.
	callVar1 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 14:
	callVar2 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 15:
	callVar3 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 16:
	callVar4 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 17:
	callVar5 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 18:
	callVar6 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 19:
	callVar7 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 20:
	callVar8 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 21:
	callVar9 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
      case 22:
	callVar10 =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	this.mfields.put(new Short(mfield.tag), mfield);
	break;
					
	  
	// wrap-up data ...
      case 46:
	// Unlike the cases above, tag 46 goes into the map through putField rather than a direct put.
	// A second tag 46 still overwrites the local, so only the last value reaches wrapupData.
	wrapupData =
	  ((CRACTIUTF8StringMessageField) mfield).value;
	putField(this.mfields, mfield);
	break;
					
	  
      // These tags get no public field. They live only in the map, and writeMSG passes them back
      // out through writeMFIELD.
      case 82: // named variables and arrays (expanded call variables) the server sends
      case 83:
      case REMASK_TAG: putField(this.mfields, mfield); break;
      // Any other tag aborts decoding, and the exception text names the offending tag.
      default:
	throw new CRACTIInvalidMessageException("illegal message field " +
					 "of type: " +
					 mfield.tagString());

      } // end switch
    } // end for


    /**
     * Save the floating variables above, only if the required fields are present.
     */

    if (this.mfields.containsKey(new Short((short) 25)) &&
	this.mfields.containsKey(new Short((short) 26)) &&
	this.mfields.containsKey(new Short((short) 28)) &&
	this.mfields.containsKey(new Short((short) 202))) {

      // Reached only when tags 25, 26, 28 and 202 were all seen. Optional values such as
      // callingDeviceID, ani or callVar3 stay null if their tags never appeared.
      this.connectionDeviceID		= connectionDeviceID;
      this.alertingDeviceID		= alertingDeviceID;
      this.calledDeviceID		= calledDeviceID;

      this.callingDeviceID		= callingDeviceID;
      this.lastRedirectDeviceID	= lastRedirectDeviceID;

      this.secondaryConnectionCallID	= secondaryConnectionCallID;

      this.ani			= ani;
      this.dnis			= dnis;
      this.userToUserInfo	= userToUserInfo;

      this.dialedNumber		= dialedNumber;
      this.callerEnteredDigits	= callerEnteredDigits;

      this.callVar1		= callVar1;
      this.callVar2		= callVar2;
      this.callVar3		= callVar3;
      this.callVar4		= callVar4;
      this.callVar5		= callVar5;
      this.callVar6		= callVar6;
      this.callVar7		= callVar7;
      this.callVar8		= callVar8;
      this.callVar9		= callVar9;
      this.callVar10		= callVar10;

      this.wrapupData		= wrapupData;

    } else {
      // Throwing here also satisfies Java's definite-assignment rule for the final fields this
      // branch leaves unassigned.
      throw new CRACTIInvalidMessageException ("Required Data missing: "
                                             , 0L
                                             , 6
                                             );

    }
      

  }

  /**
   * Builds an event from values instead of a stream. Fixed values are stored as given, and each
   * non-null floating value is both stored in its field and added to the map as a tagged field, so
   * writeMSG will send it. The numNamedVariables and numNamedArrays arguments are never assigned,
   * so both counts stay 0 until the setters are called.
   */
  public CRACTICallDeliveredEvent(int monitorID,int peripheralID,int peripheralType,int connectionDeviceIDType
    ,int connectionCallID,int lineHandle,int lineType,int serviceNumber,int serviceID
    ,int skillGroupNumber,int skillGroupID,int skillGroupPriority
    ,int alertingDeviceType,int callingDeviceType,int calledDeviceType
    ,int lastRedirectDeviceType,int localConnectionState,int eventCause
    ,int numNamedVariables,int numNamedArrays
    ,String connectionDeviceID,String alertingDeviceID,String callingDeviceID,String calledDeviceID
    ,String lastRedirectDeviceID, int secondaryConnectionCallID,String ani,String dnis
    ,byte[] userToUserInfo,String dialedNumber,String callerEnteredDigits
    ,String callVar1,String callVar2,String callVar3,String callVar4,String callVar5
    ,String callVar6,String callVar7,String callVar8,String callVar9,String callVar10
    ,String wrapupData,Map eccs) 
    {
    // The header is created here instead of read, so an event built this way can be written
    // without ever having been decoded.
    super(new CRACTIMessageHeader(9));

    this.monitorID		= monitorID;
    this.peripheralID	= peripheralID;
    this.peripheralType	= peripheralType;
    this.connectionDeviceIDType	= connectionDeviceIDType;
    this.connectionCallID	= connectionCallID;
    this.lineHandle		= lineHandle;
    this.lineType		= lineType;
    this.serviceNumber	= serviceNumber;
    this.serviceID		= serviceID;
    this.skillGroupNumber	= skillGroupNumber;
    this.skillGroupID	= skillGroupID;
    this.skillGroupPriority	= skillGroupPriority;
    this.alertingDeviceType	= alertingDeviceType;
    this.callingDeviceType	= callingDeviceType;
    this.calledDeviceType	= calledDeviceType;
    this.lastRedirectDeviceType	= lastRedirectDeviceType;
    this.localConnectionState = localConnectionState;
    this.eventCause		= eventCause;

    // now for the floating variable values
    // - each non-null value is also added as a floating mfield
    // - at the end the expanded call context variables are inserted

    CRACTIMessageField
      mfield = null;

    /** 
     * connectionDeviceID
     */

    this.connectionDeviceID	      = connectionDeviceID;

    // The insertion order below is the order writeMSG writes the floating fields, because the map
    // is a LinkedHashMap: 25, 26, 28, 202, 27, 29, 8, 10, 9, 11, 12, 13 to 22, then 46.
    if (connectionDeviceID != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 25
					      ,connectionDeviceID
					      ,64
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * alertingDeviceID
     */

    this.alertingDeviceID	      = alertingDeviceID;

    if (alertingDeviceID != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 26
					      ,alertingDeviceID
					      ,64
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * calledDeviceID
     */

    this.calledDeviceID	      = calledDeviceID;

    if (calledDeviceID != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 28
					      ,calledDeviceID
					      ,64
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }


    /** 
     * secondaryConnectionCallID
     */

    this.secondaryConnectionCallID	= secondaryConnectionCallID;

    // A negative value means absent, matching the -1 used by the empty constructor. For example,
    // -1 adds nothing, while 0 adds tag 202 with value 0.
    if (secondaryConnectionCallID >= 0) {
      mfield = new CRACTIUnsignedIntMessageField((short) 202
				               ,new Integer(secondaryConnectionCallID)
					       );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callingDeviceID
     */

    this.callingDeviceID	      = callingDeviceID;

    if (callingDeviceID != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 27
					      ,callingDeviceID
					      ,64
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }


    /** 
     * lastRedirectDeviceID
     */

    this.lastRedirectDeviceID	      = lastRedirectDeviceID;

    if (lastRedirectDeviceID != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 29
					      ,lastRedirectDeviceID
					      ,64
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * ani
     */

    this.ani				      = ani;

    if (ani != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 8
					      ,ani
					      ,40
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * dnis
     */

    this.dnis				      = dnis;

    if (dnis != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 10
					      ,dnis
					      ,32
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * userToUserInfo
     */

    this.userToUserInfo	      = userToUserInfo;
    // Only null skips tag 9; an empty array still produces a field.
    if (userToUserInfo != null) {
      mfield = new CRACTIUnspecMessageField((short) 9
					   ,userToUserInfo
					   );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * dialedNumber
     */

    this.dialedNumber	      = dialedNumber;
    if (dialedNumber != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 11
					      ,dialedNumber
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }


    /** 
     * callerEnteredDigits
     */

    this.callerEnteredDigits      = callerEnteredDigits;

    if (callerEnteredDigits != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 12
					      ,callerEnteredDigits
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar1
     */

    this.callVar1		      = callVar1;

    // Only null is skipped, so an empty string given for a call variable still becomes a field and
    // is sent.
    if (callVar1 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 13
					      ,callVar1
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar2
     */

    this.callVar2		      = callVar2;

    if (callVar2 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 14
					      ,callVar2
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar3
     */

    this.callVar3		      = callVar3;

    if (callVar3 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 15
					      ,callVar3
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar4
     */

    this.callVar4		      = callVar4;

    if (callVar4 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 16
					      ,callVar4
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar5
     */

    this.callVar5		      = callVar5;

    if (callVar5 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 17
					      ,callVar5
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar6
     */

    this.callVar6		      = callVar6;

    if (callVar6 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 18
					      ,callVar6
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar7
     */

    this.callVar7		      = callVar7;

    if (callVar7 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 19
					      ,callVar7
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar8
     */

    this.callVar8		      = callVar8;

    if (callVar8 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 20
					      ,callVar8
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar9
     */

    this.callVar9		      = callVar9;

    if (callVar9 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 21
					      ,callVar9
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * callVar10
     */

    this.callVar10		      = callVar10;

    if (callVar10 != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 22
					      ,callVar10
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** 
     * wrapupData
     */

    this.wrapupData			      = wrapupData;

    // In the constructor that takes wrap-up data as a list, this arrives as null, so no tag-46
    // field is made at this point.
    if (wrapupData != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 46
					      ,wrapupData
					      ,40
					      ,true
					      );
      this.mfields.put(new Short(mfield.tag), mfield);
    }

      
    // Skipped for a null or empty map. The eccs here is the argument, which hides the eccs field,
    // and insertExpVars receives both this event and that argument.
    if (eccs != null && eccs.size() > 0) {
      /** 
      * Now insert the expanded call context variables
      */

      insertExpVars (this, eccs);
    }
      
  }

  /** As above, with the wrap-up data as a list and the call's remasks (one field each). */
  public CRACTICallDeliveredEvent(int monitorID,int peripheralID,int peripheralType,int connectionDeviceIDType ,int connectionCallID,int lineHandle,int lineType,int serviceNumber,int serviceID ,int skillGroupNumber,int skillGroupID,int skillGroupPriority ,int alertingDeviceType,int callingDeviceType,int calledDeviceType ,int lastRedirectDeviceType,int localConnectionState,int eventCause ,int numNamedVariables,int numNamedArrays ,String connectionDeviceID,String alertingDeviceID,String callingDeviceID,String calledDeviceID ,String lastRedirectDeviceID, int secondaryConnectionCallID,String ani,String dnis ,byte[] userToUserInfo,String dialedNumber,String callerEnteredDigits ,String callVar1,String callVar2,String callVar3,String callVar4,String callVar5 ,String callVar6,String callVar7,String callVar8,String callVar9,String callVar10 ,List<String> wrapupData,Map eccs, List<CRACTIRemaskField> remasks)
  {
      // Delegates with a null wrapupData string, so the wrapupData field stays null and
      // paramString prints it as null for events built here. The list and the remasks are then
      // handed to putFields together with the map.
      this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, lineHandle, lineType, serviceNumber, serviceID, skillGroupNumber, skillGroupID, skillGroupPriority, alertingDeviceType, callingDeviceType, calledDeviceType, lastRedirectDeviceType, localConnectionState, eventCause, numNamedVariables, numNamedArrays, connectionDeviceID, alertingDeviceID, callingDeviceID, calledDeviceID, lastRedirectDeviceID, secondaryConnectionCallID, ani, dnis, userToUserInfo, dialedNumber, callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, eccs);
      putFields(mfields, wrapupData);
      putFields(mfields, remasks);
  }

  /**
   * Writes the header, then the fixed block in the order the stream constructor reads it, then
   * every map entry in insertion order. The four device types go through writeDeviceType with
   * acmiVersion instead of a plain writeUSHORT.
   */
  public void writeMSG (CRACTIOutputStream out
                       ,int acmiVersion)
    throws IOException
  {
    super.writeMSG(out,acmiVersion);

    out.writeUINT(monitorID);
    out.writeUINT(peripheralID);
    out.writeUSHORT(peripheralType);
    out.writeUSHORT(connectionDeviceIDType);
    out.writeUINT(connectionCallID);
    out.writeUSHORT(lineHandle);
    out.writeUSHORT(lineType);
    out.writeUINT(serviceNumber);
    out.writeUINT(serviceID);
    out.writeUINT(skillGroupNumber);
    out.writeUINT(skillGroupID);
    out.writeUSHORT(skillGroupPriority);
    writeDeviceType(alertingDeviceType, out, acmiVersion);
    writeDeviceType(callingDeviceType, out, acmiVersion);
    writeDeviceType(calledDeviceType, out, acmiVersion);
    writeDeviceType(lastRedirectDeviceType, out, acmiVersion);
    out.writeUSHORT(localConnectionState);
    out.writeUSHORT(eventCause);
    // The counts come from the private fields as last set. They are not recomputed from the map's
    // contents.
    out.writeUSHORT(numNamedVariables);
    out.writeUSHORT(numNamedArrays);

    // Only the map is written and the public String fields are not consulted, so a value must be
    // in the map to be sent.
    for (CRACTIMessageField field: mfields.values()) {
      try {
	switch (field.tag) {
	// device ids, ani, dnis and dialed number are written as device ids
	case 8:
	case 10:
	case 11:
	case 25:
	case 26:
	case 27:
	case 28:
	case 29:
	  // ani, dnis, dialedNumber and the five device IDs use writeDeviceId with false. Every other
	  // tag, including call variables, wrap-up data, 82, 83 and remask fields, goes through
	  // writeMFIELD.
	  writeDeviceId(field, out, acmiVersion, false);
	  break;
	default:
	  out.writeMFIELD(field);
	}
      } catch (IOException e) {
        // The rethrow adds the failing tag's text. The original exception is folded into the
        // message string rather than set as the cause.
        throw new IOException ("Unable to write "
	      + "floating field: "
	      + field.tagString ()
	      + "Nested Exception is: "
	      + e.toString ()
	      );
      }

    }

  }


  /**
   * Extends the superclass text by appending each public field as ", name: value". Null fields
   * print as "null", and userToUserInfo prints as the array's default object text, not its bytes.
   */
  public String paramString() {

    StringBuffer buf = new StringBuffer(super.paramString());

    buf.append(", monitorID: " + monitorID);
    buf.append(", peripheralID: " + peripheralID);
    buf.append(", peripheralType: " + peripheralType);
    buf.append(", connectionDeviceIDType: " + connectionDeviceIDType);
    buf.append(", connectionCallID: " + connectionCallID);
    buf.append(", lineHandle: " + lineHandle);
    buf.append(", lineType: " + lineType);
    buf.append(", serviceNumber: " + serviceNumber);
    buf.append(", serviceID: " + serviceID);
    buf.append(", skillGroupNumber: " + skillGroupNumber);
    buf.append(", skillGroupID: " + skillGroupID);
    buf.append(", skillGroupPriority: " + skillGroupPriority);
    buf.append(", alertingDeviceType: " + alertingDeviceType);
    buf.append(", callingDeviceType: " + callingDeviceType);
    buf.append(", calledDeviceType: " + calledDeviceType);
    buf.append(", lastRedirectDeviceType: " + lastRedirectDeviceType);
    buf.append(", localConnectionState: " + localConnectionState);
    buf.append(", eventCause: " + eventCause);

    buf.append(", connectionDeviceID: " + connectionDeviceID);
    buf.append(", alertingDeviceID: " + alertingDeviceID);
    buf.append(", callingDeviceID: " + callingDeviceID);
    buf.append(", calledDeviceID: " + calledDeviceID);
    buf.append(", lastRedirectDeviceID: " + lastRedirectDeviceID);
    buf.append(", secondaryConnectionCallID: " + secondaryConnectionCallID);
    buf.append(", ani: " + ani);
    buf.append(", dnis: " + dnis);
    buf.append(", userToUserInfo: " + userToUserInfo);
    buf.append(", dialedNumber: " + dialedNumber);
    buf.append(", callerEnteredDigits: " + callerEnteredDigits);
    buf.append(", callVar1: " + callVar1);
    buf.append(", callVar2: " + callVar2);
    buf.append(", callVar3: " + callVar3);
    buf.append(", callVar4: " + callVar4);
    buf.append(", callVar5: " + callVar5);
    buf.append(", callVar6: " + callVar6);
    buf.append(", callVar7: " + callVar7);
    buf.append(", callVar8: " + callVar8);
    buf.append(", callVar9: " + callVar9);
    buf.append(", callVar10: " + callVar10);
    buf.append(", wrapupData: " + wrapupData);
      
    // this takes each expanded variable and adds it on, array
    // elements one by one with their index
      
    if (eccs != null) {
      // Only String and List values are printed; a value of any other type is skipped silently.
      // Names follow HashMap iteration order, not the order they were added.
      Iterator
        iterator = eccs.keySet().iterator();
        
      while (iterator.hasNext()) {
        String
          name = (String) iterator.next();

        Object
          obj = eccs.get(name);
            
        if (obj instanceof String) {
          buf.append(", " + name + ": " + obj);
        }
        else if (obj instanceof List) {
          List
            list = (List) obj;
                
          // For example, a name "v" holding a list of "a" and "b" appends ", v[0]: a, v[1]: b".
          for (int ii = 0; ii < list.size(); ii++) {
            buf.append(", " + name);
            buf.append("[" + ii + "]: " + list.get(ii));
          }        
        }
      }
    }

    return buf.toString();

  }

    
  /**
   * Implement CRACTIECCEvent
   */
  
  public Map<Short, CRACTIMessageField> getMFieldMap()
  {
    // Returns the live map, not a copy, so entries added or removed through it change what
    // writeMSG writes.
    return mfields;
  }
    
    
  public void setNumNamedVariables(int numNV)
  {
    // Changes the count that writeMSG writes. Nothing checks it against how many named-variable
    // fields are actually in the map.
    numNamedVariables = numNV;
  }
 
  
  public void setNumNamedArrays(int numNA)
  {
    // Same as setNumNamedVariables, for the array count written right after it.
    numNamedArrays = numNA;
  }  

  public String shortDescriptString()
  {
    // Appends the connection call ID, which is -1 for an event built with the empty constructor.
    return super.shortDescriptString() + " CID: " + connectionCallID;
  }
 
}
