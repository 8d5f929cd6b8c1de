package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A problem statement of a chat widget and the CSQ tag it routes to.
 */
@Entity
@Table(name = "ChatProblemStatement")
public class ChatProblemStatementEntity {

  @Id
  private int recordID;
  private int wdID;
  private int psOrder;
  private String tagID;
  private String problemStmt;

  public ChatProblemStatementEntity() {
  }

  public ChatProblemStatementEntity(int wdID, int psOrder, String tagID, String problemStmt) {
    this.wdID = wdID;
    this.psOrder = psOrder;
    this.tagID = tagID;
    this.problemStmt = problemStmt;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  public int getPsOrder() {
    return psOrder;
  }

  public void setPsOrder(int psOrder) {
    this.psOrder = psOrder;
  }

  public String getTagID() {
    return tagID;
  }

  public void setTagID(String tagID) {
    this.tagID = tagID;
  }

  public String getProblemStmt() {
    return problemStmt;
  }

  public void setProblemStmt(String problemStmt) {
    this.problemStmt = problemStmt;
  }
}
