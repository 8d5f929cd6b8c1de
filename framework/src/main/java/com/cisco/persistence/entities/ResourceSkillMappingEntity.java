package com.cisco.persistence.entities;


// GENERATED
public class ResourceSkillMappingEntity {
  private boolean active;
  private short competencelevel;
  private ResourceSkillMappingEntityPK resourceSkillMappingEntityPK;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public short getCompetencelevel() {
    return competencelevel;
  }

  public void setCompetencelevel(short competencelevel) {
    this.competencelevel = competencelevel;
  }

  public ResourceSkillMappingEntityPK getResourceSkillMappingEntityPK() {
    return resourceSkillMappingEntityPK;
  }

  public void setResourceSkillMappingEntityPK(ResourceSkillMappingEntityPK resourceSkillMappingEntityPK) {
    this.resourceSkillMappingEntityPK = resourceSkillMappingEntityPK;
  }

  // TODO ctor(int,Integer,int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/AgentHome.java:494
  // TODO ctor(int,int,int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/AgentHome.java:473
}
