/*
 * Declares no members; implementing it adds no constants or methods.
 */
package com.cisco.wf.subsystems.events.ivr;

public interface OutboundIVRConstants {
}
