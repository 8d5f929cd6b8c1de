package com.cisco.persistence.entitywrapper;

import lombok.Getter;
import lombok.Setter;

/**
 * A prompt assigned to applications, with its full path.
 */
@Getter
@Setter
public class AssignedPromptsBean {

  private String promptFullPath;
  private int promptid;
  private short type;
}
