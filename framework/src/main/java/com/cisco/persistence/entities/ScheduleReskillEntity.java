package com.cisco.persistence.entities;


// GENERATED
public class ScheduleReskillEntity {
  private boolean active;
  private int csqId;
  private short operation;
  private String reSkiller;
  private short reskillerType;
  private String resourceloginid;
  private int scheduleId;
  private Long scheduleTime;
  private int recordId;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public int getCsqId() {
    return csqId;
  }

  public void setCsqId(int csqId) {
    this.csqId = csqId;
  }

  public short getOperation() {
    return operation;
  }

  public void setOperation(short operation) {
    this.operation = operation;
  }

  public String getReSkiller() {
    return reSkiller;
  }

  public void setReSkiller(String reSkiller) {
    this.reSkiller = reSkiller;
  }

  public short getReskillerType() {
    return reskillerType;
  }

  public void setReskillerType(short reskillerType) {
    this.reskillerType = reskillerType;
  }

  public String getResourceloginid() {
    return resourceloginid;
  }

  public void setResourceloginid(String resourceloginid) {
    this.resourceloginid = resourceloginid;
  }

  public int getScheduleId() {
    return scheduleId;
  }

  public void setScheduleId(int scheduleId) {
    this.scheduleId = scheduleId;
  }

  public Long getScheduleTime() {
    return scheduleTime;
  }

  public void setScheduleTime(Long scheduleTime) {
    this.scheduleTime = scheduleTime;
  }

  public int getRecordId() {
    return recordId;
  }

  public void setRecordId(int recordId) {
    this.recordId = recordId;
  }

}
