package com.cisco.persistence.entities;


// GENERATED
public class ChatProblemStatementEntity {
  private String problemStmt;
  private String tagID;
  private int wdID;

  public String getProblemStmt() {
    return problemStmt;
  }

  public void setProblemStmt(String problemStmt) {
    this.problemStmt = problemStmt;
  }

  public String getTagID() {
    return tagID;
  }

  public void setTagID(String tagID) {
    this.tagID = tagID;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  // TODO ctor(int,int,String,String) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ChatHome.java:491
}
