/*
 * Event covering many ESDs, with an EsdData array as its source, so the single-ESD fields keep
 * their defaults; dispatched to esdsModified.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.EsdData;

import java.util.Hashtable;

public class EsdsModifiedEvent extends EsdEvent {
	public EsdsModifiedEvent(EsdData[] esdDataList,String[] agtList, Hashtable privateData) { 
    super(esdDataList, EsdEvent.ESDS_MODIFIED, agtList,privateData);
  }
}
