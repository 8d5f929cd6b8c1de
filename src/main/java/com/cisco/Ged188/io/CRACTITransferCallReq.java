/*
 * Builds, reads and writes a transfer-call request whose wire form is a fixed block of numbers and
 * flags followed by tagged fields. Values come from arguments, from a parameter Hashtable or from
 * a stream, and every route fills both the public members and mfields. getParams produces the
 * Hashtable form that the Hashtable constructor reads back. writeMSG sends the fixed block and
 * then mfields in insertion order, so the order in which a constructor adds fields is their order
 * on the wire. The stream constructor rejects over-long values, unknown tags, more named variables
 * or arrays than declared, and a missing active-connection device id.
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
 * Transfer-call request. Every present field is kept twice: in a public member and in mfields
 * under its tag. Named variables and arrays are kept in expVars by name and in mfields, repeats
 * of a tag under keys above 255.
 */
public class CRACTITransferCallReq extends CRACTIInvokeMessage implements CRACTIMessageConstants, CRACTIECCEvent {
  /**
   * The first three are written and read as unsigned ints, and the int fields through
   * _answeringMachine as unsigned shorts; this class does no range check on any of them.
   */
  public int _peripheralId;
  public int _activeConnectionCallId;
  public int _heldConnectionCallId;
  public int _activeConnectionDeviceIdType;
  public int _heldConnectionDeviceIdType;
  public int _callPlacementType;
  public int _callMannerType;
  public int _alertRings;
  public int _callOption;
  public int _facilityType;
  public int _answeringMachine;
  public boolean _priority;
  public boolean _postRoute;
  /**
   * These counts are sent ahead of the tagged fields. The stream constructor reads them and
   * rejects a message that carries more tag 82 or 83 fields than they state. writeMSG sends them
   * as set and does not count mfields.
   */
  public int _numNamedVariables = 0;
  public int _numNamedArrays = 0;
  /**
   * Tag 50, limited to 64 UTF-8 bytes; it is the only field the stream constructor requires.
   */
  public String _activeConnectionDeviceId;
  public String _heldConnectionDeviceId;
  public String _agentInstrument = null;
  public String _dialedNumber = null;
  /**
   * Tag 9, raw bytes, limited to 131 bytes on both the building path and the reading path.
   */
  public byte[] _userToUserInfo = null;
  /**
   * callVar1 to callVar10 use consecutive tags 13 to 22, each limited to 40 UTF-8 bytes.
   */
  public String _callVar1 = null;
  public String _callVar2 = null;
  public String _callVar3 = null;
  public String _callVar4 = null;
  public String _callVar5 = null;
  public String _callVar6 = null;
  public String _callVar7 = null;
  public String _callVar8 = null;
  public String _callVar9 = null;
  public String _callVar10 = null;
  /**
   * Tag 46. When several wrap-up fields are present this holds only the last one read or listed,
   * while mfields keeps all of them.
   */
  public String _callWrapupData = null;
  public String _facilityCode = null;
  public String _authorizationCode = null;
  public String _accountCode = null;
  /**
   * Maps a name to a value for named variables and a name to a list for named arrays. paramString
   * prints String values directly and List values element by element. A caller's map replaces this
   * default map instead of being merged into it.
   */
  public HashMap expVars = new HashMap();
	
  /**
   * Insertion-ordered, so writeMSG emits fields in the order they were added. It is keyed by the
   * Short tag, so putting a tag again replaces the value but keeps the entry's original position.
   * The capacity is only an initial size.
   */
  private final Map mfields = new java.util.LinkedHashMap(18);

  /**
   * Package-private form that leaves every member at its default and mfields empty.
   */
  CRACTITransferCallReq() {
    super();
  }

