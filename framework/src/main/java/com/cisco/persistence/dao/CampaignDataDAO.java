package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CampaignDataEntity;
import java.util.Date;

/**
 * Call counts of a campaign over periods, and the lines per port the dialer last used.
 */
public interface CampaignDataDAO extends AbstractEntityDAO {
  public double getLatestLPPValue(int campaignID);
  public CampaignDataEntity readCampaignData(int campaignID, Date sTime, Date eTime);
  public void txCreate(CampaignDataEntity campDataEntity);
  public void txDelete(int campaignID);
  public void txUpdate(CampaignDataEntity campDataEntity);
}
