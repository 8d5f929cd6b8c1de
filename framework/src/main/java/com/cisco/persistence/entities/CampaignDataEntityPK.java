/*
 * Key pairing a campaign id with a record id, so one campaign can own many data rows told apart by
 * record id; Lombok equality compares both ints.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of CampaignDataEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class CampaignDataEntityPK implements Serializable {

  private int campaignid;
  private int recordid;

  public CampaignDataEntityPK() {
  }

  public CampaignDataEntityPK(int campaignid, int recordid) {
    this.campaignid = campaignid;
    this.recordid = recordid;
  }
}
