/*
 * Settings holder for the customer-journey cloud service, with a Lombok getter and setter per
 * field; unlike CJaaSConfigEntity it carries plain int id and profileId fields instead of an
 * embedded key.
 */
package com.cisco.persistence.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Settings of the customer-journey cloud service, as the engine uses them.
 */
@Getter
@Setter
public class CJaaSConfig {

  private String hostname;
  private int id;
  private int port;
  private int profileId;
  private boolean proxyenable;
  private String proxyhostname;
  private int proxyport;
  private String clientSecret;
  private String keyname;
  private String namespace;
  private String organization;
  private String permission;
  private String service;
  private int tokenvalidityinhours;
  private boolean enable;
}
