/*
 * Declares an empty interface that adds no methods to its implementers.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

public interface CTIMgrTeamConfigMsg
{
}
