package com.cisco.persistence.util;


// GENERATED
public enum EmailAuthenticationType {
  BASIC, OAUTH;
  public String getName() { return null; }
  public short getType() { return null; }
}
