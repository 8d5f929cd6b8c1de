/*
 * Composite key of resource skill map id, skill id and profile id; the Lombok equals and hashCode
 * need all three to match.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ResourceSkillMappingEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ResourceSkillMappingEntityPK implements Serializable {

  private int resourceskillmapid;
  private int skillid;
  private int profileid;

  public ResourceSkillMappingEntityPK() {
  }

  /**
   * Takes profileid first, although the fields are declared in the reverse order; all three are
   * int, so swapped arguments still compile.
   */
  public ResourceSkillMappingEntityPK(int profileid, int skillid, int resourceskillmapid) {
    this.profileid = profileid;
    this.skillid = skillid;
    this.resourceskillmapid = resourceskillmapid;
  }
}
