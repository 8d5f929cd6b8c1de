/*
 * One holiday of a calendar, linked by calId and keyed by recordID; calDate is mapped as a full
 * timestamp.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A holiday of a calendar.
 */
@Entity
@Table(name = "CCHolidays")
@Getter
@Setter
public class CCHolidaysEntity {

  @Id
  private int recordID;
  private int calId;
  @Temporal(TemporalType.TIMESTAMP)
  private Date calDate;
  private String name;

  public CCHolidaysEntity() {
  }
}
