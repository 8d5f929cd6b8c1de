/*
 * Declares counts and call status changes over dialing list contacts, per campaign or with no
 * campaign given.
 */
package com.cisco.persistence.dao;

import java.util.Set;
import java.util.Date;

/**
 * The contacts of the outbound campaigns and the state of their calls.
 */
public interface DialingListDAO extends AbstractEntityDAO {
  public Set<String> getAllPhonesForCampaign(int campaignID);
  public int getNumContactsByCallStatus(int campID, int[] callStatusToGet);
  /**
   * Takes an array of dialing list ids and one call status for all of them.
   */
  public void txBulkUpdateCallStatus(int[] dialingListId, int callStatus);
  public int txDelete(int callStatus, int callResult, Date lastUpdatedDate);
  public int txUpdateCallStatusMatchingRecords(int fromStatus, int toStatus);
  public int txUpdateCallStatusMatchingRecords(int campaignId, int fromStatus, int toStatus);
}
