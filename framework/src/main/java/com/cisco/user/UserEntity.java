package com.cisco.user;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A user as the store holds it: ID, name, email, phone extension, agent (IPCC) extension and the
 * names of its role capabilities (comma separated, e.g. "CRS Agent Capability,CRS Supervisor
 * Capability"); its password and PIN as salted PBKDF2 hashes (see User.digest), and when it last logged on.
 */
@Entity
@Table(name = "crsuser")
@Getter
@Setter
public class UserEntity {

  @Id
  @Column(name = "userid")
  private String userId;
  private String firstName;
  private String lastName;
  private String email;
  private String extension;
  private String ipccExtension;
  private String capabilities;
  private String password;
  private String pin;
  private long lastLogon;
}
