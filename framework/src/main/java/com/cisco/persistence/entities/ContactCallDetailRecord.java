package com.cisco.persistence.entities;

import java.util.Date;
import java.sql.Timestamp;

// GENERATED
public class ContactCallDetailRecord {
  private String accountNumber;
  private Integer agentDisconnected;
  private int applicationID;
  private String applicationName;
  private long applicationTaskID;
  private char badCallTag;
  private short callResult;
  private String calledNumber;
  private String callerEnteredDigits;
  private int campaignID;
  private boolean conference;
  private short connectTime;
  private int connectedAgent;
  private short contactDisposition;
  private int contactID;
  private String contactIDStr;
  private short contactType;
  private String customVariable1;
  private String customVariable10;
  private String customVariable2;
  private String customVariable3;
  private String customVariable4;
  private String customVariable5;
  private String customVariable6;
  private String customVariable7;
  private String customVariable8;
  private String customVariable9;
  private String destProtocolCallRef;
  private String destinationDN;
  private Integer destinationID;
  private boolean destinationPresent;
  private short destinationType;
  private int dialingListID;
  private String dispositionReason;
  private Timestamp endDateTime;
  private boolean flowout;
  private short gmtOffset;
  private boolean isConference;
  private String origCalledNumber;
  private String origProtocolCallRef;
  private String originatorDN;
  private Integer originatorID;
  private short originatorType;
  private boolean redirect;
  private Timestamp startDateTime;
  private long startDateTimeMilliSec;
  private boolean transfer;
  private boolean agentsDisconnected;
  private boolean ccdrAfterRedirect;
  private int[] connectedAgents;
  private ContactCallDetailPK contactCallDetailPK;
  private boolean disconnected;
  private boolean mismatch;
  private boolean transformedEv;
  private boolean iVROutbound;
  private boolean outbound;

