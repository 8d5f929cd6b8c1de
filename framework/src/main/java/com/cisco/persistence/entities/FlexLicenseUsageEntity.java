package com.cisco.persistence.entities;

import java.util.Calendar;
import java.util.Date;
import javax.persistence.*;

/**
 * Agents and ports in use at a time, under a flexible licence.
 */
@Entity
@Table(name = "FlexLicenseUsage")
public class FlexLicenseUsageEntity extends HistoricalRecord {

  @Id
  @Temporal(TemporalType.TIMESTAMP)
  private Date usageTime;
  private int standardAgents;
  private int premiumAgents;
  private int inboundPorts;
  private int outboundPorts;

  public FlexLicenseUsageEntity() {
  }

  public Date getUsageTime() {
    return usageTime;
  }

  public void setUsageTime(Date usageTime) {
    this.usageTime = usageTime;
  }

  public int getStandardAgents() {
    return standardAgents;
  }

  public void setStandardAgents(int standardAgents) {
    this.standardAgents = standardAgents;
  }

  public int getPremiumAgents() {
    return premiumAgents;
  }

  public void setPremiumAgents(int premiumAgents) {
    this.premiumAgents = premiumAgents;
  }

  public int getInboundPorts() {
    return inboundPorts;
  }

  public void setInboundPorts(int inboundPorts) {
    this.inboundPorts = inboundPorts;
  }

  public int getOutboundPorts() {
    return outboundPorts;
  }

  public void setOutboundPorts(int outboundPorts) {
    this.outboundPorts = outboundPorts;
  }

  public FlexLicenseUsageEntity(int standardAgents, int premiumAgents, int inboundPorts, int outboundPorts, Calendar time) {
    this.usageTime = time.getTime();
    this.standardAgents = standardAgents;
    this.premiumAgents = premiumAgents;
    this.inboundPorts = inboundPorts;
    this.outboundPorts = outboundPorts;
  }

  @Override
  public String toString() {
    return "FlexLicenseUsageEntity[" + usageTime + ", agents " + standardAgents + "/" + premiumAgents
        + ", ports " + inboundPorts + "/" + outboundPorts + "]";
  }
}
