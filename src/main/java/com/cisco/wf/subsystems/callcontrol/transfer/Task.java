/*
 * Scheduled task that ends an OutBoundSipClient's session with a fixed outcome: it records the
 * event, then calls endTheSession as a local disconnect, so the SIP call is dropped too.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

import com.cisco.call.TransferEvent;
import com.cisco.log.Log;

import java.util.TimerTask;

public class Task extends TimerTask {

	private OutBoundSipClient obsc = null;

	private Log log = null;

	private TransferEvent event = null;

	public Task(OutBoundSipClient obsc, Log log, TransferEvent event) {
		this.obsc = obsc;
		this.log = log;
		this.event = event;
	}

	public void run() {
		endTask();
	}

	private void endTask() {
		if (obsc == null) {
			return;
		}
		this.obsc.setEvent(this.event);
		obsc.endTheSession(true,null);
		log.debug("Task:End the transfer task");
	}

}
