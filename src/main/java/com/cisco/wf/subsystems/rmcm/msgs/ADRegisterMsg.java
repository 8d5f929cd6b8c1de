package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.agtDesktop.RemoteAD;

/*
**  Agent Desktop Register request message.  Indicates an agent desktop has
**  registered with the Resource Manager through CTI Server.
*/

public class ADRegisterMsg extends ADRequestMsg
{
    /**
     * The password is held as given, and setPassword can replace it. getDescription leaves it out
     * of the logged text.
     */
    private String password = null;
    
    private RemoteAD remoteADObj = null;
    private boolean forced = false;
/*
**  Class constructor.
*/
    public ADRegisterMsg(String theResId, int theReqId, String theIPAddress,
                         String thePassword, boolean force, RemoteAD remoteObj )
    {
        super(1, theResId, theReqId, theIPAddress);
        remoteADObj = remoteObj;
        password = thePassword;
        // Forced defaults to false and is fixed once constructed. Unlike the password and remote
        // object, it has no setter.
        forced = force;
     }
/*
**  Password accessor methods.
*/
    public String getPassword()
    {
        return password;
    }
    public void setPassword(String thePw)
    {
       password = thePw;
    }

    public RemoteAD getRemoteADObject( )
    {
       return remoteADObj;
    }

    public void setRemoteADObject( RemoteAD remoteObj )
    {
        remoteADObj = remoteObj;
     }

    
    public boolean getForced()
    {
        return forced;
    }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADRegisterMsg (Rsrc:" + rsrcID + " IPAddress:" + ipAddress + ")";
    }
}
