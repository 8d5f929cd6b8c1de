/*
 * Maps an OutboundImportStatus row, keyed by recordID, that tracks one contact import for a
 * campaign: its type, status, start time, result and the number of contacts imported.
 */
package com.cisco.persistence.entities;

import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * State of a contact import into a campaign.
 */
@Entity
@Table(name = "OutboundImportStatus")
@Getter
@Setter
public class OutboundImportStatusEntity {

  @Id
  private int recordID;
  private int campaignID;
  /**
   * EnumType.STRING stores each constant's name, so renaming a constant of either enum leaves
   * existing rows unreadable, while reordering constants does not.
   */
  @Enumerated(EnumType.STRING)
  private OutboundContactsImportType importType;
  @Enumerated(EnumType.STRING)
  private OutboundContactsImportStatus importStatus;
  private long importStartTime;
  private int importResult;
  private int contactsImportedCount;

  public OutboundImportStatusEntity() {
  }
}
