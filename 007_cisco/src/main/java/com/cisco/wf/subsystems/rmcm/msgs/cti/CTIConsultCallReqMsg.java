/*
 * Holds every field of a consult-call request and converts it into a CRACTIConsultCallReq. It has
 * the same shape as the conference request, but it carries a single active connection plus a
 * consultType. Its fields are private, so callers read them only through getters. An instance
 * comes from explicit arguments or from a Hashtable of lowercase string keys, and both paths pass
 * the fixed code 50 to the superclass with the invoke id and socket. convertToCRACTIMsg copies the
 * fields and the superclass invoke id into the outgoing message, and getDescription renders them
 * as one text line.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIConsultCallReq;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;

public class CTIConsultCallReqMsg extends CTIMgrTPCCReqMsg
  implements CRACTIMessageConstants
{
   private final int _peripheralId;
   private final int _activeConnectionCallId;
   private final int _activeConnectionDeviceIdType;
   private final int _callPlacementType;
   private final int _callMannerType;
   private final int _consultType;
   private final int _alertRings;
   private final int _callOption;
   private final int _facilityType;
   private final int _answeringMachine;
   private final boolean _priority;
   private final boolean _postRoute;
   /**
    * Always zero; neither field is passed on by convertToCRACTIMsg, and getDescription prints
    * literal zeros instead of reading them.
    */
   private final int _numNamedVariables=0;
   private final int _numNamedArrays=0;
   private final String _activeConnectionDeviceId;
   private final String _dialedNumber;
   private final String _agentInstrument;
   /**
    * Stores the caller's array reference without copying; null is allowed and getDescription
    * prints it as null.
    */
   private final byte[] _userToUserInfo;
    
   private final String _callVar1;
   private final String _callVar2;
   private final String _callVar3;
   private final String _callVar4;
   private final String _callVar5;
   private final String _callVar6;
   private final String _callVar7;
   private final String _callVar8;
   private final String _callVar9;
   private final String _callVar10;
   private final String _callWrapupData;
   private final String _facilityCode;
   private final String _authorizationCode;
   private final String _accountCode;
   /**
    * Extended call variables; assigned only in the constructors and null when none are supplied.
    */
   private HashMap expVars = null;

   public CTIConsultCallReqMsg(long invokeId,
					int peripheralId,
					int activeConnectionCallId,
					int activeConnectionDeviceIdType,
					int callPlacementType,
					int callMannerType,
                    int consultType,
					int alertRings,
					int callOption,
					int facilityType,
					int answeringMachine,
					boolean priority,
					boolean postRoute,
					String activeConnectionDeviceId,
					String dialedNumber,
					String agentInstrument,
					byte[] userToUserInfo,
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
          Socket s)
   {
       // 50 is fixed for this class and is repeated in the Hashtable constructor, so keep both in
       // step.
       super(50, invokeId, s);       
      _peripheralId = peripheralId;
      _activeConnectionCallId = activeConnectionCallId;
      _activeConnectionDeviceIdType = activeConnectionDeviceIdType;
      _callPlacementType = callPlacementType;
      _callMannerType = callMannerType;
      _consultType = consultType;
      _alertRings = alertRings;
      _callOption = callOption;
      _facilityType = facilityType;
      _answeringMachine = answeringMachine;
      _priority = priority;
      _postRoute = postRoute;
      _activeConnectionDeviceId = activeConnectionDeviceId;
      _dialedNumber = dialedNumber;
      _agentInstrument = agentInstrument;
      _userToUserInfo = userToUserInfo;
      _callVar1 = callVar1;
      _callVar2 = callVar2;
      _callVar3 = callVar3;
      _callVar4 = callVar4;
      _callVar5 = callVar5;
      _callVar6 = callVar6;
      _callVar7 = callVar7;
      _callVar8 = callVar8;
      _callVar9 = callVar9;
      _callVar10 = callVar10;
      _callWrapupData = callWrapupData;
      _facilityCode = facilityCode;
      _authorizationCode = authorizationCode;
      _accountCode = accountCode;
      this.expVars = expVars;
   }

   /**
    * Parses params keyed by lowercase names. Numeric values must be decimal Strings, so a missing
    * key throws NumberFormatException and an Integer value throws ClassCastException. priority and
    * postroute must be Boolean objects, or a NullPointerException or ClassCastException follows.
    * consulttype is required here, unlike in the conference request.
    */
   public CTIConsultCallReqMsg(Hashtable params,Socket s)
   {
      super(50, Long.parseLong((String) params.get("invokeid")),s);
      
      this._peripheralId = Integer.parseInt((String)params.get("peripheralid"));
      this._activeConnectionCallId = Integer.parseInt((String)params.get("activeconnectioncallid"));
      this._activeConnectionDeviceIdType = Integer.parseInt((String)params.get("activeconnectiondeviceidtype"));
      this._callPlacementType = Integer.parseInt((String)params.get("callplacementtype"));
      this._callMannerType = Integer.parseInt((String)params.get("callmannertype"));
      this._consultType = Integer.parseInt((String)params.get("consulttype"));
      this._alertRings = Integer.parseInt((String)params.get("alertrings"));
      this._callOption = Integer.parseInt((String)params.get("calloption"));
      this._facilityType = Integer.parseInt((String)params.get("facilitytype"));
      this._answeringMachine = Integer.parseInt((String)params.get("answeringmachine"));
      this._priority = ((Boolean)params.get("priority")).booleanValue();
      this._postRoute = ((Boolean)params.get("postroute")).booleanValue();
      // Strings, the user-to-user byte array and the eccvars HashMap are cast directly, so absent
      // keys leave null fields instead of failing.
      this._activeConnectionDeviceId = (String)params.get("activeconnectiondeviceid");
      this._dialedNumber = (String)params.get("dialednumber");
      this._agentInstrument = (String)params.get("agentinstrument");
      this._userToUserInfo = (byte[])((byte[]) params.get("usertouserinfo"));
      this._callVar1 = (String)params.get("callvar1");
      this._callVar2 = (String)params.get("callvar2");
      this._callVar3 = (String)params.get("callvar3");
      this._callVar4 = (String)params.get("callvar4");
      this._callVar5 = (String)params.get("callvar5");
      this._callVar6 = (String)params.get("callvar6");
      this._callVar7 = (String)params.get("callvar7");
      this._callVar8 = (String)params.get("callvar8");
      this._callVar9 = (String)params.get("callvar9");
      this._callVar10 = (String)params.get("callvar10");
      this._callWrapupData = (String)params.get("callwrapupdata");
      this.expVars = (HashMap)params.get("eccvars");
      this._facilityCode = (String)params.get("facilitycode");
      this._authorizationCode = (String)params.get("authorizationcode");
      this._accountCode = (String)params.get("accountcode");
   }
 
   /**
    * Arguments are positional, with consultType between callMannerType and alertRings and the
    * invoke id last, so keep this order matched to the CRACTIConsultCallReq constructor;
    * same-typed values in the wrong place would compile silently.
    */
   public CRACTIMessage convertToCRACTIMsg() throws IOException
   {
      return new CRACTIConsultCallReq(_peripheralId, 
          _activeConnectionCallId,
          _activeConnectionDeviceIdType,
	      _callPlacementType, _callMannerType, _consultType, _alertRings,
	      _callOption, _facilityType, _answeringMachine, _priority,
          _postRoute, _activeConnectionDeviceId, _dialedNumber, 
          _agentInstrument,_userToUserInfo,
          _callVar1, _callVar2, _callVar3, _callVar4, _callVar5,
          _callVar6, _callVar7, _callVar8, _callVar9, _callVar10, _callWrapupData,
          expVars, _facilityCode, _authorizationCode, _accountCode, getInvokeId());
   }

   public int getPeripheralId()
   {
   	return _peripheralId;
   }

   public int getActiveConnectionCallId()
   {
   	return _activeConnectionCallId;
   }

   public int getActiveConnectionDeviceIdType()
   {
   	return _activeConnectionDeviceIdType;
   }

   public int getConsultType()
   {
   	return _consultType;
   }

   public String getDialedNumber()
   {
   	return _dialedNumber;
   }

   public String getActiveConnectionDeviceId()
   {
   	return _activeConnectionDeviceId;
   }

   public String getCallWrapupData()
   {
      return _callWrapupData;
   }

   public String getAccountCode()
   {
   	return _accountCode;
   }

    
   public String getCallVar1()
   {
   	return _callVar1;
   }

   public String getCallVar2()
   {
   	return _callVar2;
   }

   public String getCallVar3()
   {
   	return _callVar3;
   }

   
   public String getCallVar4()
   {
   	return _callVar4;
   }

   public String getCallVar5()
   {
   	return _callVar5;
   }

   
   public String getCallVar6()
   {
   	return _callVar6;
   }

   public String getCallVar7()
   {
   	return _callVar7;
   }

   

   public String getCallVar8()
   {
   	return _callVar8;
   }

   
   public String getCallVar9()
   {
   	return _callVar9;
   }

   public String getCallVar10()
   {
   	return _callVar10;
   }

   /**
    * Hands back the stored map, not a copy, so edits through it change what convertToCRACTIMsg
    * passes on.
    */
   public HashMap getExpVars()
   {
   	return expVars;
   }


   /**
    * Produces one comma-separated line: the class name and superclass description, then each field
    * with its value and the user-to-user bytes in hex; expVars is not printed.
    */
   public String getDescription()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("CTIConsultCallReqMsg "+  super.getDescription());
      buf.append(", peripheralId:"+_peripheralId);
      buf.append(", activeConnectionCallId:"+_activeConnectionCallId);
      buf.append(", activeConnectionDeviceIdType: "+ 
		 _activeConnectionDeviceIdType
);
      buf.append(", callPlacementType :"+_callPlacementType);
      buf.append(", callMannerType: "+_callMannerType);
      buf.append(", consultType: "+_consultType);
      buf.append(", alertRings: "+_alertRings);
      buf.append(", callOption: "+_callOption);
      buf.append(", facilityType: "+_facilityType);
      buf.append(", answeringMachine: "+_answeringMachine);
      buf.append(", priority: "+_priority);
      buf.append(", postRoute: "+_postRoute);
      buf.append(", numNamedVariables:" + 0);
      buf.append(", numNamedArrays:"+ 0);
      buf.append(", activeConnectionDeviceId: "+ _activeConnectionDeviceId); 
      buf.append(", dialedNumber: "+ _dialedNumber); 
      buf.append(", agentInstrument: "+ _agentInstrument); 
      if (_userToUserInfo != null)
      {
	 buf.append(", userToUserInfo:");
	 for (int i = 0 ; i < _userToUserInfo.length; i++)
	 {
	    // toHexString works on the byte widened to int, so 0x7f prints 7f but byte -128 prints
	    // ffffff80; values are not zero-padded, so byte 5 prints just 5, separated by single
	    // spaces.
	    buf.append(" " + Integer.toHexString(_userToUserInfo[i]) );
	 }
      }
      else 
      {
	 buf.append(", userToUserInfo:null");	   
      }
      buf.append(", callVar1: "+ _callVar1); 
      buf.append(", callVar2: "+ _callVar2); 
      buf.append(", callVar3: "+ _callVar3); 
      buf.append(", callVar4: "+ _callVar4); 
      buf.append(", callVar5: "+ _callVar5); 
      buf.append(", callVar6: "+ _callVar6); 
      buf.append(", callVar7: "+ _callVar7); 
      buf.append(", callVar8: "+ _callVar8); 
      buf.append(", callVar9: "+ _callVar9); 
      buf.append(", callVar10: "+ _callVar10);
      buf.append(", callWrapupData: "+ _callWrapupData);
      buf.append(", facilityCode: "+ _facilityCode); 
      buf.append(", authorizationCode: "+ _authorizationCode); 
      buf.append(", accountCode: "+ _accountCode); 
      return buf.toString();
   }
}
