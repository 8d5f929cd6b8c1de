package com.cisco.persistence.entities;

/**
 * A hold of a contact by an agent.
 */
public class ContactHoldDetailRecord extends HistoricalRecord {
}
