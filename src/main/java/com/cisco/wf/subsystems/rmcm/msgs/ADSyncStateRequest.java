package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Sync State Request message.  The ADRM sends this object as a request
**  to get the current state an agent desktop.
*/
public class ADSyncStateRequest extends ADRequest
{

/*
**  Alternate class constructor.
*/
    public ADSyncStateRequest(String theResId, int theReqId)
    {
        // The IP address is null with this form.
        super(theResId, null, theReqId);        
     }
/*
**  Class constructor.
*/
    public ADSyncStateRequest(String theResId, String theIpAddress, int theReqId)
    {
        super(theResId, theIpAddress, theReqId);
     }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        // The IP address is left out of the description even when the second constructor sets it.
        return "ADSyncStateRequest (Rsrc:" + resID + " Req:" + getReqID() + ")";
    }
}
