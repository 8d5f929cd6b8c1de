/*
 * Look and texts of a chat widget's bubble, keyed by widget id and record id, holding colours,
 * button and title texts, font, captions and a rating flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Look of a chat widget's bubble.
 */
@Entity
@Table(name = "ChatBubble")
@Getter
@Setter
public class ChatBubbleEntity {

  @EmbeddedId
  private ChatBubbleEntityPK chatBubbleEntityPK;
  private String titleText;
  private String titleTextColor;
  private String titleBackgroundColor;
  private String agentMessageTextColor;
  private String agentMessageBackgroundColor;
  private String buttonText;
  private String buttonTextColor;
  private String buttonBackgroundColor;
  private String fontTypeFace;
  private String problemStmtCaption;
  private String afterResumeNewChatMsg;
  private boolean ratingEnabled;

  public ChatBubbleEntity() {
  }

  /**
   * Creates a row for an existing key; every other field stays null or false until set.
   */
  public ChatBubbleEntity(ChatBubbleEntityPK chatBubbleEntityPK) {
    this.chatBubbleEntityPK = chatBubbleEntityPK;
  }

  public boolean isRatingEnabled() {
    return ratingEnabled;
  }

  /**
   * Reads the widget id through the key, so it throws NullPointerException while the key is unset,
   * as after the no-argument constructor.
   */
  public Integer getWdID() {
    return chatBubbleEntityPK.getWdID();
  }
}
