package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class ScheduleReskillStatusRecord {

  // TODO ctor(int,int,Timestamp,short) /work/wt/persist/003_cisco/src/main/java/com/cisco/wf/subsystems/rmcm/reskill/AgentReskillJob.java:441
}
