/*
 * A serializable, cloneable name/type/value pair that passes all three to the framework pair's
 * constructor.
 */
package com.cisco.wf.steps;

import com.cisco.debug.Debuggable;

import java.io.Serializable;

public class WFNameValuePair extends com.cisco.wfframework.obj.WFNameValuePair
    implements Serializable, Cloneable, Debuggable
{
  private static final long serialVersionUID = 494031896872965244L;

  public WFNameValuePair(String name, String typeName, Object value) {
    super(name, typeName, value);
  }
}
