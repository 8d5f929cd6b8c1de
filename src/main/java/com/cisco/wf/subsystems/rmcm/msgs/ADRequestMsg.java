package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop base request message.  This object from which all ADRM
**  messages that perform actions to ADA resources are derived.
*/

public abstract class ADRequestMsg extends RsrcMgrMsg
{
    /**
     * Kept as a long although the subclasses shown pass int ids, which widen at construction.
     */
    private long reqID;

    protected String ipAddress;         // IP address of the PC running the agent desktop

/*
**  Class constructor.
*/
    public ADRequestMsg(int theMsgId, String theResId, long theReqId, String theIPAddress)
    {
        super(theMsgId, theResId);
        reqID = theReqId;
        ipAddress = theIPAddress;
     }
     
    public ADRequestMsg(int theMsgId, String theResId, long theReqId )
    {
       super( theMsgId, theResId );
       reqID = theReqId;
       // Here an empty string, not null, stands for an unknown address. The four-argument form
       // stores whatever it is given, including null.
       ipAddress = "";
    }
    
    
/*
**  Return the request ID for this message.
*/
    public long getReqID()
    {
        return reqID;
    }

    public String getIPAddress()
    {
        return this.ipAddress;
     }
 /*
**  Set the request ID.
*/
    public void setReqID(long theReqId)
    {
        reqID = theReqId;
    }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return super.getDescription() + " Req.ID:" + reqID;
    }
}
