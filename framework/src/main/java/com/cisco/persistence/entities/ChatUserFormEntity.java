/*
 * One field of a chat widget's user form, keyed by fieldId and linked to its widget by wdID, with
 * a position in the form.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A field of a chat widget's user form, in order.
 */
@Entity
@Table(name = "ChatUserForm")
@Getter
@Setter
public class ChatUserFormEntity {

  @Id
  private int fieldId;
  private int wdID;
  private String fieldName;
  /**
   * The column is named fieldOrder because order is an SQL keyword and would clash as a bare
   * column name.
   */
  @Column(name = "fieldOrder")
  private short order;

  public ChatUserFormEntity() {
  }

  public ChatUserFormEntity(int wdID, String fieldName, int fieldId, short order) {
    this.wdID = wdID;
    this.fieldName = fieldName;
    this.fieldId = fieldId;
    this.order = order;
  }
}
