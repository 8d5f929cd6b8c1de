package com.cisco.persistence.entities;

import java.sql.Timestamp;
import java.util.Arrays;
import javax.persistence.*;

/**
 * One leg of a contact (CCDR).
 */
@Entity
@Table(name = "ContactCallDetail")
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
  private String calledNumber;
  private String origCalledNumber;
  private String callerEnteredDigits;
  private int applicationID;
  private String applicationName;
  private long applicationTaskID;
  private short connectTime;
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
    this.contactCallDetailPK = new ContactCallDetailPK(sessionID, sessionSeqNum, nodeID, profileID);
    this.contactID = contactID;
    this.contactIDStr = contactIDStr;
  }

  public ContactCallDetailPK getContactCallDetailPK() {
    return contactCallDetailPK;
  }

  public void setContactCallDetailPK(ContactCallDetailPK contactCallDetailPK) {
    this.contactCallDetailPK = contactCallDetailPK;
  }

  public int getContactID() {
    return contactID;
  }

  public void setContactID(int contactID) {
    this.contactID = contactID;
  }

  public String getContactIDStr() {
    return contactIDStr;
  }

  public void setContactIDStr(String contactIDStr) {
    this.contactIDStr = contactIDStr;
  }

  public short getContactType() {
    return contactType;
  }

  public void setContactType(short contactType) {
    this.contactType = contactType;
  }

  public short getContactDisposition() {
    return contactDisposition;
  }

  public void setContactDisposition(short contactDisposition) {
    this.contactDisposition = contactDisposition;
  }

  public String getDispositionReason() {
    return dispositionReason;
  }

  public void setDispositionReason(String dispositionReason) {
    this.dispositionReason = dispositionReason;
  }

  public short getOriginatorType() {
    return originatorType;
  }

  public void setOriginatorType(short originatorType) {
    this.originatorType = originatorType;
  }

  public Integer getOriginatorID() {
    return originatorID;
  }

  public void setOriginatorID(Integer originatorID) {
    this.originatorID = originatorID;
  }

  public String getOriginatorDN() {
    return originatorDN;
  }

  public void setOriginatorDN(String originatorDN) {
    this.originatorDN = originatorDN;
  }

  public short getDestinationType() {
    return destinationType;
  }

  public void setDestinationType(short destinationType) {
    this.destinationType = destinationType;
  }

  public Integer getDestinationID() {
    return destinationID;
  }

  public void setDestinationID(Integer destinationID) {
    this.destinationID = destinationID;
  }

  public String getDestinationDN() {
    return destinationDN;
  }

  public void setDestinationDN(String destinationDN) {
    this.destinationDN = destinationDN;
  }

  public boolean getDestinationPresent() {
    return destinationPresent;
  }

  public void setDestinationPresent(boolean destinationPresent) {
    this.destinationPresent = destinationPresent;
  }

  public Timestamp getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(Timestamp startDateTime) {
    this.startDateTime = startDateTime;
  }

  public long getStartDateTimeMilliSec() {
    return startDateTimeMilliSec;
  }

  public void setStartDateTimeMilliSec(long startDateTimeMilliSec) {
    this.startDateTimeMilliSec = startDateTimeMilliSec;
  }

  public Timestamp getEndDateTime() {
    return endDateTime;
  }

  public void setEndDateTime(Timestamp endDateTime) {
    this.endDateTime = endDateTime;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public String getCalledNumber() {
    return calledNumber;
  }

  public void setCalledNumber(String calledNumber) {
    this.calledNumber = calledNumber;
  }

  public String getOrigCalledNumber() {
    return origCalledNumber;
  }

  public void setOrigCalledNumber(String origCalledNumber) {
    this.origCalledNumber = origCalledNumber;
  }

  public String getCallerEnteredDigits() {
    return callerEnteredDigits;
  }

  public void setCallerEnteredDigits(String callerEnteredDigits) {
    this.callerEnteredDigits = callerEnteredDigits;
  }

  public int getApplicationID() {
    return applicationID;
  }

  public void setApplicationID(int applicationID) {
    this.applicationID = applicationID;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public long getApplicationTaskID() {
    return applicationTaskID;
  }

  public void setApplicationTaskID(long applicationTaskID) {
    this.applicationTaskID = applicationTaskID;
  }

  public short getConnectTime() {
    return connectTime;
  }

  public void setConnectTime(short connectTime) {
    this.connectTime = connectTime;
  }

  public short getCallResult() {
    return callResult;
  }

  public void setCallResult(short callResult) {
    this.callResult = callResult;
  }

  public char getBadCallTag() {
    return badCallTag;
  }

  public void setBadCallTag(char badCallTag) {
    this.badCallTag = badCallTag;
  }

  public boolean getTransfer() {
    return transfer;
  }

  public void setTransfer(boolean transfer) {
    this.transfer = transfer;
  }

  public boolean getRedirect() {
    return redirect;
  }

  public void setRedirect(boolean redirect) {
    this.redirect = redirect;
  }

  public boolean getConference() {
    return conference;
  }

  public void setConference(boolean conference) {
    this.conference = conference;
  }

  public boolean getIsConference() {
    return isConference;
  }

  public void setIsConference(boolean isConference) {
    this.isConference = isConference;
  }

  public boolean getFlowout() {
    return flowout;
  }

  public void setFlowout(boolean flowout) {
    this.flowout = flowout;
  }

  public String getOrigProtocolCallRef() {
    return origProtocolCallRef;
  }

  public void setOrigProtocolCallRef(String origProtocolCallRef) {
    this.origProtocolCallRef = origProtocolCallRef;
  }

  public String getDestProtocolCallRef() {
    return destProtocolCallRef;
  }

  public void setDestProtocolCallRef(String destProtocolCallRef) {
    this.destProtocolCallRef = destProtocolCallRef;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public int getCampaignID() {
    return campaignID;
  }

  public void setCampaignID(int campaignID) {
    this.campaignID = campaignID;
  }

  public int getDialingListID() {
    return dialingListID;
  }

  public void setDialingListID(int dialingListID) {
    this.dialingListID = dialingListID;
  }

  public String getCustomVariable1() {
    return customVariable1;
  }

  public void setCustomVariable1(String customVariable1) {
    this.customVariable1 = customVariable1;
  }

  public String getCustomVariable2() {
    return customVariable2;
  }

  public void setCustomVariable2(String customVariable2) {
    this.customVariable2 = customVariable2;
  }

  public String getCustomVariable3() {
    return customVariable3;
  }

  public void setCustomVariable3(String customVariable3) {
    this.customVariable3 = customVariable3;
  }

  public String getCustomVariable4() {
    return customVariable4;
  }

  public void setCustomVariable4(String customVariable4) {
    this.customVariable4 = customVariable4;
  }

  public String getCustomVariable5() {
    return customVariable5;
  }

  public void setCustomVariable5(String customVariable5) {
    this.customVariable5 = customVariable5;
  }

  public String getCustomVariable6() {
    return customVariable6;
  }

  public void setCustomVariable6(String customVariable6) {
    this.customVariable6 = customVariable6;
  }

  public String getCustomVariable7() {
    return customVariable7;
  }

  public void setCustomVariable7(String customVariable7) {
    this.customVariable7 = customVariable7;
  }

  public String getCustomVariable8() {
    return customVariable8;
  }

  public void setCustomVariable8(String customVariable8) {
    this.customVariable8 = customVariable8;
  }

  public String getCustomVariable9() {
    return customVariable9;
  }

  public void setCustomVariable9(String customVariable9) {
    this.customVariable9 = customVariable9;
  }

  public String getCustomVariable10() {
    return customVariable10;
  }

  public void setCustomVariable10(String customVariable10) {
    this.customVariable10 = customVariable10;
  }

  /** Kind of an outbound call. */
  public enum OutBoundType {
    AGENT, PREVIEW, IVR
  }

  // State kept while the record is built; not stored.
  @Transient
  private int[] connectedAgents = new int[0];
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
    connectedAgent = agent;
    for (int a : connectedAgents) {
      if (a == agent) {
        return;
      }
    }
    connectedAgents = Arrays.copyOf(connectedAgents, connectedAgents.length + 1);
    connectedAgents[connectedAgents.length - 1] = agent;
  }

  public int[] getConnectedAgents() {
    return connectedAgents;
  }

  /** Takes the agent out of the connected agents and returns those left. */
  public int[] removeConnectedAgent(int agent) {
    int[] left = new int[connectedAgents.length];
    int n = 0;
    for (int a : connectedAgents) {
      if (a != agent) {
        left[n++] = a;
      }
    }
    connectedAgents = Arrays.copyOf(left, n);
    return connectedAgents;
  }

  public void setAgentDisconnected(Integer agent) {
    removeConnectedAgent(agent);
  }

  /** True once every connected agent has disconnected. */
  public boolean getAgentsDisconnected() {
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
    return applicationName != null;
  }

  public boolean destinationPresent() {
    return destinationPresent;
  }
}
