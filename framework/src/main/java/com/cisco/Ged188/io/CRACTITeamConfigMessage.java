package com.cisco.Ged188.io;

/**
 * Marks the team configuration messages (request, event, confirmation).
 */
public interface CRACTITeamConfigMessage
{
}
