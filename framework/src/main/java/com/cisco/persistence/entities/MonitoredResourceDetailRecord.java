package com.cisco.persistence.entities;


// GENERATED
public class MonitoredResourceDetailRecord {

  // TODO ctor(long,long,long,short,int,String,int,int,short) /tmp/pa/merged/007/HistoricalReportingDataManager.java:1831
}
