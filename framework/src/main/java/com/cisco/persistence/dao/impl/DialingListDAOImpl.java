/*
 * Queries and bulk-updates the outbound dialing list. It collects phone numbers, counts contacts
 * by call status, moves contacts between statuses and purges old finished ones. Each status change
 * stamps lastUpdateDate with the current time, and txDelete compares against that stamp. Int
 * arrays are turned into lists by asList so they can bind to IN parameters.
 */
package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.cisco.persistence.dao.DialingListDAO;

/**
 * The contacts of the outbound campaigns and the state of their calls.
 */
public class DialingListDAOImpl extends AbstractEntityDAOImpl implements DialingListDAO {

  /** Every phone number (of the three a contact has) of the campaign's contacts. */
  public Set<String> getAllPhonesForCampaign(int campaignID) {
    Set<String> phones = new HashSet<String>();
    List<Object[]> rows = list("SELECT d.phone01, d.phone02, d.phone03 FROM DialingListEntity d WHERE d.campaignID = ?1", campaignID);
    for (Object[] row : rows) {
      // Each row holds the three phone columns. Null and empty values are skipped, and the set
      // merges a number that repeats across contacts or columns.
      for (Object phone : row) {
        if (phone != null && !phone.toString().isEmpty()) {
          phones.add(phone.toString());
        }
      }
    }
    return phones;
  }

  public int getNumContactsByCallStatus(int campID, int[] callStatusToGet) {
    // asList boxes the status array so it can bind as the IN collection.
    return count("SELECT COUNT(d) FROM DialingListEntity d WHERE d.campaignID = ?1 AND d.callStatus IN ?2", campID, asList(callStatusToGet));
  }

  public void txBulkUpdateCallStatus(int[] dialingListId, int callStatus) {
    // Every listed contact gets the same status and a lastUpdateDate of now.
    update("UPDATE DialingListEntity d SET d.callStatus = ?1, d.lastUpdateDate = ?2 WHERE d.dialingListID IN ?3",
        callStatus, new Date(), asList(dialingListId));
  }

  /** Removes the contacts with the status and result last changed before the date. */
  public int txDelete(int callStatus, int callResult, Date lastUpdatedDate) {
    // Returns the number of rows removed. The bound is strict, so a row stamped exactly at
    // lastUpdatedDate is kept.
    return update("DELETE FROM DialingListEntity d WHERE d.callStatus = ?1 AND d.callResult = ?2 AND d.lastUpdateDate < ?3",
        callStatus, callResult, lastUpdatedDate);
  }

  public int txUpdateCallStatusMatchingRecords(int fromStatus, int toStatus) {
    // Moves contacts of every campaign in fromStatus to toStatus and returns how many rows
    // changed.
    return update("UPDATE DialingListEntity d SET d.callStatus = ?1, d.lastUpdateDate = ?2 WHERE d.callStatus = ?3",
        toStatus, new Date(), fromStatus);
  }

  public int txUpdateCallStatusMatchingRecords(int campaignId, int fromStatus, int toStatus) {
    // Same as the overload above, limited to one campaign.
    return update("UPDATE DialingListEntity d SET d.callStatus = ?1, d.lastUpdateDate = ?2 WHERE d.callStatus = ?3 AND d.campaignID = ?4",
        toStatus, new Date(), fromStatus, campaignId);
  }

  /**
   * Boxes each value in array order; a null array throws NullPointerException at values.length.
   */
  private static List<Integer> asList(int[] values) {
    List<Integer> l = new ArrayList<Integer>(values.length);
    for (int v : values) {
      l.add(v);
    }
    return l;
  }
}
