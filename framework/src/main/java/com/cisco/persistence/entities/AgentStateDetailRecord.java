package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class AgentStateDetailRecord {
  private AgentStateDetailPK agentStateDetailPK;
  private short gmtOffset;
  private long loginSessionId;

  public AgentStateDetailPK getAgentStateDetailPK() {
    return agentStateDetailPK;
  }

  public void setAgentStateDetailPK(AgentStateDetailPK agentStateDetailPK) {
    this.agentStateDetailPK = agentStateDetailPK;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public long getLoginSessionId() {
    return loginSessionId;
  }

  public void setLoginSessionId(long loginSessionId) {
    this.loginSessionId = loginSessionId;
  }

  // TODO ctor(Object,Timestamp,Object,byte,Object,Object,Object) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ResourceDAOImpl.java:1164
  // TODO ctor(int,Timestamp,short,byte,short,int) /tmp/pa/merged/007/HistoricalReportingDataManager.java:5347
}
