/*
 * Maps a LicenseUtilizationDetail row keyed by the time of the sample, holding port and seat
 * counts, with Lombok accessors and a compact toString.
 */
package com.cisco.persistence.entities;

import java.util.Calendar;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Ports and seats in use at a time.
 */
@Entity
@Table(name = "LicenseUtilizationDetail")
@Getter
@Setter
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

  /**
   * The Calendar comes first here, unlike FlexLicenseUsageEntity where it is last; getTime()
   * copies its instant, and a null Calendar throws NullPointerException.
   */
  public LicenseUtilizationDetailRecord(Calendar time, int inboundPorts, int outboundPorts, int inboundSeats, int outboundSeats) {
    this.utilizationTime = time.getTime();
    this.inboundPorts = inboundPorts;
    this.outboundPorts = outboundPorts;
    this.inboundSeats = inboundSeats;
    this.outboundSeats = outboundSeats;
  }

  @Override
  public String toString() {
    // Prints ports and seats as inbound/outbound pairs, e.g. 4 inbound and 1 outbound port show as
    // "ports 4/1".
    return "LicenseUtilizationDetailRecord[" + utilizationTime + ", ports " + inboundPorts + "/" + outboundPorts
        + ", seats " + inboundSeats + "/" + outboundSeats + "]";
  }
}
