/*
 * Holds in-memory real-time statistics at four levels: overall totals, one entry per ESD keyed by
 * Integer id, one per resource keyed by String id, and one per contact keyed by Integer id.
 * syncCSQWaitingContacts checks an ESD's waiting contacts against the contacts known to ContactMgr
 * and forces a dequeue once a contact has been missing too often. getRsrcDurationInState and
 * updateAvgCallHandlingDuration derive time-based values from stored timestamps. setStat replaces
 * one counter or duration, chosen by a numeric type code, with a value supplied by the caller. The
 * tables are shared fields, and the methods lock different objects: the ESD table in one case, the
 * instance in another.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The statistics objects live in the four fields below, and every method here works by looking
 * entries up in them by id.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener,
                                                     LogLevels, LogRealTimeFailures, Mnemonics,
                                                     DataStructureMonitor {

  /**
   * One static log shared by all instances; the debug output of every method below goes through
   * it.
   */
  private static Log rtdmLog = Log.getLog("ICD_RTDM");

  /**
   * Overall totals, replaced field by field through setStat codes 11 to 17.
   */
  private OverallIAQStats overallIAQStats = new OverallIAQStats();
  /**
   * Keyed by the resource id String; read by getRsrcDurationInState and by setStat codes 62 to 67
   * and 69.
   */
  private Hashtable resourceIAQTable = new Hashtable<>();
  /**
   * Keyed by Integer ESD id. updateAvgCallHandlingDuration synchronizes on this table object,
   * while setStat synchronizes on the manager instance.
   */
  private Hashtable esdIAQTable = new Hashtable<>();
  /**
   * Keyed by Integer contact id; syncCSQWaitingContacts looks here before falling back to the
   * campaign contact table.
   */
  private Hashtable contactIAQTable = new Hashtable<>();

  // How many times a waiting contact may be found missing from CM before it is removed
  public static int WAITING_CONTACT_MISMATCH_THRESHOLD = 1;

  /**
   * Walks one ESD's waiting contacts. A contact matches when ContactMgr returns a contact for its
   * key and that contact's ESD list holds this ESD id; each miss raises the contact's mismatch
   * count. When the count exceeds WAITING_CONTACT_MISMATCH_THRESHOLD, the contact is dequeued and
   * unlinked from the ESD. It is dropped from the contact table only if it is already
   * disconnected.
   */
  private void syncCSQWaitingContacts(EsdIAQStats esdIAQStats) {
    Hashtable waitingContacts = esdIAQStats.getWaitingContacts();

    com.cisco.wf.subsystems.rmcm.CallContact c = null;
    String s = null;
    // Keys are the contact id strings passed to ContactMgr.getRmCmContact, and each value is a
    // MismatchCounter that carries the numeric contact id used for the other tables.
    Enumeration e = waitingContacts.keys();
    while ( e.hasMoreElements() ) {
      s = (String) e.nextElement();
      MismatchCounter mc = (MismatchCounter) waitingContacts.get(s);
      int intCtId = mc.getContactId();

      // The key is boxed to Integer to match the keys of the contact tables. Contacts held in
      // neither table get null here, and the reconciliation still goes ahead for them.
      ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(intCtId));
      if ( cIAQStats == null ) {
        cIAQStats = (ContactIAQStats)CampaignIAQStats.getContactIAQTable().get(new Integer(intCtId));
      }

      // Ignore conf to RP contacts here.
      if ( cIAQStats != null ) {
        // Skipped contacts never have their mismatch count raised, so they are never force-removed
        // by this method.
        if ( cIAQStats.getIsConfToRPContact() ) {
          rtdmLog.debug("syncCSQWaitingContacts, ignoring contact: " + intCtId + "["+s+"] since this is a conf to RP contact");
          continue;
        }
      }

      // A null result means CM no longer knows the contact, and that case counts as a mismatch
      // just like a wrong ESD list.
      c = (com.cisco.wf.subsystems.rmcm.CallContact)ContactMgr.getRmCmContact(s);
      if ( c != null ) {
        // The ESD id is boxed so that contains, which compares with equals, can match the Integer
        // elements of the ESD list.
        if ( c.getESDs().contains(new Integer(esdIAQStats.getEsdId())) )
          continue;
      }
      // The count is raised before the comparison. If each call adds one, then with the threshold
      // at 1 the first miss leaves the count at 1 and the contact stays, and a second miss makes
      // it 2 > 1, which triggers removal.
      esdIAQStats.incrementMismatchCount(s);
      rtdmLog.debug(DEBUG, "syncCSQWaitingContacts, getMismatchCount returns: " + esdIAQStats.getMismatchCount(s));
      if ( esdIAQStats.getMismatchCount(s) > WAITING_CONTACT_MISMATCH_THRESHOLD ) {
        rtdmLog.log( "STAT_CONDITION_FAILED", new Object[] {
                getModuleInfo(),
                "Waiting contacts in RTDM and CM should match. Manually removing waiting ct:" + s +
                " from ESDIAQStats:" + esdIAQStats.getEsdName() + "(" + esdIAQStats.getEsdId() + ")",
                "ESDIAQStats"
        } );
        // The forced removal goes through the normal dequeue handler, using 0 for the second
        // argument and the current time as the dequeue time.
        contactDequeued(mc.getContactId(), 0, s, esdIAQStats.getEsdId(), System.currentTimeMillis());
        esdIAQStats.removeAssociatedContact(mc.getContactId());
        if ( cIAQStats != null ) {
          // A contact still connected keeps its table entry, because it may still be in use
          // outside this ESD.
          if ( cIAQStats.getIsDisconnected() ) {
            rtdmLog.debug("Manually removing contact: " + s + " from RTDM contact table");
            contactIAQTable.remove(new Integer(mc.getContactId()));
          }
        }
        // The dequeue and unlink above may already have removed the key. If it is still present,
        // the waiting count is lowered directly and the longest-waiting value is recomputed as of
        // now.
        if ( esdIAQStats.getWaitingContacts().containsKey(s) ) {
          rtdmLog.log( "STAT_CONDITION_FAILED", new Object[] {
                  getModuleInfo(),
                          "Removing ct: " + s + " from CSQ:" + esdIAQStats.getEsdName() + 
                          "(" + esdIAQStats.getEsdId() + ") list of waiting cts",
                          "ESDIAQStats"
          } );
          esdIAQStats.decrementNumWaitingContacts(s);
          setEsdLongestCurrentlyWaiting(esdIAQStats, System.currentTimeMillis());
        }
      } // if
    } // while
  } // syncCSQWaitingContacts

  /**
   * Returns the milliseconds since the resource last changed state and stores that value on its
   * stats. For example, a change at 1000 read at 4500 gives 3500. An unknown resource id returns
   * -1, so a caller must treat a negative result as not found.
   */
  public long getRsrcDurationInState(String rsrcId) {
    long currentTime  = System.currentTimeMillis();
    ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
    if (rIAQStats != null) {
      rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());
      return rIAQStats.getDurationInState();
    } else {
      return -1;
    }

  }

  /**
   * Folds one handling interval into the ESD's running average using the incremental mean x - (x -
   * y) / z. Here z is the handled count after the increment, so the new interval is already
   * included. For example, with an average of 120000 over 3 contacts and a new interval of 80000,
   * z becomes 4 and the result is 120000 - 40000 / 4 = 110000. Long division truncates, so small
   * differences can be lost. An unknown ESD id changes nothing.
   */
  public void updateAvgCallHandlingDuration(ResourceIAQStats rIAQStats, long currentTime, long lastHandledTime, int esdID) {

    // This locks the ESD table object, so it does not exclude concurrent setStat calls, which lock
    // the manager instance.
    synchronized (esdIAQTable) {
    EsdIAQStats esdIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdID));
    if (esdIAQStats != null)  {
      esdIAQStats.incrementNumTotalHandledContacts();
      long x = esdIAQStats.getAvgCallHandlingDuration();
      long y = currentTime - lastHandledTime;
      long z = esdIAQStats.getNumTotalHandledContacts();
      // The z == 0 branch uses the raw interval as the average, so no division by zero can happen.
      esdIAQStats.setAvgCallHandlingDuration((z==0)?y:x-(x-y)/z);
    }
    }
   
  } // updateAvgCallHandlingDuration

  /**
   * typeOfStats selects the target: codes 11 to 17 go to the overall totals, 41 to 48 to an ESD
   * whose id must be an Integer, and 62 to 67 and 69 to a resource whose id must be a String.
   * valueOfStat must be a Long, or the cast throws ClassCastException. Codes outside these lists,
   * 68 among them, return without any effect.
   */
  public synchronized void setStat(int typeOfStats, Object idOfStat, Object valueOfStat) {
    switch(typeOfStats) {
      case 11:
        Long o_numHandled =  (Long)valueOfStat;
        overallIAQStats.overwriteNumHandledContacts(o_numHandled);
        // The level check keeps the message string from being built when XDEBUG output is off,
        // which matters because every setStat call would otherwise build one.
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteNumHandledContacts(" +
               o_numHandled.longValue() + ")");
        }
        break;
      case 12:
        Long o_numAbandoned =  (Long)valueOfStat;
        overallIAQStats.overwriteNumAbandonedContacts(o_numAbandoned);
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteNumAbandonedContacts(" +
               o_numAbandoned.longValue() + ")");
        }
        break;
      case 13:
        Long o_avgTalkDuration =  (Long)valueOfStat;
        overallIAQStats.overwriteAvgTalkDuration(o_avgTalkDuration);
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteAvgTalkDuration(" +
               o_avgTalkDuration.longValue() + ")");
        }
        break;
      case 14:
        Long o_maxTalkDuration =  (Long)valueOfStat;
        overallIAQStats.overwriteLongestTalkDuration(o_maxTalkDuration);
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteLongestTalkDuration(" +
               o_maxTalkDuration.longValue()+ ")");
        }
        break;
      case 15:
        Long o_avgWaitDuration =  (Long)valueOfStat;
        overallIAQStats.overwriteAvgWaitDuration(o_avgWaitDuration);
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteAvgWaitDuration(" +
               o_avgWaitDuration.longValue() + ")");
        }
        break;
      case 16:
        Long o_maxWaitDuration =  (Long)valueOfStat;
        overallIAQStats.overwriteLongestWaitDuration(o_maxWaitDuration);
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteLongestWaitDuration(" +
               o_maxWaitDuration.longValue()+ ")");
        }
        break;
      case 17:
        Long o_numCompletedContacts = (Long)valueOfStat;
        overallIAQStats.overwriteNumCompletedContacts(o_numCompletedContacts);
        if ( rtdmLog.isEnabled(XDEBUG) ) {
          rtdmLog.debug(XDEBUG, "OverallIAQStats.overwriteNumCompletedContacts(" +
               o_numCompletedContacts.longValue() + ")");
        }
        break;
      // The ESD cases from 41 to 48 share one shape: look up by Integer id, overwrite one field,
      // then log at XDEBUG.
      case 41:
        // An id of another type, or an ESD id absent from the table, is ignored silently, and in
        // that case the value is never cast.
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            // The value is cast only after the ESD is found, so a wrong value type on an unknown
            // id does not throw.
            Long csq_numHandledContacts = (Long)valueOfStat;
            eIAQStats.overwriteNumHandledContacts(csq_numHandledContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteNumHandledContacts(" +
                   csq_numHandledContacts.longValue() + ")");
            }
          }
        }
        break;            
      case 42:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            Long csq_numAbandonedContacts = (Long)valueOfStat;
            eIAQStats.overwriteNumAbandonedContacts(csq_numAbandonedContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteNumAbandonedContacts(" +
                   csq_numAbandonedContacts.longValue() + ")") ;
            }
          }
        }
        break;
      case 43:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            // Only the ESD level has a dequeued-contacts counter among the three levels set here.
            Long csq_numDequeuedContacts = (Long)valueOfStat;
            eIAQStats.overwriteNumDequeuedContacts(csq_numDequeuedContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() +
                   ", " + esdId + ").overwriteNumDequeuedContacts(" +
                   csq_numDequeuedContacts.longValue() + ")");
            }
          }
        }
        break;
      case 44:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            Long csq_avgTalkDuration = (Long)valueOfStat;
            eIAQStats.overwriteAvgTalkDuration(csq_avgTalkDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteAvgTalkDuration(" + 
                   csq_avgTalkDuration.longValue() + ")");
            }
          }
        }
        break;
      case 45:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            Long csq_maxTalkDuration = (Long)valueOfStat;
            eIAQStats.overwriteLongestTalkDuration(csq_maxTalkDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteLongestTalkDuration(" + 
                   csq_maxTalkDuration.longValue() + ")");
            }
          }
        }
        break;
      case 46:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            Long csq_avgWaitDuration = (Long)valueOfStat;
            eIAQStats.overwriteAvgWaitDuration(csq_avgWaitDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteAvgWaitDuration(" + 
                   csq_avgWaitDuration.longValue() + ")");
            }
          }
        }
        break;
      case 47:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            Long csq_maxWaitDuration = (Long)valueOfStat;
            eIAQStats.overwriteLongestWaitDuration(csq_maxWaitDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteLongestWaitDuration(" + 
                   csq_maxWaitDuration.longValue()+ ")");
            }
          }
        }
        break;
      case 48:
        if (idOfStat instanceof Integer) {
          Integer esdId = (Integer)idOfStat;
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
          if ( eIAQStats != null ) {
            Long csq_numCompletedContacts  = (Long)valueOfStat;
            eIAQStats.overwriteNumCompletedContacts(csq_numCompletedContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "EsdIAQStats(" + eIAQStats.getEsdName() + 
                   ", " + esdId + ").overwriteNumCompletedContacts(" + 
                   csq_numCompletedContacts.longValue() + ")");
            }
          }
        }
        break;
      // The resource cases from 62 to 69 key by the String resource id; an Integer id here is
      // ignored even if it names an ESD.
      case 62:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            Long rsrc_numPresentedContacts = (Long)valueOfStat;
            rIAQStats.overwriteNumPresentedContacts(rsrc_numPresentedContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteNumPresentedContacts(" +
                   rsrc_numPresentedContacts.longValue() + ")");
            }
          }
        }
        break;
      case 63:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            Long rsrc_numHandledContacts = (Long)valueOfStat;
            rIAQStats.overwriteNumHandledContacts(rsrc_numHandledContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteNumHandledContacts(" +
                   rsrc_numHandledContacts.longValue() + ")");             
            }
          }
        }
        break;
      case 64:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            Long rsrc_avgTalkDuration = (Long)valueOfStat;
            rIAQStats.overwriteAvgTalkDuration(rsrc_avgTalkDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteAvgTalkDuration(" +
                   rsrc_avgTalkDuration.longValue() + ")");
            }
          }
        }
        break;
      case 65:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            Long rsrc_maxTalkDuration = (Long)valueOfStat;
            rIAQStats.overwriteLongestTalkDuration(rsrc_maxTalkDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteLongestTalkDuration(" +
                   rsrc_maxTalkDuration.longValue() + ")");
            }
          }
        }
        break;
      case 66:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            // Hold-duration codes 66 and 67 exist only for resources; the overall and ESD levels
            // have no matching case.
            Long rsrc_avgHoldDuration = (Long)valueOfStat;
            rIAQStats.overwriteAvgHoldDuration(rsrc_avgHoldDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteAvgHoldDuration(" +
                   rsrc_avgHoldDuration.longValue() + ")");
            }
          }
        }
        break;
      case 67:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            Long rsrc_maxHoldDuration = (Long)valueOfStat;
            rIAQStats.overwriteLongestHoldDuration(rsrc_maxHoldDuration);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteLongestHoldDuration(" +
                   rsrc_maxHoldDuration.longValue() + ")");
            }
          }
        }
        break;
      // The resource completed-contacts counter uses code 69, not 68, so code 68 falls through to
      // default.
      case 69:
        if (idOfStat instanceof String) {
          String rsrcId = (String)idOfStat;
          ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcId);
          if ( rIAQStats != null ) {
            Long rsrc_numCompletedContacts  = (Long)valueOfStat;
            rIAQStats.overwriteNumCompletedContacts(rsrc_numCompletedContacts);
            if ( rtdmLog.isEnabled(XDEBUG) ) {
              rtdmLog.debug(XDEBUG, "ResourceIAQStats(" + rIAQStats.getResourceName() 
                   + ", " + rsrcId + ").overwriteNumCompletedContacts(" +
                   rsrc_numCompletedContacts.longValue() + ")");
            }
          }
        }
        break;
      // Unknown codes return quietly, with no log entry, so a caller passing a wrong code gets no
      // sign that nothing was set.
      default:
        return;
    } // switch
  } // setStat

} // class
