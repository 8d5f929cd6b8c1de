/*
 * Call totals of one campaign over a start-to-end period, keyed by campaign id and record id, with
 * an active flag and a date for when the row became inactive.
 */
package com.cisco.persistence.entities;

import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Call counts of a campaign over a period, and its lines per port.
 */
@Entity
@Table(name = "CampaignData")
@Getter
@Setter
public class CampaignDataEntity {

  @EmbeddedId
  private CampaignDataEntityPK campaignDataEntityPK;
  @Temporal(TemporalType.TIMESTAMP)
  private Date startdate;
  @Temporal(TemporalType.TIMESTAMP)
  private Date enddate;
  private int attemptedcalls;
  private int abandonedcalls;
  private int voicecalls;
  /**
   * BigDecimal keeps lines per port as an exact decimal instead of a binary fraction.
   */
  private BigDecimal linesperport;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public CampaignDataEntity() {
  }
}
