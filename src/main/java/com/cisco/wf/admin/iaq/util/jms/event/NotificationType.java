package com.cisco.wf.admin.iaq.util.jms.event;

/**
 * Type of Operation like Addition,Updation,Deletion carried out
 *
 */
public enum NotificationType {
	/**
	 * UNKNOWN is what the no-arg constructors assign when no operation is given.
	 */
	UNKNOWN, ADD, UPDATE, DELETE
}
