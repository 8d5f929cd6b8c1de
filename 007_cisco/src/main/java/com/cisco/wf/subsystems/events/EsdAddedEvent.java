/*
 * Builds the event for an added ESD. It passes code 1, the top-level list and the MRD table to
 * EsdEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.ESD;

import java.util.Hashtable;

public class EsdAddedEvent extends EsdEvent {
    public EsdAddedEvent(ESD src, EventServiceDeskData csqData,
                         AgentData[] agentList, String[] topELArray, Hashtable mrdArray) {
        super(src, 1, topELArray, mrdArray);
        // The CSQ data and agent list are set after the super call, because the super constructor
        // does not take them.
        setCsqData(csqData);
        setCsqAgentList(agentList);
    }
}
