/*
 * One leg of a contact stored under ContactCallDetailPK, with routing, timing, outcome and ten
 * custom variables, plus transient state used while the leg is tracked. The transient
 * connectedAgents array works as a duplicate-free set: setConnectedAgent adds a new agent,
 * removeConnectedAgent and setAgentDisconnected drop one, and getAgentsDisconnected reports when
 * none remain. The flag setters only turn flags on.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import java.util.Arrays;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * One leg of a contact (CCDR).
 */
@Entity
@Table(name = "ContactCallDetail")
@Getter
@Setter
public class ContactCallDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private ContactCallDetailPK contactCallDetailPK;
  private int contactID;
  private String contactIDStr;
  private short contactType;
  private short contactDisposition;
  private String dispositionReason;
  private short originatorType;
  private Integer originatorID;
  private String originatorDN;
  private short destinationType;
  private Integer destinationID;
  private String destinationDN;
  private boolean destinationPresent;
  private Timestamp startDateTime;
  private long startDateTimeMilliSec;
  private Timestamp endDateTime;
  private short gmtOffset;
  /**
   * Called numbers start as empty strings rather than null.
   */
  private String calledNumber = "";
  private String origCalledNumber = "";
  private String callerEnteredDigits;
  private int applicationID;
  private String applicationName;
  /**
   * Boxed task id and connect time start at zero rather than null.
   */
  private Long applicationTaskID = 0L;
  private Short connectTime = 0;
  private short callResult;
  private char badCallTag;
  private boolean transfer;
  private boolean redirect;
  private boolean conference;
  private boolean isConference;
  private boolean flowout;
  private String origProtocolCallRef;
  private String destProtocolCallRef;
  private String accountNumber;
  private int campaignID;
  private int dialingListID;
  private String customVariable1;
  private String customVariable2;
  private String customVariable3;
  private String customVariable4;
  private String customVariable5;
  private String customVariable6;
  private String customVariable7;
  private String customVariable8;
  private String customVariable9;
  private String customVariable10;

  public ContactCallDetailRecord() {
  }

  public ContactCallDetailRecord(long sessionID, short sessionSeqNum, short nodeID, int profileID, int contactID, String contactIDStr) {
    // The key takes session, sequence, node and profile; the contact id and its string form stay
    // outside the key.
    this.contactCallDetailPK = new ContactCallDetailPK(sessionID, sessionSeqNum, nodeID, profileID);
    this.contactID = contactID;
    this.contactIDStr = contactIDStr;
  }

  /** Kind of an outbound call. */
  public enum OutBoundType {
    AGENT, PREVIEW, IVR
  }

  // State kept while the record is built; not stored.
  @Transient
  private int[] connectedAgents = new int[0];
  /**
   * Most recently set agent; removing that agent from connectedAgents does not clear this field.
   */
  @Transient
  private int connectedAgent;
  @Transient
  private boolean disconnected;
  @Transient
  private boolean mismatch;
  @Transient
  private boolean transformedEv;
  @Transient
  private boolean outbound;
  @Transient
  private boolean iVROutbound;
  @Transient
  private boolean ccdrAfterRedirect;

  public int getConnectedAgent() {
    return connectedAgent;
  }

  /** The agent now connected; it is added to the connected agents. */
  public void setConnectedAgent(int agent) {
    // The latest agent is recorded even when already listed, but the list grows only for a new
    // agent.
    connectedAgent = agent;
    for (int a : connectedAgents) {
      if (a == agent) {
        return;
      }
    }
    // Growing by one keeps arrival order; for example [7, 9] with agent 4 becomes [7, 9, 4], while
    // agent 9 leaves it unchanged.
    connectedAgents = Arrays.copyOf(connectedAgents, connectedAgents.length + 1);
    connectedAgents[connectedAgents.length - 1] = agent;
  }

  public int[] getConnectedAgents() {
    return connectedAgents;
  }

  /** Takes the agent out of the connected agents and returns those left. */
  public int[] removeConnectedAgent(int agent) {
    // Copies every other agent into a same-size scratch array, then trims it to the n kept; for
    // example [7, 9, 4] minus 9 gives [7, 4], and an absent agent keeps the same contents in a new
    // array.
    int[] left = new int[connectedAgents.length];
    int n = 0;
    for (int a : connectedAgents) {
      if (a != agent) {
        left[n++] = a;
      }
    }
    connectedAgents = Arrays.copyOf(left, n);
    // The returned array is the field itself, so a caller writing to it changes the record's set.
    return connectedAgents;
  }

  public void setAgentDisconnected(Integer agent) {
    // The Integer is unboxed, so a null agent throws NullPointerException.
    removeConnectedAgent(agent);
  }

  /** True once every connected agent has disconnected. */
  public boolean getAgentsDisconnected() {
    // Also true before any agent was ever added, since the set starts empty.
    return connectedAgents.length == 0;
  }

  public boolean getDisconnected() {
    return disconnected;
  }

  public void setDisconnected() {
    disconnected = true;
  }

  public void setMismatch() {
    mismatch = true;
  }

  public boolean getMismatch() {
    return mismatch;
  }

  public boolean getTransformedEv() {
    return transformedEv;
  }

  public void setTransformedEv() {
    transformedEv = true;
  }

  public boolean isOutbound() {
    return outbound;
  }

  public void setOutbound() {
    outbound = true;
  }

  public boolean isIVROutbound() {
    return iVROutbound;
  }

  public void setIVROutbound() {
    iVROutbound = true;
  }

  public boolean getCcdrAfterRedirect() {
    return ccdrAfterRedirect;
  }

  public void setCcdrAfterRedirect() {
    ccdrAfterRedirect = true;
  }

  /** The application that handled the leg is known. */
  public boolean appInfoPresent() {
    // Only the name is checked; applicationID plays no part.
    return applicationName != null;
  }

  public boolean destinationPresent() {
    return destinationPresent;
  }
}
