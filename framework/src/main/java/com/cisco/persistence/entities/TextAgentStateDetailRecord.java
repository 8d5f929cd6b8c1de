package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class TextAgentStateDetailRecord {
  private long loginSessionId;
  private TextAgentStateDetailRecordPK textAgentStateDetailRecordPK;

  public long getLoginSessionId() {
    return loginSessionId;
  }

  public void setLoginSessionId(long loginSessionId) {
    this.loginSessionId = loginSessionId;
  }

  public TextAgentStateDetailRecordPK getTextAgentStateDetailRecordPK() {
    return textAgentStateDetailRecordPK;
  }

  public void setTextAgentStateDetailRecordPK(TextAgentStateDetailRecordPK textAgentStateDetailRecordPK) {
    this.textAgentStateDetailRecordPK = textAgentStateDetailRecordPK;
  }

  // TODO ctor(Object,Timestamp,short,short,Object,Object) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ResourceDAOImpl.java:1237
}
