package com.cisco.persistence.entities;

/**
 * A consult leg of a contact.
 */
public class ConsultLegDetailRecord extends HistoricalRecord {
}
