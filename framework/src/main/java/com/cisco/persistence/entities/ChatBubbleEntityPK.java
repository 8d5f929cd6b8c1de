/*
 * Key pairing a chat widget id with a record id; Lombok equality compares both, and the int widget
 * id is boxed when ChatBubbleEntity.getWdID returns it.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ChatBubbleEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ChatBubbleEntityPK implements Serializable {

  private int wdID;
  private int recordID;

  public ChatBubbleEntityPK() {
  }

  public ChatBubbleEntityPK(int wdID, int recordID) {
    this.wdID = wdID;
    this.recordID = recordID;
  }
}
