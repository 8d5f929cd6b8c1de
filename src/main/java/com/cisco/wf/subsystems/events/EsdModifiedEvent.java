/*
 * Event for a changed ESD. The super constructor copies the ESD's current fields and resource IDs;
 * this constructor then adds the supplied original resource list, CSQ data and CSQ agent data. The
 * event is dispatched to esdModified.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.ESD;

import java.util.Hashtable;
import java.util.Vector;

public class EsdModifiedEvent extends EsdEvent {
  public EsdModifiedEvent(ESD src,Vector origRsrcList,
EventServiceDeskData csqData,AgentData[] csqAgentList,String[] agtList,
	Hashtable privateData) { 
    super(src, EsdEvent.ESD_MODIFIED,agtList, privateData);
    this.origRsrcList=origRsrcList;
    setCsqData(csqData);
    setCsqAgentList(csqAgentList);
    
  }
}
