package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A field of a chat widget's user form, in order.
 */
@Entity
@Table(name = "ChatUserForm")
public class ChatUserFormEntity {

  @Id
  private int fieldId;
  private int wdID;
  private String fieldName;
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

  public int getFieldId() {
    return fieldId;
  }

  public void setFieldId(int fieldId) {
    this.fieldId = fieldId;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public short getOrder() {
    return order;
  }

  public void setOrder(short order) {
    this.order = order;
  }
}
