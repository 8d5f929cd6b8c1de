package com.cisco.wf.steps.io;

import java.io.Serializable;

/**
 * One keyword of a version 1 or 2 Keyword Transform Document step: the template tag, the local
 * variable giving its value and the encoding (date/time format) applied to it. Read back from
 * old scripts only.
 */
class TextSubstitutionMap implements Serializable
{
  static final long serialVersionUID = 1L;

  private String templateTag = null;
  private String localVariable = null;
  private String encodingType = null;

  public String getTemplateTag()
  {
    return templateTag;
  }

  public String getLocalVariable()
  {
    return localVariable;
  }

  public String getEncodingType()
  {
    return encodingType;
  }
}