  /**
   * Optional strings and userToUserInfo that are null are left out of mfields. The named variable
   * and array counts are those of the named variables and arrays expVars holds.
   */
  public CRACTITransferCallReq(long invokeID,
			       int peripheralId,
			       int activeConnectionCallId,
			       int heldConnectionCallId,	
			       int activeConnectionDeviceIdType,
			       int heldConnectionDeviceIdType,	
			       int callPlacementType,				
			       int callMannerType,				
			       int alertRings,					
			       int callOption,					
			       int facilityType,	
			       int answeringMachine,	
			       boolean priority,	
			       boolean postRoute,
			       String activeConnectionDeviceId,
			       String heldConnectionDeviceId,
			       String agentInstrument,
			       String dialedNumber,
			       byte[] userToUserInfo,		/*max 131 bytes*/
			       String callVar1,
			       String callVar2,
			       String callVar3,
			       String callVar4,
			       String callVar5,
			       String callVar6,
			       String callVar7,
			       String callVar8,
			       String callVar9,
			       String callVar10,
			       String callWrapupData,
			       HashMap expVars,
			       String facilityCode,
			       String authorizationCode,
			       String accountCode) {
    // The body fields below are put into mfields in the order that writeMSG later sends them.
    super(new CRACTIMessageHeader(64), invokeID);
    CRACTIMessageField mfield;
    _peripheralId = peripheralId;
    _activeConnectionCallId = activeConnectionCallId;
    _heldConnectionCallId = heldConnectionCallId;
    _activeConnectionDeviceIdType = activeConnectionDeviceIdType;
    _heldConnectionDeviceIdType = heldConnectionDeviceIdType;
    _callPlacementType = callPlacementType;
    _callMannerType = callMannerType;
    _alertRings = alertRings;
    _callOption = callOption;
    _facilityType = facilityType;
    _answeringMachine = answeringMachine;
    _priority = priority;
    _postRoute = postRoute;
    
    _activeConnectionDeviceId = activeConnectionDeviceId;
    // Added even when the argument is null, unlike the optional fields below, so in this
    // constructor tag 50 is always the first entry.
    mfield = new CRACTIUTF8StringMessageField((short) 50, activeConnectionDeviceId, 64);
	mfields.put(new Short(mfield.tag), mfield);	
		
    if (heldConnectionDeviceId != null) {
      _heldConnectionDeviceId = heldConnectionDeviceId;
      mfield = new CRACTIUTF8StringMessageField((short) 53, heldConnectionDeviceId, 64);
	  mfields.put(new Short(mfield.tag), mfield);	
    }
	
   if (agentInstrument != null) {
      _agentInstrument = agentInstrument;
      mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument, 64);
	  mfields.put(new Short(mfield.tag), mfield);
    }	
	
    if (dialedNumber != null) {
      _dialedNumber = dialedNumber;
      // Tags 11 onward use a 40-byte limit, while tags 50, 53 and 6 use 64 bytes.
      mfield = new  CRACTIUTF8StringMessageField((short) 11, dialedNumber, 40);
	  mfields.put(new Short(mfield.tag), mfield);
    }	
	
	if (userToUserInfo != null) {
      // A 131-byte array passes. A 132-byte array throws before anything is stored, so the object
      // is never built.
      if (userToUserInfo.length > 131) {
		throw new IllegalArgumentException("exceeds the maximum length");
      } else {
		_userToUserInfo = userToUserInfo;
		mfield = new CRACTIUnspecMessageField((short) 9, userToUserInfo);
		mfields.put(new Short(mfield.tag), mfield);
      }
    }
	

