/*
 * Holds the attributes of one call event in a single map keyed by the Integer constants 10001 to
 * 10040, with typed setters and getters that all go through setData and getData or read the map
 * directly. A null value is stored as a private sentinel so the key stays present, but every
 * getter reports absent and explicitly null keys the same way. Missing values come back as null
 * for objects and strings, -1 for int getters and false for boolean getters. Setters for device
 * numbers replace '#' with spaces and trim the result before storing it.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.HashMap;
import java.util.Vector;

public class CallEventData {
    /**
     * Inclusive lower bound of the accepted key range, paired with MAX_KEY. setData ignores any
     * key below it, and getData returns null for such a key.
     */
    private final int MIN_KEY = 10001;

    /**
     * Called device key
     */
    public static final Integer CALLED_DEVICE = new Integer(10001);

    /**
     * Calling device key
     */
    public static final Integer CALLING_DEVICE = new Integer(10002);

    /**
     * Transfered device key
     */
    public static final Integer TRANSFERRED_DEVICE = new Integer(10003);

    /**
     * ANI (Automatic number Identification) key
     */
    public static final Integer ANI = new Integer(10004);

    /**
     * DNIS (Dialed Number Identification Service) key
     */
    public static final Integer DNIS = new Integer(10005);

    /**
     * Dialed number key
     */
    public static final Integer DIALED_NUMBER = new Integer(10006);

    /**
     * Caller entered digits key
     */
    public static final Integer CALLER_ENTERED_DIGITS = new Integer(10007);

    /**
     * Last redirect device key
     */
    public static final Integer LAST_REDIRECT_DEVICE = new Integer(10008);

    /**
     * Original called device key
     */
    public static final Integer ORIGINAL_CALLED_DEVICE = new Integer(10009);

    /**
     * Queue Device ID key
     */
    public static final Integer QUEUE_DEVICE_ID = new Integer(10010);

    /**
     * Queue Device type key
     */
    public static final Integer QUEUE_DEVICE_TYPE = new Integer(10011);

    /**
     * Old contact id key
     */
    public static final Integer OLD_CONTACT_ID = new Integer(10012);
    
    /**
     * Old contact id (In Hex String) key  
     */
    public static final Integer OLD_CONTACT_ID_STR = new Integer(10013);
    
    /**
     * New contact id key
     */
    public static final Integer NEW_CONTACT_ID = new Integer(10014); 

    /**
     * New contact id (In Hex String) key
     */
    public static final Integer NEW_CONTACT_ID_STR = new Integer(10015); 
    
    /**
     * The ACMI_CALL_TYPE for the phone side call.
     */
    public static final Integer ACMI_CALL_TYPE = new Integer(10016);
    
    /**
     * The connected party devices list.
     */
    public static final Integer CONNECTED_PARTY_DEVICES = new Integer(10017);

    /**
     * The dispositon placed on the call.
     */
    public static final Integer CALLED_PARTY_DISPOSITION = new Integer(10018);

    /**
     * The LocalConnectionState of the phone for this rsrc. 
     */
    public static final Integer LOCAL_CONNECTION_STATE = new Integer(10019);
	
    /**
     * CSQ id key
     */
    public static final Integer CSQ_ID = new Integer(10020); 
    
    /**
     * Application id key
     */
    public static final Integer APPLICATION_ID = new Integer(10021); 
    
    /**
     * Event reason code key
     */
    public static final Integer EVENT_REASON_CODE = new Integer(10022); 
    
    /**
     * User to user info key
     */
    public static final Integer USER_TO_USER_INFO = new Integer(10023); 
    
    /**
     * Conference controller key
     */
    public static final Integer CONFERENCE_CONTROLLER = new Integer(10024); 

    /**
     * Current called device key
     */
    public static final Integer CURRENT_CALLED_DEVICE = new Integer(10025);
    
    /*
     * Call ID key
     */
    public final static Integer CALL_ID = new Integer(10026);
    
    /*
     * Protocol type key
     */
    public final static Integer PROTOCOL_TYPE = new Integer(10027);
    
    /*
     * Original Call ID key
     */
    public final static Integer ORIGINAL_CALL_ID = new Integer(10028);
    
    /*
     * Fake Call ID key
     */
    public final static Integer FAKE_CALL_ID = new Integer(10029);
    
    /*
     * The OB skip flag key
     */
    public final static Integer OBSKIP_FLAG = new Integer(10030);

    /*
     * Flag telling reporting whether to ignore an IE-F event.
     */
    public final static Integer REPORTINGIGNOREIEFEVENTFLAG = new Integer(10031);

    /*
     * Flag telling CTI whether to ignore an IE-F event.
     */
    public final static Integer CTIIGNOREIEFEVENTFLAG = new Integer(10032);
    
    /*
     * The BA Campaign identifier
     */
    public final static Integer BACAMPAIGN_ID = new Integer(10033);
    
    /**
     * This is the highest key and equals MAX_KEY, although it is declared out of numeric order. A
     * new key above 10040 needs MAX_KEY raised, or setData will drop it without any error.
     */
    public final static Integer ARBITRARY_CONFERENCE_OR_TRANSFER = new Integer(10040);

    /**
     * Condition call event data keys
     */
    public static final Integer EVENT_DEVICE = new Integer(10034);
    
    /**
     * Set through setConferencedDevice, which strips '#' from the value before storing it.
     */
    public static final Integer CONFERENCED_DEVICE = new Integer(10035);
    
    /**
     * Stored as an autoboxed Integer. getContactExtType reads -1 when the key was never set.
     */
    public static final Integer CONTACT_EXT_TYPE = new Integer(10036);

    /**
     * Internal Agent Queuing (IAQ) / non-IAQ flags for the transferring resource,
     * used on transfer and conference chains.
     */
    public static final Integer IAQ_FOR_TRANSFERRING_RSRC = new Integer(10037);
    /**
     * Kept as a separate key from IAQ_FOR_TRANSFERRING_RSRC. Nothing here stops both flags from
     * being true, or both false, at once.
     */
    public static final Integer NON_IAQ_FOR_TRANSFERRING_RSRC = new Integer(10038);
    
    /**
     * Flag marking a JALED call for the transferring resource.
     */
     public static final Integer JALED_CALL_FOR_TRANSFERRING_RSRC = new Integer(10039);
    
    /**
     * Inclusive upper bound of the accepted key range. It must stay equal to the largest key
     * constant, here 10040, for that key to be stored.
     */
    private final int MAX_KEY = 10040;
    
    // Stored for keys explicitly set to null
    private final Object NULL_OBJECT = new Object();
    
    /**
     * HashMap compares keys with equals, so any Integer with the same value finds the entry, not
     * only these constant instances. HashMap is not synchronized, so threads that share one
     * instance must coordinate their own access.
     */
    private HashMap<Integer, Object> objectMap = new HashMap<Integer, Object>(38);
    
    /**
     * A key outside 10001 to 10040 is dropped without any error, and a null key throws a
     * NullPointerException at intValue. Null data is stored as NULL_OBJECT, so setData(ANI, null)
     * still leaves an ANI entry in the map.
     */
    public void setData(Integer key, Object data) {
        if (key.intValue() < MIN_KEY || key.intValue() > MAX_KEY) {
            return;
        }

        if (data != null) {
            objectMap.put(key, data);
        } else {
            objectMap.put(key, NULL_OBJECT);
        }
    } // setData

    /**
     * Returns null in three cases that callers cannot tell apart: the key is out of range, the key
     * was never set, or the key was set to null. The sentinel check converts NULL_OBJECT back to
     * null.
     */
    public Object getData(Integer key) {
        if (key.intValue() < MIN_KEY || key.intValue() > MAX_KEY) {
            return null;
        }
        Object returnObj = objectMap.get(key);
        if (returnObj == null) {
            return null;
        }
        if (returnObj == NULL_OBJECT) {
            return null;
        }
        return returnObj;
    } // getData

    /**
     * Unlike getData, this reads the map with no range check and casts the value to String. A key
     * that holds another type, stored through setData, throws a ClassCastException here.
     */
    private String getStringValue(Integer key) {
        Object obj = objectMap.get(key);
        if (obj == null) {
            return null;
        } else if (obj == NULL_OBJECT) {
            return null;
        } else {
            return (String)obj;
        }
    }

    /**
     * Returns -1 when the key is absent, set to null, or holds something other than an Integer. A
     * stored -1 therefore looks the same as a value that was never set: setQueueDeviceType(-1) and
     * no call at all both give getQueueDeviceType() == -1.
     */
    private int getIntegerValue(Integer key) {
        Object obj = getData(key);
        if (obj == null) {
            return -1;
        } else if (obj instanceof Integer) {
            return ((Integer)obj).intValue();
        } else {
            return -1;
        }
    }
    
    /**
     * Returns false when the key is absent or set to null; any other value is cast to Boolean. An
     * unset flag therefore reads the same as false.
     */
    private boolean getBooleanValue(Integer key) {
        Object obj = getData(key);
        if (obj == null) {
            return false;
        }
        return ((Boolean)obj).booleanValue();       
    }

    public void setCalledDevice(String calledDevice) {
        // indexOf > 0 means a '#' appears after the first character. Each '#' becomes a space, and
        // trim then removes only leading and trailing spaces. So "1234#" becomes "1234 " and then
        // "1234", "12#34" becomes "12 34" with the inner space kept, and "#1234" is stored
        // unchanged because indexOf returns 0.
        if(calledDevice != null && calledDevice.indexOf('#') > 0){
            calledDevice = calledDevice.replace('#',' ');
            calledDevice = calledDevice.trim();
        }
        setData(CALLED_DEVICE, calledDevice);
    }

    public String getCalledDevice() {
        return getStringValue(CALLED_DEVICE);
    }

    public void setCallingDevice(String callingDevice) {
        setData(CALLING_DEVICE, callingDevice);
    }

    public String getCallingDevice() {
        return getStringValue(CALLING_DEVICE);
    }

    public void setTransferredDevice(String transferredDevice) {
        setData(TRANSFERRED_DEVICE, transferredDevice);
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
     * Applies the same '#' replacement and trimming as setCalledDevice before storing the dialed
     * number.
     */
    public void setDialedNumber(String dialedNumber) {
        if(dialedNumber != null && dialedNumber.indexOf('#') > 0){
            dialedNumber = dialedNumber.replace('#',' ');
            dialedNumber = dialedNumber.trim();
        }
        setData(DIALED_NUMBER, dialedNumber);
    }

    public String getDialedNumber() {
        return getStringValue(DIALED_NUMBER);
    }

    public void setCallerEnteredDigits(String callerEnteredDigits) {
        setData(CALLER_ENTERED_DIGITS, callerEnteredDigits);
    }

    public String getCallerEnteredDigits() {
        return getStringValue(CALLER_ENTERED_DIGITS);
    }

    public void setLastRedirectDevice(String lastRedirectDevice) {
        setData(LAST_REDIRECT_DEVICE, lastRedirectDevice);
    }

    public String getLastRedirectDevice() {
        return getStringValue(LAST_REDIRECT_DEVICE);
    }

    /**
     * Applies the same '#' rule as setCalledDevice. A value that starts with '#' is left as it is.
     */
    public void setOriginalCalledDevice(String originalCalledDevice) {
        if(originalCalledDevice != null && originalCalledDevice.indexOf('#') > 0){
            originalCalledDevice = originalCalledDevice.replace('#',' ');
            originalCalledDevice = originalCalledDevice.trim();
        }
        setData(ORIGINAL_CALLED_DEVICE, originalCalledDevice);
    }

    public String getOriginalCalledDevice() {
        return getStringValue(ORIGINAL_CALLED_DEVICE);
    }
	
    public void setQueueDeviceId(String queueDeviceId) {
        setData(QUEUE_DEVICE_ID, queueDeviceId);
    }

    public String getQueueDeviceId() {
        return getStringValue(QUEUE_DEVICE_ID);
    }
	
    /**
     * The int is boxed before storing, so getQueueDeviceType returns -1 only for a stored -1 or a
     * missing value.
     */
    public void setQueueDeviceType(int queueDeviceType) {
        setData(QUEUE_DEVICE_TYPE, new Integer(queueDeviceType));
    }

    public int getQueueDeviceType() {
        return getIntegerValue(QUEUE_DEVICE_TYPE);
    }
    
    public void setConnectedPartyDevices(Vector devices) {
        setData(CONNECTED_PARTY_DEVICES, devices);
    }
    
    /**
     * Casts whatever is stored under CONNECTED_PARTY_DEVICES to Vector. It returns null when the
     * key is absent or was set to null.
     */
    public Vector getConnectedPartyDevices() {
        return (Vector)getData(CONNECTED_PARTY_DEVICES);
    }
    
    /**
     * Returns null both for a missing list and for an empty one, never an empty array. Otherwise
     * it copies each element, cast to String, in order. A two-element vector gives an array of
     * length 2, and a non-String element throws a ClassCastException.
     */
    public String[] getConnectedPartyDeviceArray() {
        Vector v = getConnectedPartyDevices();
        if(v == null) {
            return null;
        }
        int totalNum = v.size();
        if(totalNum == 0) {
            return null;
        }
        String[] retArray = new String[totalNum];
        for(int i = 0; i < totalNum; i++) {
            retArray[i] = (String)v.elementAt(i);
        }
        return retArray;
    }
    
    /**
     * The string form uses key 10013 and the int form uses 10012. Setting one does not update the
     * other, so the two can disagree.
     */
    public void setOldContactIdStr(String oldContactIdStr) {
        setData(OLD_CONTACT_ID_STR, oldContactIdStr);
    }

    public String getOldContactIdStr() {
        return getStringValue(OLD_CONTACT_ID_STR);
    }
    
    public void setNewContactIdStr(String newContactIdStr) {
        setData(NEW_CONTACT_ID_STR, newContactIdStr);
    }

    public String getNewContactIdStr() {
        return getStringValue(NEW_CONTACT_ID_STR);
    }
	
    /**
     * Stored apart from OLD_CONTACT_ID_STR. getOldContactId returns -1 when only the string form
     * was set.
     */
    public void setOldContactId(int oldContactId) {
        setData(OLD_CONTACT_ID, new Integer(oldContactId));
    }

    public int getOldContactId() {
        return getIntegerValue(OLD_CONTACT_ID);
    }
    
    public void setNewContactId(int newContactId) {
        setData(NEW_CONTACT_ID, new Integer(newContactId));
    }

    public int getNewContactId() {
        return getIntegerValue(NEW_CONTACT_ID);
    }
    
    public void setACMICallType(int callType) {
        setData(ACMI_CALL_TYPE, new Integer(callType));
    }

    public int getACMICallType() {
        return getIntegerValue(ACMI_CALL_TYPE);
    }
    
    // set the calledpartydisposition
    public void setCalledPartyDisposition(int cd) {
        setData(CALLED_PARTY_DISPOSITION, new Integer(cd));
    }

    public int getCalledPartyDisposition() {
        return getIntegerValue(CALLED_PARTY_DISPOSITION);
    }

    public void setLCS(int state) {
        setData(LOCAL_CONNECTION_STATE, new Integer(state));
    }

    public int getLCS() {
        return getIntegerValue(LOCAL_CONNECTION_STATE);
    }

	public void setCSQId(int csqId) {
	    setData(CSQ_ID, new Integer(csqId));
	}

	public int getCSQId() {
	    return getIntegerValue(CSQ_ID);
	}

	public void setAppId(int appId) {
	    setData(APPLICATION_ID, new Integer(appId));
	}

	public int getAppId() {
	    return getIntegerValue(APPLICATION_ID);
	}

	public void setEventReasonCode(int reason) {
	    setData(EVENT_REASON_CODE, new Integer(reason));
	}

	public int getEventReasonCode() {
	    return getIntegerValue(EVENT_REASON_CODE);
	}

	public void setUserToUserInfo(String uui) {
	    setData(USER_TO_USER_INFO, uui);
	}

	public String getUserToUserInfo() {
	    return getStringValue(USER_TO_USER_INFO);
	}

	/**
	 * Any object is accepted and returned as it is by getConferenceController, with null stored
	 * through the sentinel.
	 */
	public void setConferenceController(Object confController) {
	    setData(CONFERENCE_CONTROLLER, confController);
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
	
    /**
     * CALL_ID, ORIGINAL_CALL_ID and FAKE_CALL_ID are untyped keys read back through getData, so
     * callers must cast the result themselves.
     */
    public void setCallID(Object callID) {
        setData(CALL_ID, callID);
    }

    public Object getCallID() {
        return getData(CALL_ID);
    }
	
    public void setProtocolType(int protocolType) {
        setData(PROTOCOL_TYPE, new Integer(protocolType));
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
     * A new Boolean is stored. getOBSkipFlag returns false both for a stored false and for a flag
     * that was never set.
     */
    public void setOBSkipFlag(boolean skip) {
        setData(OBSKIP_FLAG, new Boolean(skip));
    }

    public boolean getOBSkipFlag() {
        return getBooleanValue(OBSKIP_FLAG);
    }

    public void setReportingIgnoreIEFEventFlag(boolean rpignoreflag) {
        setData( REPORTINGIGNOREIEFEVENTFLAG, new Boolean(rpignoreflag));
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
	
    /**
     * The int is autoboxed to an Integer, which getIntegerValue accepts, so this reads back like
     * the setters that use new Integer.
     */
    public void setBACampaignID(int campaignID) {
        setData(BACAMPAIGN_ID, campaignID);
    }

    public int getBACampaignID() {
        return getIntegerValue(BACAMPAIGN_ID);
    }
	
    /**
     * The boolean is autoboxed. getArbitraryConfOrTransFlag then casts it back through
     * getBooleanValue.
     */
    public void setArbitraryConfOrTrans(boolean arbitraryConfOrTrans) {
        setData(ARBITRARY_CONFERENCE_OR_TRANSFER, arbitraryConfOrTrans);
    }

    public boolean getArbitraryConfOrTransFlag() {
        return getBooleanValue(ARBITRARY_CONFERENCE_OR_TRANSFER);
    }

    /**
     * Applies the same '#' rule as setCalledDevice, so "5000#" is stored as "5000".
     */
    public void setEventDevice(String eventAddr) {
        if(eventAddr != null && eventAddr.indexOf('#') > 0){
            eventAddr = eventAddr.replace('#',' ');
            eventAddr = eventAddr.trim();
        }
        setData(EVENT_DEVICE, eventAddr);
    }

    public String getEventDevice() {
        return getStringValue(EVENT_DEVICE);
    }

    /**
     * Applies the same '#' rule as setCalledDevice before the value goes under CONFERENCED_DEVICE.
     */
    public void setConferencedDevice(String conferencedAddr) {
        if(conferencedAddr != null && conferencedAddr.indexOf('#') > 0){
            conferencedAddr = conferencedAddr.replace('#',' ');
            conferencedAddr = conferencedAddr.trim();
        }
        setData(CONFERENCED_DEVICE, conferencedAddr);
    }

    public String getConferencedDevice() {
        return getStringValue(CONFERENCED_DEVICE);
    }
    
    public void setContactExtType(int contactExtType) {
        setData(CONTACT_EXT_TYPE, contactExtType);
    }

    public int getContactExtType() {
        return getIntegerValue(CONTACT_EXT_TYPE);
    }

    /**
     * This flag is independent of NON_IAQ_FOR_TRANSFERRING_RSRC. Setting one does not clear the
     * other.
     */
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

    /**
     * The boolean is autoboxed and stored under key 10039. The getter returns false if it was
     * never set.
     */
    public void setJALedCallForXferingRsrc(boolean flag){
        setData(JALED_CALL_FOR_TRANSFERRING_RSRC,flag);
    } 

    public boolean getJALedCallForXferingRsrc(){
        return getBooleanValue(JALED_CALL_FOR_TRANSFERRING_RSRC);
    }

} // CallEventData
