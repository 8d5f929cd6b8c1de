/*
 * Reads one customer-journey settings row, matching the given id together with the current profile
 * id from getProfileID.
 */
package com.cisco.persistence.dao.impl;

import com.cisco.persistence.dao.CJaaSConfigDAO;
import com.cisco.persistence.entities.CJaaSConfigEntity;

/**
 * Settings of the customer-journey cloud service.
 */
public class CJaaSConfigDAOImpl extends AbstractEntityDAOImpl implements CJaaSConfigDAO {

  public CJaaSConfigEntity readById(int id) {
    // Both parts of the composite key must match, so an id stored under another profile gives no
    // row.
    return first("SELECT c FROM CJaaSConfigEntity c WHERE c.idPK.id = ?1 AND c.idPK.profileid = ?2", id, getProfileID());
  }
}
