package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

/**
 * Serializable snapshot of one data source's connection counts. The fields are plain values and
 * nothing is validated.
 */
public class DBStatisticsInfo implements Serializable {

    private static final long serialVersionUID = 8695671270220684384L;

    public DBStatisticsInfo() {}

    /**
     * The arguments map in order: a is available, b is busy, g is granted and d is denied. The
     * counts are not checked against each other.
     */
    public DBStatisticsInfo(String dsn, int a, int b, int g, int d) {
        DSN = dsn;
        availableConnections = a;
        busyConnections = b;
        grantedConnections = g;
        deniedConnections = d;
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

    public void setDSN(String d) {
        DSN = d;
    }

    public void setAvailableConnections(int a) {
        availableConnections = a;
    }

    public void setBusyConnections(int b) {
        busyConnections = b;
    }

    public void setGrantedConnections(int g) {
        grantedConnections = g;
    }

    public void setDeniedConnections(int d) {
        deniedConnections = d;
    }

    private String DSN = null;
    private int availableConnections = 0;
    private int busyConnections = 0;
    private int grantedConnections = 0;
    private int deniedConnections = 0;
}
