/*
 * Represents one make-call request as a tagged message: fixed numeric and boolean fields, plus
 * variable fields kept in mfields, a map from tag to field in insertion order. The long
 * constructor builds the request from arguments, the stream constructor parses it from a
 * CRACTIInputStream, and the Hashtable constructor rebuilds it from the key/value form that
 * getParams produces. writeMSG emits the fixed fields in the same order and widths the stream
 * constructor reads them, then every entry of mfields, so the two must change together. The
 * named-variable and named-array counts sent ahead of the fields must cover the named fields
 * present, because the stream constructor rejects any excess over them.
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
 * Expanded call variables are held twice: by name in expVars, and as named fields in mfields,
 * which is what writeMSG sends.
 */
public class CRACTIMakeCallReq extends CRACTIInvokeMessage implements CRACTIMessageConstants, CRACTIECCEvent {

    /**
     * getDescription returns this label; paramString does not include it.
     */
    private final String DESCRIPTION = "CRACTIMakeCallReq";

    /**
     * Leaves every field at its declared default: mfields and expVars start empty, and
     * _skillGroupNumber stays 0 rather than the -1 the other constructors set.
     */
    CRACTIMakeCallReq() {
    }

    public CRACTIMakeCallReq(int peripheralId, int callPlacementType,
            int callMannerType, int alertRings, int callOption,
            int facilityType, int answeringMachine, boolean priority,
            boolean postRoute, String agentInstrument, String dialedNumber,
            byte[] userToUserInfo, String callVar1, String callVar2,
            String callVar3, String callVar4, String callVar5, String callVar6, String callVar7,
            String callVar8, String callVar9, String callVar10, String callWrapupData,
            HashMap<String, Object> expVars, String facilityCode, String authorizationCode, String accountCode, long invokeID) {
        // The fixed values assigned below are the ones writeMSG sends straight after the inherited
        // part, in this same order.
        super(new CRACTIMessageHeader(56), invokeID);
        _peripheralId = peripheralId;
        _callPlacementType = callPlacementType;
        _callMannerType = callMannerType;
        _alertRings = alertRings;
        _callOption = callOption;
        _facilityType = facilityType;
        _answeringMachine = answeringMachine;
        _priority = priority;
        _postRoute = postRoute;
        // A request built from arguments always carries -1 here; writeMSG still sends it whenever
        // acmiVersion is 14 or higher.
        _skillGroupNumber = -1;
        
        // Agent instrument (tag 6, size argument 64) and dialed number (tag 11, size argument 40)
        // are added even when null, unlike the optional fields below. Because they are inserted
        // first, writeMSG also emits them first.
        _agentInstrument = agentInstrument;
        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField(
                (short) 6, agentInstrument,
                64);
        // Keying by tag means a later put with the same tag replaces this field while keeping its
        // original position in the LinkedHashMap.
        mfields.put(new Short(mfield.tag), mfield);
        
        _dialedNumber = dialedNumber;
        mfield = new CRACTIUTF8StringMessageField((short) 11,
                dialedNumber, 40);
        mfields.put(new Short(mfield.tag), mfield);

        // A null array means no field, and _userToUserInfo stays null. Arrays of up to 131 bytes
        // are accepted. A 132-byte array throws IllegalArgumentException before any field is
        // added, which is the same limit the stream constructor enforces.
        if (userToUserInfo != null) {
            if (userToUserInfo.length > 131) {
                throw new IllegalArgumentException("exceeds the maximum length");
            } else {
                // Keeps the caller's array itself, not a copy.
                _userToUserInfo = userToUserInfo;
                mfield = new CRACTIUnspecMessageField(
                    (short) 9, userToUserInfo);
                    mfields.put(new Short(mfield.tag), mfield);
            }
        }
        
        //optional call variable data
        if (callVar1 != null) {
            // Each optional field is added only when it is non-null. Its member keeps the same
            // string so that getParams and paramString can report it without searching mfields.
            this._callVar1 = callVar1;
            mfield = new CRACTIUTF8StringMessageField((short) 13, callVar1, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar1
        
        if (callVar2 != null) {
            this._callVar2 = callVar2;
            mfield = new CRACTIUTF8StringMessageField((short) 14, callVar2, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar2
        
        if (callVar3 != null) {
            this._callVar3 = callVar3;
            mfield = new CRACTIUTF8StringMessageField((short) 15, callVar3, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar3
        
        if (callVar4 != null) {
            this._callVar4 = callVar4;
            mfield = new CRACTIUTF8StringMessageField((short) 16, callVar4, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar4
        
        if (callVar5 != null) {
            this._callVar5 = callVar5;
            mfield = new CRACTIUTF8StringMessageField((short) 17, callVar5, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar5
        
        if (callVar6 != null) {
            this._callVar6 = callVar6;
            mfield = new CRACTIUTF8StringMessageField((short) 18, callVar6, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar6
        
        if (callVar7 != null) {
            this._callVar7 = callVar7;
            mfield = new CRACTIUTF8StringMessageField((short) 19, callVar7, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar7
        
        if (callVar8 != null) {
            this._callVar8 = callVar8;
            mfield = new CRACTIUTF8StringMessageField((short) 20, callVar8, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar8
        
        if (callVar9 != null) {
            this._callVar9 = callVar9;
            mfield = new CRACTIUTF8StringMessageField((short) 21, callVar9, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar9
        
        if (callVar10 != null) {
            this._callVar10 = callVar10;
            mfield = new CRACTIUTF8StringMessageField((short) 22, callVar10, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callVar10
        
        // Here wrap-up data is a single tag 46 field. The list constructor passes null here and
        // adds its own entries afterwards.
        if (callWrapupData != null) {
            this._callWrapupData = callWrapupData;
            mfield = new CRACTIUTF8StringMessageField((short) 46, callWrapupData, 
                    40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end callWrapupData
        
        if (facilityCode != null) {
            this._facilityCode = facilityCode;
            mfield = new CRACTIUTF8StringMessageField((short) 51, _facilityCode, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end facilityCode
        
        if (authorizationCode != null) {
            this._authorizationCode = authorizationCode;
            mfield = new CRACTIUTF8StringMessageField((short) 77, authorizationCode, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end authorizationCode
        
        if (accountCode != null) {
            this._accountCode = accountCode;
            mfield = new CRACTIUTF8StringMessageField((short) 78, accountCode, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }//end accountCode
        
        // A null map keeps the empty default, so expVars is never null after construction. What a
        // map holds now goes into mfields as named variables and arrays, with their counts.
        if (expVars != null) {
            // The caller's map itself becomes expVars, so later changes the caller makes to it
            // show in getParams and paramString.
            this.expVars = expVars;
            insertExpVars(this, expVars);
        }//end expVars
    }

    /** As above, with the wrap-up data as a list (one field each). */
    public CRACTIMakeCallReq(int peripheralId, int callPlacementType, int callMannerType, int alertRings, int callOption, int facilityType, int answeringMachine, boolean priority, boolean postRoute, String agentInstrument, String dialedNumber, byte[] userToUserInfo, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, HashMap<String, Object> expVars, String facilityCode, String authorizationCode, String accountCode, long invokeID)
    {
        // The (String) null cast picks the single-string constructor and leaves out any wrap-up
        // field, so tag 46 is filled only by putFields below.
        this(peripheralId, callPlacementType, callMannerType, alertRings, callOption, facilityType, answeringMachine, priority, postRoute, agentInstrument, dialedNumber, userToUserInfo, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, expVars, facilityCode, authorizationCode, accountCode, invokeID);
        // Runs after this(...), so whatever it adds to mfields under new keys comes after the
        // fields already there in write order.
        putFields(mfields, callWrapupData);
        // _callWrapupData keeps only the last entry: ["a", "b"] leaves "b". A null or empty list
        // leaves it null.
        if (callWrapupData != null && !callWrapupData.isEmpty()) _callWrapupData = callWrapupData.get(callWrapupData.size() - 1);
    }


    public CRACTIMakeCallReq(CRACTIMessageHeader mhdr,
            CRACTIInputStream in, Integer acmiVersion) throws IOException,
            CRACTIInvalidMessageException {
        // The reads below mirror writeMSG's writes exactly: one UINT, six USHORTs, two BOOLs, two
        // USHORT counts, then the skill group only from version 14.
        super(mhdr, in);
        _peripheralId = in.readUINT();
        _callPlacementType = in.readUSHORT();
        _callMannerType = in.readUSHORT();
        _alertRings = in.readUSHORT();
        _callOption = in.readUSHORT();
        _facilityType = in.readUSHORT();
        _answeringMachine = in.readUSHORT();
        _priority = in.readBOOL();
        _postRoute = in.readBOOL();

        //get the number of named variables sent in the message
        _numNamedVariables = in.readUSHORT();
        
        //get the number of named arrays sent in the message
        _numNamedArrays = in.readUSHORT();

        // acmiVersion is unboxed here, so a null Integer throws NullPointerException. Older
        // versions carry no skill group, and the member gets -1.
        if (acmiVersion >= 14) {
            _skillGroupNumber = in.readUINT();
        } else {
            _skillGroupNumber = -1;
        }

        String tempStr;
        // These counters are checked against the declared counts as each named field arrives.
        int readNVars = 0;
        int readNArrays = 0;
        CRACTIMessageField mfield;
        //read the user data message fields
        List<CRACTIMessageField> mfieldList = new ArrayList<CRACTIMessageField>();

        // Every remaining byte of in is taken as message fields. All fields are read before any is
        // checked, so a failing read throws before anything reaches mfields or expVars.
        while (in.available() > 0) {
            mfieldList.add(in.readMFIELD());
        }
        Iterator<CRACTIMessageField> it = mfieldList.iterator();
        while (it.hasNext()) {
            mfield = it.next();
            // User-to-user data: a null value, or one longer than 131 bytes, is rejected with code
            // 23. Otherwise the field's own array becomes _userToUserInfo.
            if (mfield.tag == 9) {
                                if (((CRACTIUnspecMessageField) mfield).value == null) {
                    throw new CRACTIInvalidMessageException(
                            "message field null " + mfield.tagString(), invokeId, 23);
                }
                if (((CRACTIUnspecMessageField) mfield).value.length
                        > 131) {
                    throw new CRACTIInvalidMessageException(
                            "message field length exceeds 131 bytes"
                            + mfield.tagString(), invokeId, 23);
                }
                _userToUserInfo = ((CRACTIUnspecMessageField) mfield).value;
                if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
            } else if (mfield.tag == 82) {
                // A named variable's name and value go into expVars, where a repeated name
                // overwrites the earlier value.
                CRACTINamedVariableMessageField nameField = (CRACTINamedVariableMessageField) mfield;

                //add the named variable to the expanded call variable hashmap object
                expVars.put(nameField.getName(), nameField.getValue());
                putField(mfields, mfield);
                
                //increment the named variables read count
                readNVars++;
                // The check comes after the field is stored. With 2 declared, the third named
                // variable makes readNVars 3 and throws code 23. Receiving fewer than declared is
                // never checked.
                if (readNVars > _numNamedVariables) {
                    throw new CRACTIInvalidMessageException(
                        "namedVars read exceeds " + _numNamedVariables
                        + " " + mfield.tagString(), invokeId, 23);
                }
            } else if (mfield.tag == 83) {
            	// The named array is merged into expVars by insertNamedArray, then kept in mfields
            	// like a named variable.
            	insertNamedArray(expVars, (CRACTINamedArrayMessageField) mfield);
                putField(mfields, mfield);
                
                //increment the named arrays read count
                readNArrays++;
                // Same rule as for named variables: only an excess over _numNamedArrays fails, and
                // a shortfall passes.
                if (readNArrays > _numNamedArrays) {
                    throw new CRACTIInvalidMessageException(
                        "namedArrays read exceeds " + _numNamedArrays
                        + " " + mfield.tagString(), invokeId, 23);
                }
            } else {
                // Every other tag is cast to a UTF-8 string field. The switch maps each known tag
                // to its member and its size limit.
                tempStr = ((CRACTIUTF8StringMessageField) mfield).value;
                boolean passCheck = true;
                int sizeLimit = 64; //initialized here
                //so that sizeLimit has a value before the switch

                switch (mfield.tag) {
                	// Agent instrument has the larger limit, 64; every other string tag here uses
                	// 40. A failed check only records passCheck and sizeLimit, and the exception
                	// is thrown after the switch.
                	case 6:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
                                64) == false) {
                            passCheck = false;
                            sizeLimit = 64;
                        } else {
                            _agentInstrument = tempStr;
                        }
                        break;
                    case 11:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
                                40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _dialedNumber = tempStr;
                        }
                        break;
                        
                    case 13:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar1 = tempStr;
                        }
                        break;
                    case 14:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar2 = tempStr;
                        }
                        break;
                    case 15:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar3 = tempStr;
                        }
                        break;
                    case 16:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar4 = tempStr;
                        }
                        break;
                    case 17:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar5 = tempStr;
                        }
                        break;
                    case 18:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar6 = tempStr;
                        }
                        break;
                    case 19:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar7 = tempStr;
                        }
                        break;
                    case 20:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar8 = tempStr;
                        }
                        break;
                    case 21:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar9 = tempStr;
                        }
                        break;
                    case 22:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callVar10 = tempStr;
                        }
                        break;
                    // Each passing wrap-up field overwrites _callWrapupData, so the last one read
                    // wins. The fields themselves are all kept through putField below.
                    case 46:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _callWrapupData = tempStr;
                        }
                        break;
                    case 51:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _facilityCode = tempStr;
                        }
                        break;
                    case 77:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _authorizationCode = tempStr;
                        }
                        break;
                    case 78:
                        if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40) == false) {
                            passCheck = false;
                            sizeLimit = 40;
                        } else {
                            _accountCode = tempStr;
                        }
                        break;
                    case 82:
                    case 83:
                        passCheck = false;
                        sizeLimit = -1;
                        break;
                    // An unknown tag fails with code 3, unlike the length failures, which use code
                    // 23.
                    default:
                        throw new CRACTIInvalidMessageException(
                                "illegal message field of type: "
                                + mfield.tagString(), invokeId, 3);
                } //end of switch
                // Passing fields are stored. Tag 46 goes through putField because a plain put
                // keyed by tag would replace an earlier wrap-up field.
                if (passCheck == true) {
                    if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
                } else {
                    // A positive sizeLimit means a length check failed, and the message names the
                    // limit; for example, an oversize dialed number reports 40.
                    if (sizeLimit > 0) {
                        throw new CRACTIInvalidMessageException(
                                "message field length exceeds " + sizeLimit
                                + " (utf8) bytes: " + mfield.tagString(), invokeId, 23);
                    }
                }
            }//end other fields
        }

        // Agent instrument and dialed number must both be present once all fields are read, in any
        // order, or construction fails with code 6.
        if (!mfields.containsKey(new Short((short) 6))
                || !mfields.containsKey(new Short((short) 11))) {
            throw new CRACTIInvalidMessageException("Required Data missing: ", invokeId, 6);
        }
    }


    public CRACTIMakeCallReq(Hashtable<String, Object> parmTable) {
        // Keys are lowercase. Numeric values must be decimal strings, and priority and postroute
        // must be Boolean objects, so a missing one throws NumberFormatException or
        // NullPointerException. callwrapupdata must be a List, which selects the list constructor.
        // skillgroupnumber is not read, so the skill group here is -1.
        this(Integer.parseInt((String) parmTable.get("peripheralid")), 
                Integer.parseInt((String) parmTable.get("callplacementtype")), 
                Integer.parseInt((String) parmTable.get("callmannertype")),
                Integer.parseInt((String) parmTable.get("alertrings")), 
                Integer.parseInt((String) parmTable.get("calloption")), 
                Integer.parseInt((String) parmTable.get("facilitytype")), 
                Integer.parseInt((String) parmTable.get("answeringmachine")), 
                ((Boolean) parmTable.get("priority")).booleanValue(), 
                ((Boolean) parmTable.get("postroute")).booleanValue(),
                (String) parmTable.get("agentinstrument"), 
                (String) parmTable.get("dialednumber"), 
                (byte[]) parmTable.get("usertouserinfo"),
                (String) parmTable.get("callvar1"), 
                (String) parmTable.get("callvar2"), 
                (String) parmTable.get("callvar3"), 
                (String) parmTable.get("callvar4"), 
                (String) parmTable.get("callvar5"), 
                (String) parmTable.get("callvar6"), 
                (String) parmTable.get("callvar7"), 
                (String) parmTable.get("callvar8"), 
                (String) parmTable.get("callvar9"), 
                (String) parmTable.get("callvar10"), 
                (List<String>) parmTable.get("callwrapupdata"), 
                (HashMap) parmTable.get("eccvars"), 
                (String) parmTable.get("facilitycode"), 
                (String) parmTable.get("authorizationcode"), (String) parmTable.get("accountcode"), Long.parseLong((String) parmTable.get("invokeid")));
    }

    @Override
    public Hashtable<String, Object> getParams() {
        // Hashtable throws NullPointerException on a null value, which is why optional members are
        // put only when set. agentinstrument and dialednumber are put without a guard, so they
        // must be non-null.
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // Numbers are stored as decimal strings and flags as Boolean objects, the forms the
        // Hashtable constructor parses back.
        table.put("peripheralid", Integer.toString(_peripheralId));
        table.put("callplacementtype", Integer.toString(_callPlacementType));
        table.put("callmannertype", Integer.toString(_callMannerType));
        table.put("alertrings", Integer.toString(_alertRings));
        table.put("calloption", Integer.toString(_callOption));
        table.put("facilitytype", Integer.toString(_facilityType));
        table.put("answeringmachine", Integer.toString(_answeringMachine));
        table.put("priority", _priority ? Boolean.TRUE : Boolean.FALSE);
        table.put("postroute", _postRoute ? Boolean.TRUE : Boolean.FALSE);
        // The Hashtable constructor does not read this key back.
        table.put("skillgroupnumber", Integer.toString(_skillGroupNumber));
        table.put("agentinstrument", _agentInstrument);
        table.put("dialednumber", _dialedNumber);
        
        if (_userToUserInfo != null) {
            table.put("usertouserinfo", _userToUserInfo);
        }
        
        if(_callVar1 != null) {
            table.put("callvar1", _callVar1);
        }
        
        if(_callVar2 != null) {
            table.put("callvar2", _callVar2);
        }
        
        if(_callVar3 != null) {
            table.put("callvar3", _callVar3);
        }
        
        if(_callVar4 != null) {
            table.put("callvar4", _callVar4);
        }
        
        if(_callVar5 != null) {
            table.put("callvar5", _callVar5);
        }
        
        if(_callVar6 != null) {
            table.put("callvar6", _callVar6);
        }
        
        if(_callVar7 != null) {
            table.put("callvar7", _callVar7);
        }
        
        if(_callVar8 != null) {
            table.put("callvar8", _callVar8);
        }
        
        if(_callVar9 != null) {
            table.put("callvar9", _callVar9);
        }
        
        if(_callVar10 != null) {
            table.put("callvar10", _callVar10);
        }
        
        // Wrap-up data comes from the tag 46 fields in mfields, not from _callWrapupData, which
        // holds only one string. values is called twice: once for the test and once for the stored
        // value.
        if (!values(mfields, 46).isEmpty()) {
            table.put("callwrapupdata", values(mfields, 46));
        }
        
        if(_facilityCode != null) {
            table.put("facilitycode", _facilityCode);
        }
        
        if(_authorizationCode != null) {
            table.put("authorizationcode", _authorizationCode);
        }
        
        if(_accountCode != null) {
            table.put("accountcode", _accountCode);
        }
        
        // invokeid is a decimal string, which the Hashtable constructor parses with
        // Long.parseLong.
        table.put("invokeid", Long.toString(invokeId));
        
        // An empty map is still put, so eccvars is present even when there are no expanded
        // variables.
        if (expVars != null) {
            table.put("eccvars", expVars);
        }
        
        return table;
    } 
    
    @Override
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
        // The fixed part follows in the exact order and widths the stream constructor reads.
        super.writeMSG(out, acmiVersion);
        out.writeUINT(_peripheralId);
        out.writeUSHORT(_callPlacementType);
        out.writeUSHORT(_callMannerType);
        out.writeUSHORT(_alertRings);
        out.writeUSHORT(_callOption);
        out.writeUSHORT(_facilityType);
        out.writeUSHORT(_answeringMachine);
        out.writeBOOL(_priority);
        out.writeBOOL(_postRoute);
        // These counts are not derived from mfields here. They come from the setters or from a
        // parsed stream, and a reader rejects more named fields than they declare.
        out.writeUSHORT(_numNamedVariables);
        out.writeUSHORT(_numNamedArrays);

        // Uses the same version test as the stream constructor, so both sides agree on whether the
        // skill group is present.
        if (acmiVersion >= 14) {
            out.writeUINT(_skillGroupNumber);
        }

        // A request must carry either a dialed number (tag 11) or tag 50. No constructor argument
        // sets tag 50, but it can be added through getMFieldMap.
        boolean activeConnectionDeviceIdIsNotSent = true;
        boolean dialedNumberIsNotSent = true;
        for (CRACTIMessageField mfield : mfields.values()) {
            if (mfield.tag == 50) {
                activeConnectionDeviceIdIsNotSent = false;
            } else if (mfield.tag == 11) {
                dialedNumberIsNotSent = false;
            }

            // Fields go out in the map's insertion order.
            out.writeMFIELD(mfield);
        }

        // The check follows the loop, so when it throws, the fields have already been written to
        // out.
        if (activeConnectionDeviceIdIsNotSent && dialedNumberIsNotSent) {
            throw new IOException("Required Data missing");
        }
    }

    @Override
    public String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(", peripheralId:" + _peripheralId);
        buf.append(", callPlacementType :" + _callPlacementType);
        buf.append(", callMannerType: " + _callMannerType);
        buf.append(", alertRings: " + _alertRings);
        buf.append(", callOption: " + _callOption);
        buf.append(", facilityType: " + _facilityType);
        buf.append(", answeringMachine: " + _answeringMachine);
        buf.append(", priority: " + _priority);
        buf.append(", postRoute: " + _postRoute);
        
        buf.append(", _numNamedVariables:" + _numNamedVariables);
        buf.append(", _numNamedArrays:" + _numNamedArrays);
        
        buf.append(", _skillGroupNumber: " + _skillGroupNumber);
        buf.append(", agentInstrument: " + _agentInstrument);
        buf.append(", dialedNumber: " + _dialedNumber);
        // Each byte prints as unsigned hex without padding: -1 becomes ff and 10 becomes a.
        if (_userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i = 0; i < _userToUserInfo.length; i++) {
                buf.append(" " + Integer.toHexString((int) _userToUserInfo[i] & 0xff));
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
        // Shows only the last wrap-up entry; getParams reports them all.
        buf.append(", callWrapupData: " + _callWrapupData);
        buf.append(", facilityCode: " + _facilityCode);
        buf.append(", authorizationCode: " + _authorizationCode);
        buf.append(", accountCode: " + _accountCode);
        
        // HashMap order is unspecified, so variables can print in any order. A String prints as
        // name: value. A List prints each non-null item with its index, so [x, null, z] gives ",
        // name[0]: x, [2]: z, ". Values of any other type are skipped.
        if (expVars != null) {
            Iterator iterator = expVars.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                Object obj = expVars.get(name);
                
                if (obj instanceof String) {
                    buf.append(", " + name + ": " + obj);
                } else if (obj instanceof List) {
                    buf.append(", " + name);
                    
                    List list = (List) obj;
                    for (int ii = 0; ii < list.size(); ii++) {
                        Object arrayItem = list.get(ii);
                        if (arrayItem != null) {
                            buf.append("[" + ii + "]: " + arrayItem + ", ");
                        }
                    }
                }
            }
        }
        return buf.toString();
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the live map, not a copy. Fields added through it are written by writeMSG, and this
     * is how tag 50 can be supplied.
     */
    public Map<Short, CRACTIMessageField> getMFieldMap() {
        return mfields;
    }

    /**
     * Sets the named-variable count that writeMSG sends ahead of the fields. A reader rejects more
     * named-variable fields than this.
     */
    public void setNumNamedVariables(int numNV) {
        _numNamedVariables = numNV;
    }

    /**
     * Sets the named-array count that writeMSG sends, under the same rule as the named-variable
     * count.
     */
    public void setNumNamedArrays(int numNA) {
        _numNamedArrays = numNA;
    }

    private int _peripheralId;
    private int _callPlacementType;
    private int _callMannerType;
    private int _alertRings;
    private int _callOption;
    private int _facilityType;
    private int _answeringMachine;
    private boolean _priority;
    private boolean _postRoute;
    /**
     * These stay 0 unless set through the setters or read from a stream.
     */
    private int _numNamedVariables = 0;
    private int _numNamedArrays = 0;
    /**
     * Set to -1 by the argument, Hashtable and pre-14 stream constructors; it is 0 only after the
     * no-argument constructor.
     */
    private int _skillGroupNumber;
    private String _agentInstrument = null;
    
    private String _dialedNumber;
    /**
     * Stays null unless user-to-user data was given or read, and paramString then prints null.
     */
    private byte[] _userToUserInfo = null;
    
    private String _callVar1 = null;
    private String _callVar2 = null;
    private String _callVar3 = null;
    private String _callVar4 = null;
    private String _callVar5 = null;
    private String _callVar6 = null;
    private String _callVar7 = null;
    private String _callVar8 = null;
    private String _callVar9 = null;
    private String _callVar10 = null;
    /**
     * Holds one string even when several tag 46 fields exist: the last one read, or the last entry
     * of the list.
     */
    private String _callWrapupData = null;
    private String _facilityCode = null;
    private String _authorizationCode = null;
    private String _accountCode = null;
    
    
    /**
     * Keyed by tag. LinkedHashMap keeps insertion order, which is the order writeMSG writes the
     * fields, and a repeated tag keeps its first position. 19 is only the initial capacity.
     */
    private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(19);
    /**
     * Starts empty and is replaced only by a non-null caller map, so it is never null. paramString
     * prints its String and List values and skips any other type.
     */
    private HashMap<String, Object> expVars = new HashMap<String, Object>();
}
