package com.cisco.database.util;

/**
 * A data store could not be reached or a statement on it failed.
 */
public class DBException extends Exception {

  public DBException(String message) {
    super(message);
  }
}
