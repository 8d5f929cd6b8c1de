package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  This class is use to get the current state of an Agent
**  Desktop.
*/

public class ADSyncStateMsg extends ADRequestMsg
{

/*
**  Class constructor.
*/
    public ADSyncStateMsg(String theResId, int theReqId)
    {
        // Passes null explicitly instead of using the three-argument form, so getIPAddress returns
        // null, not an empty string.
        super(35, theResId, theReqId, null);
     }

/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADSyncStateMsg (Rsrc:" + rsrcID + " ReqID:" + getReqID() + ")";
    }

}
