/*
 * Announces a newly added ESD with event id 1. It hands the CSQ data and the agent list to
 * inherited setters and records whether the event arrived during initialization.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.ESD;

import java.util.Hashtable;

public class EsdAddedEvent extends EsdEvent
{
	private boolean eventDuringInit = false;

	public EsdAddedEvent(ESD src, EventServiceDeskData csqdata, AgentData[] agdata,
							String[] csqskills, Hashtable primaryKeys)
	{
		// 1: ESD added event id
		super(src, 1, csqskills, primaryKeys);
		setCsqData(csqdata);

            setCsqAgentList(agdata);

	}

  	public EsdAddedEvent(ESD src, EventServiceDeskData csqdata, AgentData[] agdata,
      String[] csqskills, Hashtable primaryKeys, boolean eventDuringInit)
  	{
      // Delegates first so the base fields are set before the flag; the five-argument form leaves
      // the flag false.
      this(src, csqdata, agdata, csqskills, primaryKeys);
      this.eventDuringInit = eventDuringInit;
  	}

    public boolean isEventDuringInit()
    {
        return eventDuringInit;
    }



}
