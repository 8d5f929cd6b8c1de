package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A scheduled change of a resource's CSQs.
 */
@Entity
@Table(name = "ScheduleReskill")
public class ScheduleReskillEntity {

  @Id
  private int recordId;
  private int scheduleId;
  private String resourceloginid;
  private int csqId;
  private Short operation;
  private Long scheduleTime;
  private String reSkiller;
  private short reskillerType;
  private boolean active;

  public ScheduleReskillEntity() {
  }

  public int getRecordId() {
    return recordId;
  }

  public void setRecordId(int recordId) {
    this.recordId = recordId;
  }

  public int getScheduleId() {
    return scheduleId;
  }

  public void setScheduleId(int scheduleId) {
    this.scheduleId = scheduleId;
  }

  public String getResourceloginid() {
    return resourceloginid;
  }

  public void setResourceloginid(String resourceloginid) {
    this.resourceloginid = resourceloginid;
  }

  public int getCsqId() {
    return csqId;
  }

  public void setCsqId(int csqId) {
    this.csqId = csqId;
  }

  public Short getOperation() {
    return operation;
  }

  public void setOperation(Short operation) {
    this.operation = operation;
  }

  public Long getScheduleTime() {
    return scheduleTime;
  }

  public void setScheduleTime(Long scheduleTime) {
    this.scheduleTime = scheduleTime;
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

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
