/*
 * Maps each chat bubble message to a message key and a tag; every constant here uses the
 * one-argument constructor, so its key and tag are the same string. getDayOfWeekLabels returns the
 * seven day keys from Monday to Sunday.
 */
package com.cisco.wf.admin.icd.entity;

public enum ChatBubbleMessageMapping {
    TEXT_FOR_TYPING_MSG("textForTypingMsg"),
    AGENT_JOINING_MSG("agentJoinedMsg"),
    AGENT_LEFT_MSG("agentLeftMsg"),
    AFTER_CHAT_TRANSCRIPT_POPUP_MSG("transcriptPopupMsg"),
    AFTER_CHAT_TRANSCRIPT_POPUP_NEGATIVE_MSG("transcriptPopupNegativeMsg"),
    AFTER_CHAT_TRANSCRIPT_POPUP_POSITIVE_MSG("transcriptPopupPositiveMsg"),
    CLOSE_CHAT_CONFIRMATION_POPUP_MSG("closeChatPopupMsg"),
    CLOSE_CHAT_CONFIRMATION_POPUP_NEGATIVE_MSG("closeChatPopupNegativeMsg"),
    CLOSE_CHAT_CONFIRMATION_POPUP_POSITIVE_MSG("closeChatPopupPositiveMsg"),
    LABEL_FOR_CHAT_RATING("ratingLabel"),
    TEXT_FOR_CHAT_RATING_BUTTON("ratingButtonText"),
    CONNECTIVITY_ERROR_MSG("connectivityErrorMsg"),
    CALENDAR_MSG_EXIST("calendarMsgExist"),
    CALENDAR_HOLIDAY_MSG("calendarHolidayMsg"),
    CALENDAR_OFFHOURS_MSG("calendarOffHoursMsg"),
    CALENDAR_BUSINESSHOURS_MSG("calendarBusinessHoursMsg"),
    MONDAY("monday"),
    TUESDAY("tuesday"),
    WEDNESDAY("wednesday"),
    THURSDAY("thursday"),
    FRIDAY("friday"),
    SATURDAY("saturday"),
    SUNDAY("sunday");

    /**
     * Non-final with public setters, so changing a constant's key or tag changes it for every user
     * of that constant in the running program.
     */
    private String messageKey;
    private String tag;

    /**
     * @return the messageKey
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * @param messageKey
     *            the messageKey to set
     */
    public void setMessageKey(String messageKey) {
        // Later calls to getDayOfWeekLabels return the updated key for a day constant changed
        // here.
        this.messageKey = messageKey;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag
     *            the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    ChatBubbleMessageMapping(String messageKey, String tag) {
        this.messageKey = messageKey;
        this.tag = tag;
    }

    /**
     * Supplies one string for both fields, for example "agentLeftMsg" as both key and tag.
     */
    ChatBubbleMessageMapping(String message) {
        this(message, message);
    }

    public static String [] getDayOfWeekLabels(){
        // A new array is built on each call, Monday first as in CalendarDayOfWeek, so callers may
        // modify it without affecting others.
        String dayOFWeekLabels[] = { MONDAY.getMessageKey(), TUESDAY.getMessageKey(),
                                  WEDNESDAY.getMessageKey(), THURSDAY.getMessageKey(),
                                  FRIDAY.getMessageKey(), SATURDAY.getMessageKey(),
                                  SUNDAY.getMessageKey() };
     return dayOFWeekLabels;
    }

}
