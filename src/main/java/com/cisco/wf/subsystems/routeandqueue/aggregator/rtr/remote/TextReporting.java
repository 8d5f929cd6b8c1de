/*
 * Report definition for text-channel real-time reporting. It holds the statistic labels as string
 * constants and tells the ReportingObject framework that each row is keyed by a String identifier.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote;

import com.cisco.wfframework.obj.ReportingObject;

public class TextReporting
  extends ReportingObject
{
  // Resources
  public static final String LOGGED_IN_RESOURCES = "Logged-In Resources";
  /**
   * The OLD_ labels pair by name with the unprefixed constants below but carry different text. For
   * example, OLD_IN_SESSION_RESOURCES is In-Session Resources, while IN_SESSION_RESOURCES is
   * Chatting Resources. Code that matches on label text must choose which set it expects.
   */
  public static final String OLD_IN_SESSION_RESOURCES = "In-Session Resources";
  public static final String OLD_AVAILABLE_RESOURCES = "Available Resources";
  public static final String OLD_UNAVAILABLE_RESOURCES = "Unavailable Resources";
  public static final String IN_SESSION_RESOURCES = "Chatting Resources";
  public static final String AVAILABLE_RESOURCES = "Ready Resources";
  public static final String UNAVAILABLE_RESOURCES = "Not Ready Resources";
  public static final String WORK_RESOURCES = "Work Resources";
  public static final String RESERVED_RESOURCES = "Reserved Resources";  
  
  //Contact Service Queue (CSQ)
  public static final String TOTAL_CONTACTS = "Total Contacts";
  public static final String CONTACTS_WAITING = "Contacts Waiting";
  public static final String OLDEST_CONTACT_IN_QUEUE = "Oldest Contact in Queue";
  public static final String CONTACTS_HANDLED = "Contacts Handled";
  public static final String CONTACTS_ABANDONED = "Contacts Abandoned";
  public static final String CONTACTS_DEQUEUED = "Contacts Dequeued";
  public static final String AVG_CHAT_DURATION = "Avg Chat Duration";
  public static final String AVG_WAIT_DURATION = "Avg Wait Duration";
  public static final String LONGEST_CHAT_DURATION = "Longest Chat Duration";
  public static final String LONGEST_WAIT_DURATION = "Longest Wait Duration";
  public static final String EXPECTED_WAIT_TIME = "Expected Wait Time";
  
  //Routable Contacts
  public static final String POSITION_IN_QUEUE = "Position in Queue";
  public static final String CURRENT_WAIT_DURATION = "Current Wait Duration";
  public static final String STATE = "State";
  
  // New Resource Stats
  public static final String NUM_ACTIVE_CONTACTS = "Current Active Contacts";
  public static final String DURATION_IN_SAME_STATE = "Duration in Same State";
  public static final String CONTACTS_PRESENTED = "Contacts Presented";
  public static final String AVG_CONTACT_HANDLE_DURATION = "Avg Contact Handling Duration";
  public static final String LONGEST_CONTACT_HANDLE_DURATION = "Longest Contact Handling Duration";
  public static final String AVG_RESOURCE_BUSY_DURATION = "Avg Resource Busy Duration";
  public static final String LONGEST_RESOURCE_BUSY_DURATION = "Longest Resource Busy Duration";

  //Constructor
  public TextReporting() 
  {}
  
  
  /** 
   * This report has a row identifier.
   */
  @Override
  public boolean hasRowIdentifier()
  {
	  // Always true, so the framework treats every row as having an identifier whose type comes
	  // from getRowIdentifierType.
	  return true;
  }
  
  /**
   * This report's row identifier is a string.
   */
  @Override
  public String getRowIdentifierType()
  {
	// Returns the type's fully qualified name as text rather than a Class object, so the string
	// must match String's class name exactly.
	return "java.lang.String";
  }
}
