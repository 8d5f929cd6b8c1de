/*
 * Carries the result of a successful agent desktop registration. It keeps the resource and request
 * IDs given to ADPosResponse, plus the extension, the RemoteAD, the RemoteRIMgr and its keep-alive
 * object. The getters return these references exactly as the constructor received them. Only the
 * RemoteRIMgr can be replaced after construction.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.agtDesktop.RemoteAD;
import com.cisco.wf.subsystems.rmcm.RemoteRIMgr;
import com.cisco.wf.subsystems.rmcm.RemoteRIMgrKeepAlive;

/*
**  Agent Desktop Register Pos response.  The ADRM posts this object to
**  report a successful agent desktop activity to the Resource Instrument
**  Manager for that ADA resource.
*/

public class ADPosRegisterResponse extends ADPosResponse
{
    private RemoteRIMgr r_ri_mgr = null;
    private RemoteRIMgrKeepAlive remoteRIMgrKeepAlive = null;
    private String iaqExtn = null;
    private RemoteAD remoteADObj = null;
/*
**  Class constructor.
*/
    public ADPosRegisterResponse(String theResId, int theReqId, String theIAQExtn,
                                 RemoteAD rAD, RemoteRIMgr theRemote_RIMgr, RemoteRIMgrKeepAlive theRemoteKeepAlive)
    {
        // This form passes a null IP address, so getDescription prints "IPAddress:null".
        super(theResId, null, theReqId);
        r_ri_mgr = theRemote_RIMgr;
        remoteADObj = rAD;
        remoteRIMgrKeepAlive = theRemoteKeepAlive;        
        this.iaqExtn = theIAQExtn;
     }
    
    public ADPosRegisterResponse(String theResId, String theIpAddress, int theReqId, String theIAQExtn,
                                 RemoteAD rAD, RemoteRIMgr theRemote_RIMgr, RemoteRIMgrKeepAlive theRemoteKeepAlive)
    {
       super(theResId, theIpAddress, theReqId);
       r_ri_mgr = theRemote_RIMgr;
       remoteADObj = rAD;
       remoteRIMgrKeepAlive = theRemoteKeepAlive;        
       this.iaqExtn = theIAQExtn;     
    }
    
    /**
     * This is the only setter, so the other three references stay fixed for the life of the
     * message.
     */
    public void setRemoteRIMgr(RemoteRIMgr theRemote_RIMgr)
    {
        r_ri_mgr = theRemote_RIMgr;
    }
    
    public RemoteRIMgr getRemoteRIMgr()
    {
        return r_ri_mgr;
    }
        
    public RemoteRIMgrKeepAlive getRemoteRIMgrKeepAlive()
    {
        return remoteRIMgrKeepAlive;
    }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        // Lists only the identifiers, not the extension or the remote objects, to keep log lines
        // short.
        return "ADPosRegisterResponse (Rsrc:" + resID + " IPAddress:" + ipAddress + " Req:" + getReqID() + ")";
    }

    public String getIaqExtn()
    {
    	return iaqExtn;
    }
    
    public RemoteAD getRemoteAD()
    {
       return remoteADObj;
    }
}