  public String getAccountNumber() {
    return accountNumber;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public Integer getAgentDisconnected() {
    return agentDisconnected;
  }

  public void setAgentDisconnected(Integer agentDisconnected) {
    this.agentDisconnected = agentDisconnected;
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

  public char getBadCallTag() {
    return badCallTag;
  }

  public void setBadCallTag(char badCallTag) {
    this.badCallTag = badCallTag;
  }

  public short getCallResult() {
    return callResult;
  }

  public void setCallResult(short callResult) {
    this.callResult = callResult;
  }

  public String getCalledNumber() {
    return calledNumber;
  }

  public void setCalledNumber(String calledNumber) {
    this.calledNumber = calledNumber;
  }

  public String getCallerEnteredDigits() {
    return callerEnteredDigits;
  }

  public void setCallerEnteredDigits(String callerEnteredDigits) {
    this.callerEnteredDigits = callerEnteredDigits;
  }

  public int getCampaignID() {
    return campaignID;
  }

  public void setCampaignID(int campaignID) {
    this.campaignID = campaignID;
  }

  public boolean getConference() {
    return conference;
  }

  public void setConference(boolean conference) {
    this.conference = conference;
  }

  public short getConnectTime() {
    return connectTime;
  }

  public void setConnectTime(short connectTime) {
    this.connectTime = connectTime;
  }

  public int getConnectedAgent() {
    return connectedAgent;
  }

  public void setConnectedAgent(int connectedAgent) {
    this.connectedAgent = connectedAgent;
  }

  public short getContactDisposition() {
    return contactDisposition;
  }

  public void setContactDisposition(short contactDisposition) {
    this.contactDisposition = contactDisposition;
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

  public String getCustomVariable1() {
    return customVariable1;
  }

  public void setCustomVariable1(String customVariable1) {
    this.customVariable1 = customVariable1;
  }

  public String getCustomVariable10() {
    return customVariable10;
  }

  public void setCustomVariable10(String customVariable10) {
    this.customVariable10 = customVariable10;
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

  public String getDestProtocolCallRef() {
    return destProtocolCallRef;
  }

  public void setDestProtocolCallRef(String destProtocolCallRef) {
    this.destProtocolCallRef = destProtocolCallRef;
  }

  public String getDestinationDN() {
    return destinationDN;
  }

  public void setDestinationDN(String destinationDN) {
    this.destinationDN = destinationDN;
  }

  public Integer getDestinationID() {
    return destinationID;
  }

  public void setDestinationID(Integer destinationID) {
    this.destinationID = destinationID;
  }

  public boolean getDestinationPresent() {
    return destinationPresent;
  }

  public void setDestinationPresent(boolean destinationPresent) {
    this.destinationPresent = destinationPresent;
  }

  public short getDestinationType() {
    return destinationType;
  }

  public void setDestinationType(short destinationType) {
    this.destinationType = destinationType;
  }

  public int getDialingListID() {
    return dialingListID;
  }

  public void setDialingListID(int dialingListID) {
    this.dialingListID = dialingListID;
  }

  public String getDispositionReason() {
    return dispositionReason;
  }

  public void setDispositionReason(String dispositionReason) {
    this.dispositionReason = dispositionReason;
  }

  public Timestamp getEndDateTime() {
    return endDateTime;
  }

  public void setEndDateTime(Timestamp endDateTime) {
    this.endDateTime = endDateTime;
  }

  public boolean getFlowout() {
    return flowout;
  }

  public void setFlowout(boolean flowout) {
    this.flowout = flowout;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public boolean getIsConference() {
    return isConference;
  }

  public void setIsConference(boolean isConference) {
    this.isConference = isConference;
  }

  public String getOrigCalledNumber() {
    return origCalledNumber;
  }

  public void setOrigCalledNumber(String origCalledNumber) {
    this.origCalledNumber = origCalledNumber;
  }

  public String getOrigProtocolCallRef() {
    return origProtocolCallRef;
  }

  public void setOrigProtocolCallRef(String origProtocolCallRef) {
    this.origProtocolCallRef = origProtocolCallRef;
  }

  public String getOriginatorDN() {
    return originatorDN;
  }

  public void setOriginatorDN(String originatorDN) {
    this.originatorDN = originatorDN;
  }

  public Integer getOriginatorID() {
    return originatorID;
  }

  public void setOriginatorID(Integer originatorID) {
    this.originatorID = originatorID;
  }

  public short getOriginatorType() {
    return originatorType;
  }

  public void setOriginatorType(short originatorType) {
    this.originatorType = originatorType;
  }

  public boolean getRedirect() {
    return redirect;
  }

  public void setRedirect(boolean redirect) {
    this.redirect = redirect;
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

  public boolean getTransfer() {
    return transfer;
  }

  public void setTransfer(boolean transfer) {
    this.transfer = transfer;
  }

  public boolean getAgentsDisconnected() {
    return agentsDisconnected;
  }

  public void setAgentsDisconnected(boolean agentsDisconnected) {
    this.agentsDisconnected = agentsDisconnected;
  }

  public boolean getCcdrAfterRedirect() {
    return ccdrAfterRedirect;
  }

  public void setCcdrAfterRedirect(boolean ccdrAfterRedirect) {
    this.ccdrAfterRedirect = ccdrAfterRedirect;
  }

  public int[] getConnectedAgents() {
    return connectedAgents;
  }

  public void setConnectedAgents(int[] connectedAgents) {
    this.connectedAgents = connectedAgents;
  }

  public ContactCallDetailPK getContactCallDetailPK() {
    return contactCallDetailPK;
  }

  public void setContactCallDetailPK(ContactCallDetailPK contactCallDetailPK) {
    this.contactCallDetailPK = contactCallDetailPK;
  }

  public boolean getDisconnected() {
    return disconnected;
  }

  public void setDisconnected(boolean disconnected) {
    this.disconnected = disconnected;
  }

  public boolean getMismatch() {
    return mismatch;
  }

  public void setMismatch(boolean mismatch) {
    this.mismatch = mismatch;
  }

  public boolean getTransformedEv() {
    return transformedEv;
  }

  public void setTransformedEv(boolean transformedEv) {
    this.transformedEv = transformedEv;
  }

  public boolean isIVROutbound() {
    return iVROutbound;
  }

  public void setIVROutbound(boolean iVROutbound) {
    this.iVROutbound = iVROutbound;
  }

  public boolean isOutbound() {
    return outbound;
  }

  public void setOutbound(boolean outbound) {
    this.outbound = outbound;
  }

  // TODO setCcdrAfterRedirect() -> None
  // TODO setDisconnected() -> boolean
  // TODO setIVROutbound() -> None
  // TODO setMismatch() -> None
  // TODO setOutbound() -> None
  // TODO setTransformedEv() -> None
  // TODO appInfoPresent() -> None
  // TODO destinationPresent() -> None
  // TODO removeConnectedAgent(int) -> int[]
  // TODO c:OutBoundType
  // TODO ctor(long,short,short,int,int,String) /tmp/pa/merged/007/HistoricalReportingDataManager.java:5544
  // TODO v:OutBoundType
}
