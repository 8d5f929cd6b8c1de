package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.agtDesktop.RemoteAD;

/*
**  Agent Desktop Register request message.  Indicates an agent desktop has
**  registered with the Resource Manager through CTI Server.
*/

public class ADRegisterRequest extends ADRequest
{
    /**
     * Unlike ADRegisterMsg, every field here is fixed at construction; there are no setters.
     */
    private String pwd;
    
    private RemoteAD remote_ad = null;
    private boolean forced = false;
/*
**  Class constructor.
*/
    public ADRegisterRequest(String theResId, int theReqId, String thePwd, boolean force,
                             RemoteAD theRemote_AD)
    {
        // The IP address is null with this form.
        super(theResId, null, theReqId);
        pwd = thePwd;
        remote_ad = theRemote_AD;
        forced = force;
     }

    public ADRegisterRequest(String theResId, String theIpAddress, int theReqId, String thePwd, boolean force,
                             RemoteAD theRemote_AD)
    {
       super(theResId, theIpAddress, theReqId);
       pwd = thePwd;
       remote_ad = theRemote_AD;
       forced = force;
    }

    public String getPassword()
    {
        return pwd;
    }
    
    public RemoteAD getRemoteAD( )
    {
       return remote_ad;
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
        // The password and remote object are left out of the description.
        return "ADRegisterRequest (Rsrc:" + resID + " IPAddress:" + ipAddress + " Req:" + getReqID() + ")";
    }
}
