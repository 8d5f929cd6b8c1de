package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * Audit of a reskilling of a resource for a CSQ.
 */
@Entity
@Table(name = "AuditReSkill")
public class AuditReSkillEntity {

  @EmbeddedId
  private AuditReSkillEntityPK auditReSkillEntityPK;
  private String resourceloginid;
  private int csqid;
  private short operation;
  private short result;
  private long reSkilledTimeStamp;
  private String reSkiller;
  private short reSkillerType;
  private int skillGroupRecordID;
  private boolean active;

  public AuditReSkillEntity() {
  }

  public AuditReSkillEntityPK getAuditReSkillEntityPK() {
    return auditReSkillEntityPK;
  }

  public void setAuditReSkillEntityPK(AuditReSkillEntityPK auditReSkillEntityPK) {
    this.auditReSkillEntityPK = auditReSkillEntityPK;
  }

  public String getResourceloginid() {
    return resourceloginid;
  }

  public void setResourceloginid(String resourceloginid) {
    this.resourceloginid = resourceloginid;
  }

  public int getCsqid() {
    return csqid;
  }

  public void setCsqid(int csqid) {
    this.csqid = csqid;
  }

  public short getOperation() {
    return operation;
  }

  public void setOperation(short operation) {
    this.operation = operation;
  }

  public short getResult() {
    return result;
  }

  public void setResult(short result) {
    this.result = result;
  }

  public long getReSkilledTimeStamp() {
    return reSkilledTimeStamp;
  }

  public void setReSkilledTimeStamp(long reSkilledTimeStamp) {
    this.reSkilledTimeStamp = reSkilledTimeStamp;
  }

  public String getReSkiller() {
    return reSkiller;
  }

  public void setReSkiller(String reSkiller) {
    this.reSkiller = reSkiller;
  }

  public short getReSkillerType() {
    return reSkillerType;
  }

  public void setReSkillerType(short reSkillerType) {
    this.reSkillerType = reSkillerType;
  }

  public int getSkillGroupRecordID() {
    return skillGroupRecordID;
  }

  public void setSkillGroupRecordID(int skillGroupRecordID) {
    this.skillGroupRecordID = skillGroupRecordID;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
