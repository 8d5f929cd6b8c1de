/*
 * A titled message of a chat bubble, keyed by recordID and linked to its widget through a boxed
 * wdID.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A message a chat bubble shows.
 */
@Entity
@Table(name = "ChatBubbleMessage")
@Getter
@Setter
public class ChatBubbleMessageEntity {

  @Id
  private int recordID;
  private Integer wdID;
  private String messageTitle;
  private String messageValue;

  public ChatBubbleMessageEntity() {
  }
}
