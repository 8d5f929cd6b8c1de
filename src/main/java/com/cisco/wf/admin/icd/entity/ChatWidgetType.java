/*
 * Maps the two chat widget types to their string values and looks a type up either by value,
 * ignoring case, or by ordinal.
 */
package com.cisco.wf.admin.icd.entity;

import com.google.common.base.Optional;

public enum ChatWidgetType {
	CLASSIC("classic"),
	BUBBLE("bubble");
	private String value;
	private ChatWidgetType(String value){
		this.value = value;
	}
	public String getValue(){
		return value;
	}
	
	/**
	 * A null or unknown value gives false, and "Classic" gives true.
	 */
	public static boolean isClassic(String widgetType){
		return CLASSIC.getValue().equalsIgnoreCase(widgetType);
	}
	
	/**
	 * Returns absent when no value matches, including for null.
	 */
	public static Optional<ChatWidgetType> getWidgetTypeByValue(String widgetType){
		for(ChatWidgetType chatWidgetType : ChatWidgetType.values()){
			if(chatWidgetType.value.equalsIgnoreCase(widgetType))
				return Optional.fromNullable(chatWidgetType);
		}
		return Optional.absent();
	}
	
	/**
	 * Ordinal 0 is CLASSIC and 1 is BUBBLE; any other index throws ArrayIndexOutOfBoundsException
	 * rather than returning absent.
	 */
	public static Optional<ChatWidgetType> getWidgetTypeByOrdinal(int widgetType){
		return Optional.fromNullable(ChatWidgetType.values()[widgetType]);
	}
}
