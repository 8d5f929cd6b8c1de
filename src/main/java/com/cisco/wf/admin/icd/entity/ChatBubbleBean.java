/*
 * Mutable holder for a chat bubble's title, button and agent-message texts, colours, font and
 * rating flag, as captured when a client-side chat widget is created. Fields are set either
 * through the eleven-argument constructor or the individual setters.
 */
package com.cisco.wf.admin.icd.entity;

//This bean captures data from the creation of the client side chat widget.

public class ChatBubbleBean {

    /**
     * These appearance fields have no initializers and stay null until set.
     */
    private String titleText; //Captions for title label
    private String titleTextColor; //Text color for the title
    private String titleBackgroundColor ; //Background color for the title.
    private String buttonText; //Text for the button.
    private String buttonTextColor; //text color for the button text.
    private String buttonBackgroundColor; //background color for the button
    private String agentMessageTextColor; //color of the chat message sent from the agent to the customer.
    private String agentMessageBackgroundColor; //color of the background of the chat message sent from the agent to the customer.
    private String fontType; //font style for the text
    /**
     * Unlike the fields above, these two start as empty strings and the flag starts false.
     */
    private String problemStmtCaption = "";
    private String afterResumeNewChatMsg = "";
    private boolean ratingEnabled = false;

    /**
     * Leaves appearance fields null, the caption and after-resume message empty, and rating
     * disabled.
     */
    public ChatBubbleBean(){

    }

    /**
     * The arguments differ from field order: no titleBackgroundColor is taken, so it stays null.
     * The caption and after-resume message come before the agent colours, so positional callers
     * must follow this order exactly.
     */
    public ChatBubbleBean(String titleText, String titleTextColor, String buttonText, String buttonTextColor, String buttonBackgroundColor, String problemStmtCaption, String afterResumeNewChatMsg, String agentMessageTextColor, String agentMessageBackgroundColor, String fontType, boolean ratingEnabled) {
       this.titleText = titleText;
       this.titleTextColor = titleTextColor;
       this.buttonText = buttonText;
       this.buttonTextColor = buttonTextColor;
       this.buttonBackgroundColor = buttonBackgroundColor;
       this.problemStmtCaption = problemStmtCaption;
       this.afterResumeNewChatMsg = afterResumeNewChatMsg;
       this.agentMessageTextColor = agentMessageTextColor;
       this.agentMessageBackgroundColor = agentMessageBackgroundColor;
       this.fontType = fontType;
       // Going through the setter has the same effect as a direct assignment here, since the
       // setter only stores the value.
       setRatingEnabled(ratingEnabled);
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

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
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

}
