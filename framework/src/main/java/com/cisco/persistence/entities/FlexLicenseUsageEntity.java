/*
 * Maps a FlexLicenseUsage row keyed by its usage time and holding agent and port counts, with
 * Lombok accessors and a compact toString.
 */
package com.cisco.persistence.entities;

import java.util.Calendar;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Agents and ports in use at a time, under a flexible licence.
 */
@Entity
@Table(name = "FlexLicenseUsage")
@Getter
@Setter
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

  /**
   * getTime() gives a new Date, so later changes to the caller's Calendar do not reach the entity;
   * a null Calendar throws NullPointerException here.
   */
  public FlexLicenseUsageEntity(int standardAgents, int premiumAgents, int inboundPorts, int outboundPorts, Calendar time) {
    this.usageTime = time.getTime();
    this.standardAgents = standardAgents;
    this.premiumAgents = premiumAgents;
    this.inboundPorts = inboundPorts;
    this.outboundPorts = outboundPorts;
  }

  @Override
  public String toString() {
    // Prints agents as standard/premium and ports as inbound/outbound, e.g. 5 standard, 2 premium,
    // 10 inbound and 3 outbound give "agents 5/2, ports 10/3".
    return "FlexLicenseUsageEntity[" + usageTime + ", agents " + standardAgents + "/" + premiumAgents
        + ", ports " + inboundPorts + "/" + outboundPorts + "]";
  }
}
