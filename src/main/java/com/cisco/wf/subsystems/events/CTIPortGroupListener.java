/*
 * Callbacks for CTI port group changes; CTIPortGroupEvent.dispatchEvent calls one of them for each
 * subclass it recognises.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

public interface CTIPortGroupListener extends EventListener {

  public void ctiPortGroupAdded(CTIPortGroupEvent event);

  public void ctiPortGroupModified(CTIPortGroupEvent event);

  public void ctiPortGroupDeleted(CTIPortGroupEvent event);

}
