package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ReasonCodeEntity.
 */
@Embeddable
public class ReasonCodeEntityPK implements Serializable {

  private short code;
  private String category;

  public ReasonCodeEntityPK() {
  }

  public ReasonCodeEntityPK(short code, String category) {
    this.code = code;
    this.category = category;
  }

  public short getCode() {
    return code;
  }

  public void setCode(short code) {
    this.code = code;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ReasonCodeEntityPK)) {
      return false;
    }
    ReasonCodeEntityPK k = (ReasonCodeEntityPK) o;
    return Objects.equals(code, k.code) && Objects.equals(category, k.category);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, category);
  }
}
