/*
 * Serializable snapshot of connection counters for one data source: available, busy, granted and
 * denied. Values are copied in as given through the constructor or setters and returned unchanged.
 * No totals or consistency between the counts are computed.
 */
package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

public class DBStatisticsInfo implements Serializable {

    private static final long serialVersionUID = 8695671270220684384L;

    public DBStatisticsInfo() {}

    /**
     * The counts are not checked against each other.
     */
    public DBStatisticsInfo(String dsn, int available, int busy, int granted, int denied) {
        DSN = dsn;
        availableConnections = available;
        busyConnections = busy;
        grantedConnections = granted;
        deniedConnections = denied;
    }

    public String getDSN() {
        return DSN;
    }

    public int getAvailableConnections() {
        return availableConnections;
    }

    public int getBusyConnections() {
        return busyConnections;
    }

    public int getGrantedConnections() {
        return grantedConnections;
    }

    public int getDeniedConnections() {
        return deniedConnections;
    }

    public void setDSN(String dsn) {
        DSN = dsn;
    }

    public void setAvailableConnections(int available) {
        availableConnections = available;
    }

    public void setBusyConnections(int busy) {
        busyConnections = busy;
    }

    public void setGrantedConnections(int granted) {
        grantedConnections = granted;
    }

    public void setDeniedConnections(int denied) {
        deniedConnections = denied;
    }

    /**
     * Defaults apply to the no-argument constructor: DSN null and all counts zero until the
     * setters run.
     */
    private String DSN = null;
    private int availableConnections = 0;
    private int busyConnections = 0;
    private int grantedConnections = 0;
    private int deniedConnections = 0;
}
