/*
 * Maps a Resource row keyed by profile and resource id. The row holds login, names, extension,
 * group, skill map, team, type and capability columns, plus the active flag and the date it was
 * made inactive.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * An agent or supervisor.
 */
@Entity
@Table(name = "Resource")
@Getter
@Setter
public class ResourceEntity {

  @EmbeddedId
  private ResourceEntityPK resourceEntityPK;
  private String resourceloginid;
  private String resourcename;
  private String resourcefirstname;
  private String resourcelastname;
  private String resourcealias;
  private String resourceEmailId;
  private String extension;
  private int resourcegroupid;
  private int resourceskillmapid;
  private int assignedteamid;
  private int orderinrg;
  private short resourcetype;
  private short capabilities;
  private boolean autoavail;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public ResourceEntity() {
  }

  /**
   * Arguments are (profileid, resourceid), in the same order as ResourceEntityPK's constructor;
   * every other column keeps its default.
   */
  public ResourceEntity(int profileid, int resourceid) {
    this.resourceEntityPK = new ResourceEntityPK(profileid, resourceid);
  }
}
