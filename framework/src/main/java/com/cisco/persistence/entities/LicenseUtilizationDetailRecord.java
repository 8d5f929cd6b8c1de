package com.cisco.persistence.entities;

import java.util.Calendar;
import java.util.Date;
import javax.persistence.*;

/**
 * Ports and seats in use at a time.
 */
@Entity
@Table(name = "LicenseUtilizationDetail")
public class LicenseUtilizationDetailRecord extends HistoricalRecord {

  @Id
  @Temporal(TemporalType.TIMESTAMP)
  private Date utilizationTime;
  private int inboundPorts;
  private int outboundPorts;
  private int inboundSeats;
  private int outboundSeats;

  public LicenseUtilizationDetailRecord() {
  }

  public Date getUtilizationTime() {
    return utilizationTime;
  }

  public void setUtilizationTime(Date utilizationTime) {
    this.utilizationTime = utilizationTime;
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

  public int getInboundSeats() {
    return inboundSeats;
  }

  public void setInboundSeats(int inboundSeats) {
    this.inboundSeats = inboundSeats;
  }

  public int getOutboundSeats() {
    return outboundSeats;
  }

  public void setOutboundSeats(int outboundSeats) {
    this.outboundSeats = outboundSeats;
  }

  public LicenseUtilizationDetailRecord(Calendar time, int inboundPorts, int outboundPorts, int inboundSeats, int outboundSeats) {
    this.utilizationTime = time.getTime();
    this.inboundPorts = inboundPorts;
    this.outboundPorts = outboundPorts;
    this.inboundSeats = inboundSeats;
    this.outboundSeats = outboundSeats;
  }

  @Override
  public String toString() {
    return "LicenseUtilizationDetailRecord[" + utilizationTime + ", ports " + inboundPorts + "/" + outboundPorts
        + ", seats " + inboundSeats + "/" + outboundSeats + "]";
  }
}
