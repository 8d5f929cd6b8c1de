/*
 * Publishes contact-center-wide real-time statistics as named report fields, each computed by a
 * method of this class. The constructor builds three lookup structures inherited from
 * ReportingObject: fieldNames holds the field order, fieldToMethodMapping ties each field name to
 * a reflective Method taking (String, Contact), and oldToNewFieldNames maps retired field names
 * onto current ones. All stat methods except currentWaitDuration read one numbered overall
 * statistic from the IAQRealTimeDataManager singleton, return -1 when it is null, and
 * integer-divide duration values by 1000. currentWaitDuration is the one method that reads its
 * Contact argument, and needsContact reports true only for its field.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfframework.obj.ReportingObject;

import java.util.Hashtable;

public class OverallICDReportingObject extends ReportingObject
{
  /**
   * Each of these string values serves two roles: it is the field name registered in fieldNames
   * and the key in fieldToMethodMapping. Changing a value therefore renames the field everywhere
   * it is looked up by that string.
   */
  public static final String CSQS = "CSQs";
  public static final String LOGGED_IN_RESOURCES = "Logged-In Resources";

  // field names beginning with Old are old values which were replaced with new names;
  // they are mapped to the new field names in oldToNewFieldNames.
  public static final String OLD_IN_SESSION_RESOURCES = "In-Session Resources";
  public static final String OLD_AVAILABLE_RESOURCES = "Available Resources";
  public static final String OLD_UNVAILABLE_RESOURCES = "Unavailable Resources";

  // current names
  public static final String IN_SESSION_RESOURCES = "Talking Resources";
  /**
   * The constant names keep the older wording, such as IN_SESSION, while the values are the
   * current display strings. The constructor maps each OLD_ value onto the matching value here,
   * for example "Available Resources" to "Ready Resources".
   */
  public static final String AVAILABLE_RESOURCES = "Ready Resources";
  public static final String UNVAILABLE_RESOURCES = "Not Ready Resources";
  public static final String WORK_RESOURCES = "Work Resources";
  public static final String RESERVED_RESOURCES = "Reserved Resources";

  /**
   * Inbound contact and duration fields. Each one is registered in the constructor and backed by a
   * method below.
   */
  public static final String TOTAL_CONTACTS = "Total Contacts";
  public static final String CONTACTS_WAITING = "Contacts Waiting";
  public static final String OLDEST_CONTACT_IN_QUEUE = "Oldest Contact in Queue";
  public static final String CONTACTS_HANDLED = "Contacts Handled";
  public static final String CONTACTS_ABANDONED = "Contacts Abandoned";
  public static final String AVG_TALK_DURATION = "Avg Talk Duration";
  public static final String AVG_WAIT_DURATION = "Avg Wait Duration";
  public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";
  public static final String LONGEST_WAIT_DURATION = "Longest Wait Duration";
  public static final String CURRENT_WAIT_DURATION = "Current Wait Duration";

  /**
   * Outbound fields use short labels such as "Active". These strings must stay distinct from every
   * other field name, because they share the same fieldNames list and fieldToMethodMapping keys.
   */
  public static final String OB_CONTACTS_PREVIEWED = "Preview";
  public static final String OB_CONTACTS_CONNECTED = "Connected";
  public static final String OB_CONTACTS_ACTIVE = "Active";
  public static final String OB_CONTACTS_TIMED_OUT = "Timed-Out";
  public static final String OB_CONTACTS_OFFERED = "Offered";
  public static final String OB_CONTACTS_ACCEPTED = "Accepted";
  public static final String OB_CONTACTS_REJECTED = "Rejected";
  public static final String OB_CONTACTS_CLOSED = "Closed";
  public static final String OB_VOICE_CALLS = "Voice";
  public static final String OB_ANSWERING_MACHINE = "Answering Machine";
  public static final String OB_INVALID_NUMBER = "Invalid Number";
  public static final String OB_REQUESTED_CALLBACK = "Requested Callback";
  public static final String OB_AVG_TALK_DURATION = "Avg Outbound Talk Duration";
  public static final String OB_LONGEST_TALK_DURATION = "Longest Outbound Talk Duration";

  public OverallICDReportingObject()
  {
    // The addElement order fixes field order in fieldNames: CSQs first, then the resource counts,
    // contact counts and durations. This order is independent of the order of the
    // fieldToMethodMapping puts below.
    fieldNames.addElement(CSQS);
    fieldNames.addElement(LOGGED_IN_RESOURCES);
    fieldNames.addElement(IN_SESSION_RESOURCES);
    fieldNames.addElement(AVAILABLE_RESOURCES);
    fieldNames.addElement(UNVAILABLE_RESOURCES);
    fieldNames.addElement(WORK_RESOURCES);
    fieldNames.addElement(RESERVED_RESOURCES);
    fieldNames.addElement(TOTAL_CONTACTS);
    fieldNames.addElement(CONTACTS_WAITING);
    fieldNames.addElement(OLDEST_CONTACT_IN_QUEUE);
    fieldNames.addElement(CONTACTS_HANDLED);
    fieldNames.addElement(CONTACTS_ABANDONED);
    fieldNames.addElement(AVG_TALK_DURATION);
    fieldNames.addElement(AVG_WAIT_DURATION);
    fieldNames.addElement(LONGEST_TALK_DURATION);
    fieldNames.addElement(LONGEST_WAIT_DURATION);
    fieldNames.addElement(CURRENT_WAIT_DURATION);
    
    // Outbound fields are appended after all inbound fields, so inserting a new inbound field here
    // would shift every outbound position by one.
    fieldNames.addElement(OB_CONTACTS_PREVIEWED);
    fieldNames.addElement(OB_CONTACTS_CONNECTED);
    fieldNames.addElement(OB_CONTACTS_ACTIVE);
    fieldNames.addElement(OB_CONTACTS_TIMED_OUT);
    fieldNames.addElement(OB_CONTACTS_OFFERED);
    fieldNames.addElement(OB_CONTACTS_ACCEPTED);
    fieldNames.addElement(OB_CONTACTS_REJECTED);
    fieldNames.addElement(OB_CONTACTS_CLOSED);
    fieldNames.addElement(OB_VOICE_CALLS);
	fieldNames.addElement(OB_ANSWERING_MACHINE);
    fieldNames.addElement(OB_INVALID_NUMBER);
    fieldNames.addElement(OB_REQUESTED_CALLBACK);
	fieldNames.addElement(OB_AVG_TALK_DURATION);
    fieldNames.addElement(OB_LONGEST_TALK_DURATION);

      // init fieldToMethodMapping
    try
    {
      // Each lookup resolves the parameter list from getRowIdentifierType(), which gives String,
      // plus Contact. Every mapped method must therefore keep exactly the signature (String,
      // Contact). getDeclaredMethod on getClass() searches only the runtime class, not its
      // superclasses. A thrown exception ends the whole try block, so any mappings after the
      // failing one are not added, while oldToNewFieldNames is still filled in.
      fieldToMethodMapping.put(OLDEST_CONTACT_IN_QUEUE, this.getClass().
                getDeclaredMethod("oldestContactInQueue", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      // The CSQs field is backed by numESDs. The method name and the field name differ, so the
      // mapping is the only link between them.
      fieldToMethodMapping.put(CSQS, this.getClass().
                getDeclaredMethod("numESDs", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(LOGGED_IN_RESOURCES, this.getClass().
                getDeclaredMethod("numLoggedInResources", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(IN_SESSION_RESOURCES, this.getClass().
                getDeclaredMethod("numInSessionResources", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(AVAILABLE_RESOURCES, this.getClass().
                getDeclaredMethod("numAvailableResources", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(UNVAILABLE_RESOURCES, this.getClass().
                getDeclaredMethod("numUnavailableResources", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(WORK_RESOURCES, this.getClass().
                getDeclaredMethod("numWorkResources", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(RESERVED_RESOURCES, this.getClass().
                getDeclaredMethod("numReservedResources", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(TOTAL_CONTACTS, this.getClass().
                getDeclaredMethod("numTotalContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(CONTACTS_WAITING, this.getClass().
                getDeclaredMethod("numWaitingContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(CONTACTS_HANDLED, this.getClass().
                getDeclaredMethod("numHandledContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(CONTACTS_ABANDONED, this.getClass().
                getDeclaredMethod("numAbandonedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(AVG_TALK_DURATION, this.getClass().
                getDeclaredMethod("avgTalkDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(AVG_WAIT_DURATION, this.getClass().
                getDeclaredMethod("avgWaitDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(LONGEST_TALK_DURATION, this.getClass().
                getDeclaredMethod("longestTalkDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(LONGEST_WAIT_DURATION, this.getClass().
                getDeclaredMethod("longestWaitDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(CURRENT_WAIT_DURATION, this.getClass().
                getDeclaredMethod("currentWaitDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      // Outbound mappings are put in a different order from the fieldNames order. This is harmless
      // because the mapping is keyed by name, not position.
      fieldToMethodMapping.put(OB_CONTACTS_ACTIVE, this.getClass().
                getDeclaredMethod("numOutboundActiveContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_PREVIEWED, this.getClass().
                getDeclaredMethod("numOutboundPreviewedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_CONNECTED, this.getClass().
                getDeclaredMethod("numOutboundConnectedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_TIMED_OUT, this.getClass().
                getDeclaredMethod("numOutboundTimedOutContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_OFFERED, this.getClass().
                getDeclaredMethod("numOutboundOfferedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_ACCEPTED, this.getClass().
                getDeclaredMethod("numOutboundAcceptedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_REJECTED, this.getClass().
                getDeclaredMethod("numOutboundRejectedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_CONTACTS_CLOSED, this.getClass().
                getDeclaredMethod("numOutboundClosedContacts", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_VOICE_CALLS, this.getClass().
                getDeclaredMethod("numOutboundVoiceCalls", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_ANSWERING_MACHINE, this.getClass().
                getDeclaredMethod("numOutboundAnsweringMachine", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_INVALID_NUMBER, this.getClass().
                getDeclaredMethod("numOutboundInvalidNumber", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_REQUESTED_CALLBACK, this.getClass().
                getDeclaredMethod("numOutboundRequestedCallback", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_AVG_TALK_DURATION, this.getClass().
                getDeclaredMethod("avgOutboundTalkDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));
      fieldToMethodMapping.put(OB_LONGEST_TALK_DURATION, this.getClass().
                getDeclaredMethod("longestOutboundTalkDuration", new Class[]{Class.forName(getRowIdentifierType()),
                                  Class.forName("com.cisco.contact.Contact")}));

    }
    catch (ClassNotFoundException e)
    {
      // ASSERT: for valid classnames
    }
    catch (NoSuchMethodException e)
    {
      // ASSERT: for valid methodnames
    }

    // These legacy names appear only here, as keys. None of them is added to fieldNames or
    // fieldToMethodMapping.
    oldToNewFieldNames.put(OLD_IN_SESSION_RESOURCES, IN_SESSION_RESOURCES);
    oldToNewFieldNames.put(OLD_AVAILABLE_RESOURCES, AVAILABLE_RESOURCES);
    oldToNewFieldNames.put(OLD_UNVAILABLE_RESOURCES, UNVAILABLE_RESOURCES);

  }  // OverallICDReportingObject

  /** returns true if this reporting object has a row identifier. */
  public boolean hasRowIdentifier()
  {
    // This object reports a single set of overall values with no per-row key. This matches every
    // stat method ignoring its String custId argument.
    return false;

  } // hasRowIdentifier()

  /** returns the java type of the id. */
  public String getRowIdentifierType()
  {
    // Besides describing the row id, this value is passed to Class.forName during construction to
    // build each reflective signature. Here "java.lang.String" resolves to String.class, matching
    // the custId parameter. Returning another type would make every getDeclaredMethod call fail.
    return "java.lang.String";
  } // getRowIdentifierType

  /** returns true if the specified field name is a method which requires a contact object for evaluation. */
  public boolean needsContact(String fieldName)
  {
    // A null field name yields false rather than a NullPointerException.
    if (fieldName != null)
    {
      // CURRENT_WAIT_DURATION is the only field whose method dereferences the contact. Every other
      // method accepts a null Contact unchanged.
      if (fieldName.equals(CURRENT_WAIT_DURATION) )
      {
        return true;
      }
    }
    return false;

  } // needsContact()

  // The numeric arguments to getOverallStat are overall IAQ statistic ids.
  public Integer numESDs(String custId, Contact contact)
  {
    // Statistic 1 is read as an Integer. The -1 returned for a missing value is a sentinel,
    // distinct from any count the cast can yield.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(1);
    if (obj == null)
    {
      return new Integer(-1);
    }
    return (Integer)obj;
  } // numESDs()

  public Integer numLoggedInResources(String custId, Contact contact)
  {
    // Same pattern with statistic 2. Statistics 1 through 7 are cast directly to Integer, unlike
    // the Long-based statistics from 8 upward.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(2);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return (Integer)obj;
  } // numLoggedInResources()

  public Integer numInSessionResources(String custId, Contact contact)
  {
    // Statistic 3 backs the field now displayed as "Talking Resources".
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(3);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return (Integer)obj;
  } // numInSessionResources()

  public Integer numAvailableResources(String custId, Contact contact)
  {
    // Statistic 4 backs "Ready Resources". Null again maps to -1.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(4);

    if (obj == null)
    {
      return new Integer(-1);
    }

    return (Integer)obj;
  }

  public Integer numUnavailableResources(String custId, Contact contact)
  {
    // Statistic 5 backs "Not Ready Resources".
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(5);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return (Integer)obj;
  } // numUnavailableResources()

  public Integer numWorkResources(String custId, Contact contact)
  {
    // Statistic 6, read as an Integer like the other resource counts.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(6);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return (Integer)obj;
  } // numWorkResources()

  public Integer numReservedResources(String custId, Contact contact)
  {
    // Statistic 7 is the last statistic cast straight to Integer.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(7);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return (Integer)obj;
  } // numReservedResources()

  public Integer numTotalContacts(String custId, Contact contact)
  {
    // From statistic 8 onward the stored value is a Long. It is narrowed with intValue, which
    // keeps the low 32 bits of the long.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(8);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } // numTotalContacts()

  public Integer numWaitingContacts(String custId, Contact contact)
  {
    // Statistic 9, narrowed from Long the same way.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(9);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } // numWaitingContacts()

  public Integer numHandledContacts(String custId, Contact contact)
  {
    // Statistic 11 is used here, skipping 10, because id 10 is read by oldestContactInQueue as a
    // duration.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(11);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } // numHandledContacts()

  public Integer numAbandonedContacts(String custId, Contact contact)
  {
    // Statistic 12, narrowed from Long to int.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(12);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } // numAbandonedContacts()

  public Integer avgTalkDuration(String custId, Contact contact)
  {
    // Duration statistics run 13 to 16 as avg talk, longest talk, avg wait and longest wait. This
    // is not the order in which the methods appear.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(13);
    if (obj == null)
    {
      return new Integer(-1);
    }

    // The Long is narrowed to int first and then integer-divided, which truncates toward zero. For
    // example, 45999 becomes 45 and 999 becomes 0. The -1 sentinel is returned before the
    // division, so it is never scaled.
    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  } // avgTalkDuration()

  public Integer avgWaitDuration(String custId, Contact contact)
  {
    // Statistic 15, whereas the neighbouring longestTalkDuration uses 14.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(15);
    if (obj == null)
    {
      return new Integer(-1);
    }

    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  } // avgWaitDuration()

  public Integer longestTalkDuration(String custId, Contact contact)
  {
    // Statistic 14, divided by 1000 like the other durations.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(14);
    if (obj == null)
    {
      return new Integer(-1);
    }

    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  } // longestTalkDuration()

  public Integer longestWaitDuration(String custId, Contact contact)
  {
    // Statistic 16, the last of the inbound duration ids.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(16);
    if (obj == null)
    {
      return new Integer(-1);
    }

    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  } // longestWaitDuration()

  public Integer oldestContactInQueue(String custId, Contact contact)
  {
    // Statistic 10 is treated as a duration and divided by 1000, unlike the neighbouring count
    // statistics 9 and 11.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(10);
    if (obj == null)
    {
      return new Integer(-1);
    }

    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  } // oldestContactInQueue()

	public Integer currentWaitDuration(String custId, Contact contact)
  {
		// The clock is read before the channel and table lookups, so the elapsed time is measured
		// from the moment of the call.
		long currentTime = System.currentTimeMillis();
    ICDChannel icdChannel = null;
    try 
    {
      // Any exception here is swallowed and leaves icdChannel null, which leads to -1. This
      // includes the NullPointerException raised when contact itself is null.
      icdChannel = (ICDChannel)contact.getChannel(ICDChannel.class);
    } 
    catch (Exception e) 
    {
    }
    
    if (icdChannel == null) 
    {
      return new Integer(-1);
    }
  
    // getICDContact's result is cast to CallContact because getICDContactID comes from that type.
    // A null contact also yields -1.
    CallContact icdContact = (CallContact)icdChannel.getICDContact();
    if (icdContact == null) 
    {
      return new Integer(-1);
    }

    int contactId = icdContact.getICDContactID();

    // Find the contact entry in the hashtable...
    Hashtable contactIAQTable = IAQRealTimeDataManager.instance().getContactIAQTable();
    // The per-contact table is keyed by the Integer form of the ICD contact id. A contact with no
    // entry yields -1, the same sentinel as the other failure paths.
    ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
    if (cIAQStats == null) 
    {
      return new Integer(-1);
    }
	  
		int waitDuration = -1;
    // A handled contact reports zero wait regardless of its creation time. Otherwise the wait is
    // now minus getTimeCreated, in milliseconds.
    if ( cIAQStats.getIsHandled() == true ) 
    {
      waitDuration = 0;
    } 
    else 
    {
			// Example: created at 1,000,000 and now 1,012,500 gives 12500, which becomes 12 after
			// the division below.
			waitDuration = (int) (currentTime - cIAQStats.getTimeCreated());
    }

		// Integer division truncates, so waits under one second report 0, the same value a handled
		// contact reports.
		return new Integer(waitDuration/1000);
	
  } // currentWaitDuration()

	public Integer numOutboundPreviewedContacts(String custId, Contact contact)
  {
	
    // Outbound statistics use ids 18 to 31. Here 19 is previewed, 20 connected and 18 active, and
    // the ids do not follow the method order.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(19);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  
  } // numOutboundPreviewedContacts()

	public Integer numOutboundConnectedContacts(String custId, Contact contact)
  {
	
    // Statistic 20, narrowed from Long to int.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(20);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } 

	public Integer numOutboundActiveContacts(String custId, Contact contact)
  {
    // Statistic 18, the lowest outbound id read in this class.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(18);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  }

	public Integer numOutboundTimedOutContacts(String custId, Contact contact)
  {
	
    // Statistic 31, the highest id read in this class.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(31);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  
  } // numOutboundTimedOutContacts()

	public Integer numOutboundOfferedContacts(String custId, Contact contact)
  {
     
		// Statistic 21, returning -1 when the manager has no value.
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(21);
    if (obj == null)
    {
     return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue()); 
  } 

	public Integer numOutboundAcceptedContacts(String custId, Contact contact)
  {
    // Statistic 22, narrowed from Long to int.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(22);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } 

	
	public Integer numOutboundRequestedCallback(String custId, Contact contact)
  {
    // Statistic 28 sits between the talk-duration ids 26–27 and the answering-machine id 29.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(28);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  } 

	public Integer numOutboundVoiceCalls(String custId, Contact contact)
    {
      // Statistic 25, read as a Long count.
      Object obj = IAQRealTimeDataManager.instance().getOverallStat(25);
      if (obj == null)
      {
        return new Integer(-1);
      }

      return new Integer(((Long)obj).intValue());
    } // numOutboundVoiceCalls()

	public Integer numOutboundAnsweringMachine(String custId, Contact contact)
    {
      // Statistic 29, narrowed from Long like the other outbound counts.
      Object obj = IAQRealTimeDataManager.instance().getOverallStat(29);
      if (obj == null)
      {
        return new Integer(-1);
      }

      return new Integer(((Long)obj).intValue());
    } // numOutboundAnsweringMachine()

	
	public Integer numOutboundInvalidNumber(String custId, Contact contact)
    {
      // Statistic 30, returning -1 when absent.
      Object obj = IAQRealTimeDataManager.instance().getOverallStat(30);
      if (obj == null)
      {
        return new Integer(-1);
      }

      return new Integer(((Long)obj).intValue());
    } // numOutboundInvalidNumber()


	public Integer numOutboundRejectedContacts(String custId, Contact contact)
  {
    // Statistic 23 follows accepted at 22.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(23);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  }

	public Integer numOutboundClosedContacts(String custId, Contact contact)
  {
    // Statistic 24, the last of the contiguous outbound state counts from 18.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(24);
    if (obj == null)
    {
      return new Integer(-1);
    }

    return new Integer(((Long)obj).intValue());
  }

	public Integer avgOutboundTalkDuration(String custId, Contact contact)
  {
    // Statistic 26 is an outbound duration. Like the inbound durations, it is narrowed to int
    // before integer division by 1000.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(26);
    if (obj == null)
    {
      return new Integer(-1);
    }

    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  }

	public Integer longestOutboundTalkDuration(String custId, Contact contact)
  {
    // Statistic 27 is scaled the same way. For example, 61999 becomes 61.
    Object obj = IAQRealTimeDataManager.instance().getOverallStat(27);
    if (obj == null)
    {
      return new Integer(-1);
    }

    int dur = ((Long)obj).intValue();
    return new Integer(dur/1000);
  }
} // OverallICDReportingObject
