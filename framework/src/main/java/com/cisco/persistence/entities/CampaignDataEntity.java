package com.cisco.persistence.entities;

import java.math.BigDecimal;
import java.util.Date;

// GENERATED
public class CampaignDataEntity {
  private int abandonedcalls;
  private boolean active;
  private int attemptedcalls;
  private CampaignDataEntityPK campaignDataEntityPK;
  private Date dateinactive;
  private Date enddate;
  private BigDecimal linesperport;
  private Date startdate;
  private int voicecalls;

  public int getAbandonedcalls() {
    return abandonedcalls;
  }

  public void setAbandonedcalls(int abandonedcalls) {
    this.abandonedcalls = abandonedcalls;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public int getAttemptedcalls() {
    return attemptedcalls;
  }

  public void setAttemptedcalls(int attemptedcalls) {
    this.attemptedcalls = attemptedcalls;
  }

  public CampaignDataEntityPK getCampaignDataEntityPK() {
    return campaignDataEntityPK;
  }

  public void setCampaignDataEntityPK(CampaignDataEntityPK campaignDataEntityPK) {
    this.campaignDataEntityPK = campaignDataEntityPK;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }

  public Date getEnddate() {
    return enddate;
  }

  public void setEnddate(Date enddate) {
    this.enddate = enddate;
  }

  public BigDecimal getLinesperport() {
    return linesperport;
  }

  public void setLinesperport(BigDecimal linesperport) {
    this.linesperport = linesperport;
  }

  public Date getStartdate() {
    return startdate;
  }

  public void setStartdate(Date startdate) {
    this.startdate = startdate;
  }

  public int getVoicecalls() {
    return voicecalls;
  }

  public void setVoicecalls(int voicecalls) {
    this.voicecalls = voicecalls;
  }

}
