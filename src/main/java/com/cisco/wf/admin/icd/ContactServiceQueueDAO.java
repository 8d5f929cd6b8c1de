package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.AbstractEntityDAO;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.wf.admin.iaq.EventServiceDeskData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for contact service queues, returning them as EventServiceDeskData or raw lists.
 */
public interface ContactServiceQueueDAO extends AbstractEntityDAO {
	/**
	 * Read all CSQ from the database
	 */
	public List getAllContactServiceQueues();

	/**
	 * Read all CSQ from the database
	 * 
	 * @throws SQLException
	 */
	ArrayList readAll() throws SQLException;

	/**
	 * Read a csq based on an id.
	 */
	EventServiceDeskData readById(int id) throws SQLException;

	/**
	 * Adds a contactServiceQueue to the database
	 * 
	 * @param esd
	 */
	void txAdd(EventServiceDeskData esd);

	/**
	 * Retrieves the next skill group Id
	 * 
	 * @return next skill group Id
	 */
	int getNextSkillGroupId();

	/**
	 * Retrieves the next csq record Id
	 * 
	 * @return next csq record Id
	 */
	int getNextCsqRecordId();

	/**
	 * Retrieves the next csq Id
	 * 
	 * @return next csq Id
	 */
	int getNextCsqId();

	/**
	 * Update the next skill group Id
	 * 
	 */
	void updateNextSkillGroupId(int value);

	/**
	 * Update the next csq record Id
	 * 
	 */
	void updateNextCsqRecordId(int value);

	/**
	 * Update the next csq Id
	 * 
	 */
	void updateNextCsqId(int value);

	/**
	 * Delete a CSQ from the database
	 */
	void txDelete(int csqId);

	/**
	 * Retrieve the skillgroup id for the combination of csq and skill group
	 */
	int getSkillGroupIdForCsqId(int rsrcPk, int rsrcmapPk);

	/**
	 * read all the CSQ for a Supervisor
	 */
	public ArrayList readAllCSQsforSupervisor(String supervisorLoginId) throws SQLException;

	/**
	 * Builds an EventServiceDeskData from a persisted ContactServiceQueueEntity, and may fail with
	 * SQLException.
	 */
	EventServiceDeskData makeESDFromEntity(ContactServiceQueueEntity entity) throws SQLException;

}
