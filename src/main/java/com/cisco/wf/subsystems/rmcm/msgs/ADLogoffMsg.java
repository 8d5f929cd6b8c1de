package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Log Off request message.  Indicates that an agent desktop is 
**  logged off.
*/
public class ADLogoffMsg extends ADRequestMsg
{
    private boolean forced;
/*
**  Class constructor.
*/
    public ADLogoffMsg(String theResId, int theReqId, String theIPAddress, boolean isForced)
    {
        super(3, theResId, theReqId, theIPAddress);
        // The forced flag is not shown by getDescription, so logged text does not tell a forced
        // logoff from a normal one.
        forced = isForced;
     }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADLogoffMsg (Rsrc:" + rsrcID + " IPAddress:" + ipAddress + ")";
    }
    public boolean getForced()
    {
        return forced;
    }
}
