package com.cisco.persistence.entities;

/**
 * Feedback a caller gave on a contact.
 */
public class ContactFeedbackDetailRecord extends HistoricalRecord {
}