    if (callVar1 != null) {
      _callVar1 = callVar1;
      // callVar1 to callVar10 map to tags 13 to 22 in order; for example, callVar4 becomes tag 16.
      mfield = new  CRACTIUTF8StringMessageField((short) 13, callVar1, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar2 != null) {
      _callVar2 = callVar2;
      mfield = new  CRACTIUTF8StringMessageField((short) 14, callVar2, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar3 != null) {
      _callVar3 = callVar3;
      mfield = new  CRACTIUTF8StringMessageField((short) 15, callVar3, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar4 != null) {
      _callVar4 = callVar4;
      mfield = new  CRACTIUTF8StringMessageField((short) 16, callVar4, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar5 != null) {
      _callVar5 = callVar5;
      mfield = new  CRACTIUTF8StringMessageField((short) 17, callVar5, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar6 != null) {
      _callVar6 = callVar6;
      mfield = new  CRACTIUTF8StringMessageField((short) 18, callVar6, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar7 != null) {
      _callVar7 = callVar7;
      mfield = new  CRACTIUTF8StringMessageField((short) 19, callVar7, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar8 != null) {
      _callVar8 = callVar8;
      mfield = new  CRACTIUTF8StringMessageField((short) 20, callVar8, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar9 != null) {
      _callVar9 = callVar9;
      mfield = new  CRACTIUTF8StringMessageField((short) 21, callVar9, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callVar10 != null) {
      _callVar10 = callVar10;
      mfield = new  CRACTIUTF8StringMessageField((short) 22, callVar10, 40); 
	  mfields.put(new Short(mfield.tag), mfield);	  
    }	
	
    if (callWrapupData != null) {
      _callWrapupData = callWrapupData;
      // Only one wrap-up string is stored here. The List overload passes null and adds its own
      // entries afterwards.
      mfield = new  CRACTIUTF8StringMessageField((short) 46, callWrapupData, 40);
	  mfields.put(new Short(mfield.tag), mfield);	   
    }	
	
	
    if (facilityCode != null) {
      _facilityCode = facilityCode;
      mfield = new  CRACTIUTF8StringMessageField((short) 51, facilityCode, 40); 
      mfields.put(new Short(mfield.tag), mfield);    		
	}
	
    if (authorizationCode != null) {
      _authorizationCode = authorizationCode;
      mfield = new  CRACTIUTF8StringMessageField((short) 77, authorizationCode, 40);
      mfields.put(new Short(mfield.tag), mfield);    	
    }
	
    if (accountCode != null) {
      _accountCode = accountCode;
      mfield = new  CRACTIUTF8StringMessageField((short) 78, accountCode, 40);
      mfields.put(new Short(mfield.tag), mfield);    	
    }
	
    // A null map keeps the empty default. Otherwise the caller's map is stored by reference and is
    // not copied; what it holds now goes into mfields.
    if (expVars != null) {
      this.expVars = expVars;      
      // Called last, so the named-variable and named-array fields follow tag 78 in mfields and on
      // the wire.
      insertExpVars(this, expVars);
       
    }

  }

  /** As above, with the wrap-up data as a list (one field each). */
  public CRACTITransferCallReq(long invokeID, int peripheralId, int activeConnectionCallId, int heldConnectionCallId, int activeConnectionDeviceIdType, int heldConnectionDeviceIdType, int callPlacementType, int callMannerType, int alertRings, int callOption, int facilityType, int answeringMachine, boolean priority, boolean postRoute, String activeConnectionDeviceId, String heldConnectionDeviceId, String agentInstrument, String dialedNumber, byte[] userToUserInfo, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, HashMap expVars, String facilityCode, String authorizationCode, String accountCode)
  {
      // Delegates with a null wrap-up string so that no single tag 46 entry is made. putFields
      // then adds the list's entries after everything the main constructor stored, so in this form
      // the wrap-up fields come last on the wire.
      this(invokeID, peripheralId, activeConnectionCallId, heldConnectionCallId, activeConnectionDeviceIdType, heldConnectionDeviceIdType, callPlacementType, callMannerType, alertRings, callOption, facilityType, answeringMachine, priority, postRoute, activeConnectionDeviceId, heldConnectionDeviceId, agentInstrument, dialedNumber, userToUserInfo, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, expVars, facilityCode, authorizationCode, accountCode);
      putFields(mfields, callWrapupData);
      // A null or empty list leaves _callWrapupData null. Otherwise it takes the last element; for
      // example, ["a","b"] gives "b".
      if (callWrapupData != null && !callWrapupData.isEmpty()) _callWrapupData = callWrapupData.get(callWrapupData.size() - 1);
  }
  
  public CRACTITransferCallReq(CRACTIMessageHeader mhdr,
			       CRACTIInputStream in, Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException {
    	// The base constructor consumes what precedes the body. The reads below must keep the same
    	// order and widths as writeMSG.
    	super(mhdr, in);
	
    _peripheralId = in.readUINT();
    _activeConnectionCallId = in.readUINT();
    _heldConnectionCallId = in.readUINT();
    _activeConnectionDeviceIdType = in.readUSHORT();
    _heldConnectionDeviceIdType = in.readUSHORT();
    _callPlacementType = in.readUSHORT();
    _callMannerType = in.readUSHORT(); 
    _alertRings = in.readUSHORT();
    _callOption = in.readUSHORT();
    _facilityType = in.readUSHORT();
    _answeringMachine = in.readUSHORT(); 
    _priority = in.readBOOL();
    _postRoute = in.readBOOL();
    // The declared counts are kept as read. The loop below only enforces them as upper limits.
    _numNamedVariables = in.readUSHORT();
    _numNamedArrays = in.readUSHORT();
    CRACTIMessageField mfield;
    String tempStr;
    int readNVars = 0; 
    int readNArrays = 0;
    // There may be an arbitrary  number of fields in
    // this message. read them all.
	List mfieldList = new ArrayList();
    // Reading stops when in.available() reports zero, so the body is taken to be everything the
    // stream has left. All fields are read before any of them is checked.
    while (in.available() > 0) {
        mfield = in.readMFIELD();
		
        mfieldList.add(mfield);
    }
	
	Iterator i = mfieldList.iterator();
	
	while (i.hasNext()) {
		mfield = (CRACTIMessageField)i.next();
      	// A null value or one longer than 131 bytes fails with code 23. Exactly 131 bytes is
      	// accepted.
      	if (mfield.tag == 9) {
		 	if (((CRACTIUnspecMessageField)mfield).value == null) {
				throw new CRACTIInvalidMessageException("message field null "+
				mfield.tagString(),
				this.invokeId, 23);
	  	} else if (((CRACTIUnspecMessageField)mfield).value.length > 131) {			
				throw new CRACTIInvalidMessageException("message field length exceeds 131 bytes" +
				mfield.tagString(),
				this.invokeId, 23);
	  	} else {
				_userToUserInfo = ((CRACTIUnspecMessageField)mfield).value;
				// Stored by tag, so if tag 9 repeats, the later value replaces the earlier one in
				// both the member and mfields.
				if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);	
		}
      } else if (mfield.tag == 82) {
		
		CRACTINamedVariableMessageField nameField =
					(CRACTINamedVariableMessageField)mfield;

		// A repeated name overwrites the earlier value in expVars, while putField keeps both
		// fields in mfields.
		expVars.put(nameField.getName(), nameField.getValue());
		putField(mfields, mfield);
		
		// The count is checked after the field is stored. With a declared count of 2, the third
		// tag 82 field throws, while fewer fields than declared are accepted.
		readNVars++;
		if (readNVars > _numNamedVariables) {
	  		throw new CRACTIInvalidMessageException("namedVars read exceeds "+_numNamedVariables+" " +
				mfield.tagString(),
				this.invokeId, 23);
		}
	} else if (mfield.tag == 83) {
		// Arrays follow the same rule as named variables: store first, then fail once the declared
		// array count is exceeded.
		insertNamedArray(expVars, (CRACTINamedArrayMessageField)mfield);
		putField(mfields, mfield);
		readNArrays++;
		if (readNArrays > _numNamedArrays) {
	  		throw new CRACTIInvalidMessageException("namedArrays read exceeds "+_numNamedArrays+" " +
				mfield.tagString(),
				this.invokeId, 23);
		}
	} else {
		// Every other tag is treated as a UTF-8 string field and limited by tag: 64 bytes for tags
		// 6, 50 and 53, and 40 bytes for the rest.
		tempStr = ((CRACTIUTF8StringMessageField)mfield).value;
		boolean passCheck = true;
		// passCheck and sizeLimit carry the switch's result to the store-or-throw step after it.
		// sizeLimit supplies the limit named in the error text.
		int sizeLimit = 64;
	    	switch (mfield.tag) {
			case 6:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       64)) {
					_agentInstrument = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 64;
				}
				break;
			case 50:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       64)) {
					_activeConnectionDeviceId = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 64;

				}
				break;
			case 53:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       64)) {
					_heldConnectionDeviceId = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 64;

				}
				break;
			case 11:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_dialedNumber = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 51:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_facilityCode = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
					break;
			case 13:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar1 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 14:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar2 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 15:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar3 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 16:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar4 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 17:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar5 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 18:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar6 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				 break;
			case 19:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar7 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 20:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar8 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 21:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar9 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 22:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callVar10 = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 46:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_callWrapupData = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 77:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_authorizationCode = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 78:
		    	if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
							       40)) {
					_accountCode = tempStr;		
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 82:
			case 83:
				passCheck = false;
				sizeLimit = -1;
				break;
			// A tag not listed here fails the whole message with code 3 instead of being skipped.
			default:
		    	throw new CRACTIInvalidMessageException(
				"illegal message field of type: "+
				mfield.tagString(),
				this.invokeId, 3);
		}
		// Tag 46 goes through putField, so repeated wrap-up fields are all kept. Any other
		// repeated tag replaces its earlier entry, and the member holds the last value read.
		if (passCheck) {
				if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);	
	  	} else if (sizeLimit >0) {
				throw new CRACTIInvalidMessageException("message field length exceeds "+
				sizeLimit+" (utf8) bytes: "+
				mfield.tagString(),
				this.invokeId, 23);
	  	}	

		}
	}
	
	// Checked only after all fields are processed, so tag 50 may appear anywhere in the body.
	// Without it the message fails with code 6, whatever else is present.
	if (!mfields.containsKey(new Short((short) 50))) {
		throw new CRACTIInvalidMessageException(
			"Required Data(ACTIVE_CONN_DEVID) missing: ",
			this.invokeId, 6);
	}
	

  }

