/*
 * Maps one row of the ContactServiceQueue table through JPA, with Lombok generating a getter and
 * setter for each field. recordid alone is the primary key, so nothing in this class keeps
 * contactservicequeueid unique, and several rows can carry the same queue id. Lookups by
 * contactservicequeueid can therefore return more than one entity.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A contact service queue (CSQ). recordid is the row; contactservicequeueid the CSQ, kept over changes.
 */
@Entity
@Table(name = "ContactServiceQueue")
@Getter
@Setter
public class ContactServiceQueueEntity {

  @Id
  private int recordid;
  private int contactservicequeueid;
  private int profileid;
  private String csqname;
  private short queuetype;
  private String queueTypeName;
  private String queuealgorithm;
  private int resourcepooltype;
  /**
   * resourcegroupid, skillgroupid and wrapuptime are wrapper types, so a row can leave them null,
   * while the primitive columns read as 0 or false when unset.
   */
  private Integer resourcegroupid;
  private Integer skillgroupid;
  private String selectioncriteria;
  private int servicelevel;
  private int servicelevelpercentage;
  private boolean autowork;
  private Short wrapuptime;
  private String prompt;
  private String routingType;
  private int channelProviderId;
  private int pollingInterval;
  private int snapshotAge;
  private int reviewQueueId;
  private String folderName;
  private String feedId;
  private String accountUserId;
  private String accountPassword;
  private short emailAuthType;
  private String emailOAuthDetails;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public ContactServiceQueueEntity() {
  }

  /**
   * Fills the identity, pool, service-level, active, autowork, algorithm and prompt fields only;
   * queuetype, resourcegroupid, skillgroupid, wrapuptime, the channel and email fields and
   * dateinactive keep their defaults (0, false or null) until set.
   */
  public ContactServiceQueueEntity(int recordid, int contactservicequeueid, int profileid, String csqname, int resourcepooltype, String selectioncriteria, int servicelevel, int servicelevelpercentage, boolean active, boolean autowork, String queuealgorithm, String prompt) {
    this.recordid = recordid;
    this.contactservicequeueid = contactservicequeueid;
    this.profileid = profileid;
    this.csqname = csqname;
    this.resourcepooltype = resourcepooltype;
    this.selectioncriteria = selectioncriteria;
    this.servicelevel = servicelevel;
    this.servicelevelpercentage = servicelevelpercentage;
    this.active = active;
    this.autowork = autowork;
    this.queuealgorithm = queuealgorithm;
    this.prompt = prompt;
  }
}
