/*
 * Mail server row keyed by id, giving a type and separate host names and ports for receiving and
 * for sending.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A mail server of email CSQs.
 */
@Entity
@Table(name = "ChannelProvider")
@Getter
@Setter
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
}
