package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Sync State response.  The ADRM posts this object to
**  report the current state of an agent desktop to the Resource Instrument
**  Manager for that ADA resource.
*/

public class ADSyncStateResponse extends ADPosResponse
{
    private ADState state;
/*
**  Alternate Class Constructor.
*/
    public ADSyncStateResponse(String theResId, int theReqId, ADState theState)
    {
        // This form leaves the IP address null, as in ADPosStateResponse.
        super(theResId, null, theReqId);
        state = theState;
    }
/*
**  Class constructor.
*/
    public ADSyncStateResponse(String theResId, String theIpAddress, int theReqId, ADState theState)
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
        // Needs a non-null state, because toString is called on it directly.
        return "ADSyncStateResponse (Rsrc:" + resID + " IPAddress:" + ipAddress + " Req:" + getReqID() + " State:" + state.toString() + ")";
    }
}
