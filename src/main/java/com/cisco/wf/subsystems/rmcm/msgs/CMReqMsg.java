package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

/**
 * CMQ's request message
 * Most of the msgs are therefor requests and not result messages, hence the name. 
 */
public abstract class CMReqMsg extends CMMsg {

    protected Object resId; // resource ESDid or RID

    public CMReqMsg(int id, Contact contact, int ESDid) {
        super(id, contact);
        resId = new Integer(ESDid);
    }

    public CMReqMsg(int id, Contact contact, String rsrcID) {
        super(id, contact);
        resId = rsrcID;

    }

    /**
     * Returns -1 when the resource id was given as a String, so -1 cannot tell that case from an
     * ESDid of -1.
     */
    public int getESDid() { return resId instanceof Integer? ((Integer)resId).intValue() : -1; }
    /**
     * Returns null when the resource id was given as an int, or when a null String was passed.
     */
    public String getRsrcID() { return  resId instanceof String? (String)resId : null; }

}
