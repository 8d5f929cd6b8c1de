package com.cisco.wf.subsystems.rmcm;

import com.cisco.wf.subsystems.rmcm.msgs.ContactMsg;

/**
 * Interface that must be implemented by the owner of a <code>Contact</code>.
 */
public interface ContactEventMsgHandler {
  /**
   * Processes a contact's SessionID changed event.
   * @param       msg   ContactEvent message to process
   */  
  void processSessionIDChangedMsg( ContactMsg msg );

  /**
   * Process a ContactImplementationIDChangedEvent
   * @param msg   ContactEvent message containing the ContactImplementationIDChangedEvent  
   */
  void processContactImplIdChangedMsg( ContactMsg msg );

  /**
   * Process a ContactRejectedEvent
   * @param msg   ContactEvent message containing the ContactRejectedEvent  
   */
  void processContactRejectedEventMsg( ContactMsg msg );

} // ContactEventMsgHandler