  /**
   * Number-valued entries must be decimal strings, and priority and postroute must be Boolean
   * objects, which are the forms getParams produces. A missing number makes parseInt or parseLong
   * throw NumberFormatException, and a missing flag throws NullPointerException. callwrapupdata
   * must be a List, so this form goes through the List overload. A missing optional entry arrives
   * as null and is left out.
   */
  public CRACTITransferCallReq(Hashtable parmTable) {
    this(Long.parseLong((String)parmTable.get("invokeid")),
	 Integer.parseInt((String)parmTable.get("peripheralid")),
	 Integer.parseInt((String)parmTable.get("activeconnectioncallid")),
	 Integer.parseInt((String)parmTable.get("heldconnectioncallid")),
	 Integer.parseInt((String)parmTable.get("activeconnectiondeviceidtype")),
	 Integer.parseInt((String)parmTable.get("heldconnectiondeviceidtype")),
	 Integer.parseInt((String)parmTable.get("callplacementtype")),
	 Integer.parseInt((String)parmTable.get("callmannertype")),
	 Integer.parseInt((String)parmTable.get("alertrings")),
	 Integer.parseInt((String)parmTable.get("calloption")),
	 Integer.parseInt((String)parmTable.get("facilitytype")),
	 Integer.parseInt((String)parmTable.get("answeringmachine")),
	 ((Boolean)parmTable.get("priority")).booleanValue(),
	 ((Boolean)parmTable.get("postroute")).booleanValue(),
	 (String)parmTable.get("activeconnectiondeviceid"),    
	 (String)parmTable.get("heldconnectiondeviceid"),
	 (String)parmTable.get("agentinstrument"),
	 (String)parmTable.get("dialednumber"),
	 (byte[])parmTable.get("usertouserinfo"),
	 (String)parmTable.get("callvar1"),		
	 (String)parmTable.get("callvar2"),
	 (String)parmTable.get("callvar3"),
	 (String)parmTable.get("callvar4"),
	 (String)parmTable.get("callvar5"),		
	 (String)parmTable.get("callvar6"),
	 (String)parmTable.get("callvar7"),
	 (String)parmTable.get("callvar8"),
	 (String)parmTable.get("callvar9"),
	 (String)parmTable.get("callvar10"),
	 (List<String>) parmTable.get("callwrapupdata"),
	 (HashMap)parmTable.get("eccvars"),
	 (String)parmTable.get("facilitycode"),
	 (String)parmTable.get("authorizationcode"),
	 (String)parmTable.get("accountcode"));
  }
	

