/*
 * Composite key of a monitoring session id and the request time, with Lombok equals and hashCode
 * over both fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of RemoteMonitoringDetail.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class RemoteMonitoringDetailPK implements Serializable {

  private long sessionId;
  private long startMonitoringReqTime;

  public RemoteMonitoringDetailPK() {
  }

  public RemoteMonitoringDetailPK(long sessionId, long startMonitoringReqTime) {
    this.sessionId = sessionId;
    this.startMonitoringReqTime = startMonitoringReqTime;
  }

  /**
   * Reads the same field the Lombok getter getStartMonitoringReqTime returns, so both give the
   * same value.
   */
  public long getStartMonitoringReqTimePrivate() {
    return startMonitoringReqTime;
  }
}
