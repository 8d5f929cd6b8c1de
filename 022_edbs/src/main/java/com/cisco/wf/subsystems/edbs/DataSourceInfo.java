package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

/*
* A light-weight class that defines a dataSource object.
*/
public class DataSourceInfo implements Serializable {

    private static final long serialVersionUID = 8096265070976957087L;

    public DataSourceInfo() {}

    public DataSourceInfo(String d, String p) {
        DSN = d;
        dbProduct = p;
    }

    public String getDSN() {
        return DSN;
    }

    public String getDbProduct() {
        return dbProduct;
    }

    public void setDSN(String d) {
        DSN = d;
    }

    public void setdbProduct(String p) {
        dbProduct = p;
    }

    private String DSN = null;
    private String dbProduct = null;

}
