/*
 * Configuration event about ESD objects, built on ConfigEvent. The constructor checks the id
 * against ESD_FIRST..ESD_LAST and, when the source is an ESD, copies its ID, name, type and
 * resource IDs. Subclasses fix the id, and may add the original resource list, CSQ data and CSQ
 * agent data afterwards. dispatchEvent routes the event to the EsdListener callback chosen by its
 * concrete subclass and hands anything else to ConfigEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.ESD;

import java.util.Hashtable;
import java.util.Vector;

public class EsdEvent extends ConfigEvent {
  public static final int ESD_FIRST = 1;

  public static final int ESD_ADDED = 1;
  public static final int ESD_MODIFIED = 2;
  public static final int ESD_DELETED = 3;
  public static final int ESDS_MODIFIED = 4;

  public static final int ESD_LAST = 4;

  protected int esdID;
  protected int esdType;
  protected String esdName = null;
  protected Vector rsrcList = null, origRsrcList = null;
  /**
   * Written only through setCsqData and setCsqAgentList after construction, so both are null until
   * a setter runs.
   */
  private EventServiceDeskData csqData = null;
  private AgentData[] csqAgentList=null;
  private String[] agtList=null;
  /*---------------------------------------------------------------------------
   * constructors
   *---------------------------------------------------------------------------*/
  public EsdEvent(Object src, int id, String[] agtList,Hashtable privateData) {
    super(src, id, privateData);

    // Valid ids are 1 to 4 inclusive; for example 0 or 5 skips this block and reaches the throw
    // below, after the superclass constructor has already run.
    if ((id >= ESD_FIRST) && (id <= ESD_LAST)) {
	// A non-ESD source, such as the EsdData array from EsdsModifiedEvent, leaves esdID and esdType
	// at 0 and the name and resource list null.
	if(src instanceof ESD) {
		esdID = ((ESD) src).getID();
		esdName = ((ESD) src).getName();
		esdType = ((ESD) src).getESDType();
		rsrcList = ((ESD) src).getRsrcIDs();
	     }
	this.agtList=agtList;
	return;
  }

  throw new IllegalArgumentException
    ("invalid EsdEvent identifier: " + id);
  }

  /*---------------------------------------------------------------------------
   * information methods
   *---------------------------------------------------------------------------*/
  public int getEsdID() {
    return esdID;
  }

  public String getEsdName() {
	return esdName;
  }
  
  public int getEsdType(){
  	return esdType;
  }

  public Vector getRsrcList(){
  	return rsrcList;
  }

  public Vector getOrigRsrcList(){
  return origRsrcList;
}

  public String[] getAgentList(){
  	return agtList;
  }
  
  protected void dispatchEvent(EventListener l,
			       EventListenerMap elm) {
    // Routing tests the event's class, not its id; any other listener, or an event matching none
    // of these classes, falls through to ConfigEvent.
    if (l instanceof EsdListener) {
      EsdListener el = (EsdListener) l;

      if (this instanceof EsdAddedEvent) {
	el.esdAdded(this);
	return;
      }

      if (this instanceof EsdModifiedEvent) {
	el.esdModified(this);
	return;
      }

      if (this instanceof EsdDeletedEvent) {
	el.esdDeleted(this);
	return;
      }
      
	  if (this instanceof EsdsModifiedEvent) {
		el.esdsModified(this);
		return;
	  }
    }

    super.dispatchEvent(l, elm);
  }
  
  public EventServiceDeskData getCsqData(){
  	return csqData;
  }
  
  public void setCsqData(EventServiceDeskData csqData){
  	this.csqData=csqData;
  }

public AgentData[] getCsqAgentList(){
	return csqAgentList;
}

public void setCsqAgentList(AgentData[] csqAgentList){
	this.csqAgentList=csqAgentList;
}
}
