package com.cisco.persistence.entities;

import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.*;

/**
 * Call counts of a campaign over a period, and its lines per port.
 */
@Entity
@Table(name = "CampaignData")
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
  private BigDecimal linesperport;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public CampaignDataEntity() {
  }

  public CampaignDataEntityPK getCampaignDataEntityPK() {
    return campaignDataEntityPK;
  }

  public void setCampaignDataEntityPK(CampaignDataEntityPK campaignDataEntityPK) {
    this.campaignDataEntityPK = campaignDataEntityPK;
  }

  public Date getStartdate() {
    return startdate;
  }

  public void setStartdate(Date startdate) {
    this.startdate = startdate;
  }

  public Date getEnddate() {
    return enddate;
  }

  public void setEnddate(Date enddate) {
    this.enddate = enddate;
  }

  public int getAttemptedcalls() {
    return attemptedcalls;
  }

  public void setAttemptedcalls(int attemptedcalls) {
    this.attemptedcalls = attemptedcalls;
  }

  public int getAbandonedcalls() {
    return abandonedcalls;
  }

  public void setAbandonedcalls(int abandonedcalls) {
    this.abandonedcalls = abandonedcalls;
  }

  public int getVoicecalls() {
    return voicecalls;
  }

  public void setVoicecalls(int voicecalls) {
    this.voicecalls = voicecalls;
  }

  public BigDecimal getLinesperport() {
    return linesperport;
  }

  public void setLinesperport(BigDecimal linesperport) {
    this.linesperport = linesperport;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }
}
