package com.cisco.persistence.dao;

/**
 * What every DAO handed out by com.cisco.persistence.Provider has in common.
 */
public interface AbstractEntityDAO {
  /** The profile the rows of this node belong to. */
  public int getProfileID();
}
