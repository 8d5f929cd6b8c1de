package com.cisco.wf.reporting;

/**
 * Value object to be used in SortedSet of calling interval. Equality check is performed based on {@link IntervalAttribute#id} and
 * {@link IntervalAttribute#startTime}. so 2 instance of {@link IntervalAttribute} could be referring to same interval.
 */
public class IntervalAttribute {

  private String id;

  private long startTime;

  /**
   * Stays -1 until setEndTime. IntervalHolder.clearHistory treats only values above 0 as ended.
   */
  private long endTime = -1;

  public IntervalAttribute(String id, long startTime) {
    super();
    this.id = id;
    this.startTime = startTime;
  }

  /**
   * endTime is left out, so equality holds across setEndTime. setIntervalId changes both equals
   * and hashCode.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj == null || obj.getClass() != this.getClass()) return false;
    IntervalAttribute that = (IntervalAttribute) obj;
    return this.id.equals(that.id) && this.startTime == that.startTime;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + id.hashCode();
    // Folds the 64-bit start time into 32 bits by XOR of its halves.
    int c = (int) (startTime ^ (startTime >>> 32));
    result = 31 * result + c;
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Interval:[").append("id=").append(id).append(",");
    sb.append("startTime=").append(startTime).append(",");
    sb.append("endTime=").append(endTime).append("]");
    return sb.toString();
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public String getIntervalId() {
    return id;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setIntervalId(String id) {
    this.id = id;
  }

}
