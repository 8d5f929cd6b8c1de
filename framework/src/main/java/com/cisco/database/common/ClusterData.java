package com.cisco.database.common;


// GENERATED
public class ClusterData {
  private String cdsMasterHost;

  public String getCdsMasterHost() {
    return cdsMasterHost;
  }

  public void setCdsMasterHost(String cdsMasterHost) {
    this.cdsMasterHost = cdsMasterHost;
  }

  // TODO getMaxEnabledDataStores(String) -> None
}
