package com.cisco.persistence.entities;


// GENERATED
public class CampaignDataEntityPK {
  private int campaignid;

  public int getCampaignid() {
    return campaignid;
  }

  public void setCampaignid(int campaignid) {
    this.campaignid = campaignid;
  }

}
