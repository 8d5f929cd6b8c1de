package com.cisco.wf.subsystems.callcontrol.sip;

import com.cisco.contact.Contact;
import com.cisco.crs.sip.SIPCallControlChannel;
import com.cisco.jasmin.Provider;
import com.cisco.jasmin.impl.ds.log.StackLog;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.Constants;
import com.cisco.wf.subsystems.callcontrol.JasminLogServiceImpl;
import com.cisco.wf.subsystems.callcontrol.Mnemonics;
import com.cisco.wf.subsystems.callcontrol.SubsystemCallControl;

import java.util.Iterator;

/**
 * The basic of any SCS subsystem as seen by
 * the out-of-process world.
 *
 */
public class SubsystemSIP
  extends SubsystemCallControl
  implements LogLevels,
             Mnemonics,
             Constants {
  //
  // Constants.
  //

  /**
   * The properties file for this subsystem.
   */
  private static final String PROPERTIES_FILE = "SubsystemSIP.properties";

  /**
   * The protocol configuration file for this subsystem.
   */
  private static final String PROTOCOL_CONFIG_FILE =
    "\\Progra~1\\wfavvid\\properties\\ds-sip-ss.conf";

  /**
   * The Jasmin factory class for the implementation.
   */
  private static final String PROVIDER_IMPL_CLASS =
    "com.cisco.jasmin.impl.ds.ProviderImpl";
  
  private JasminLogServiceImpl jasminLogService = null;
  
  //
  // SubsystemCallControl class abstract interface.
  //

  public String getInfo() {
    // Same text as the static getModuleInfo, which serves callers that have no instance.
    return "Unified CME Telephony Subsystem";
  }

  public static String getModuleInfo() {
    return "Unified CME Telephony Subsystem";
  }

  /**
   * Gets the subsystem's log object.
   *
   * @return The subsystem's log object.
   */
  protected final Log getSubsystemLog() {
    // Subsystem messages go to SS_SIP, separate from the SIP_STACK and JASMIN logs set up in
    // initProtocol.
    return Log.getLog("SS_SIP");
  }

  /**
   * Get the list of active calls.
   *
   * @return A list of the active calls in this subsystem.
   */
  public final Iterator getActiveCalls() {
    // Uses the same type string as getContactType; keep the two identical.
    return Contact.getContacts("Cisco SIP Call");
  }

  /**
   * Gets the class representing a Cisco group.
   *
   * @return The group class.
   */
  protected final Class getGroupClass() {
    return SIPCallControlChannel.class;
  }

  /**
   * Get the group type.
   *
   * @return The group type.
   */
  protected final String getGroupType() {
    return "Cisco SIP Channel";
  }

  /**
   * Get the contact type.
   *
   * @return The contact type.
   */
  protected final String getContactType() {
    return "Cisco SIP Call";
  }

  /**
   * Get the property file name.
   *
   * @return Gets the property file name.
   */
  protected final String getPropertyFileName() {
    return PROPERTIES_FILE;
  }

  /**
   * Gets the new call trigger type.
   *
   * @return Gets the new call trigger type.
   */
  protected final String getTriggerType() {
    return "Cisco SIP Trigger";
  }

  /**
   * Gets the protocol configuration file name.
   *
   * @return The protocol configuration file name.
   */
  protected final String getProtocolConfigFileName() {
    return PROTOCOL_CONFIG_FILE;
  }

  /**
   * Gets the log to pass to the protocol stack.
   *
   * @param logName The string name of the log.
   * @return The protocol stack log.
   */
  protected final Log getProtocolStackLog(String logName) {
    return Log.getLog(logName);
  }

  /**
   * Gets the implementation class to create for
   * the Jasmin framework.
   */
  protected final String getProviderImplClass() {
    return PROVIDER_IMPL_CLASS;
  }

  /**
   * Get the protocol provider name.
   *
   * @return The protocol provider name.
   */
  protected final String getProviderName() {
    // Only the first provider is used. An empty collection makes next() throw
    // NoSuchElementException; the IllegalStateException below covers only a null first element.
    Iterator it = providers.iterator();
    Provider provider = (Provider)it.next();
    if (null != provider) {
      return provider.getName();
    } else {
      throw new IllegalStateException(
        "getProviderName couldn't get Provider!");
    }
  }

  /**
   * Initializes the APIs for this protocol.
   */
  protected void initProtocol() {
    // Two separate log services are registered: SIP_STACK feeds the stack's StackLog and JASMIN
    // feeds the Jasmin log. The field ends up holding only the second instance.
    Log stackLog = Log.getLog("SIP_STACK");
    jasminLogService = new JasminLogServiceImpl(stackLog);
    StackLog.addService(jasminLogService);

    Log jasminLog = Log.getLog("JASMIN");
    jasminLogService = new JasminLogServiceImpl(jasminLog);
    com.cisco.jasmin.impl.ds.log.Log.addService (jasminLogService);
    // Writes one test line through each path, each carrying the result of its own enabled check.
    // Jasmin's check uses its own numeric level, 7.
    boolean b = jasminLog.isEnabled(Log.DEBUG);
    jasminLog.debug("------------- test log, b="+b);
    b = com.cisco.jasmin.impl.ds.log.Log.isEnabled(7);
    com.cisco.jasmin.impl.ds.log.Log.debug("------------- test jasmin log, b="+b);
  }
}
