/*
 * Declares the import state rows keyed by campaign id and OutboundContactsImportType; read returns
 * a Guava Optional for one key, and readAll returns the rows of every type for a campaign.
 */
package com.cisco.persistence.dao;

import java.util.List;

import com.cisco.persistence.entities.OutboundImportStatusEntity;
import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.google.common.base.Optional;

/**
 * State of the contact imports, one row a campaign and import type.
 */
public interface OutboundImportStatusDAO extends AbstractEntityDAO {
  public Optional<OutboundImportStatusEntity> read(int campaignId, OutboundContactsImportType outboundContactsImportType);
  public List<OutboundImportStatusEntity> readAll(int campaignId);
  /**
   * txCreate and txReplace take the same six values: the key, then the status, start time, result
   * code and imported count.
   */
  public void txCreate(int campaignId, OutboundContactsImportType importType, OutboundContactsImportStatus importStatus, long importStartTime, int importResult, int contactsImportedCount);
  public void txReplace(int campaignId, OutboundContactsImportType importType, OutboundContactsImportStatus importStatus, long importStartTime, int importResult, int contactsImportedCount);
  public void txUpdateContactsImportedCount(int contactsImportedCount, int campaignID, OutboundContactsImportType outboundContactsImportType);
  /**
   * Takes only a result code, with no campaign id or import type.
   */
  public void tx_updateInProgressImportsAsAborted(int resultCode);
}
