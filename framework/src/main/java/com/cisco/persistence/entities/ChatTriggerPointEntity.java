package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * The chat trigger point of a CSQ.
 */
@Entity
@Table(name = "ChatTriggerPoint")
@Getter
@Setter
public class ChatTriggerPointEntity {

  @Id
  private int csqID;
  private String chatTriggerPointName;

  public ChatTriggerPointEntity() {
  }
}
