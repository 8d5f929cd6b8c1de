package com.cisco.persistence.util;

import com.google.common.base.Optional;

/**
 * What a calendar is associated with; the number is what the association rows store.
 */
public enum CalendarAssociatedEntityType {
  Application((short) 1), Chat((short) 2);

  private final short type;

  private CalendarAssociatedEntityType(short type) {
    this.type = type;
  }

  public short getType() {
    return type;
  }

  public static Optional<CalendarAssociatedEntityType> getByType(short type) {
    for (CalendarAssociatedEntityType t : values()) {
      if (t.type == type) {
        return Optional.of(t);
      }
    }
    return Optional.absent();
  }
}
