package com.cisco.persistence.util;

/**
 * Kind of a resource row (resourcetype column).
 */
public enum ResourceType {
  AGENT((short) 1), SUPERVISOR((short) 2);

  private final short type;

  private ResourceType(short type) {
    this.type = type;
  }

  public short getType() {
    return type;
  }
}
