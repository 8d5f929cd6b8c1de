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

  public DialingListEntity() {
  }
}