  @Override
  public Hashtable getParams() {
    // Produces the keys and value types that the Hashtable constructor reads back: numbers as
    // strings and flags as Boolean.
    Hashtable table = new Hashtable();
    table.put("invokeid",Long.toString(this.invokeId));
    table.put("peripheralid",Integer.toString(_peripheralId));
    table.put("activeconnectioncallid",Integer.toString(_activeConnectionCallId));
    table.put("heldconnectioncallid",Integer.toString(_heldConnectionCallId));
    table.put("heldconnectiondeviceidtype",Integer.toString(_heldConnectionDeviceIdType));
    table.put("activeconnectiondeviceidtype",Integer.toString(_activeConnectionDeviceIdType));
    table.put("callplacementtype",Integer.toString(_callPlacementType));
    table.put("callmannertype",Integer.toString(_callMannerType));
    table.put("alertrings",Integer.toString(_alertRings));
    table.put("calloption",Integer.toString(_callOption));
    table.put("facilitytype",Integer.toString(_facilityType));
    table.put("answeringmachine",Integer.toString(_answeringMachine));
    table.put("priority",_priority ? Boolean.TRUE : Boolean.FALSE);
    table.put("postroute",_postRoute ? Boolean.TRUE : Boolean.FALSE);
    // Put without a null guard. Hashtable rejects null values, so this call needs
    // _activeConnectionDeviceId to be set.
    table.put("activeconnectiondeviceid", _activeConnectionDeviceId);
    if(_heldConnectionDeviceId!=null) { table.put("heldconnectiondeviceid", _heldConnectionDeviceId);}
    if(_dialedNumber !=null) { table.put("dialednumber", _dialedNumber);}
    if(_agentInstrument!=null) { table.put("agentinstrument", _agentInstrument);}
    if(_userToUserInfo !=null) { table.put("usertouserinfo", _userToUserInfo);}
    if(_callVar1 !=null) { table.put("callvar1", _callVar1);}
    if(_callVar2 !=null) { table.put("callvar2", _callVar2);}
    if(_callVar3 !=null) { table.put("callvar3", _callVar3);}
    if(_callVar4 !=null) { table.put("callvar4", _callVar4);}
    if(_callVar5 !=null) { table.put("callvar5", _callVar5);}
    if(_callVar6 !=null) { table.put("callvar6", _callVar6);}
    if(_callVar7 !=null) { table.put("callvar7", _callVar7);}
    if(_callVar8 !=null) { table.put("callvar8", _callVar8);}
    if(_callVar9 !=null) { table.put("callvar9", _callVar9);}
    if(_callVar10 !=null) { table.put("callvar10", _callVar10);}
    // Taken from the tag 46 entries in mfields rather than from _callWrapupData, which holds only
    // one value, so every wrap-up value comes back as a list.
    if (!values(mfields, 46).isEmpty()) { table.put("callwrapupdata", values(mfields, 46));}
    if (expVars !=null) {
      // The map itself is placed in the table, not a copy, so later changes to it show through
      // both.
      table.put("eccvars", expVars);
      	 
    }
    if(_facilityCode !=null) { table.put("facilitycode", _facilityCode);}
    if(_authorizationCode !=null) { table.put("authorizationcode", _authorizationCode);}
    if(_accountCode !=null) { table.put("accountcode", _accountCode);}
    return table;
  }

