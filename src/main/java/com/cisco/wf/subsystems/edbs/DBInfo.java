/*
 * Holds one data source's settings: name, user, password, connection limit, URL and JDBC driver
 * ID. It is built either from a DataSourceConfig through convert or directly through the
 * validating constructor. The setters change fields afterwards without those checks. toString
 * gives a log-friendly summary that never shows the password.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.crs.edbs.DataSourceConfig;

/**
 * DBInfo encapsulates the database information.
 *
 * While EDBSDataSource encapsulates the DataSource/JDBCDriver API.
 *
 */
public class DBInfo {

    /**
     * Factory method to create DBInfo from DataSourceConfig.
     *
     * @param dsc Must not be null
     * @throws IllegalArgumentException if dsc is null
     */
    static DBInfo convert(DataSourceConfig dsc) {
        // Rejects null here; any other invalid field in dsc surfaces from the constructor as
        // NullPointerException or IllegalArgumentException.
        if (dsc == null) {
            throw new IllegalArgumentException("invalid null dsc");
        }
        return new DBInfo(dsc.getDSN(), dsc.getUserName(),
                          dsc.getPassword(), dsc.getMaxConnection(),
                          dsc.getURL(), dsc.getDriverId());
    }


    public DBInfo() {}

    public DBInfo(String dsn, String username, String password,
                  int maxConn, String url, String driverid) {
        this.dsn = dsn;
        this.username = username;
        this.password = password;
        this.maxConn = maxConn;
        this.url = url;
        this.jdbcDriverId = driverid;
        // Fields are assigned before validation, so a failing check throws and no DBInfo reaches
        // the caller. url and driverid may be null.
        if (dsn == null) {
            throw new NullPointerException("invalid null data source name");
        }
        if (username == null) {
            throw new NullPointerException("invalid null user name");
        }

        // Zero is accepted; only negative limits are rejected, for example -1 throws.
        if (maxConn < 0) {
            throw new IllegalArgumentException("invalid max connections: " + maxConn);
        }
        // Overwrites the earlier assignment so a null password is stored as an empty string and
        // getPassword never returns null from this constructor.
        this.password = (password == null) ? "" : password;
    }

    public String getDSN() {
        return dsn;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getMaxConnection() {
        return maxConn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public void setMaxConn(int maxConn) {
        this.maxConn = maxConn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJdbcDriverId() {
        return jdbcDriverId;
    }

    public void setJdbcDriverId(String jdbcDriverId) {
        this.jdbcDriverId = jdbcDriverId;
    }

    public String toString() {
        StringBuffer dbinfoStr = new StringBuffer(100);
        // The password is replaced by a fixed mask so logging a DBInfo does not expose it.
        dbinfoStr.append("dsn:").append(dsn).append(", ")
            .append("username:").append(username).append(", ")
            .append("password:").append("xxxx").append(", ")
            .append("maxConn:").append(maxConn).append(", ")
            .append("url:").append(url).append(", ")
            .append("jdbcDriverId:").append(jdbcDriverId);
        return dbinfoStr.toString();
    }

    private String dsn = null;
    private String username = null;
    private String password = null;
    private int maxConn = 0;
    private String url = null;
    private String jdbcDriverId = null;
}
