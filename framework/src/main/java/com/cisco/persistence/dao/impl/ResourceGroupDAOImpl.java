/*
 * Reads and writes resource groups of the profile returned by getProfileID(). Every query starts
 * from the ACTIVE prefix or repeats its filter, so rows marked inactive are never read, renamed or
 * deleted again. txAdd brackets its work in createEntityManagers and destroyEntityManagers,
 * releasing the handle in finally even when persist throws.
 */
package com.cisco.persistence.dao.impl;

import java.util.Date;
import java.util.List;

import com.cisco.persistence.dao.ResourceGroupDAO;
import com.cisco.persistence.entities.ResourceGroupEntity;
import com.cisco.persistence.entities.ResourcegroupPK;

/**
 * Resource groups of the profile. Deleting one makes it inactive.
 */
public class ResourceGroupDAOImpl extends AbstractEntityDAOImpl implements ResourceGroupDAO {

  /**
   * Ends with the ?1 placeholder for the profile id, so callers append their clauses numbered from
   * ?2.
   */
  private static final String ACTIVE = "SELECT t FROM ResourceGroupEntity t WHERE t.active = true AND t.resourcegroupPK.profileid = ?1";

  public List<ResourceGroupEntity> readAll() {
    return list(ACTIVE + " ORDER BY t.resourcegroupname", getProfileID());
  }

  public ResourceGroupEntity readById(int id) {
    return first(ACTIVE + " AND t.resourcegroupPK.resourcegroupid = ?2", getProfileID(), id);
  }

  /** Active groups whose name, in upper case, is the given one. */
  public int readCount(String resourceGroupName) {
    // Only the stored name is upper-cased, so callers must pass the name already in upper case:
    // "Sales" never matches, "SALES" does.
    return count("SELECT COUNT(t) FROM ResourceGroupEntity t WHERE t.active = true AND t.resourcegroupPK.profileid = ?1"
        + " AND UPPER(t.resourcegroupname) = ?2", getProfileID(), resourceGroupName);
  }

  /** Stores the group under the next free id, which is returned. */
  public int txAdd(ResourceGroupEntity entity) {
    int sid = createEntityManagers();
    try {
      int id = nextId("ResourceGroupEntity", "resourcegroupPK.resourcegroupid");
      // Any key already on the entity is replaced, pairing the new id with the current profile.
      entity.setResourcegroupPK(new ResourcegroupPK(id, getProfileID()));
      persist(entity);
      return id;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdate(int resourceGroupId, String resourceGroupName) {
    update("UPDATE ResourceGroupEntity t SET t.resourcegroupname = ?1 WHERE t.resourcegroupPK.resourcegroupid = ?2"
        + " AND t.resourcegroupPK.profileid = ?3 AND t.active = true", resourceGroupName, resourceGroupId, getProfileID());
  }

  public void txDelete(int groupId) {
    // A group that is already inactive, or belongs to another profile, is left untouched and keeps
    // its first dateinactive.
    update("UPDATE ResourceGroupEntity t SET t.active = false, t.dateinactive = ?1 WHERE t.resourcegroupPK.resourcegroupid = ?2"
        + " AND t.resourcegroupPK.profileid = ?3 AND t.active = true", new Date(), groupId, getProfileID());
  }
}
