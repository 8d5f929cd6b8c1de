package com.cisco.persistence.util;

import com.google.common.base.Optional;

// GENERATED
public enum CalendarAssociatedEntityType {
  Application, Chat;
  public Optional<CalendarAssociatedEntityType> getByType(short a0) { return null; }
}
