package com.cisco.persistence.util;

/**
 * How an outbound contact import was started.
 */
public enum OutboundContactsImportType {
  MANUAL, AUTO
}
