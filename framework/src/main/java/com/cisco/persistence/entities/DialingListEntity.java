/*
 * Maps one DialingList row through JPA with Lombok accessors, keyed by dialingListID alone. Each
 * of the three phone numbers has its own parallel set of fields, numbered 01 to 03: a call result,
 * a call counter, a GMT zone and a DST flag. The callback number has its own counter and date
 * instead.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A contact of an outbound campaign, with the state of its calls.
 */
@Entity
@Table(name = "DialingList")
@Getter
@Setter
public class DialingListEntity {

  @Id
  private int dialingListID;
  private int campaignID;
  private String accountNumber;
  private String firstName;
  private String lastName;
  private String phone01;
  private String phone02;
  private String phone03;
  private int callStatus;
  private int callResult;
  @Temporal(TemporalType.TIMESTAMP)
  private Date lastUpdateDate;
  private int origCallStatus;
  private int callResult01;
  private int callResult02;
  private int callResult03;
  private int callsMadeToPhone01;
  private int callsMadeToPhone02;
  private int callsMadeToPhone03;
  private int callsMadeToCallbackNum;
  private int lastNumberDialed;
  private boolean retry;
  private String callbackNumber;
  @Temporal(TemporalType.TIMESTAMP)
  private Date callbackDateTime;
  /**
   * The zones are primitive shorts and the DST flags primitive booleans, so an unset zone reads as
   * 0 and an unset flag as false, not as null.
   */
  private short gmtZonePhone01;
  private short gmtZonePhone02;
  private short gmtZonePhone03;
  private boolean dstZonePhone01;
  private boolean dstZonePhone02;
  private boolean dstZonePhone03;

  public DialingListEntity() {
  }
}
