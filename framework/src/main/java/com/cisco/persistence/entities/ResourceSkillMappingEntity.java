/*
 * Maps a ResourceSkillMapping row tying a skill to a resource skill map in a profile, with a
 * competence level and an active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A skill of a resource, with the competence level.
 */
@Entity
@Table(name = "ResourceSkillMapping")
@Getter
@Setter
public class ResourceSkillMappingEntity {

  @EmbeddedId
  private ResourceSkillMappingEntityPK resourceSkillMappingEntityPK;
  private short competencelevel;
  private boolean active;

  public ResourceSkillMappingEntity() {
  }

  /**
   * Only the three-part key is set; competencelevel reads 0 and active false until set.
   */
  public ResourceSkillMappingEntity(int profileid, int skillid, int resourceskillmapid) {
    this.resourceSkillMappingEntityPK = new ResourceSkillMappingEntityPK(profileid, skillid, resourceskillmapid);
  }
}
