package com.cisco.persistence.entities;


// GENERATED
public class ConfigPropertiesEntity {

  // TODO ctor(String,String,String) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/cloudconnect/service/DeploymentInfoService.java:33
}
