package com.cisco.database.common;

import java.sql.Connection;
import java.sql.SQLException;

import com.cisco.database.Database;

/**
 * An open connection to a named data store, kept until destroy().
 */
public class DataSource {

  private final Connection connection;

  public DataSource(String dataStore) throws SQLException {
    connection = Database.getConnection(dataStore);
  }

  public Connection getConnection() {
    return connection;
  }

  /** Closes the connection, letting a running statement finish for up to timeout ms. */
  public void destroy(long timeout) {
    try {
      if (timeout > 0) {
        try {
          connection.setNetworkTimeout(Runnable::run, (int) timeout);
        } catch (SQLException e) {
          // timeout not supported; close anyway
        }
      }
      connection.close();
    } catch (SQLException e) {
      // already closed
    }
  }
}
