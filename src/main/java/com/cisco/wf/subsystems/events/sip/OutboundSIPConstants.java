package com.cisco.wf.subsystems.events.sip;

/**
 * Holder for constants of the Outbound SIP interaction; currently declares none.
 */
public interface OutboundSIPConstants {
}
