/*
 * Serves per-ESD real-time CSQ statistics as named report columns, with each row keyed by the ESD
 * name. The constructor lists every column in fieldNames and uses reflection to bind each one to a
 * method of this class that takes (String, Contact). Most of those methods read one stat from the
 * IAQRealTimeDataManager singleton and return -1 when the stat is absent. Only the three columns
 * named in needsContact read the Contact. expectedWaitTime builds on positionInQueue and
 * numWaitingContacts, and the duration columns divide their stored value by 1000.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.wf.reporting.entities.CsqStats;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfframework.obj.ReportingObject;

import java.util.Map;
import java.util.Vector;

/**
 * Real-time CSQ statistics, keyed by ESD name.
 */
public class EsdICDReportingObject extends ReportingObject {

  /**
   * Each column is added to fieldNames once; Vector keeps insertion order, so the column list
   * follows the order of these calls.
   */
  public EsdICDReportingObject() {
    super();

    // logged-in resources
    fieldNames.addElement(LOGGED_IN_RESOURCES);

    // in session resources
    fieldNames.addElement(IN_SESSION_RESOURCES);

    // available resources
    fieldNames.addElement(AVAILABLE_RESOURCES);

    // unavailable resources
    fieldNames.addElement(UNAVAILABLE_RESOURCES);

    // unavailable resources by reason code
    fieldNames.addElement(UNAVAILABLE_RESOURCES_WITH_REASON);

    // work resources
    fieldNames.addElement(WORK_RESOURCES);

    // reserved resources
    fieldNames.addElement(RESERVED_RESOURCES);

    // total contacts
    fieldNames.addElement(TOTAL_CONTACTS);

    // contacts waiting
    fieldNames.addElement(CONTACTS_WAITING);

    // live 'oldest' contact in the queue
    fieldNames.addElement(OLDEST_CONTACT_IN_QUEUE);

    // contacts handled
    fieldNames.addElement(CONTACTS_HANDLED);

    // contacts abandoned
    fieldNames.addElement(CONTACTS_ABANDONED);

    // contacts dequeued
    fieldNames.addElement(CONTACTS_DEQUEUED);

    // avg talk duration
    fieldNames.addElement(AVG_TALK_DURATION);

    // avg wait duration
    fieldNames.addElement(AVG_WAIT_DURATION);

    // longest talk duration
    fieldNames.addElement(LONGEST_TALK_DURATION);

    // longest wait duration
    fieldNames.addElement(LONGEST_WAIT_DURATION);

    // expected wait time
    fieldNames.addElement(EXPECTED_WAIT_TIME);

    // position in the queue
    fieldNames.addElement(POSITION_IN_QUEUE);

    // current wait duration
    fieldNames.addElement(CURRENT_WAIT_DURATION);

    // Parameter types come from getRowIdentifierType() (String) and Contact, so each named method
    // must exist here with exactly (String, Contact). Any failed lookup jumps to the empty catch,
    // and the mappings after it are never added.
    try {
      fieldToMethodMapping.put(LOGGED_IN_RESOURCES, this.getClass().getDeclaredMethod("numLoggedInResources", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(IN_SESSION_RESOURCES, this.getClass().getDeclaredMethod("numInSessionResources", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(AVAILABLE_RESOURCES, this.getClass().getDeclaredMethod("numAvailableResources", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(UNAVAILABLE_RESOURCES, this.getClass().getDeclaredMethod("numUnavailableResources", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(UNAVAILABLE_RESOURCES_WITH_REASON, this.getClass().getDeclaredMethod("numUnavailableResourcesWithReasonCode",
          Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(WORK_RESOURCES, this.getClass().getDeclaredMethod("numWorkResources", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(RESERVED_RESOURCES, this.getClass().getDeclaredMethod("numReservedResources", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(TOTAL_CONTACTS, this.getClass().getDeclaredMethod("numTotalContacts", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(CONTACTS_WAITING, this.getClass().getDeclaredMethod("numWaitingContacts", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(CONTACTS_HANDLED, this.getClass().getDeclaredMethod("numHandledContacts", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(CONTACTS_ABANDONED, this.getClass().getDeclaredMethod("numAbandonedContacts", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(CONTACTS_DEQUEUED, this.getClass().getDeclaredMethod("numDequeuedContacts", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(AVG_TALK_DURATION, this.getClass().getDeclaredMethod("avgTalkDuration", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(AVG_WAIT_DURATION, this.getClass().getDeclaredMethod("avgWaitDuration", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(LONGEST_TALK_DURATION, this.getClass().getDeclaredMethod("longestTalkDuration", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(LONGEST_WAIT_DURATION, this.getClass().getDeclaredMethod("longestWaitDuration", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(OLDEST_CONTACT_IN_QUEUE, this.getClass().getDeclaredMethod("oldestContactInQueue", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(EXPECTED_WAIT_TIME, this.getClass().getDeclaredMethod("expectedWaitTime", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(POSITION_IN_QUEUE, this.getClass().getDeclaredMethod("positionInQueue", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
      fieldToMethodMapping.put(CURRENT_WAIT_DURATION, this.getClass().getDeclaredMethod("currentWaitDuration", Class.forName(getRowIdentifierType()),
          Class.forName("com.cisco.contact.Contact")));
    } catch (ClassNotFoundException ignore) {
    } catch (NoSuchMethodException ignore) {
    }

    // Keys are the same strings as the OLD_ constants, mapping earlier column labels to the
    // current ones, e.g. "In-Session Resources" to "Talking Resources".
    oldToNewFieldNames.put("In-Session Resources", IN_SESSION_RESOURCES);
    oldToNewFieldNames.put("Available Resources", AVAILABLE_RESOURCES);
    oldToNewFieldNames.put("Unavailable Resources", UNAVAILABLE_RESOURCES);
  }

  /**
   * Every column is evaluated per ESD, so a row identifier is always required.
   */
  @Override
  public boolean hasRowIdentifier() {
    return true;
  }

  @Override
  public String getRowIdentifierType() {
    // The constructor passes this string to Class.forName when it resolves the column methods;
    // changing it changes the first parameter type every column method must declare.
    return "java.lang.String"; // ESD Name
  }

  /**
   * Returns true only for expected wait time, position in queue and current wait duration; a null
   * column gives false, and every other column ignores its Contact argument.
   */
  @Override
public boolean needsContact(String column) {
    if (column != null
        && (column.equals(EXPECTED_WAIT_TIME) || column.equals(POSITION_IN_QUEUE) || column.equals(CURRENT_WAIT_DURATION))) return true;

    return false;
  }

  /**
   * Gives -1 when the manager has no value, otherwise the stored Integer; resource counts are cast
   * to Integer, while contact counts below are stored as Long.
   */
  public Integer numLoggedInResources(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_LOGGED_IN_RESOURCES, rowIdentifier);
    if (o == null)
      return -1;
    else
      return (Integer) o;
  }

  public Integer numInSessionResources(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_IN_SESSION_RESOURCES, rowIdentifier);
    if (o == null)
      return -1;
    else
      return (Integer) o;
  }

  public Integer numAvailableResources(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_AVAILABLE_RESOURCES, rowIdentifier);
    if (o == null)
      return -1;
    else
      return (Integer) o;
  }

  public Integer numUnavailableResources(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_UNAVAILABLE_RESOURCES, rowIdentifier);
    if (o == null)
      return -1;
    else
      return (Integer) o;
  }

  /**
   * Unlike the numeric columns, a missing stat or a non-Map value yields null rather than -1.
   */
  public Map numUnavailableResourcesWithReasonCode(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_UNAVAILABLE_RESOURCES_REASONS_MAP, rowIdentifier);

    Map numNRAgentsReasonCodeMap = null;
    if (o instanceof Map)
      numNRAgentsReasonCodeMap = (Map) o;

    return numNRAgentsReasonCodeMap;
  }

  public Integer numWorkResources(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_WORK_RESOURCES, rowIdentifier);
    if (o == null)
      return -1;
    else
      return (Integer) o;
  }

  public Integer numReservedResources(String rowIdentifier, Contact c) {
    // Reserved resources are read from the NUM_SELECTED_RESOURCES stat.
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_SELECTED_RESOURCES, rowIdentifier);
    if (o == null)
      return -1;
    else
      return (Integer) o;
  }

  /**
   * Contact counters are stored as Long and narrowed with intValue(); a missing value still yields
   * -1.
   */
  public Integer numTotalContacts(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_TOTAL_CONTACTS, rowIdentifier);
    if (o == null)
      return -1;
    else
      return ((Long) o).intValue();
  }

  public Integer numWaitingContacts(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_WAITING_CONTACTS, rowIdentifier);
    if (o == null)
      return -1;
    else
      return ((Long) o).intValue();
  }

  public Integer numHandledContacts(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_HANDLED_CONTACTS, rowIdentifier);
    if (o == null)
      return -1;
    else
      return ((Long) o).intValue();
  }

  public Integer numAbandonedContacts(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_ABANDONED_CONTACTS, rowIdentifier);
    if (o == null)
      return -1;
    else
      return ((Long) o).intValue();
  }

  public Integer numDequeuedContacts(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_DEQUEUED_CONTACTS, rowIdentifier);
    if (o == null)
      return -1;
    else
      return ((Long) o).intValue();
  }

  public Integer avgTalkDuration(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.AVG_TALK_DURATION, rowIdentifier);
    if (o == null)
      return -1;
    else {
      // The value is narrowed to int first and then divided by 1000 with truncation, so 65432
      // gives 65.
      int dur = ((Long) o).intValue();
      return dur / 1000;
    }
  }

  public Integer avgWaitDuration(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.AVG_WAIT_DURATION, rowIdentifier);
    if (o == null)
      return -1;
    else {
      int dur = ((Long) o).intValue();
      return dur / 1000;
    }
  }

  public Integer longestTalkDuration(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.MAX_TALK_DURATION, rowIdentifier);
    if (o == null)
      return -1;
    else {
      int dur = ((Long) o).intValue();
      return dur / 1000;
    }
  }

  public Integer longestWaitDuration(String rowIdentifier, Contact c) {
    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.MAX_WAIT_DURATION, rowIdentifier);
    if (o == null)
      return -1;
    else {
      int dur = ((Long) o).intValue();
      return dur / 1000;
    }
  }

  public Integer oldestContactInQueue(String rowIdentifier, Contact c) {
    long currentTime = System.currentTimeMillis();
    // The current time is handed to the manager for this ESD before the stat is read; keep this
    // call ahead of getCSQStat.
    IAQRealTimeDataManager.instance().setEsdLongestCurrentlyWaiting(rowIdentifier, currentTime);

    Object o = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.LONGEST_CURRENTLY_WAITING_DURATION, rowIdentifier);
    if (o == null)
      return -1;
    else {
      int dur = ((Long) o).intValue();
      return dur / 1000;
    }
  }

  /**
   * Result = position × average handling time ÷ agents ÷ 1000, where agents = talking + work +
   * reserved, evaluated left to right in int arithmetic. Example: position 3, handling time
   * 120000, agents 4 gives 3*120000/4/1000 = 90.
   */
  public Integer expectedWaitTime(String rowIdentifier, Contact c) {
    Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
    Integer positionInQueueInt = positionInQueue(rowIdentifier, c);
    int index = positionInQueueInt.intValue();
    // A contact with no queue position is treated as joining behind everyone waiting. If the
    // waiting count is itself missing (-1), index becomes 0 and the result is 0.
    if (index == -1) {
      Integer numWaitingInt = numWaitingContacts(rowIdentifier, c);
      index = numWaitingInt.intValue() + 1;
    }

    // The manager's result vector follows this add order; the elementAt(0..3) reads below rely on
    // it.
    Vector<Integer> statsID = new Vector<Integer>(4);
    statsID.add(CsqStats.NUM_IN_SESSION_RESOURCES.getIdentifier());
    statsID.add(CsqStats.NUM_WORK_RESOURCES.getIdentifier());
    statsID.add(CsqStats.NUM_SELECTED_RESOURCES.getIdentifier());
    statsID.add(CsqStats.AVG_CALL_HANDLING_DURATION.getIdentifier());

    Vector<?> val = IAQRealTimeDataManager.instance().getCSQStat(statsID, rowIdentifier);
    // Any missing stat ends with -1 before the casts and unboxing below.
    if (val == null || val.contains(null))
      return -1;
    Integer numInSessionInt = (Integer) val.elementAt(0);
    Integer numWorkInt = (Integer) val.elementAt(1);
    Integer numReservedInt = (Integer) val.elementAt(2);
    int totalAgents = numInSessionInt.intValue() + numWorkInt.intValue() + numReservedInt.intValue();
    int avgCallHandlingTime = ((Long) val.elementAt(3)).intValue();

    int result = -1;
    // If there are zero agents or zero handling time, result stays -1 and no division by zero
    // happens.
    if (totalAgents != 0 && avgCallHandlingTime != 0)
      result = index * avgCallHandlingTime / totalAgents / 1000;

    rtdmLog.debug("EWT CSQ: " + rowIdentifier + " Position:" + index + " AvgCallHandlingTime:" + avgCallHandlingTime + " IS Rsrcs:"
        + numInSessionInt.intValue() + " WorkRsrcs:" + numWorkInt.intValue() + " ReservedRsrcs:" + numReservedInt.intValue() + " Total:" + totalAgents
        + " Result:" + result);

    return result;
  }

  /**
   * Returns -1 when the contact has no ICD channel or ICD contact, or when getChannel throws. A
   * null Contact also ends up here through the caught NullPointerException. Otherwise the manager
   * supplies the position.
   */
  public Integer positionInQueue(String rowIdentifier, Contact c) {
    ICDChannel icdChannel = null;
    try {
      icdChannel = (ICDChannel) c.getChannel(ICDChannel.class);
    } catch (Exception e) {
      // no ICD channel available; treated as not queued
    }

    if (icdChannel == null)
      return -1;

    CallContact icdContact = (CallContact) icdChannel.getICDContact();
    if (icdContact == null)
      return -1;

    int positionInQueue = IAQRealTimeDataManager.instance().getContactPositionInQueue(rowIdentifier, icdContact);
    return positionInQueue;
  }
  
  /**
   * Seconds this contact has waited on this ESD. Returns -1 when the contact, its stats or the ESD
   * cannot be resolved, or when it was handled without a blind transfer. Returns 0 when the ESD
   * was never contacted or the contact is not queued there.
   */
  public Integer currentWaitDuration(String rowIdentifier, Contact contact)
  {
    Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
    // The clock is read once, up front, and used as "now" in the final wait sum.
    long currentTime = System.currentTimeMillis();
    
    ICDChannel icdChannel = null;
    try {
      icdChannel = (ICDChannel) contact.getChannel(ICDChannel.class);
    } catch (Exception e) {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() Exception", e);
      return -1;
    }

    if (icdChannel == null) {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() icdChannel is null");
      return -1;
    }

    CallContact icdContact = (CallContact) icdChannel.getICDContact();
    if (icdContact == null) {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() icdContact is null");
      return -1;
    }

    int contactId = icdContact.getICDContactID();
    Map<Integer, ContactIAQStats> contactIAQTable = IAQRealTimeDataManager.instance().getContactIAQTable();

    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
    if (cIAQStats == null) {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() cIAQStats is null");
      return -1;
    }

    rtdmLog.debug(String.format("EsdICDReportingObject:currentWaitDuration() IsHandled: %b isBlindTransferred: %b", cIAQStats.getIsHandled(), icdContact.isBlindTransferred()));
    // A handled contact counts only if it was blind-transferred; such a contact goes on to the
    // wait calculation.
    if (cIAQStats.getIsHandled() && !icdContact.isBlindTransferred()) {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() returning -1");
      return -1;
    }

    int esdId = IAQRealTimeDataManager.instance().getEsdId(rowIdentifier);
    if (esdId == -1)
    {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() esdId is -1 for esd: " + rowIdentifier);
      return -1;
    }
    
    // From here on, the contact is known but not waiting on this ESD, so the method returns 0
    // rather than -1.
    EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);
    if (esdContacted == null)
    {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() esdContacted is null");
      return 0;
    }
    
    if (!esdContacted.getIsQueued())
    {
      rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() IsQueued false");
      return 0;
    }
    
    // Accumulated wait plus the time since the last wait timestamp; e.g. 30000 accumulated and
    // 10000 since gives 40000, returned as 40.
    long waitDuration = esdContacted.getTimeWaiting() + (currentTime - esdContacted.getLastTimeWaited());
    rtdmLog.debug("EsdICDReportingObject:currentWaitDuration() waitDuration: " + waitDuration);
    return (int) (waitDuration / 1000); 
  }

  /**
   * These labels are the keys of fieldNames and fieldToMethodMapping; renaming one changes the
   * column name that callers use.
   */
  public static final String LOGGED_IN_RESOURCES = "Logged-In Resources";
  public static final String OLD_IN_SESSION_RESOURCES = "In-Session Resources";
  public static final String OLD_AVAILABLE_RESOURCES = "Available Resources";
  public static final String OLD_UNAVAILABLE_RESOURCES = "Unavailable Resources";
  public static final String IN_SESSION_RESOURCES = "Talking Resources";
  public static final String AVAILABLE_RESOURCES = "Ready Resources";
  public static final String UNAVAILABLE_RESOURCES = "Not Ready Resources";
  public static final String UNAVAILABLE_RESOURCES_WITH_REASON = "Not Ready Resources With Reason";
  public static final String WORK_RESOURCES = "Work Resources";
  public static final String RESERVED_RESOURCES = "Reserved Resources";
  public static final String TOTAL_CONTACTS = "Total Contacts";
  public static final String CONTACTS_WAITING = "Contacts Waiting";
  public static final String OLDEST_CONTACT_IN_QUEUE = "Oldest Contact in Queue";
  public static final String CONTACTS_HANDLED = "Contacts Handled";
  public static final String CONTACTS_ABANDONED = "Contacts Abandoned";
  public static final String CONTACTS_DEQUEUED = "Contacts Dequeued";
  public static final String AVG_TALK_DURATION = "Avg Talk Duration";
  public static final String AVG_WAIT_DURATION = "Avg Wait Duration";
  public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";
  public static final String LONGEST_WAIT_DURATION = "Longest Wait Duration";
  public static final String EXPECTED_WAIT_TIME = "Expected Wait Time";
  public static final String POSITION_IN_QUEUE = "Position in Queue";
  public static final String CURRENT_WAIT_DURATION = "Current Wait Duration";
}
