/*
 * Common base for configuration change events. It passes the name and identifier to TimedEvent and
 * keeps a keys table, which getKeys returns without copying.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;

import java.util.Hashtable;

public class ConfigEvent extends TimedEvent implements SingleThreadModel {

  private Hashtable keys;

  public ConfigEvent(Object name, int id, Hashtable keys) {
    super(name, id);
    this.keys = keys;
  }

  public Hashtable getKeys() {
    return keys;
  }

}
