package com.cisco.persistence.dao.impl;

import java.math.BigDecimal;
import java.util.Date;

import com.cisco.persistence.dao.CampaignDataDAO;
import com.cisco.persistence.entities.CampaignDataEntity;
import com.cisco.persistence.entities.CampaignDataEntityPK;

/**
 * Call counts of a campaign over periods, and the lines per port the dialer last used.
 */
public class CampaignDataDAOImpl extends AbstractEntityDAOImpl implements CampaignDataDAO {

  /** Lines per port of the campaign's newest active period; -1 when it has none. */
  public double getLatestLPPValue(int campaignID) {
    BigDecimal lpp = first("SELECT c.linesperport FROM CampaignDataEntity c WHERE c.campaignDataEntityPK.campaignid = ?1"
        + " AND c.active = true ORDER BY c.startdate DESC", campaignID);
    return lpp == null ? -1 : lpp.doubleValue();
  }

  /** The campaign's active period from sTime to eTime, or null. */
  public CampaignDataEntity readCampaignData(int campaignID, Date sTime, Date eTime) {
    return first("SELECT c FROM CampaignDataEntity c WHERE c.campaignDataEntityPK.campaignid = ?1 AND c.startdate = ?2"
        + " AND c.enddate = ?3 AND c.active = true", campaignID, sTime, eTime);
  }

  public void txCreate(CampaignDataEntity campDataEntity) {
    int sid = createEntityManagers();
    try {
      int campaign = campDataEntity.getCampaignDataEntityPK().getCampaignid();
      campDataEntity.setCampaignDataEntityPK(new CampaignDataEntityPK(campaign, nextId("CampaignDataEntity", "campaignDataEntityPK.recordid")));
      persist(campDataEntity);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdate(CampaignDataEntity campDataEntity) {
    merge(campDataEntity);
  }

  public void txDelete(int campaignID) {
    update("UPDATE CampaignDataEntity c SET c.active = false, c.dateinactive = ?1 WHERE c.campaignDataEntityPK.campaignid = ?2"
        + " AND c.active = true", new Date(), campaignID);
  }
}
