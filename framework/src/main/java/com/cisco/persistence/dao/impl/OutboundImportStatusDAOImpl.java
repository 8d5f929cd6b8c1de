/*
 * Tracks the state of outbound contact imports, with one row for each campaign and import type.
 * Single reads come back wrapped in a Guava Optional. txReplace deletes the existing row for the
 * pair and then calls txCreate, which numbers the new row through nextId.
 * tx_updateInProgressImportsAsAborted closes out every import still marked INPROGRESS, across all
 * campaigns.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.OutboundImportStatusDAO;
import com.cisco.persistence.entities.OutboundImportStatusEntity;
import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.google.common.base.Optional;

/**
 * State of the contact imports, one row a campaign and import type.
 */
public class OutboundImportStatusDAOImpl extends AbstractEntityDAOImpl implements OutboundImportStatusDAO {

  public Optional<OutboundImportStatusEntity> read(int campaignId, OutboundContactsImportType type) {
    // A missing row comes back from first as null, and fromNullable turns that into an absent
    // Optional instead of a null reference.
    return Optional.fromNullable((OutboundImportStatusEntity) first(
        "SELECT s FROM OutboundImportStatusEntity s WHERE s.campaignID = ?1 AND s.importType = ?2", campaignId, type));
  }

  public List<OutboundImportStatusEntity> readAll(int campaignId) {
    return list("SELECT s FROM OutboundImportStatusEntity s WHERE s.campaignID = ?1", campaignId);
  }

  public void txCreate(int campaignId, OutboundContactsImportType importType, OutboundContactsImportStatus importStatus, long importStartTime,
      int importResult, int contactsImportedCount) {
    int sid = createEntityManagers();
    try {
      // Every column comes from the parameters except recordID, which is drawn from nextId.
      OutboundImportStatusEntity s = new OutboundImportStatusEntity();
      s.setRecordID(nextId("OutboundImportStatusEntity", "recordID"));
      s.setCampaignID(campaignId);
      s.setImportType(importType);
      s.setImportStatus(importStatus);
      s.setImportStartTime(importStartTime);
      s.setImportResult(importResult);
      s.setContactsImportedCount(contactsImportedCount);
      persist(s);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** As txCreate, in place of the campaign's row of that import type. */
  public void txReplace(int campaignId, OutboundContactsImportType importType, OutboundContactsImportStatus importStatus, long importStartTime,
      int importResult, int contactsImportedCount) {
    int sid = createEntityManagers();
    try {
      update("DELETE FROM OutboundImportStatusEntity s WHERE s.campaignID = ?1 AND s.importType = ?2", campaignId, importType);
      // The delete runs before the create so that one fresh row is left for the pair; in the other
      // order, the new row would be deleted too.
      txCreate(campaignId, importType, importStatus, importStartTime, importResult, contactsImportedCount);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdateContactsImportedCount(int contactsImportedCount, int campaignID, OutboundContactsImportType type) {
    // Changes only the count; status, result and start time stay as they were.
    update("UPDATE OutboundImportStatusEntity s SET s.contactsImportedCount = ?1 WHERE s.campaignID = ?2 AND s.importType = ?3",
        contactsImportedCount, campaignID, type);
  }

  /** Imports still in progress (left so by a stop) end with the result code. */
  public void tx_updateInProgressImportsAsAborted(int resultCode) {
    // The status written is COMPLETED, so resultCode is what tells these rows apart from imports
    // that really finished. Rows of every campaign and import type are affected.
    update("UPDATE OutboundImportStatusEntity s SET s.importStatus = ?1, s.importResult = ?2 WHERE s.importStatus = ?3",
        OutboundContactsImportStatus.COMPLETED, resultCode, OutboundContactsImportStatus.INPROGRESS);
  }
}
