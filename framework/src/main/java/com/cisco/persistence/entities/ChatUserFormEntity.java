package com.cisco.persistence.entities;


// GENERATED
public class ChatUserFormEntity {
  private String fieldId;
  private String fieldName;
  private int order;
  private int wdID;

  public String getFieldId() {
    return fieldId;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  // TODO ctor(int,String,int,short) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ChatHome.java:475
}
