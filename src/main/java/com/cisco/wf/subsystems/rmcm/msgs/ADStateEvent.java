package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop State Event.  The ADRM posts this object to notify the Resource
**  Instrument Manager of the current agent desktop state.
*/
public class ADStateEvent extends ADEvent
{
    private ADState state;
/*
**  Alternate class constructor.  This should only be used when the state change
**  did not have any failure.
*/
    public ADStateEvent(String theResId, int theEventId, ADState theState)
    {
        // For a state change without failure: empty message, REASON_UNKNOWN reason and null IP
        // address. Consumers therefore get a non-null message and reason.
        super(theResId, null, theEventId, "", new ADReasonCode(ADReasonCode.REASON_UNKNOWN));
        state = theState;
     }
/*
**  Class constructor.
*/
    public ADStateEvent(String theResId, int theEventId, ADState theState, String theMessage, ADReasonCode theReasonCode)
    {
        super(theResId, null, theEventId, theMessage, theReasonCode);
        state = theState;
    }
    
    public ADStateEvent(String theResId, String theIpAddress, int theEventId, ADState theState, String theMessage, ADReasonCode theReasonCode)
    {
       super(theResId, theIpAddress, theEventId, theMessage, theReasonCode);
       state = theState;
    }

/*
**  ADStateEvent interface methods.
*/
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
        return "ADStateEvent (Rsrc:" + resID + " IPAddress:" + ipAddress + " State:" + state.toString() + ")";
    }
}
