package com.cisco.persistence.entitywrapper;


/**
 * A message of a chat bubble (title and text).
 */
public class ChatBubbleMessageBean {
  private String messageTitle;
  private String messageValue;

  public String getMessageTitle() {
    return messageTitle;
  }

  public void setMessageTitle(String messageTitle) {
    this.messageTitle = messageTitle;
  }

  public String getMessageValue() {
    return messageValue;
  }

  public void setMessageValue(String messageValue) {
    this.messageValue = messageValue;
  }

}
