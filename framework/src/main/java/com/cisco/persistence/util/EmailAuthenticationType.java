package com.cisco.persistence.util;

/**
 * How an email CSQ signs in to its mail server; the number is what the CSQ row stores.
 */
public enum EmailAuthenticationType {
  BASIC((short) 0, "BASIC"), OAUTH((short) 1, "OAUTH");

  private final short type;
  private final String name;

  private EmailAuthenticationType(short type, String name) {
    this.type = type;
    this.name = name;
  }

  public short getType() {
    return type;
  }

  public String getName() {
    return name;
  }
}
