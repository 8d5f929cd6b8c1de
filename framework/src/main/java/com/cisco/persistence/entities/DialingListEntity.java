package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A contact of an outbound campaign, with the state of its calls.
 */
@Entity
@Table(name = "DialingList")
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

  public int getDialingListID() {
    return dialingListID;
  }

  public void setDialingListID(int dialingListID) {
    this.dialingListID = dialingListID;
  }

  public int getCampaignID() {
    return campaignID;
  }

  public void setCampaignID(int campaignID) {
    this.campaignID = campaignID;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getPhone01() {
    return phone01;
  }

  public void setPhone01(String phone01) {
    this.phone01 = phone01;
  }

  public String getPhone02() {
    return phone02;
  }

  public void setPhone02(String phone02) {
    this.phone02 = phone02;
  }

  public String getPhone03() {
    return phone03;
  }

  public void setPhone03(String phone03) {
    this.phone03 = phone03;
  }

  public int getCallStatus() {
    return callStatus;
  }

  public void setCallStatus(int callStatus) {
    this.callStatus = callStatus;
  }

  public int getCallResult() {
    return callResult;
  }

  public void setCallResult(int callResult) {
    this.callResult = callResult;
  }

  public Date getLastUpdateDate() {
    return lastUpdateDate;
  }

  public void setLastUpdateDate(Date lastUpdateDate) {
    this.lastUpdateDate = lastUpdateDate;
  }
}
