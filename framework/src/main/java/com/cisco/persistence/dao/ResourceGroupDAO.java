/*
 * Declares reads of resource groups, all of them or by id, a count by name, and add, update by id
 * with a new name, and delete by id.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ResourceGroupEntity;
import java.util.List;

/**
 * Resource groups of the profile. Deleting one makes it inactive.
 */
public interface ResourceGroupDAO extends AbstractEntityDAO {
  public List<ResourceGroupEntity> readAll();
  public ResourceGroupEntity readById(int id);
  public int readCount(String resourceGroupName);
  public int txAdd(ResourceGroupEntity entity);
  public void txDelete(int groupId);
  public void txUpdate(int resourceGroupId, String resourceGroupName);
}
