package com.cisco.database.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Where the cluster's data stores are. This install is one node holding its one store.
 */
public class ClusterData {

  /** Host of the master config data store: this one. */
  public static String getCdsMasterHost() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      return "localhost";
    }
  }

  /** How many stores of the named kind are enabled in the cluster. */
  public static int getMaxEnabledDataStores(String dataStore) {
    return 1;
  }
}
