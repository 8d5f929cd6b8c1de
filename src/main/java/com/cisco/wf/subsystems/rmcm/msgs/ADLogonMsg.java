package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Log On request message.  Indicates an agent desktop is logged
**  on.
*/

public class ADLogonMsg extends ADRequestMsg
{
/*
**  Class constructor.
*/
    public ADLogonMsg(String theResId, int theReqId, String theIPAddress)
    {
        // The IP address is stored in the base class and appears in getDescription, so the log
        // shows which desktop logged on.
        super(2, theResId, theReqId, theIPAddress);
    }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADLogonMsg (Rsrc:" + rsrcID + " IPAddress:" + ipAddress + ")";
    }
}
