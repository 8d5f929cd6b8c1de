package com.cisco.persistence.util;


// GENERATED
public enum OutboundContactsImportType {
  AUTO, MANUAL;
}
