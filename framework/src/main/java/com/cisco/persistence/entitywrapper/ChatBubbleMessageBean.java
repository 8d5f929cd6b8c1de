package com.cisco.persistence.entitywrapper;

import lombok.Getter;
import lombok.Setter;

/**
 * A message of a chat bubble (title and text).
 */
@Getter
@Setter
public class ChatBubbleMessageBean {

  private String messageTitle;
  private String messageValue;
}
