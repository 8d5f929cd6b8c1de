package com.cisco.persistence.entities;

/**
 * Wrap-up data entered for a contact.
 */
public class ContactWrapupDataRecordEntity extends HistoricalRecord {
}
