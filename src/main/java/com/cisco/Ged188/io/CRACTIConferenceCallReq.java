/*
 * Builds, serializes and parses one conference-call request message, which has a fixed block of
 * integers and flags followed by a run of tagged, variable-length fields. The building
 * constructors store their arguments in the public fields. For each non-null optional value they
 * also add a tagged field object to mfields, an insertion-ordered map keyed by tag. writeMSG
 * writes the fixed block from the public fields and the variable part from mfields, while the
 * reading constructor reads the same layout back, checks each field's tag and length limit, and
 * fills both the public field and mfields. Named variables and arrays land in expVars, and the
 * building and reading constructors both reject a message without the active-connection device ID
 * (tag 50).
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

public class CRACTIConferenceCallReq
    extends CRACTIInvokeMessage
    implements CRACTIMessageConstants, CRACTIECCEvent
{
  /**
   * The numeric and boolean fields are written straight from these variables by writeMSG, so
   * assigning them after construction changes what is sent.
   */
  public     int    _peripheralId;
  public     int    _heldConnectionCallId;
  public     int    _activeConnectionCallId;

  public     int    _heldConnectionDeviceIdType;
  public     int    _activeConnectionDeviceIdType;
  public     int    _callPlacementType;
  public     int    _callMannerType;
  public     int    _alertRings;
  public     int    _callOption;
  public     int    _facilityType;
  public     int    _answeringMachine;

  public     boolean _priority;
  public     boolean _postRoute;

  /**
   * These counts go out as the two USHORTs after the flags, and the reading constructor uses them
   * as upper bounds on the tag-82 and tag-83 fields it accepts. The setters below can change them
   * without touching mfields.
   */
  public     int    _numNamedVariables = 0;
  public     int    _numNamedArrays = 0;

  /**
   * The string and byte fields mirror entries in mfields but are not read by writeMSG. Assigning
   * one after construction changes getParams and paramString but not the bytes sent.
   */
  public     String _activeConnectionDeviceId;
  public     String _heldConnectionDeviceId;
  public     String _agentInstrument = null;
  public     String _dialedNumber = null;
  public     byte [] _userToUserInfo = null;
  public     String _callVar1 = null;
  public     String _callVar2 = null;
  public     String _callVar3 = null;
  public     String _callVar4 = null;
  public     String _callVar5 = null;
  public     String _callVar6 = null;
  public     String _callVar7 = null;
  public     String _callVar8 = null;
  public     String _callVar9 = null;
  public     String _callVar10 = null;
  public     String _callWrapupData = null;
  public     String _facilityCode = null;
  public     String _authorizationCode = null;
  public     String _accountCode = null;
  /**
   * Maps a Short tag to its field object, and its insertion order is the order fields are written.
   * Repeated wrap-up, named-variable and named-array fields are added through putField/putFields
   * rather than keyed only by tag.
   */
  private final Map mfields =
      new java.util.LinkedHashMap(37);
  /**
   * Maps a variable or array name to its value; paramString expects a String for a variable and a
   * List for an array.
   */
  private  HashMap expVars = new HashMap();

  /**
   * Leaves mfields empty and _activeConnectionDeviceId null, so writeMSG on such an instance
   * throws for the missing tag-50 field unless mfields is filled first.
   */
  CRACTIConferenceCallReq() {}

  public CRACTIConferenceCallReq(int peripheralId,
                             int heldConnectionCallId,
                             int activeConnectionCallId,
                             int heldConnectionDeviceIdType,
                             int activeConnectionDeviceIdType,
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
                             String dialedNumber,
                             String agentInstrument,
                             byte [] userToUserInfo,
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
                             String accountCode,
                             long invokeID)
      throws CRACTIInvalidMessageException
  {
    // The superclass keeps the header and invokeID, and writeMSG emits them through super.writeMSG
    // before this class's body.
    super(new CRACTIMessageHeader(48), invokeID);


    _peripheralId = peripheralId;
    _heldConnectionCallId = heldConnectionCallId;
    _activeConnectionCallId = activeConnectionCallId;
    _heldConnectionDeviceIdType = heldConnectionDeviceIdType;
    _activeConnectionDeviceIdType = activeConnectionDeviceIdType;
    _callPlacementType = callPlacementType;
    _callMannerType = callMannerType;
    _alertRings = alertRings;
    _callOption = callOption;
    _facilityType = facilityType;
    _answeringMachine = answeringMachine;
    _priority = priority;
    _postRoute = postRoute;

    CRACTIMessageField mfield = null;
    // The active device ID is the only required string. It is stored first, so it leads the
    // variable part of a built message, with a 64-byte limit.
    if (activeConnectionDeviceId != null)
    {
      _activeConnectionDeviceId = activeConnectionDeviceId;
      mfield = new CRACTIUTF8StringMessageField((short) 50, activeConnectionDeviceId,64);
      mfields.put(new Short(mfield.tag), mfield);
    }
    else {
      // The exception carries invoke ID 0 rather than invokeID, and its code 6 matches the one the
      // reading constructor uses when tag 50 is missing.
      throw new CRACTIInvalidMessageException("Required field " +
                                          "activeConnectionDeviceId " +
                                          "is null",
                                          0L, 6);
    }

    // Optional fields that are null get neither a member value nor an mfields entry, so they are
    // simply absent on the wire.
    if (heldConnectionDeviceId != null)
    {
      _heldConnectionDeviceId = heldConnectionDeviceId;
      mfield = new CRACTIUTF8StringMessageField((short) 53, heldConnectionDeviceId,64); // the tag the server reads
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (agentInstrument != null)
    {
      _agentInstrument = agentInstrument;
      mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument, 64);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (dialedNumber != null)
    {
      _dialedNumber = dialedNumber;
      mfield = new CRACTIUTF8StringMessageField((short) 11, dialedNumber, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (userToUserInfo != null)
    {
      // Up to 131 bytes are accepted and 132 is rejected. This throws an unchecked
      // IllegalArgumentException, not the declared CRACTIInvalidMessageException, so callers
      // catching only the latter will not catch it.
      if (userToUserInfo.length > 131)
      {
        throw new IllegalArgumentException("exceeds the maximum length");
      }

      // The member holds the caller's array itself, so later changes to that array show up in
      // getParams and paramString.
      _userToUserInfo = userToUserInfo;
      mfield = new CRACTIUnspecMessageField((short) 9, userToUserInfo);
      mfields.put(new Short(mfield.tag), mfield);
    }

    // The ten call variables use consecutive tags 13 through 22, each with a 40-byte limit.
    if (callVar1 != null)
    {
      _callVar1 = callVar1;
      mfield = new CRACTIUTF8StringMessageField((short) 13, callVar1, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar2 != null)
    {
      _callVar2 = callVar2;
      mfield = new CRACTIUTF8StringMessageField((short) 14, callVar2, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar3 != null)
    {
      _callVar3 = callVar3;
      mfield = new CRACTIUTF8StringMessageField((short) 15, callVar3, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar4 != null)
    {
      _callVar4 = callVar4;
      mfield = new CRACTIUTF8StringMessageField((short) 16, callVar4, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar5 != null)
    {
      _callVar5 = callVar5;
      mfield = new CRACTIUTF8StringMessageField((short) 17, callVar5, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar6 != null)
    {
      _callVar6 = callVar6;
      mfield = new CRACTIUTF8StringMessageField((short) 18, callVar6, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar7 != null)
    {
      _callVar7 = callVar7;
      mfield = new CRACTIUTF8StringMessageField((short) 19, callVar7, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar8 != null)
    {
      _callVar8 = callVar8;
      mfield = new CRACTIUTF8StringMessageField((short) 20, callVar8, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar9 != null)
    {
      _callVar9 = callVar9;
      mfield = new CRACTIUTF8StringMessageField((short) 21, callVar9, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (callVar10 != null)
    {
      _callVar10 = callVar10;
      mfield = new CRACTIUTF8StringMessageField((short) 22, callVar10, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    // In this constructor a single wrap-up string is stored under key 46 with put, unlike the list
    // form, which adds one field per element.
    if (callWrapupData != null)
    {
      _callWrapupData = callWrapupData;
      mfield = new CRACTIUTF8StringMessageField((short) 46, callWrapupData, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (facilityCode != null)
    {
      _facilityCode = facilityCode;
      mfield = new CRACTIUTF8StringMessageField((short) 51, facilityCode, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (authorizationCode != null)
    {
      _authorizationCode = authorizationCode;
      mfield = new CRACTIUTF8StringMessageField((short) 77, authorizationCode, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    if (accountCode != null)
    {
      _accountCode = accountCode;
      mfield = new CRACTIUTF8StringMessageField((short) 78, accountCode, 40);
      mfields.put(new Short(mfield.tag), mfield);
    }

    // The caller's map is kept by reference, not copied, so later changes to it show up in
    // getParams and paramString; what it holds now goes into mfields as named variables and
    // arrays, with their counts. When the argument is null, the empty default map stays, so
    // expVars is never null.
    if (expVars != null)
    {
      this.expVars = expVars;
      insertExpVars(this, expVars);
    }

  }

  /** As above, with the wrap-up data as a list (one field each). */
  public CRACTIConferenceCallReq(int peripheralId, int heldConnectionCallId, int activeConnectionCallId, int heldConnectionDeviceIdType, int activeConnectionDeviceIdType, int callPlacementType, int callMannerType, int alertRings, int callOption, int facilityType, int answeringMachine, boolean priority, boolean postRoute, String activeConnectionDeviceId, String heldConnectionDeviceId, String dialedNumber, String agentInstrument, byte [] userToUserInfo, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, HashMap expVars, String facilityCode, String authorizationCode, String accountCode, long invokeID) throws CRACTIInvalidMessageException
  {
      // The null is cast to String because a bare null would match both this constructor and the
      // one being delegated to, and the call would not compile.
      this(peripheralId, heldConnectionCallId, activeConnectionCallId, heldConnectionDeviceIdType, activeConnectionDeviceIdType, callPlacementType, callMannerType, alertRings, callOption, facilityType, answeringMachine, priority, postRoute, activeConnectionDeviceId, heldConnectionDeviceId, dialedNumber, agentInstrument, userToUserInfo, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, expVars, facilityCode, authorizationCode, accountCode, invokeID);
      // Wrap-up fields are added after the delegated constructor has added all other fields,
      // including those from expVars.
      putFields(mfields, callWrapupData);
      // Only the last list element is kept in _callWrapupData, so paramString shows just that one
      // while getParams reports every tag-46 entry. A null or empty list leaves the member null.
      if (callWrapupData != null && !callWrapupData.isEmpty()) _callWrapupData = callWrapupData.get(callWrapupData.size() - 1);
  }

  // write it to the output stream
  public void writeMSG(CRACTIOutputStream out,int acmiVersion )
      throws java.io.IOException
  {
    // The order of the writes below must match the reads in the reading constructor: three UINTs,
    // eight USHORTs, two BOOLs, then the two counts.
    super.writeMSG(out,acmiVersion);
    out.writeUINT(_peripheralId);
    out.writeUINT(_heldConnectionCallId);
    out.writeUINT(_activeConnectionCallId);
    out.writeUSHORT(_heldConnectionDeviceIdType);
    out.writeUSHORT(_activeConnectionDeviceIdType);
    out.writeUSHORT(_callPlacementType);
    out.writeUSHORT(_callMannerType);
    out.writeUSHORT(_alertRings);
    out.writeUSHORT(_callOption);
    out.writeUSHORT(_facilityType);
    out.writeUSHORT(_answeringMachine);
    out.writeBOOL(_priority);
    out.writeBOOL(_postRoute);
    // Only the constructors change these counts: the header's when read, else those of the named
    // variables and arrays expVars held when built.
    out.writeUSHORT(_numNamedVariables);
    out.writeUSHORT(_numNamedArrays);

    boolean activeConnectionDeviceIdIsNotSent = true;
    // Fields go out in mfields insertion order. For a built message that is tag 50, 53, 6, 11, 9,
    // 13 to 22, 46, 51, 77, 78, then the expVars entries, skipping any that were null.
    for (Iterator i = mfields.values().iterator(); i.hasNext(); )
    {
      CRACTIMessageField mfield = (CRACTIMessageField) i.next();
      if (mfield.tag == 50)
        activeConnectionDeviceIdIsNotSent = false;

      out.writeMFIELD(mfield);
    }

    // The check comes after the loop, so when tag 50 is missing the fixed block and all other
    // fields have already been written to out before the exception.
    if (activeConnectionDeviceIdIsNotSent)
    {
      throw new java.io.IOException("Required Data missing: ACTIVE_CONN_DEVID_TAG");
    }

  }


  public CRACTIConferenceCallReq(CRACTIMessageHeader mhdr,
                             CRACTIInputStream in,Integer acmiVersion)
      throws IOException, CRACTIInvalidMessageException
  {
    // The reads below follow the same order writeMSG writes, so a field added to one side must be
    // added to the other at the same position.
    super(mhdr, in);

    _peripheralId = in.readUINT();
    _heldConnectionCallId = in.readUINT();
    _activeConnectionCallId = in.readUINT();
    _heldConnectionDeviceIdType = in.readUSHORT();
    _activeConnectionDeviceIdType = in.readUSHORT();
    _callPlacementType = in.readUSHORT();
    _callMannerType = in.readUSHORT();
    _alertRings = in.readUSHORT();
    _callOption = in.readUSHORT();
    _facilityType = in.readUSHORT();
    _answeringMachine = in.readUSHORT();
    _priority = in.readBOOL();
    _postRoute = in.readBOOL();
    _numNamedVariables = in.readUSHORT();
    _numNamedArrays = in.readUSHORT();

    int readNVars = 0;
    int readNArrays = 0;

    List mfieldList = new ArrayList();
    // All remaining fields are read before any is checked, and the loop below then handles them in
    // arrival order.
    while (in.available()>0)
    {
      mfieldList.add(in.readMFIELD());
    }

    for (Iterator i = mfieldList.iterator(); i.hasNext(); )
    {

      CRACTIMessageField mfield = (CRACTIMessageField) i.next();

      // Tag 9 carries raw bytes. A null value or one over 131 bytes is rejected with code 23,
      // which mirrors the 131-byte limit of the building constructor.
      if (mfield.tag == 9)
      {
        if (((CRACTIUnspecMessageField)mfield).value == null)
        {
          throw new CRACTIInvalidMessageException(
      "message field null "+ mfield.tagString(), invokeId,23);
        }
        else if (((CRACTIUnspecMessageField)mfield).value.length >
                 131)
        {
          throw new CRACTIInvalidMessageException(
          "message field length exceeds 131" +
          " bytes" + mfield.tagString(), invokeId,23);
        }
        else
        {
          // keep the raw bytes
          _userToUserInfo = ((CRACTIUnspecMessageField)mfield).value;
          if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
        }
      }
      else if (mfield.tag == 82)
      {
        // The variable is stored in expVars and mfields before the count is checked, but a failed
        // check throws, so the partly built object is never returned.
        CRACTINamedVariableMessageField nameField = (CRACTINamedVariableMessageField) mfield;
        expVars.put( nameField.getName(), nameField.getValue());
        putField(mfields, mfield);
        readNVars++;
        // With a header count of 2, the third tag-82 field makes readNVars 3, which exceeds 2 and
        // throws. Fewer fields than the count are accepted.
        if (readNVars > _numNamedVariables)
        {
          throw new CRACTIInvalidMessageException("namedVars read exceeds "+
           _numNamedVariables + " " +
           mfield.tagString(),
           invokeId, 23);

        }

      }
      else if (mfield.tag == 83)
      {
        // Named arrays are merged into expVars by insertNamedArray and are bounded by
        // _numNamedArrays the same way as named variables.
        insertNamedArray(expVars,(CRACTINamedArrayMessageField)mfield);
        putField(mfields, mfield);
        readNArrays++;
        if (readNArrays > _numNamedArrays)
        {
          throw new CRACTIInvalidMessageException("namedArrays read exceeds "+
           _numNamedArrays + " " +
           mfield.tagString(),
           invokeId, 23);

        }

      }
      else
      {
        // Every tag not handled above is treated as a UTF-8 string field. sizeLimit starts at 64
        // and is overwritten with the limit of whichever check fails.
        String tempStr = ((CRACTIUTF8StringMessageField)mfield).value;
        boolean passCheck=true;
        int sizeLimit = 64;

        switch(mfield.tag)
        {
          case 11:
            // The limit passed to checkStringLength is 40 for the dialed number, call variables,
            // wrap-up data and the three codes, and 64 for the agent instrument and both device
            // IDs, matching the limits used when building.
            if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
            {
              _dialedNumber = tempStr;
            }
            else
            {
              passCheck=false;
              sizeLimit=40;
            }
            break;

          case 6:
            if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,64))
            {
              _agentInstrument = tempStr;
            }
            else
            {
              passCheck=false;
              sizeLimit=64;
            }
            break;

           case 46:
            if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
            {
              _callWrapupData = tempStr;
            }
            else
            {
              passCheck=false;
              sizeLimit=40;
            }
            break;

            case 13:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
                _callVar1 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

            case 14:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
                _callVar2 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

            case 15:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar3 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

           case 16:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar4 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

             case 17:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar5 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

             case 18:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar6 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

             case 19:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar7 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

             case 20:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar8 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

             case 21:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar9 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

             case 22:
              if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _callVar10 = tempStr;
              }
              else
              {
                passCheck=false;
                sizeLimit=40;
              }
              break;

              case 51:
               if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
               _facilityCode = tempStr;
               }
               else
               {
                passCheck=false;
                sizeLimit=40;
               }
               break;

               case 77:
               if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
                _authorizationCode = tempStr;
               }
               else
               {
                passCheck=false;
                sizeLimit=40;
               }
               break;

               case 78:
               if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,40))
               {
                _accountCode = tempStr;
               }
               else
               {
                passCheck=false;
                sizeLimit=40;
               }
               break;

               case 53:
               if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,64))
               {
                _heldConnectionDeviceId= tempStr;
               }
               else
               {
                passCheck=false;
                sizeLimit=64;
               }
               break;

               case 50:
               if(CRACTIUTF8StringMessageField.checkStringLength(tempStr,64))
               {
                _activeConnectionDeviceId=tempStr;
               }
               else
               {
                passCheck=false;
                sizeLimit=64;
               }
               break;

            // A string field whose tag has no case here is rejected with code 3, which is distinct
            // from the length-error code 23.
            default:
               throw new CRACTIInvalidMessageException(
             "illegal message field of type: " + mfield.tagString(), invokeId,
           3);
        } //end switch

        if (passCheck)
        {
          // Wrap-up data goes through putField so repeats are kept. Other tags replace an earlier
          // entry with the same key, and a LinkedHashMap keeps that key's first position. For
          // example, tag-13 fields "A" then "B" leave one entry holding "B" and _callVar1 equal to
          // "B".
          if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
        }
        else
        {
          if(sizeLimit > 0)
          {
            // The message names the limit that was broken, for example 40 for a dialed number that
            // fails its check.
            throw new CRACTIInvalidMessageException(
            "message field length exceeds " + sizeLimit +
            " (utf8) bytes: " + mfield.tagString(), invokeId,23);
          }
        } //end else


      }
    } // end for
    // Tag 50 is required only after every field is processed, so a message lacking it fails with
    // code 6 even when all other fields are valid.
    if (!mfields.containsKey(new Short((short) 50)))
    {
      throw new CRACTIInvalidMessageException(
          "Required Data missing: ACTIVE_CONN_DEVID_TAG ", invokeId,6);
    }

  }

  /**
   * Numbers become decimal strings and the two flags become Boolean objects. Optional values
   * appear only when non-null, keyed by lower-case names.
   */
  public Hashtable getParams()
  {
    Hashtable table = new Hashtable();

    table.put("peripheralid", Integer.toString(_peripheralId));
    table.put("heldconnectioncallid", Integer.toString(_heldConnectionCallId));
    table.put("activeconnectioncallid", Integer.toString(_activeConnectionCallId));
    table.put("heldconnectiondeviceidtype", Integer.toString(_heldConnectionDeviceIdType));
    table.put("activeconnectiondeviceidtype", Integer.toString(_activeConnectionDeviceIdType));
    table.put("callplacementtype", Integer.toString(_callPlacementType));
    table.put("callmannertype", Integer.toString(_callMannerType));
    table.put("alertrings", Integer.toString(_alertRings));
    table.put("calloption", Integer.toString(_callOption));
    table.put("facilitytype", Integer.toString(_facilityType));
    table.put("answeringmachine", Integer.toString(_answeringMachine));
    table.put("priority", (_priority)? Boolean.TRUE : Boolean.FALSE);
    table.put("postroute", (_postRoute)? Boolean.TRUE : Boolean.FALSE);

    // This put is unguarded, and Hashtable throws NullPointerException on a null value. Both
    // public building constructors and the reading constructor set this field, but the no-arg
    // constructor does not.
    table.put("activeconnectiondeviceid", _activeConnectionDeviceId);

    if (_heldConnectionDeviceId != null)
      table.put("heldconnectiondeviceid", _heldConnectionDeviceId);

    if (_dialedNumber != null)
      table.put("dialednumber", _dialedNumber);
    if (_agentInstrument != null)
      table.put("agentinstrument", _agentInstrument);
    if (_userToUserInfo != null)
      table.put("usertouserinfo", _userToUserInfo);
    if (_callVar1 != null)
      table.put("callvar1", _callVar1);
    if (_callVar2 != null)
      table.put("callvar2", _callVar2);
    if (_callVar3 != null)
      table.put("callvar3", _callVar3);
    if (_callVar4 != null)
      table.put("callvar4", _callVar4);
    if (_callVar5 != null)
      table.put("callvar5", _callVar5);
    if (_callVar6 != null)
      table.put("callvar6", _callVar6);
    if (_callVar7 != null)
      table.put("callvar7", _callVar7);
    if (_callVar8 != null)
      table.put("callvar8", _callVar8);
    if (_callVar9 != null)
      table.put("callvar9", _callVar9);
    if (_callVar10 != null)
      table.put("callvar10", _callVar10);
    // Wrap-up data comes from the tag-46 entries in mfields rather than from _callWrapupData, so a
    // request built from a list reports every entry.
    if (!values(mfields, 46).isEmpty())
      table.put("callwrapupdata", values(mfields, 46));
    if (_facilityCode != null)
      table.put("facilitycode", _facilityCode);
    if (_authorizationCode != null)
      table.put("authorizationcode", _authorizationCode);
    if (_accountCode != null)
      table.put("accountcode", _accountCode);
    // The table holds the live expVars map, so changes made through either one are visible in the
    // other.
    if (expVars != null)
      table.put("eccvars",expVars);

    table.put( "invokeid", Long.toString(invokeId) );

    return table;
  }

  /**
   * Every member is printed, including nulls as "null", except that byte data is shown as hex and
   * named variables are expanded from expVars.
   */
  public String paramString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(super.paramString());
    buf.append(", peripheralId:" + _peripheralId);
    buf.append(", heldConnectionCallId: " + _heldConnectionCallId);
    buf.append(", activeConnectionCallId:" + _activeConnectionCallId);
    buf.append(", heldConnectionDeviceIdType: " + _heldConnectionDeviceIdType);
    buf.append(", activeConnectionDeviceIdType: " +
               _activeConnectionDeviceIdType);
    buf.append(", callPlacementType :" + _callPlacementType);
    buf.append(", callMannerType: " + _callMannerType);
    buf.append(", alertRings: " + _alertRings);
    buf.append(", callOption: " + _callOption);
    buf.append(", facilityType: " + _facilityType);
    buf.append(", answeringMachine: " + _answeringMachine);
    buf.append(", priority: " + _priority);
    buf.append(", postRoute: " + _postRoute );
    buf.append(", _numNamedVariables:" + _numNamedVariables);
    buf.append(", _numNamedArrays:" + _numNamedArrays);
    buf.append(", activeConnectionDeviceId: " + _activeConnectionDeviceId);
    buf.append(", heldConnectionDeviceId: " + _heldConnectionDeviceId);
    buf.append(", agentInstrument: " + _agentInstrument);
    buf.append(", dialedNumber: " + _dialedNumber);

    if (_userToUserInfo != null)
    {
      buf.append(", userToUserInfo:");
      for(int i=0; i<_userToUserInfo.length; i++)
      {
        // Masking with 0xff turns a negative byte into 0 to 255 before formatting. Bytes -85 and 5
        // print as " ab 5", with no zero padding.
        buf.append(" " + Integer.toHexString(_userToUserInfo[i] & 0xff));
      }
    }
    else
    {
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
    buf.append(", facilityCode: " + _facilityCode);
    buf.append(", authorizationCode: " + _authorizationCode);
    buf.append(", accountCode: " + _accountCode);

    // Names come in HashMap iteration order, which is unspecified. Values that are neither String
    // nor List are skipped.
    if(expVars!=null && expVars.size() > 0)
    {
      Iterator iterator = expVars.keySet().iterator();
      while(iterator.hasNext())
      {
        String name = (String) iterator.next();
        Object obj = expVars.get(name);

        if(obj instanceof String)
        {
          buf.append(", " + name + ": " + obj);
        }
        else if(obj instanceof List) //an array then
        {
          // An array prints as its name followed by its non-null items, for example ", arr[0]: x,
          // [2]: z, " when item 1 is null.
          buf.append(", " + name );
          List list = (List) obj;
          for (int ii = 0 ; ii < list.size(); ii ++ )
          {
            Object arrayItem = list.get(ii);
            if(arrayItem != null)
            {
              buf.append("[" + ii + "]: " +  arrayItem + ", ");
            }
          }
        }
      }
    }

    return buf.toString();
  }

  /**
   * Returns the live map, not a copy, so entries added or removed through it change what writeMSG
   * sends.
   */
  public Map getMFieldMap()
  {
    return mfields;
  }

  /**
   * Only the count written by writeMSG changes, not mfields. If it is set below the number of
   * tag-82 fields present, the reading constructor rejects the resulting message.
   */
  public void setNumNamedVariables(int numNV)
  {
    _numNamedVariables = numNV;
  }

  /**
   * Only the count written by writeMSG changes, not mfields. If it is set below the number of
   * tag-83 fields present, the reading constructor rejects the resulting message.
   */
  public void setNumNamedArrays(int numNA)
  {
    _numNamedArrays = numNA;
  }

}
