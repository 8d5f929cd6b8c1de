package com.cisco.persistence.entities;


// GENERATED
public class ABRSEntity {
  private short autowork;
  private short wrapuptime;

  public short getAutowork() {
    return autowork;
  }

  public void setAutowork(short autowork) {
    this.autowork = autowork;
  }

  public short getWrapuptime() {
    return wrapuptime;
  }

  public void setWrapuptime(short wrapuptime) {
    this.wrapuptime = wrapuptime;
  }

  // TODO ctor(int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ABRSHome.java:83
}
