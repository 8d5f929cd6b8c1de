package com.cisco.persistence.dto;


/**
 * Settings of the customer-journey cloud service, as the engine uses them.
 */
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

  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getProfileId() {
    return profileId;
  }

  public void setProfileId(int profileId) {
    this.profileId = profileId;
  }

  public boolean getProxyenable() {
    return proxyenable;
  }

  public void setProxyenable(boolean proxyenable) {
    this.proxyenable = proxyenable;
  }

  public String getProxyhostname() {
    return proxyhostname;
  }

  public void setProxyhostname(String proxyhostname) {
    this.proxyhostname = proxyhostname;
  }

  public int getProxyport() {
    return proxyport;
  }

  public void setProxyport(int proxyport) {
    this.proxyport = proxyport;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getKeyname() {
    return keyname;
  }

  public void setKeyname(String keyname) {
    this.keyname = keyname;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getOrganization() {
    return organization;
  }

  public void setOrganization(String organization) {
    this.organization = organization;
  }

  public String getPermission() {
    return permission;
  }

  public void setPermission(String permission) {
    this.permission = permission;
  }

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  public int getTokenvalidityinhours() {
    return tokenvalidityinhours;
  }

  public void setTokenvalidityinhours(int tokenvalidityinhours) {
    this.tokenvalidityinhours = tokenvalidityinhours;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

}
