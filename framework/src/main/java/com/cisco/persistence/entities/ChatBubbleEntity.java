package com.cisco.persistence.entities;


// GENERATED
public class ChatBubbleEntity {
  private String afterResumeNewChatMsg;
  private String agentMessageBackgroundColor;
  private String agentMessageTextColor;
  private String buttonBackgroundColor;
  private String buttonText;
  private String buttonTextColor;
  private String fontTypeFace;
  private String problemStmtCaption;
  private boolean ratingEnabled;
  private String titleBackgroundColor;
  private String titleText;
  private String titleTextColor;
  private Integer wdID;

  public String getAfterResumeNewChatMsg() {
    return afterResumeNewChatMsg;
  }

  public void setAfterResumeNewChatMsg(String afterResumeNewChatMsg) {
    this.afterResumeNewChatMsg = afterResumeNewChatMsg;
  }

  public String getAgentMessageBackgroundColor() {
    return agentMessageBackgroundColor;
  }

  public void setAgentMessageBackgroundColor(String agentMessageBackgroundColor) {
    this.agentMessageBackgroundColor = agentMessageBackgroundColor;
  }

  public String getAgentMessageTextColor() {
    return agentMessageTextColor;
  }

  public void setAgentMessageTextColor(String agentMessageTextColor) {
    this.agentMessageTextColor = agentMessageTextColor;
  }

  public String getButtonBackgroundColor() {
    return buttonBackgroundColor;
  }

  public void setButtonBackgroundColor(String buttonBackgroundColor) {
    this.buttonBackgroundColor = buttonBackgroundColor;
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

  public boolean isRatingEnabled() {
    return ratingEnabled;
  }

  public void setRatingEnabled(boolean ratingEnabled) {
    this.ratingEnabled = ratingEnabled;
  }

  public String getTitleBackgroundColor() {
    return titleBackgroundColor;
  }

  public void setTitleBackgroundColor(String titleBackgroundColor) {
    this.titleBackgroundColor = titleBackgroundColor;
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

  public Integer getWdID() {
    return wdID;
  }

  public void setWdID(Integer wdID) {
    this.wdID = wdID;
  }

  // TODO ctor(ChatBubbleEntityPK) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ChatHome.java:230
}
