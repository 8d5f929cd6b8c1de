package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * Look of a chat widget's bubble.
 */
@Entity
@Table(name = "ChatBubble")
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

  public ChatBubbleEntity(ChatBubbleEntityPK chatBubbleEntityPK) {
    this.chatBubbleEntityPK = chatBubbleEntityPK;
  }

  public ChatBubbleEntityPK getChatBubbleEntityPK() {
    return chatBubbleEntityPK;
  }

  public void setChatBubbleEntityPK(ChatBubbleEntityPK chatBubbleEntityPK) {
    this.chatBubbleEntityPK = chatBubbleEntityPK;
  }

  public String getTitleText() {
    return titleText;
  }

  public void setTitleText(String titleText) {
    this.titleText = titleText;
  }

  public String getTitleTextColor() {
    return titleTextColor;
  }

  public void setTitleTextColor(String titleTextColor) {
    this.titleTextColor = titleTextColor;
  }

  public String getTitleBackgroundColor() {
    return titleBackgroundColor;
  }

  public void setTitleBackgroundColor(String titleBackgroundColor) {
    this.titleBackgroundColor = titleBackgroundColor;
  }

  public String getAgentMessageTextColor() {
    return agentMessageTextColor;
  }

  public void setAgentMessageTextColor(String agentMessageTextColor) {
    this.agentMessageTextColor = agentMessageTextColor;
  }

  public String getAgentMessageBackgroundColor() {
    return agentMessageBackgroundColor;
  }

  public void setAgentMessageBackgroundColor(String agentMessageBackgroundColor) {
    this.agentMessageBackgroundColor = agentMessageBackgroundColor;
  }

  public String getButtonText() {
    return buttonText;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  public String getButtonTextColor() {
    return buttonTextColor;
  }

  public void setButtonTextColor(String buttonTextColor) {
    this.buttonTextColor = buttonTextColor;
  }

  public String getButtonBackgroundColor() {
    return buttonBackgroundColor;
  }

  public void setButtonBackgroundColor(String buttonBackgroundColor) {
    this.buttonBackgroundColor = buttonBackgroundColor;
  }

  public String getFontTypeFace() {
    return fontTypeFace;
  }

  public void setFontTypeFace(String fontTypeFace) {
    this.fontTypeFace = fontTypeFace;
  }

  public String getProblemStmtCaption() {
    return problemStmtCaption;
  }

  public void setProblemStmtCaption(String problemStmtCaption) {
    this.problemStmtCaption = problemStmtCaption;
  }

  public String getAfterResumeNewChatMsg() {
    return afterResumeNewChatMsg;
  }

  public void setAfterResumeNewChatMsg(String afterResumeNewChatMsg) {
    this.afterResumeNewChatMsg = afterResumeNewChatMsg;
  }

  public boolean isRatingEnabled() {
    return ratingEnabled;
  }

  public void setRatingEnabled(boolean ratingEnabled) {
    this.ratingEnabled = ratingEnabled;
  }

  public Integer getWdID() {
    return chatBubbleEntityPK.getWdID();
  }
}
