package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChannelProviderEntity;
import java.util.List;

/**
 * The mail servers of the email CSQs.
 */
public interface ChannelProviderDAO extends AbstractEntityDAO {
  public ChannelProviderEntity readById(int providerID);
  public List<ChannelProviderEntity> readByType(String providerType);
}
