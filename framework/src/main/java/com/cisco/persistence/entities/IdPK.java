package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of Id.
 */
@Embeddable
public class IdPK implements Serializable {

  private int id;
  private int profileid;

  public IdPK() {
  }

  public IdPK(int id, int profileid) {
    this.id = id;
    this.profileid = profileid;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IdPK)) {
      return false;
    }
    IdPK k = (IdPK) o;
    return Objects.equals(id, k.id) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, profileid);
  }
}
