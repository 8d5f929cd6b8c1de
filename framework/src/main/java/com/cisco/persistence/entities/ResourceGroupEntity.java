/*
 * Maps a ResourceGroup row keyed by group and profile id, with its name, active flag and inactive
 * date.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A resource group.
 */
@Entity
@Table(name = "ResourceGroup")
@Getter
@Setter
public class ResourceGroupEntity {

  @EmbeddedId
  private ResourcegroupPK resourcegroupPK;
  private String resourcegroupname;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public ResourceGroupEntity() {
  }

  /**
   * Takes (resourcegroupid, profileid), the opposite order to ResourceEntity's (profileid,
   * resourceid); only the key is set.
   */
  public ResourceGroupEntity(int resourcegroupid, int profileid) {
    this.resourcegroupPK = new ResourcegroupPK(resourcegroupid, profileid);
  }
}
