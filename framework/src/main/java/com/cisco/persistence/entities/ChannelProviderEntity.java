package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A mail server of email CSQs.
 */
@Entity
@Table(name = "ChannelProvider")
public class ChannelProviderEntity {

  @Id
  private int id;
  private String type;
  private String receiveServerFQDN;
  private int receiveServerPort;
  private String sendServerFQDN;
  private int sendServerPort;

  public ChannelProviderEntity() {
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getReceiveServerFQDN() {
    return receiveServerFQDN;
  }

  public void setReceiveServerFQDN(String receiveServerFQDN) {
    this.receiveServerFQDN = receiveServerFQDN;
  }

  public int getReceiveServerPort() {
    return receiveServerPort;
  }

  public void setReceiveServerPort(int receiveServerPort) {
    this.receiveServerPort = receiveServerPort;
  }

  public String getSendServerFQDN() {
    return sendServerFQDN;
  }

  public void setSendServerFQDN(String sendServerFQDN) {
    this.sendServerFQDN = sendServerFQDN;
  }

  public int getSendServerPort() {
    return sendServerPort;
  }

  public void setSendServerPort(int sendServerPort) {
    this.sendServerPort = sendServerPort;
  }
}
