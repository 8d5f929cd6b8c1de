/*
 * Embedded key wrapping one boxed Integer record id; Lombok equals and hashCode compare only that
 * field and treat two null ids as equal.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of AssignedFoldersEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class AssignedFoldersEntityPK implements Serializable {

  private Integer recordid;

  public AssignedFoldersEntityPK() {
  }

  public AssignedFoldersEntityPK(Integer recordid) {
    this.recordid = recordid;
  }
}
