/*
 * Holds optional call attributes for one event in a single map keyed by the Integer constants
 * below, with typed setters and getters layered over setData and getData. setData drops keys
 * outside the accepted range and stores a sentinel in place of null, so a key set to null and a
 * key never set both read back as null. String getters give null, int getters give -1 and boolean
 * getters give false when nothing usable is stored. Several device setters strip '#' before
 * storing.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.wf.subsystems.rmcm.CallContact;

import java.util.HashMap;
import java.util.Vector;

public class CallEventData {
  /**
   * Any key outside MIN_KEY..MAX_KEY is ignored by setData and reads as null through getData. A
   * new constant above 10043 needs MAX_KEY raised, or its values are silently dropped.
   */
  private final int MIN_KEY = 10001;

  /**
   * Map lookups use Integer equality, so any Integer with the same value reaches the same entry as
   * these constants.
   */
  public static final Integer CALLED_DEVICE = 10001;
  public static final Integer CALLING_DEVICE = 10002;
  public static final Integer TRANSFERRED_DEVICE = 10003;
  public static final Integer ANI = 10004;
  public static final Integer DNIS = 10005;
  public static final Integer DIALED_NUMBER = 10006;
  public static final Integer CALLER_ENTERED_DIGITS = 10007;
  public static final Integer LAST_REDIRECT_DEVICE = 10008;
  public static final Integer ORIGINAL_CALLED_DEVICE = 10009;
  public static final Integer QUEUE_DEVICE_ID = 10010;
  public static final Integer QUEUE_DEVICE_TYPE = 10011;
  public static final Integer OLD_CONTACT_ID = 10012;
  public static final Integer OLD_CONTACT_ID_STR = 10013;
  public static final Integer NEW_CONTACT_ID = 10014;
  public static final Integer NEW_CONTACT_ID_STR = 10015;
  public static final Integer ACMI_CALL_TYPE = 10016;

  public static final Integer CONNECTED_PARTY_DEVICES = 10017;
  public static final Integer CALLED_PARTY_DISPOSITION = 10018;
  public static final Integer LOCAL_CONNECTION_STATE = 10019;
  public static final Integer CSQ_ID = 10020;
  public static final Integer APPLICATION_ID = 10021;
  public static final Integer EVENT_REASON_CODE = 10022;
  public static final Integer USER_TO_USER_INFO = 10023;
  public static final Integer CONFERENCE_CONTROLLER = 10024;

  public static final Integer CURRENT_CALLED_DEVICE = 10025;

  public static final Integer CALL_ID = 10026;

  public static final Integer PROTOCOL_TYPE = 10027;

  public static final Integer ORIGINAL_CALL_ID = 10028;

  public static final Integer FAKE_CALL_ID = 10029;

  public static final Integer OBSKIP_FLAG = 10030;

  public static final Integer REPORTINGIGNOREIEFEVENTFLAG = 10031;

  public static final Integer CTIIGNOREIEFEVENTFLAG = 10032;

  public static final Integer BACAMPAIGN_ID = 10033;
  /**
   * This constant sits out of numeric order; it is the highest key and the value MAX_KEY is set
   * to, while 10034 to 10042 follow below it.
   */
  public static final Integer ARBITRARY_CONFERENCE_OR_TRANSFER = 10043;

  public static final Integer EVENT_DEVICE = 10034;
  public static final Integer CONFERENCED_DEVICE = 10035;

  public static final Integer CONTACT_EXT_TYPE= 10036;

  public static final Integer IAQ_FOR_TRANSFERRING_RSRC = 10037;

  public static final Integer NON_IAQ_FOR_TRANSFERRING_RSRC = 10038;

  public static final Integer JALED_CALL_FOR_TRANSFERRING_RSRC = 10039;

  public static final Integer SESSION_SEQUENCE_NUMBER = 10040;

  public static final Integer OUTBOUND_TYPE = 10041;

  public static final Integer CONTACT_TYPE = 10042;

  private static final int MAX_KEY = 10043;

  /**
   * Stored in place of null so an explicitly null value is still present as a map entry; it is
   * recognised by identity, and each instance has its own.
   */
  private final Object NULL_OBJECT = new Object();

  /**
   * The initial size matches the 43 keys from 10001 to 10043.
   */
  private HashMap<Integer, Object> objectMap = new HashMap<Integer, Object>(43);

  public CallEventData() {
    // nothing
  }

  /**
   * A null key throws NullPointerException at intValue before the range check. A later call with
   * the same key overwrites the earlier value.
   */
  public void setData(Integer key, Object data) {
    if (key.intValue() < this.MIN_KEY || key.intValue() > MAX_KEY) {

      return;
    }

    if (data != null) {
      objectMap.put(key, data);
    } else {
      objectMap.put(key, this.NULL_OBJECT);
    }
  }

  /**
   * Returns null in three cases: the key is out of range, the key was never set, or the key was
   * set to null (the sentinel).
   */
  public Object getData(Integer key) {
    if (key.intValue() < this.MIN_KEY || key.intValue() > MAX_KEY) {

      return null;
    }

    Object returnObj = objectMap.get(key);

    if (returnObj == null) {
      return null;
    }

    if (returnObj == this.NULL_OBJECT) {
      return null;
    }

    return returnObj;
  }

  /**
   * Reads the map without the range check, which is harmless because out-of-range keys are never
   * stored. A non-String value under the key throws ClassCastException; for example,
   * setData(CALLED_DEVICE, 5) followed by getCalledDevice fails.
   */
  private String getStringValue(Integer key) {

    Object obj = objectMap.get(key);
    if(obj == null || obj == this.NULL_OBJECT) {
      return null;
    }
      return (String) obj;
  }

  /**
   * Returns -1 when the key is absent, null or holds a non-Integer, so a stored -1 cannot be told
   * apart from an unset value. The int setters autobox their argument to Integer.
   */
  private int getIntegerValue(Integer key) {
    Object obj = getData(key);
    if(obj == null || !(obj instanceof Integer))
      return -1;
    else {
      Integer i = (Integer) obj;
      return i.intValue();
    }
  }

  /**
   * An absent or null value gives false; a value that is not a Boolean throws ClassCastException.
   */
  private boolean getBooleanValue(Integer key) {
    Object obj = getData(key);
    if(obj == null)
      return false;
    else {
      Boolean i = (Boolean) obj;
      return i.booleanValue();
    }
  }

  /**
   * The '#' handling runs only when '#' appears after index 0. It turns every '#' into a space and
   * then trims the result. For example, "1234#" becomes "1234", "12#34" becomes "12 34", and "#12"
   * is stored unchanged because its '#' is at index 0.
   */
  public void setCalledDevice(String num) {
    if (num != null)
    {
      if (num.indexOf('#') > 0)
      {
        num = num.replace('#', ' ');
        num = num.trim();
      }
    }
    setData(CALLED_DEVICE, num);
  }

  public String getCalledDevice() {
    return getStringValue(CALLED_DEVICE);
  }

  public void setCallingDevice(String num) {
    setData(CALLING_DEVICE, num);
  }

  public String getCallingDevice() {
    return getStringValue(CALLING_DEVICE);
  }

  public void setTransferredDevice(String num) {
    setData(TRANSFERRED_DEVICE, num);
  }

  public String getTransferredDevice() {
    return getStringValue(TRANSFERRED_DEVICE);
  }

  public void setANI(String ani) {
    setData(ANI, ani);
  }

  public String getANI() {
    return getStringValue(ANI);
  }

  public void setDNIS(String dnis) {
    setData(DNIS, dnis);
  }

  public String getDNIS() {
    return getStringValue(DNIS);
  }

  /**
   * Applies the same '#' stripping as setCalledDevice.
   */
  public void setDialedNumber(String num) {
    if (num != null)
    {
      if (num.indexOf('#') > 0)
      {
        num = num.replace('#', ' ');
        num = num.trim();
      }
    }
    setData(DIALED_NUMBER, num);
  }

  public String getDialedNumber() {
    return getStringValue(DIALED_NUMBER);
  }

  public void setCallerEnteredDigits(String cd) {
    setData(CALLER_ENTERED_DIGITS, cd);
  }

  public String getCallerEnteredDigits() {
    return getStringValue(CALLER_ENTERED_DIGITS);
  }

  public void setLastRedirectDevice(String num) {
    setData(LAST_REDIRECT_DEVICE, num);
  }

  public String getLastRedirectDevice() {
    return getStringValue(LAST_REDIRECT_DEVICE);
  }

  /**
   * Applies the same '#' stripping as setCalledDevice.
   */
  public void setOriginalCalledDevice(String num) {
    if (num != null)
    {
      if (num.indexOf('#') > 0)
      {
        num = num.replace('#', ' ');
        num = num.trim();
      }
    }
    setData(ORIGINAL_CALLED_DEVICE, num);
  }

  public String getOriginalCalledDevice() {
    return getStringValue(ORIGINAL_CALLED_DEVICE);
  }


  public void setQueueDeviceId(String id) {
    setData(QUEUE_DEVICE_ID, id);
  }

  public String getQueueDeviceId() {
    return getStringValue(QUEUE_DEVICE_ID);
  }

  public void setQueueDeviceType(int type) {
    setData(QUEUE_DEVICE_TYPE, type);
  }

  public int getQueueDeviceType() {
    return getIntegerValue(QUEUE_DEVICE_TYPE);
  }

  /**
   * Stores the Vector reference itself, so later changes to that vector show through
   * getConnectedPartyDevices.
   */
  public void setConnectedPartyDevices(Vector currentConnectedDevices) {
    setData(CONNECTED_PARTY_DEVICES, currentConnectedDevices);
  }

  public Vector getConnectedPartyDevices()
  {
    return (Vector) getData(CONNECTED_PARTY_DEVICES);
  }

  /**
   * Returns null, not an empty array, when the vector is unset or empty. Each element is cast to
   * String, so a non-String element throws ClassCastException.
   */
  public String[] getConnectedPartyDeviceArray() {
    Vector v = getConnectedPartyDevices();
    if(v == null)
      return null;

    int totalNum = v.size();
    if(totalNum == 0)
      return null;

    String[] retArray = new String[totalNum];

    for(int i = 0; i < totalNum; i++)
      retArray[i] = (String) v.elementAt(i);

    return retArray;

  }

  /**
   * The string and int forms of the old and new contact ids use separate keys; setting one form
   * leaves the other unset.
   */
  public void setOldContactIdStr(String contactId) {
    setData(OLD_CONTACT_ID_STR, contactId);
  }

  public String getOldContactIdStr() {
      return getStringValue(OLD_CONTACT_ID_STR);
  }


  public void setNewContactIdStr(String contactId) {
    setData(NEW_CONTACT_ID_STR, contactId);
  }

  public String getNewContactIdStr() {
      return getStringValue(NEW_CONTACT_ID_STR);
  }

  public void setOldContactId(int contactId) {
    setData(OLD_CONTACT_ID, contactId);
  }

  public int getOldContactId() {
    return getIntegerValue(OLD_CONTACT_ID);
  }

  public void setNewContactId(int contactId) {
    setData(NEW_CONTACT_ID, contactId);
  }

  public int getNewContactId() {
    return getIntegerValue(NEW_CONTACT_ID);
  }

  public void setACMICallType(int type) {
    setData(ACMI_CALL_TYPE, type);
  }

  public int getACMICallType() {
    return getIntegerValue(ACMI_CALL_TYPE);
  }

  public void setCalledPartyDisposition(int cd) {
    setData(CALLED_PARTY_DISPOSITION, cd);
  }

  public int getCalledPartyDisposition() {
    return getIntegerValue(CALLED_PARTY_DISPOSITION);
  }

  public void setLCS(int state) {
    setData(LOCAL_CONNECTION_STATE, state);
  }

  public int getLCS() {
    return getIntegerValue(LOCAL_CONNECTION_STATE);
  }

  public void setCSQId(int id) {
    setData(CSQ_ID, id);
  }

  public int getCSQId() {
    return getIntegerValue(CSQ_ID);
  }

  public void setAppId(int id) {
    setData(APPLICATION_ID, id);
  }

  public int getAppId() {
    return getIntegerValue(APPLICATION_ID);
  }

  public void setEventReasonCode(int code) {
    setData(EVENT_REASON_CODE, code);
  }

  public int getEventReasonCode() {
    return getIntegerValue(EVENT_REASON_CODE);
  }

  public void setUserToUserInfo(String info) {
    setData(USER_TO_USER_INFO, info);
  }

  public String getUserToUserInfo() {
    return getStringValue(USER_TO_USER_INFO);
  }

  public void setConferenceController(Object conferenceController) {
    setData(CONFERENCE_CONTROLLER, conferenceController);
  }

  public Object getConferenceController() {
    return getData(CONFERENCE_CONTROLLER);
  }

  public void setCurrentCalledDevice(String number) {
    setData(CURRENT_CALLED_DEVICE, number);
  }

  public String getCurrentCalledDevice() {
      return getStringValue(CURRENT_CALLED_DEVICE);
  }

  public void setCallID(Object callID) {
    setData(CALL_ID, callID);
  }

  public Object getCallID() {
    return getData(CALL_ID);
  }

  public void setProtocolType(int protocolType) {
    setData(PROTOCOL_TYPE, protocolType);
  }

  public int getProtocolType() {
    return getIntegerValue(PROTOCOL_TYPE);
  }

  public void setOriginalCallID(Object callID) {
    setData(ORIGINAL_CALL_ID, callID);
  }

  public Object getOriginalCallID() {
    return getData(ORIGINAL_CALL_ID);
  }

  public void setFakeCallID(Object callID) {
    setData(FAKE_CALL_ID, callID);
  }

  public Object getFakeCallID() {
    return getData(FAKE_CALL_ID);
  }

  /**
   * Boxed into a Boolean; getBooleanValue reads booleanValue, so which Boolean object is stored
   * makes no difference.
   */
  public void setOBSkipFlag(boolean aBoolean) {
    setData(OBSKIP_FLAG, new Boolean(aBoolean));
  }

  public boolean getOBSkipFlag() {
    return getBooleanValue(OBSKIP_FLAG);
  }

   public void setReportingIgnoreIEFEventFlag(boolean rpignoreflag) {
    setData(REPORTINGIGNOREIEFEVENTFLAG, new Boolean(rpignoreflag));
  }

  public boolean getReportingIgnoreIEFEventFlag() {
    return getBooleanValue(REPORTINGIGNOREIEFEVENTFLAG);
  }

  public void setCTIIgnoreIEFEventFlag(boolean ctiignoreflag) {
    setData(CTIIGNOREIEFEVENTFLAG, new Boolean(ctiignoreflag));
  }

  public boolean getCTIIgnoreIEFEventFlag() {
    return getBooleanValue(CTIIGNOREIEFEVENTFLAG);
  }

  public void setBACampaignID(int campaignID) {
    setData(BACAMPAIGN_ID, campaignID);
  }

  public int getBACampaignID() {
    return getIntegerValue(BACAMPAIGN_ID);
  }

  public void setArbitraryConfOrTrans(boolean arbitraryConfOrTrans) {
    setData(ARBITRARY_CONFERENCE_OR_TRANSFER, arbitraryConfOrTrans);
  }

  public boolean getArbitraryConfOrTransFlag() {
    return getBooleanValue(ARBITRARY_CONFERENCE_OR_TRANSFER);
  }

  public void setEventDevice(String eventAddr) {
    if (eventAddr != null) {
      if (eventAddr.indexOf('#') > 0) {
        eventAddr = eventAddr.replace('#', ' ');
        eventAddr = eventAddr.trim();
      }
    }
    setData(EVENT_DEVICE, eventAddr);
  }

  public String getEventDevice() {
    return getStringValue(EVENT_DEVICE);
  }

  /**
   * This method sets the conferenced address.
   */
  public void setConferencedDevice(String conferencedAddr) {
    if (conferencedAddr != null) {
      if (conferencedAddr.indexOf('#') > 0) {
        conferencedAddr = conferencedAddr.replace('#', ' ');
        conferencedAddr = conferencedAddr.trim();
      }
    }
    setData(CONFERENCED_DEVICE, conferencedAddr);
  }

  /**
   * This method gets the conferenced address.
   */
  public String getConferencedDevice() {
    return getStringValue(CONFERENCED_DEVICE);
  }

  public void setContactExtType(int contactExtType) {
    setData(CONTACT_EXT_TYPE, contactExtType);
  }

  public int getContactExtType() {
    return getIntegerValue(CONTACT_EXT_TYPE);
  }

  public void setIAQForTransferringResource(boolean iaq) {
    setData(IAQ_FOR_TRANSFERRING_RSRC, iaq);
  }

  public boolean getIAQForTransferringResource() {
    return getBooleanValue(IAQ_FOR_TRANSFERRING_RSRC);
  }

  public void setNONIAQForTransferringResource(boolean nonIaq) {
    setData(NON_IAQ_FOR_TRANSFERRING_RSRC, nonIaq);
  }

  public boolean getNONIAQForTransferringResource() {
    return getBooleanValue(NON_IAQ_FOR_TRANSFERRING_RSRC);
  }

    public void setJALedCallForXferingRsrc(boolean flag) {
    setData(JALED_CALL_FOR_TRANSFERRING_RSRC, flag);
  }

  public boolean getJALedCallForXferingRsrc() {
    return getBooleanValue(JALED_CALL_FOR_TRANSFERRING_RSRC);
  }

  public void setSessionSequenceNumber(int sessionSequenceNumber) {
    setData(SESSION_SEQUENCE_NUMBER, sessionSequenceNumber);
  }

  public int getSessionSequenceNumber() {
    return getIntegerValue(SESSION_SEQUENCE_NUMBER);
  }

  /**
   * If the ACMI call type was never set, the comparison is made against -1.
   */
  public boolean isBlindTransferredCallLeg() {
    return getACMICallType() == CallContact.CALLTYPE_OFFERED;
  }

  /**
   * Stores the enum's toString text, and callOfType parses it back with valueOf, so the pair
   * depends on toString returning the constant name. A null argument throws NullPointerException.
   */
  public void setOutboundType(ContactCallDetailRecord.OutBoundType outboundType) {
    this.setData(OUTBOUND_TYPE, outboundType.toString());
  }

  public boolean isAgentOutbound() {
    return callOfType(ContactCallDetailRecord.OutBoundType.AGENT);
  }

  public boolean isPreviewOutbound() {
    return callOfType(ContactCallDetailRecord.OutBoundType.PREVIEW);
  }

  /**
   * Returns false when no outbound type is stored. valueOf throws IllegalArgumentException if the
   * stored string is not a constant name, for example when a different string was put under
   * OUTBOUND_TYPE through setData.
   */
  private boolean callOfType(ContactCallDetailRecord.OutBoundType expectedType) {
    String outboundType = this.getStringValue(OUTBOUND_TYPE);
    if (outboundType == null)
      return false;
    return expectedType.equals(ContactCallDetailRecord.OutBoundType.valueOf(outboundType));
  }

  public int getContactType(){
    return getIntegerValue(CONTACT_TYPE);
  }

  public void setContactType(int contactType){
    setData(CONTACT_TYPE, contactType);
  }

  /**
   * True only when the stored contact type is 1; an unset type reads as -1 and gives false.
   */
  public boolean isNonIaqContact(){
    return getContactType()== 1;
  }

}
