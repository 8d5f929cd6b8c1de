/*
 * Carries a snapshot of one CSQ's queue figures: its id and name, longest wait, longest currently
 * waiting contact, available resources and waiting contacts, each exposed to Gson. Values are set
 * once in the constructor and only read afterwards. hasSameStats lets a caller tell whether a new
 * snapshot differs from an earlier one, and toString prints every field for logging.
 */
package com.cisco.wf.reporting;

import com.google.common.collect.ComparisonChain;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class VoiceCSQStatsClient implements Serializable, IAQStatsClient {

  private static final long serialVersionUID = -4639807590163395696L;

  public VoiceCSQStatsClient(int esdId, String esdName,
      long longestWaitDuration, long longestCurrentlyWaitingDuration,
      int nAvailResources, long nWaitingContacts) {
    this.esdId = esdId;
    this.esdName = esdName;
    this.longestWaitDuration = longestWaitDuration;
    this.longestCurrentlyWaitingDuration = longestCurrentlyWaitingDuration;
    this.nAvailResources = nAvailResources;
    this.nWaitingContacts = nWaitingContacts;
  }

  @Expose
  private int esdId;

  @Expose
  private String esdName;

  @Expose
  private long longestWaitDuration;

  @Expose
  private long longestCurrentlyWaitingDuration;

  @Expose
  private int nAvailResources;

  @Expose
  private long nWaitingContacts;

  public int getEsdId() {
    return esdId;
  }

  public String getEsdName() {
    return esdName;
  }

  public long getLongestWaitDuration() {
    return longestWaitDuration;
  }

  public long getLongestCurrentlyWaitingDuration() {
    return longestCurrentlyWaitingDuration;
  }

  public int getnAvailResources() {
    return nAvailResources;
  }

  public long getnWaitingContacts() {
    return nWaitingContacts;
  }

  @Override
  public <T extends IAQStatsClient> boolean hasSameStats(T o) {
    if (o == null || !(o instanceof VoiceCSQStatsClient)) {
      return false;
    }
    if (o == this) {
      return true;
    }
    VoiceCSQStatsClient that = (VoiceCSQStatsClient) o;

    // longestCurrentlyWaitingDuration is left out, so two snapshots that differ only in that value
    // count as the same stats. Every other field must match exactly.
    int compare = ComparisonChain.start()
                    .compare(getEsdId(), that.getEsdId())
                    .compare(getEsdName(), that.getEsdName())
                    .compare(getLongestWaitDuration(), that.getLongestWaitDuration())
                    .compare(getnWaitingContacts(), that.getnWaitingContacts())
                    .compare(getnAvailResources(), that.getnAvailResources())
                    .result();

    return compare == 0;
  }

  /**
   * Lists all fields through reflection, so a field added later shows up in the output without any
   * change here.
   */
  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this);
  }

}
