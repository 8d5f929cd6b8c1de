package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop State Request message.  The ADRM sends this object as a request
**  to transit an agent desktop to a new state.
*/

public class ADStateRequest extends ADRequest
{
    private ADState state;
    private boolean forced;
/*
**  Alternate class constructor.
*/
    public ADStateRequest(String theResId, int theReqId, ADState theState, boolean isForced)
    {
        // The IP address is null with this form.
        super(theResId, null, theReqId);
        state = theState;
        // Forced is stored but not shown in getDescription.
        forced = isForced;
     }
/*
**  Class constructor.
*/
    public ADStateRequest(String theResId, String theIpAddress, int theReqId, ADState theState, boolean isForced)
    {
        super(theResId, theIpAddress, theReqId);
        state = theState;
        forced = isForced;
     }

    public ADState getState()
    {
        return state;
    }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        // Needs a non-null state, because toString is called on it here.
        return "ADStateRequest (Rsrc:" + resID + " IPAddress:" + ipAddress + " Req:" + getReqID() + "State:" + state.toString() + ")";
    }
    public boolean getForced()
    {
        return forced;
    }

}
