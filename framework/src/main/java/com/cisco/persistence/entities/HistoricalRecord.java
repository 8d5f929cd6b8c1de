package com.cisco.persistence.entities;

import javax.persistence.MappedSuperclass;

/**
 * Base of the historical reporting records the engine writes.
 */
@MappedSuperclass
public class HistoricalRecord {
}
