package com.cisco.persistence.util;


// GENERATED
public enum ResourceType {
  SUPERVISOR;
  public short getType() { return null; }
}
