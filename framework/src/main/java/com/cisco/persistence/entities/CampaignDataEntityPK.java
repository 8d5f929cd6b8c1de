package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of CampaignDataEntity.
 */
@Embeddable
public class CampaignDataEntityPK implements Serializable {

  private int campaignid;
  private int recordid;

  public CampaignDataEntityPK() {
  }

  public CampaignDataEntityPK(int campaignid, int recordid) {
    this.campaignid = campaignid;
    this.recordid = recordid;
  }

  public int getCampaignid() {
    return campaignid;
  }

  public void setCampaignid(int campaignid) {
    this.campaignid = campaignid;
  }

  public int getRecordid() {
    return recordid;
  }

  public void setRecordid(int recordid) {
    this.recordid = recordid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CampaignDataEntityPK)) {
      return false;
    }
    CampaignDataEntityPK k = (CampaignDataEntityPK) o;
    return Objects.equals(campaignid, k.campaignid) && Objects.equals(recordid, k.recordid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(campaignid, recordid);
  }
}
