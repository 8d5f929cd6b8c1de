package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Unavailable message.  This message makes an agent desktop
**  unavailable for routing for other tasks.
*/

public class ADUnavailableMsg extends ADRequestMsg
{
/*
**  Class constructor.
*/
    public ADUnavailableMsg( String theResId, int theReqId, String theIPAddress)
    {
        // Stores the desktop's IP address through the base constructor; getDescription prints it.
        super(5, theResId, theReqId, theIPAddress);
     }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADUnavailableMsg (Rsrc:" + rsrcID + " IPAddress:" + ipAddress + ")";
    }
}
