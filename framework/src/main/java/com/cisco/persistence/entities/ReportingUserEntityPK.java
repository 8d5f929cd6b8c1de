/*
 * Composite key of a string user id and a profile id; the Lombok equals and hashCode compare both
 * fields, so the same user id may appear once in each profile.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ReportingUserEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ReportingUserEntityPK implements Serializable {

  private String userid;
  private int profileid;

  public ReportingUserEntityPK() {
  }

  public ReportingUserEntityPK(String userid, int profileid) {
    this.userid = userid;
    this.profileid = profileid;
  }
}
