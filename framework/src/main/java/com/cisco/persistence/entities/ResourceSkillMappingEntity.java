package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A skill of a resource, with the competence level.
 */
@Entity
@Table(name = "ResourceSkillMapping")
public class ResourceSkillMappingEntity {

  @EmbeddedId
  private ResourceSkillMappingEntityPK resourceSkillMappingEntityPK;
  private short competencelevel;
  private boolean active;

  public ResourceSkillMappingEntity() {
  }

  public ResourceSkillMappingEntity(int profileid, int skillid, int resourceskillmapid) {
    this.resourceSkillMappingEntityPK = new ResourceSkillMappingEntityPK(profileid, skillid, resourceskillmapid);
  }

  public ResourceSkillMappingEntityPK getResourceSkillMappingEntityPK() {
    return resourceSkillMappingEntityPK;
  }

  public void setResourceSkillMappingEntityPK(ResourceSkillMappingEntityPK resourceSkillMappingEntityPK) {
    this.resourceSkillMappingEntityPK = resourceSkillMappingEntityPK;
  }

  public short getCompetencelevel() {
    return competencelevel;
  }

  public void setCompetencelevel(short competencelevel) {
    this.competencelevel = competencelevel;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
