/*
 * Composite key of a reason code number and its category, so the same code can exist once in each
 * category; the Lombok equals and hashCode use both fields, and category may be null.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ReasonCodeEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ReasonCodeEntityPK implements Serializable {

  private short code;
  private String category;

  public ReasonCodeEntityPK() {
  }

  public ReasonCodeEntityPK(short code, String category) {
    this.code = code;
    this.category = category;
  }
}
