/*
 * Composite key of id and profileid for embedding in an entity; the Lombok equals and hashCode
 * compare both fields, which JPA relies on to match keys.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of Id.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class IdPK implements Serializable {

  private int id;
  private int profileid;

  public IdPK() {
  }

  public IdPK(int id, int profileid) {
    this.id = id;
    this.profileid = profileid;
  }
}
