/*
 * Receives subsystem state events and turns state changes of a SplkSubsystem into server-up or
 * server-down messages on the resource manager's queue; state snapshots are only traced.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.msgs.VoipServerDownMsg;
import com.cisco.wf.subsystems.rmcm.msgs.VoipServerUpMsg;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemListener;
import com.cisco.wfapi.subsystem.WFSubsystemStateEvent;
import com.spanlink.VOIPMonitor.subsystem.SplkSubsystem;

public class VoipSubsystemListener implements LogLevels, Mnemonics, WFSubsystemListener
{
	WFTracingLog trace = null;
	VoipSubsystemListener(WFTracingLog traceLog)
	{
		trace = traceLog;
		
	}
	
	public void ssStateSnapshot(WFSubsystemStateEvent event)
	{
		trace.Trace(7, "ssStateSnapshot:state=" + event.getState());
	}
	
	public void ssStateChanged(WFSubsystemStateEvent event)
	{
		WFSubsystem s = event.getSubsystem();
		// Events from any other subsystem, or with no subsystem, are dropped before anything is
		// traced.
		if ((s==null)||(!(s instanceof SplkSubsystem)))
			return;

		trace.Trace(7, "ssStateChanged:state=" + event.getState());
		// Both message types carry the subsystem's previous state alongside the new one, and down
		// messages also carry its bad server list. Any other state posts nothing.
		int tState = ((SplkSubsystem)s).getPreState();
		// 3 = out of service, 6 = winding down, 2 = running
		if (  (event.getState() == 3) ||
			  (event.getState() == 6) )
			RsrcMgr.instance().getRmMsgQ().post(new VoipServerDownMsg(event.getState(),tState,((SplkSubsystem)s).getBadServerList()));
		else if (event.getState() == 2)
			RsrcMgr.instance().getRmMsgQ().post(new VoipServerUpMsg(event.getState(),tState));			
	}
}
