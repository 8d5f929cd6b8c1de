/*
 * Groups entity identifiers under one associated-entity type for a calendar.
 */
package com.cisco.wf.calendar.beans;

import com.cisco.persistence.util.CalendarAssociatedEntityType;

import java.util.List;

public class CCCalendarAssociation {
	
	private CalendarAssociatedEntityType entityType;

	private List<String> entityList;
	
	public CalendarAssociatedEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(CalendarAssociatedEntityType entityType) {
		this.entityType = entityType;
	}

	public List<String> getEntityList() {
		return entityList;
	}

	public CCCalendarAssociation(CalendarAssociatedEntityType entityType, List<String> entityList) {
		this.entityType = entityType;
		this.entityList = entityList;
	}
	
	public void setEntityList(List<String> entityList) {
		this.entityList = entityList;
	}

	public void addEntity(String entity) {

		// Appends to the list given to the constructor or setter, so that list must be non-null
		// and mutable; a duplicate entity is added again.
		this.entityList.add(entity);

	}

}