  @Override
  public String paramString() {
    StringBuffer buf = new StringBuffer();
    buf.append( super.paramString());
    buf.append(", peripheraId:" + _peripheralId);
    buf.append(", activeConnectionCallId:" + _activeConnectionCallId);
    buf.append(", heldConnectionCallId:" + _heldConnectionCallId);
    buf.append(", activeConnectionDeviceIdType: " + _activeConnectionDeviceIdType);
    buf.append(", heldConnectionDeviceIdType: " + _heldConnectionDeviceIdType);
    buf.append(", callPlacementType :" + _callPlacementType);
    buf.append(", callManagerType: " + _callMannerType);
    buf.append(", alertRings: " + _alertRings);
    buf.append(", callOption: " + _callOption);
    buf.append(", facilityType: " + _facilityType);
    buf.append(", answeringMachine: " + _answeringMachine);
    buf.append(", priority: " + _priority);
    buf.append(", postRoute: " + _postRoute);
    buf.append(", _numNamedVariables:" + _numNamedVariables);
    buf.append(", _numNamedArrays:" + _numNamedArrays);
    buf.append(", activeConnectionDeviceId: " + _activeConnectionDeviceId);
    buf.append(", heldConnectionDeviceId: " + _heldConnectionDeviceId);
    buf.append(", agentInstrument: " + _agentInstrument);
    buf.append(", dialedNumber: " + _dialedNumber );
    if (_userToUserInfo != null) {
      buf.append(", userToUserInfo:");
	  for (int i=0; i < _userToUserInfo.length; i++) {
	    // Masking with 0xff prints each byte as unsigned; for example, -1 prints as ff instead of
	    // ffffffff.
	    buf.append(" " + Integer.toHexString(_userToUserInfo[i] & 0xff));
	  }
    } else {
      buf.append(", userToUserInfo:null");
    }
	
    buf.append(", callVar1: " + _callVar1);
    buf.append(", callVar2: " + _callVar2);    
    buf.append(", callVar3: " + _callVar3);
    buf.append(", callVar4: " + _callVar4);
    buf.append(", callVar5: " + _callVar5);
    buf.append(", callVar6: " + _callVar6);
    buf.append(", callVar7: " + _callVar7);
    buf.append(", callVar8: " + _callVar8);
    buf.append(", callVar9: " + _callVar9);
    buf.append(", callVar10: " + _callVar10);
    buf.append(", callWrapupData: " + _callWrapupData);
    // String values print as "name: value". List values print each non-null element with its
    // index, so ["a", null, "c"] under name n gives ", n[0]: a, [2]: c, ". Values of other types
    // are omitted.
    if (expVars != null && expVars.size() > 0) {
      buf.append(", Num ECCVars: "+expVars.size());			
      Iterator iterator = (expVars.keySet()).iterator();
      while (iterator.hasNext()) {
				String name = (String)iterator.next(); 
				Object obj = expVars.get(name);
				
				if (obj instanceof String) {
					buf.append(", " + name + ": " + obj);
				} else if (obj instanceof List) {
					buf.append(", " + name);
					List list = (List)obj;
					for (int ii=0; ii < list.size(); ii++) {
			    		Object arrayItem = list.get(ii);
			    		if (arrayItem != null) {
							buf.append("[" + ii + "]: " + arrayItem+", ");
			    		}	
					}	
				}    
			}    
    }	
   buf.append(", facilityCode: " + _facilityCode);		
	buf.append(", authorizationCode: " + _authorizationCode);
	buf.append(", accountCode: " + _accountCode);
    
    return(buf.toString());
  }


