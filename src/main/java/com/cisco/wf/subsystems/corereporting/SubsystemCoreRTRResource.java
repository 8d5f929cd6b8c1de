/*
 * Supplies the display strings for core real-time reports as a resource bundle fixed to the US
 * locale. Each key is either a reported class name mapped to its column headers, or a report type
 * mapped to its section titles. The "active" key matches the default reportType of
 * SubsystemCoreRTR.
 */
package com.cisco.wf.subsystems.corereporting;

import com.cisco.util.ListResourceBundle;

import java.util.Locale;

public class SubsystemCoreRTRResource extends ListResourceBundle {
  /**
   * Each row pairs a key with a String array; for class keys the array order is the header order,
   * e.g. Session has six headers from "ID" to "Idle Time", while "active" lists ten section
   * titles.
   */
  final static Object[][] contents = {
//Object Names  
      { "com.cisco.app.Application", new String[] { "Name", 
                                                    "ID", 
                                                    "Type", 
                                                    "Description", 
                                                    "Enabled", 
                                                    "Max. Sessions",
						    "Valid" } },
      { "com.cisco.app.ApplicationTask", new String[] { "ID",
                                                        "Application",
                                                        "Start Time",
                                                        "Duration" } },
      { "com.cisco.contact.Contact", new String[] { "ID", 
                                                    "Type", 
                                                    "Impl ID",
                                                    "Start Time",
                                                    "Duration",
                                                    "Handled",
                                                    "Aborting",
						    "Application",
				                    "Task",
						    "Session" } },
      { "com.cisco.session.Session", new String[] { "ID" , 
                                                    "Mapping ID",  
                                                    "Parent",
                                                    "Creation Time", 
                                                    "State",
                                                    "Idle Time"  } },
      { "com.cisco.wfframework.obj.WFActivityStats", new String[] { "ID", "Parent ID", "Script", "Start Time", "Duration" } },

      { "com.cisco.call.CallContact", new String[] { "id", "calledNumber", "dialedNumber", "callingNumber",
                              "ani", "dnis", "clid", "type", "lrd", "originalCalledNumber", "originalDialedNumber",
                              "userToUserInfo", "aniIIDigits", "ced"} },
      
      //Section Names
      { "active", new String[] { "Applications",
                                 "Applications Summary",
                                 "Application Tasks",
                                 "Application Tasks Summary", 
                                 "Application Tasks By Application Name",
                                 "Contacts", 
                                 "Contacts Summary",
                                 "Contacts By Application Task ID", 
                                 "Sessions", 
                                 "Contacts By Session ID" } }
  };
 /**
  * Fixes the bundle locale to Locale.US whatever the default locale is.
  */
 public SubsystemCoreRTRResource() {
    super(Locale.US);
  }

  /**
   * Returns the shared static array itself on every call, not a copy, so a change made by one
   * caller is seen by every later caller.
   */
  public Object[][] getContents() {
    return contents;
  }
}
