/*
 * Serializable pair of a data source name and its database product name, with plain getters and
 * setters and no validation.
 */
package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

/*
* A light-weight class that defines a dataSource object.
*/
public class DataSourceInfo implements Serializable {

    private static final long serialVersionUID = 8096265070976957087L;

    public DataSourceInfo() {}

    public DataSourceInfo(String dsn, String product) {
        DSN = dsn;
        dbProduct = product;
    }

    public String getDSN() {
        return DSN;
    }

    public String getDbProduct() {
        return dbProduct;
    }

    public void setDSN(String dsn) {
        DSN = dsn;
    }

    public void setdbProduct(String product) {
        dbProduct = product;
    }

    /**
     * Both null after the no-argument constructor until set.
     */
    private String DSN = null;
    private String dbProduct = null;

}
