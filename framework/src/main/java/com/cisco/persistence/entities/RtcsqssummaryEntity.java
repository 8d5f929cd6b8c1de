package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;

/**
 * Real-time figures of one CSQ for the wallboard.
 */
@Entity
@Table(name = "RtCSQsSummary")
public class RtcsqssummaryEntity {

  @Id
  private String csqname;
  private Timestamp startdatetime;
  private Timestamp enddatetime;
  private int loggedinagents;
  private int availableagents;
  private int unavailableagents;
  private int talkingagents;
  private int reservedagents;
  private int workingagents;
  private int totalcalls;
  private int callswaiting;
  private int callshandled;
  private int callsabandoned;
  private int callsdequeued;
  private int avgtalkduration;
  private int avgwaitduration;
  private int longesttalkduration;
  private int longestwaitduration;
  private int oldestcontact;
  private String convavgtalkduration;
  private String convavgwaitduration;
  private String convlongesttalkduration;
  private String convlongestwaitduration;
  private String convoldestcontact;

  public RtcsqssummaryEntity() {
  }

  public RtcsqssummaryEntity(String csqname) {
    this.csqname = csqname;
  }

  public String getCsqname() {
    return csqname;
  }

  public void setCsqname(String csqname) {
    this.csqname = csqname;
  }

  public Timestamp getStartdatetime() {
    return startdatetime;
  }

  public void setStartdatetime(Timestamp startdatetime) {
    this.startdatetime = startdatetime;
  }

  public Timestamp getEnddatetime() {
    return enddatetime;
  }

  public void setEnddatetime(Timestamp enddatetime) {
    this.enddatetime = enddatetime;
  }

  public int getLoggedinagents() {
    return loggedinagents;
  }

  public void setLoggedinagents(int loggedinagents) {
    this.loggedinagents = loggedinagents;
  }

  public int getAvailableagents() {
    return availableagents;
  }

  public void setAvailableagents(int availableagents) {
    this.availableagents = availableagents;
  }

  public int getUnavailableagents() {
    return unavailableagents;
  }

  public void setUnavailableagents(int unavailableagents) {
    this.unavailableagents = unavailableagents;
  }

  public int getTalkingagents() {
    return talkingagents;
  }

  public void setTalkingagents(int talkingagents) {
    this.talkingagents = talkingagents;
  }

  public int getReservedagents() {
    return reservedagents;
  }

  public void setReservedagents(int reservedagents) {
    this.reservedagents = reservedagents;
  }

  public int getWorkingagents() {
    return workingagents;
  }

  public void setWorkingagents(int workingagents) {
    this.workingagents = workingagents;
  }

  public int getTotalcalls() {
    return totalcalls;
  }

  public void setTotalcalls(int totalcalls) {
    this.totalcalls = totalcalls;
  }

  public int getCallswaiting() {
    return callswaiting;
  }

  public void setCallswaiting(int callswaiting) {
    this.callswaiting = callswaiting;
  }

  public int getCallshandled() {
    return callshandled;
  }

  public void setCallshandled(int callshandled) {
    this.callshandled = callshandled;
  }

  public int getCallsabandoned() {
    return callsabandoned;
  }

  public void setCallsabandoned(int callsabandoned) {
    this.callsabandoned = callsabandoned;
  }

  public int getCallsdequeued() {
    return callsdequeued;
  }

  public void setCallsdequeued(int callsdequeued) {
    this.callsdequeued = callsdequeued;
  }

  public int getAvgtalkduration() {
    return avgtalkduration;
  }

  public void setAvgtalkduration(int avgtalkduration) {
    this.avgtalkduration = avgtalkduration;
  }

  public int getAvgwaitduration() {
    return avgwaitduration;
  }

  public void setAvgwaitduration(int avgwaitduration) {
    this.avgwaitduration = avgwaitduration;
  }

  public int getLongesttalkduration() {
    return longesttalkduration;
  }

  public void setLongesttalkduration(int longesttalkduration) {
    this.longesttalkduration = longesttalkduration;
  }

  public int getLongestwaitduration() {
    return longestwaitduration;
  }

  public void setLongestwaitduration(int longestwaitduration) {
    this.longestwaitduration = longestwaitduration;
  }

  public int getOldestcontact() {
    return oldestcontact;
  }

  public void setOldestcontact(int oldestcontact) {
    this.oldestcontact = oldestcontact;
  }

  public String getConvavgtalkduration() {
    return convavgtalkduration;
  }

  public void setConvavgtalkduration(String convavgtalkduration) {
    this.convavgtalkduration = convavgtalkduration;
  }

  public String getConvavgwaitduration() {
    return convavgwaitduration;
  }

  public void setConvavgwaitduration(String convavgwaitduration) {
    this.convavgwaitduration = convavgwaitduration;
  }

  public String getConvlongesttalkduration() {
    return convlongesttalkduration;
  }

  public void setConvlongesttalkduration(String convlongesttalkduration) {
    this.convlongesttalkduration = convlongesttalkduration;
  }

  public String getConvlongestwaitduration() {
    return convlongestwaitduration;
  }

  public void setConvlongestwaitduration(String convlongestwaitduration) {
    this.convlongestwaitduration = convlongestwaitduration;
  }

  public String getConvoldestcontact() {
    return convoldestcontact;
  }

  public void setConvoldestcontact(String convoldestcontact) {
    this.convoldestcontact = convoldestcontact;
  }
}
