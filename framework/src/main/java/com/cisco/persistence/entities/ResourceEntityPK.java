/*
 * Composite key of resource id and profile id, with Lombok equals and hashCode over both fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ResourceEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ResourceEntityPK implements Serializable {

  private int resourceid;
  private int profileid;

  public ResourceEntityPK() {
  }

  /**
   * Takes profileid first although resourceid is declared first; swapped arguments still compile
   * because both are int.
   */
  public ResourceEntityPK(int profileid, int resourceid) {
    this.profileid = profileid;
    this.resourceid = resourceid;
  }
}
