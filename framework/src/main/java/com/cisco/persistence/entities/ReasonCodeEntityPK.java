package com.cisco.persistence.entities;


// GENERATED
public class ReasonCodeEntityPK {
  private String category;
  private short code;

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public short getCode() {
    return code;
  }

  public void setCode(short code) {
    this.code = code;
  }

}
