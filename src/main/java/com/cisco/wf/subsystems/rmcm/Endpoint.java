/*
 * Pairs a phone number with an optional contact id string; only the phone number feeds hashing,
 * and both fields can change after construction.
 */
package com.cisco.wf.subsystems.rmcm;

public class Endpoint {
    String phoneNumber = null;
    String contactIDStr = null;

    public Endpoint(String number, String contactIDStr) {
        phoneNumber = number;
        this.contactIDStr = contactIDStr;
    }

    public Endpoint(String number) {
        phoneNumber = number;
        contactIDStr = null;
    }
    
    /**
     * Uses only the phone number, so it must be non-null here or this throws NullPointerException.
     */
    public int hashCode() {
        return phoneNumber.hashCode();
    }
    
    /**
     * An unset contact id prints as null, so number 1234 alone gives 1234:null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(phoneNumber);
        sb.append(":");
        sb.append(contactIDStr);
        return sb.toString();
    }

    public void setPhoneNumber(String number) {
        phoneNumber = number;
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setICDContactIDStr(String contactIDStr) {
        this.contactIDStr = contactIDStr;
    }

    public String getICDContactIDStr() {
        return contactIDStr;
    }
}
