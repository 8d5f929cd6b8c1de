package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Available message.  Indicates that an agent desktop is made
**  available to be used for other tasks.
*/

public class ADAvailableMsg extends ADRequestMsg
{
/*
**  Class constructor.
*/
    public ADAvailableMsg(String theResId, int theReqId, String ipAddress)
    {
        // Uses the four-argument base constructor, so the IP address is kept even though
        // getDescription omits it.
        super(4, theResId, theReqId, ipAddress);
     }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADAvailableMsg (Rsrc:" + rsrcID + ")";
    }
}
