package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * Settings of the customer-journey cloud service.
 */
@Entity
@Table(name = "CJaaSConfig")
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

  public IdPK getIdPK() {
    return idPK;
  }

  public void setIdPK(IdPK idPK) {
    this.idPK = idPK;
  }

  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getClientsecret() {
    return clientsecret;
  }

  public void setClientsecret(String clientsecret) {
    this.clientsecret = clientsecret;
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

  public boolean isProxyenable() {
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
}
