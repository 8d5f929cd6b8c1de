/*
 * Looks up mail channel provider rows, either a single one by numeric id or all that carry a given
 * type string.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.ChannelProviderDAO;
import com.cisco.persistence.entities.ChannelProviderEntity;

/**
 * The mail servers of the email CSQs.
 */
public class ChannelProviderDAOImpl extends AbstractEntityDAOImpl implements ChannelProviderDAO {

  public ChannelProviderEntity readById(int providerID) {
    // No profile condition applies, so the id is matched across every profile.
    return first("SELECT p FROM ChannelProviderEntity p WHERE p.id = ?1", providerID);
  }

  public List<ChannelProviderEntity> readByType(String providerType) {
    return list("SELECT p FROM ChannelProviderEntity p WHERE p.type = ?1", providerType);
  }
}
