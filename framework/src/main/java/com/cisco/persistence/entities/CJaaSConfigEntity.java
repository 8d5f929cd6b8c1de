/*
 * Stored settings of the customer-journey cloud service, keyed by an embedded IdPK: host and port,
 * client secret and key name, namespace, organization, permission, service, token lifetime, an
 * enable flag and an optional proxy.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Settings of the customer-journey cloud service.
 */
@Entity
@Table(name = "CJaaSConfig")
@Getter
@Setter
public class CJaaSConfigEntity {

  @EmbeddedId
  private IdPK idPK;
  private String hostname;
  private int port;
  private String clientsecret;
  private String keyname;
  private String namespace;
  private String organization;
  private String permission;
  private String service;
  private int tokenvalidityinhours;
  private boolean enable;
  private boolean proxyenable;
  private String proxyhostname;
  private int proxyport;

  public CJaaSConfigEntity() {
  }

  /**
   * Explicit accessors for the two boolean flags, under the names Lombok would use.
   */
  public boolean isEnable() {
    return enable;
  }

  public boolean isProxyenable() {
    return proxyenable;
  }
}
