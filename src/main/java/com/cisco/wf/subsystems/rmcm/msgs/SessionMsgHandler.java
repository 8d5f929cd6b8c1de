/*
 * Declares the receiving side of the session message dispatch. A message's handleMsg calls one of
 * these methods and passes itself, so an implementation receives the concrete type and can use its
 * specific getters without casting. Every method may throw InvalidStateTransitionException, which
 * propagates out of handleMsg to whoever dispatched the message.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

public interface SessionMsgHandler
{
  /**
   * There is one method per message type and none has a default body, so an implementation must
   * handle every event, even if only to ignore it. Adding a message type means adding a method
   * here that every implementation then has to provide.
   */
  void processOutboundSessionEstablishedMsg (OutboundSessionEstablishedMsg msg)
              throws InvalidStateTransitionException;

  void processOutboundSessionOfferedMsg     (OutboundSessionOfferedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionActiveMsg              (SessionActiveMsg msg)
              throws InvalidStateTransitionException;

  void processSessionAnsweredMsg            (SessionAnsweredMsg msg)
              throws InvalidStateTransitionException;

  void processSessionCancelledMsg           (SessionCancelledMsg msg)
              throws InvalidStateTransitionException;

  void processSessionChangedMsg             (SessionChangedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionConferencedMsg         (SessionConferencedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionConferenceEndMsg         (SessionConferenceEndMsg msg)
              throws InvalidStateTransitionException;

  void processSessionHeldMsg                (SessionHeldMsg msg)
              throws InvalidStateTransitionException;

  void processSessionInitiatedMsg           (SessionInitiatedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionInvalidMsg             (SessionInvalidMsg msg)
              throws InvalidStateTransitionException;

  void processSessionNotAnsweredMsg         (SessionNotAnsweredMsg msg)
              throws InvalidStateTransitionException;

  void processSessionOfferedMsg             (SessionOfferedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionRedirectedMsg          (SessionRedirectedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionTalkingMsg             (SessionTalkingMsg msg)
              throws InvalidStateTransitionException;

  void processSessionTransferredMsg         (SessionTransferredMsg msg)
              throws InvalidStateTransitionException;

  void processSessionTerminatedMsg          (SessionTerminatedMsg msg)
              throws InvalidStateTransitionException;

  /**
   * The SessionFailedMsg passed here has a null contact id when it was built with a null Contact;
   * its integer call id is held separately.
   */
  void processSessionFailedMsg              (SessionFailedMsg msg)
              throws InvalidStateTransitionException;

  void processSessionTransferEndMsg         (SessionTransferEndMsg msg)
              throws InvalidStateTransitionException;

  /**
   * The SessionFeatureCancelledMsg reaching this method carries no call event data unless it was
   * set afterwards, and its target id is the consulting resource.
   */
  void processSessionFeatureCancelledMsg    (SessionFeatureCancelledMsg msg)
              throws InvalidStateTransitionException;
}
