/*
 * Callbacks that EsdEvent.dispatchEvent picks from according to the event's subclass.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

public interface EsdListener extends EventListener {
  public void esdAdded(EsdEvent ce);
  public void esdModified(EsdEvent ce); 
  public void esdDeleted(EsdEvent ce);
  public void esdsModified(EsdEvent ce); 
}
