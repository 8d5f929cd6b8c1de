package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ChatBubbleEntity.
 */
@Embeddable
public class ChatBubbleEntityPK implements Serializable {

  private int wdID;
  private int recordID;

  public ChatBubbleEntityPK() {
  }

  public ChatBubbleEntityPK(int wdID, int recordID) {
    this.wdID = wdID;
    this.recordID = recordID;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ChatBubbleEntityPK)) {
      return false;
    }
    ChatBubbleEntityPK k = (ChatBubbleEntityPK) o;
    return Objects.equals(wdID, k.wdID) && Objects.equals(recordID, k.recordID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(wdID, recordID);
  }
}
