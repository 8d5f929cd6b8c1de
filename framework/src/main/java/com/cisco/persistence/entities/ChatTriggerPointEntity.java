package com.cisco.persistence.entities;


// GENERATED
public class ChatTriggerPointEntity {
  private String chatTriggerPointName;

  public String getChatTriggerPointName() {
    return chatTriggerPointName;
  }

  public void setChatTriggerPointName(String chatTriggerPointName) {
    this.chatTriggerPointName = chatTriggerPointName;
  }

}