	/** Writes the request in the wire order the stream constructor reads. */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		// Must mirror the stream constructor's read order, field for field.
		super.writeMSG(out, acmiVersion);
		out.writeUINT(_peripheralId);
		out.writeUINT(_activeConnectionCallId);
		out.writeUINT(_heldConnectionCallId);
		out.writeUSHORT(_activeConnectionDeviceIdType);
		out.writeUSHORT(_heldConnectionDeviceIdType);
		out.writeUSHORT(_callPlacementType);
		out.writeUSHORT(_callMannerType);
		out.writeUSHORT(_alertRings);
		out.writeUSHORT(_callOption);
		out.writeUSHORT(_facilityType);
		out.writeUSHORT(_answeringMachine);
		out.writeBOOL(_priority);
		out.writeBOOL(_postRoute);
		// The counts are sent as stored, not counted from mfields. If more tag 82 or 83 fields
		// follow than these state, a reader using the stream constructor rejects the message.
		out.writeUSHORT(_numNamedVariables);
		out.writeUSHORT(_numNamedArrays);
		// Fields go out in mfields insertion order, with each repeated wrap-up or named field
		// under its own key.
		for (Object mfield : mfields.values()) {
			out.writeMFIELD((CRACTIMessageField) mfield);
		}
	}

	public Map getMFieldMap() {
		// Returns the live map. Entries added or removed through it change what writeMSG sends,
		// but not the public members or the counts.
		return mfields;
	}

	/**
	 * Needed when named-variable fields are added to mfields directly, since writeMSG does not
	 * recount them.
	 */
	public void setNumNamedVariables(int numNV) {
		_numNamedVariables = numNV;
	}

	public void setNumNamedArrays(int numNA) {
		_numNamedArrays = numNA;
	}
}
