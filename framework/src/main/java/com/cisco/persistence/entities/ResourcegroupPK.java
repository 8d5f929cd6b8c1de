/*
 * Composite key of resource group id and profile id, with Lombok equals and hashCode over both
 * fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of Resourcegroup.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ResourcegroupPK implements Serializable {

  private int resourcegroupid;
  private int profileid;

  public ResourcegroupPK() {
  }

  public ResourcegroupPK(int resourcegroupid, int profileid) {
    this.resourcegroupid = resourcegroupid;
    this.profileid = profileid;
  }
}
