package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.util.msgq.Message;

import java.util.Date;

public abstract class RsrcMgrMsg extends Message {
    
    protected String rsrcID = null;
    private Date date = null;
    
    /**
     * RsrcMgrMsg constructor, stamped with the current time.
     * @param msgId
     * @param theResId
     */
    public RsrcMgrMsg( int msgId, String theResId )
    {
        // Stamped at creation, so getDate shows when the message was built, not when it was
        // handled.
        this( msgId, theResId, new Date());
    }

    /**
     * RsrcMgrMsg constructor 
     * 
     * @param msgId
     * @param theResId
     * @param date
     */
    public RsrcMgrMsg( int msgId, String theResId, Date date ) {
        super( msgId );
        rsrcID = theResId;
        // The date is stored as given; a null date stays null and getDate returns null.
        this.date = date;
    }
    
    public String getRsrcID(){
        return rsrcID;
    }

    /**
     * rsrcID can change after construction, and getDescription always shows the current value.
     */
    public void setRsrcID( String id ){
       rsrcID = id; 
    }
    
    public String getDescription() {
        return this.getClass().toString() + " Rsrc:" + rsrcID;
    }

    /**
     * Method returns the time/date associated with the message. 
     * 
     * @return date - time/date of the message
     */
    public Date getDate() {
        return date;
    }

}
