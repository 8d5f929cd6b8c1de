package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.ADRequest;
import com.cisco.wf.subsystems.rmcm.msgs.ADSyncStateMsg;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * RMI remote object. Calls arrive on RMI threads and are only queued here; the actual work runs
 * off the queue.
 */
public class RemoteRIMgrKeepAliveImpl extends UnicastRemoteObject implements RemoteRIMgrKeepAlive, LogLevels, Mnemonics
{
	//
    // data members for RemoteRIMgrKeepAliveImpl
    //
	protected MsgQ		rmMsgQ = null;
    private static Log	rmcmLog = null;

    protected RemoteRIMgrKeepAliveImpl(MsgQ rmMsgQ, Log rmcmLog) throws RemoteException
    {
        // The UnicastRemoteObject constructor exports this object, so it can receive calls once
        // built.
        super();
		this.rmMsgQ       = rmMsgQ;
        // The log is static, so the last instance constructed sets it for all instances.
        this.rmcmLog      = rmcmLog;
    }

	/**
		* processSyncRequest(ADRequest adReq): Posts a sync state request
		* on the message queue.
		* @param	adReq	The request carrying the resource id and the request id.
		*/
    public void processSyncRequest(ADRequest adReq) throws RemoteException
	{
        rmMsgQ.post(new ADSyncStateMsg(adReq.getResID(), adReq.getReqID()));
        if (rmcmLog.isEnabled(DEBUG))
		{
            rmcmLog.debug("Posting sync state request for resource: " + adReq.getResID());
		}
	}


}
