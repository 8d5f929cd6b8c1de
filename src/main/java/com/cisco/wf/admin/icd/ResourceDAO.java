package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.AbstractEntityDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.icd.entity.ResourceBean;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for resources (agents), returned as ResourceBean, AgentData lists or entities.
 */
public interface ResourceDAO extends AbstractEntityDAO {
	// For readChangedAgentsSinceLastCheck's changeType parameter
	static public final int MODIFIED_AGENTS = 1;
	/**
	 * Values for the changeType argument of readChangedAgentsSinceLastCheck.
	 */
	static public final int DELETED_AGENTS = 2;
	static public final int NEW_AGENTS = 3;

	/**
	 * Holds the two ids returned by saveResource: resId and rsmId.
	 */
	public class ResultId {
		public int resId;
		public int rsmId;

		public ResultId(int resId, int rsmId) {
			this.resId = resId;
			this.rsmId = rsmId;
		}
	}
	public List getAllResources();
	/**
	 * Read all ResourceBeans.
	 */
	ArrayList readAll(boolean detailed);

	/**
	 * Read a ResourceBean based on a loginId
	 */
	ResourceBean readById(String loginId, boolean detailed) throws SQLException;

	/**
	 * Read a ResourceBean based on an id.
	 */
	ResourceBean readById(int id, boolean detailed) throws SQLException;

	public ResourceBean makeResourceBeanFromEntity(ResourceEntity entity, boolean detailed);

	public ResourceEntity makeResourceEntityFromResourceBean(ResourceBean resource);

	/**
	 * changeType must be one of MODIFIED_AGENTS, DELETED_AGENTS or NEW_AGENTS, and since bounds
	 * the change window.
	 */
	ArrayList readChangedAgentsSinceLastCheck(Timestamp since, int changeType) throws SQLException;

	/**
	 * Read the supervisor of a ResourceBean from the database. the ResourceBean needs to be detailed
	 */
	void readSupervisor(ResourceBean resource, int supervisorId);

	/**
	 * Read all ResourceBean by a resource group Id
	 */
	ArrayList readByResGrp(int resGrpId) throws SQLException;

	/**
	 * Read all ResourceBean by a team Id
	 */
	ArrayList readByTeam(int teamId) throws SQLException;

	/**
	 * Write new resource to the DB
	 */
	void txAdd(AgentData ad, boolean active) throws SQLException;

	/**
	 * Insert all resource detals in database
	 * 
	 * @param resource
	 *            A ResourceBean
	 */
	public ResultId saveResource(ResourceBean resource, boolean active) throws SQLException;

	/**
	 * get next sequence number for Resource skill map id.
	 * 
	 * @return next resource skill id.
	 */
	int getNextResourceSkillMapId();

	/**
	 * get next sequence number for Resource id.
	 * 
	 * @return next resource id.
	 */
	int getNextResourceId();

	/**
	 * Get the Resource Skill Map Id that the active resource of a login holds.
	 * 
	 * @param resourceLoginID
	 *            the login of the resource.
	 */
	int getNextResourceSkillMapIdFromResource(String resourceLoginID);

	/**
	 * update next sequence number for Resource skill map id.
	 * 
	 * @param next_id
	 *            next resource skill id.
	 */
	void updateNextResourceSkillMapId(int next_id);

	/**
	 * Inserts the supervisor login into the AGENT table of the database.
	 */
	void updateSupervisor(String supervisorLoginId);

	/**
	 * Delete a resource and its resource skill mapping from the database based on PK
	 */
	void txDeleteResource(int resourceId, int rgId) throws SQLException;

	/**
	 * Same arguments as txDeleteResource, but it declares no SQLException.
	 */
	void deleteResource(int resourceId, int rgId);

	public String getResourceLoginId(int resourceId);

	void updateResourceSkillMapping(int resourceId);

	ArrayList loadAgentIDsWithSkill(int profileId, int skillNo);

	ArrayList readByResourceGroup(int rgId);

	Timestamp readEngineStartTime();

	/**
	 * Writes the value that readEngineStartTime returns.
	 */
	void txWriteEngineStartTime(Timestamp et);

	void txOrderResource(int mode, int order, String result, int row);

	ArrayList readAllForASupervisor(boolean detailed, String supervisorId) throws SQLException;

	/**
	 * Resolve logoff ASDRs
	 */
	void txResolveLogoffASDRs(long loginId, long logoutId, short outReason);

	/**
	 * Same argument order as txResolveLogoffASDRs.
	 */
	void txResolveLogoffTASDRs(long loginId, long logoutId, short outReason);

}
