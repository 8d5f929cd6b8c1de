package com.cisco.wf.steps.eMail;

import java.io.Serializable;

/**
 * Holds three string fields with getters only; each getter returns null until the field is filled,
 * for example by deserialization.
 */
class AttachmentMap implements Serializable
{
  /**
   * Explicit serialVersionUID so that serialized instances stay
   * compatible with this class.
   */
  static final long serialVersionUID = -6718884792385036330L;

  private String localVariable = null;
  private String dataType = null;
  private String friendlyName = null;

  public String getLocalVariable()
  {
    return localVariable;
  }

  public String getDataType()
  {
    return dataType;
  }

  public String getFriendlyName()
  {
    return friendlyName;
  }
}
