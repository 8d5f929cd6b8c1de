package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop state request response.  The ADRM posts this object to
**  report the current agent desktop state to the Resource Instrument
**  Manager for that ADA resource.
*/

public class ADPosStateResponse extends ADPosResponse
{

    private ADState state;

/*
**  Class constructor.
*/
    public ADPosStateResponse(String theResId, int theReqId, ADState theState)
    {
        // The IP address is null with this form.
        super(theResId, null, theReqId);
        state = theState;
    }
    
    public ADPosStateResponse(String theResId, String theIpAddress, int theReqId, ADState theState)
    {
        super(theResId, theIpAddress, theReqId);
        state = theState;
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
        // Needs a non-null state, because toString is called on it here. A null IP address prints
        // as "null".
        return "ADPosStateResponse (Rsrc:" + resID + " IPAddress:" + ipAddress + " Req:" + getReqID() + " State:" +
               state.toString() + ")";
    }
}
