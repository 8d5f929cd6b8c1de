/*
 * Describes one chat widget: its ID, name, description, customer-facing messages, form fields,
 * problem-statement mappings, type, bubble styling, calendar and bubble messages. Message setters
 * keep their built-in defaults when given empty input, so these getters always return usable text
 * unless the fields are set otherwise. getAvailableFields copies a fixed list of nine form field
 * names. toString joins a subset of the fields for display.
 */
package com.cisco.wf.admin.icd.entity;

import com.cisco.persistence.entitywrapper.ChatBubbleMessageBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChatWidgetBean {

    /**
     * -1 stands for a widget with no assigned ID; only the first constructor and setWdID change
     * it.
     */
    private int wdID = -1;
    private String wdName = "";
    private String wdDescription = "";
    /**
     * These four defaults survive any setter call that passes empty text, as the guarded setters
     * below show.
     */
    private String wdWelcome = "Welcome. Please wait while we connect you to a customer care representative.";
    private String wdError = "Sorry, the chat service is currently not available. Please try again later. ";
    private String wdJoinTimeout = "All customer care representatives are busy. Please wait or try again later.";
    private String offHoursMessage = "Sorry, we are not available at the moment.";
    /**
     * Defaults to a 10-byte zero-filled array, not null, until setWdCode replaces it.
     */
    private byte[] wdCode = new byte[10];
    private List<String> wdSelectedFields = new ArrayList<String>();
    /**
     * The sizes given to these lists are only starting capacities; they grow as entries are added.
     */
    private List<ChatWidgetPSMapping> problemStatementCsqMapList = new ArrayList<ChatWidgetPSMapping>(1);
    /**
     * Shared by all instances; getAvailableFields hands out copies so callers never change this
     * array.
     */
    private static final String wdavailableFields[] = { "Title", "Name", "Details", "Email", "PhoneNumber",
                                                "AddressLine1", "AddressLine2", "City", "Country" };

    /**
     * These three start null; of the constructors, only the one taking a ChatWidgetType sets
     * wdType.
     */
    private ChatWidgetType wdType;
    private ChatBubbleBean chatBubbleBean;

    private ChatWidgetCalendar chatWidgetCalendar;
    private List<ChatBubbleMessageBean> chatBubbleMessageBean = new ArrayList<ChatBubbleMessageBean>(10);

    /**
     * wdType is left null here, and in the two-argument constructor below.
     */
    public ChatWidgetBean(int wdID, String wdName, String wdDescription) {
        this.wdID = wdID;
        this.wdName = wdName;
        this.wdDescription = wdDescription;

    }

    /**
     * The ID stays -1, marking a widget not yet given an ID.
     */
    public ChatWidgetBean(String wdName, String wdDescription, ChatWidgetType widgetType) {
        this.wdName = wdName;
        this.wdDescription = wdDescription;
        this.wdType = widgetType;

    }

    public ChatWidgetBean(String wdName, String wdDescription) {
        this.wdName = wdName;
        this.wdDescription = wdDescription;

    }

    public ChatWidgetType getWdType() {
        return wdType;
    }

    public void setWdType(ChatWidgetType wdType) {
        this.wdType = wdType;
    }

    /**
     * @return chatBubbleBean
     */
    public ChatBubbleBean getChatBubbleBean() {
        return chatBubbleBean;
    }

    /**
     * @param chatBubbleBean
     *            the chatBubbleBean to set
     */
    public void setChatBubbleBean(ChatBubbleBean chatBubbleBean) {
        this.chatBubbleBean = chatBubbleBean;
    }

    /**
     * @return the offHoursMessage
     */
    public String getOffHoursMessage() {
        return offHoursMessage;
    }

    /**
     * @param offHoursMessage
     *            the offHoursMessage to set
     */
    public void setOffHoursMessage(String offHoursMessage) {
        // isNotBlank also rejects whitespace-only text, so "   " keeps the default here, while the
        // three setters below would accept it.
        if (StringUtils.isNotBlank(offHoursMessage)) {
            this.offHoursMessage = offHoursMessage;
        }
    }

    public int getWdID() {
        return wdID;
    }

    public void setWdID(int wdID) {
        this.wdID = wdID;
    }

    public String getWdName() {
        return wdName;
    }

    public void setWdName(String wdName) {
        this.wdName = wdName;
    }

    public String getWdDescription() {
        return wdDescription;
    }

    public void setWdDescription(String wdDescription) {
        this.wdDescription = wdDescription;
    }

    public String getWdWelcome() {
        return wdWelcome;
    }

    public void setWdWelcome(String wdWelcome) {
        // Only null and "" are rejected: setWdWelcome("") keeps the default, while "  " replaces
        // it.
        if (wdWelcome != null && !wdWelcome.equals("")) {
            this.wdWelcome = wdWelcome;
        }
    }

    public String getWdError() {
        return wdError;
    }

    public void setWdError(String wdError) {
        if (wdError != null && !wdError.equals("")) {
            this.wdError = wdError;
        }
    }

    public String getWdJoinTimeout() {
        return wdJoinTimeout;
    }

    public void setWdJoinTimeout(String wdJoinTimeout) {
        if (wdJoinTimeout != null && !wdJoinTimeout.equals("")) {
            this.wdJoinTimeout = wdJoinTimeout;
        }
    }

    /**
     * Stores the caller's array itself, and the getter returns that same array, so outside changes
     * to it show up here.
     */
    public void setWdCode(byte[] wdCode) {
        this.wdCode = wdCode;
    }

    public byte[] getWdCode() {
        return wdCode;
    }

    public List<String> getWdSelectedFields() {
        return wdSelectedFields;
    }

    public void setWdSelectedFields(List<String> wdSelectedFields) {
        // Keeps the given list itself, so the caller and this bean share it.
        this.wdSelectedFields = wdSelectedFields;
    }

    public static List<String> getAvailableFields() {
        // The list grows beyond 7 as needed to hold all nine names; a new list is returned on each
        // call.
        List<String> availList = new ArrayList<String>(7);
        for (String field : wdavailableFields) {
            availList.add(field);
        }
        return availList;
    }

    public List<ChatWidgetPSMapping> getProblemStatementCsqMapList() {
        return problemStatementCsqMapList;
    }

    public void setProblemStatementCsqMapList(List<ChatWidgetPSMapping> problemStatementCsqMapList) {
        this.problemStatementCsqMapList = problemStatementCsqMapList;
    }

    public List<ChatBubbleMessageBean> getChatBubbleMessageBean() {
        return chatBubbleMessageBean;
    }

    public void setChatBubbleMessageBean(List<ChatBubbleMessageBean> chatBubbleMessageBean) {
        this.chatBubbleMessageBean = chatBubbleMessageBean;
    }

    public ChatWidgetCalendar getChatWidgetCalendar() {
        return chatWidgetCalendar;
    }

    public void setChatWidgetCalendar(ChatWidgetCalendar chatWidgetCalendar) {
        this.chatWidgetCalendar = chatWidgetCalendar;
    }

    @Override
    public String toString() {
        // Entries are appended with no separators, for example "WidgetID = 3WidgetName =
        // Sales...".
        StringBuffer sb = new StringBuffer(10);
        sb.append("WidgetID = ").append(getWdID());
        sb.append("WidgetName = ").append(getWdName());
        sb.append("WidgetDescription = ").append(getWdDescription());
        sb.append("Field List = ").append(getWdSelectedFields());
        // The byte array prints through Object.toString, giving a type and hash code rather than
        // its contents.
        sb.append("WdCode = ").append(getWdCode());
        sb.append("Off hours message = ").append(getOffHoursMessage());
        // The null check avoids calling getValue on a widget whose type was never set, printing
        // "null" instead.
        sb.append("wdtype = ").append(getWdType() == null ? null : getWdType().getValue());
        return sb.toString();

    }

}
