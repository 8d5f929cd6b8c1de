package com.cisco.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * JDBC access to the named data stores. This install has one store, the embedded H2 database in
 * <wf.root>/db/ that com.cisco.persistence.Provider also uses; every name leads to it.
 */
public class Database {

  public static String getURL() {
    return "jdbc:h2:file:" + new File(new File(System.getProperty("wf.root", "."), "db"), "wf").getAbsolutePath();
  }

  public static Connection getConnection(String dataStore) throws SQLException {
    return DriverManager.getConnection(getURL(), "sa", "");
  }
}
