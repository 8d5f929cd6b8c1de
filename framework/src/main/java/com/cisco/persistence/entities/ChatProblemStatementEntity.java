package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A problem statement of a chat widget and the CSQ tag it routes to.
 */
@Entity
@Table(name = "ChatProblemStatement")
@Getter
@Setter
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
}
