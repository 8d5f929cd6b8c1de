/*
 * Reads and writes agent records for the current profile through JPA queries, turning
 * ResourceEntity rows into ResourceBean objects that also carry group name, team name, supervised
 * team lists and a skill resume. Each public method opens its own entity-manager session id with
 * createEntityManagers and releases it in a finally block, while private helpers that take a sid
 * work inside the caller's session. Writes go to the primary manager and are repeated on the
 * secondary manager whenever getSecondaryEm returns non-null, and id counters are read from both
 * databases with the larger value used. Adding an agent runs through txAdd in a fixed order:
 * allocate ids, insert an inactive row, store skills, then activate the new row while retiring
 * older rows with the same login; deleting runs through the four ordered steps of deleteResource.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.impl.AbstractEntityDAOImpl;
import com.cisco.persistence.entities.AgentStateDetailPK;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.ResourceGroupEntity;
import com.cisco.persistence.entities.ResourceSkillMappingEntity;
import com.cisco.persistence.entities.TeamEntity;
import com.cisco.persistence.entities.TextAgentStateDetailRecord;
import com.cisco.persistence.entities.TextAgentStateDetailRecordPK;
import com.cisco.persistence.util.Util;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.icd.entity.ResourceBean;
import com.cisco.wf.admin.icd.entity.ResourceBean_crs30;
import com.cisco.wf.admin.icd.entity.SkillResume;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ResourceDAOImpl extends AbstractEntityDAOImpl implements ResourceDAO {

	/**
	 * Value stored in the supervisortype column for primary supervision; readSupervisor binds it
	 * as a short and uses it to choose setPrimarySupervisorOf.
	 */
	protected static final int PRIMARY_SUPERVISOR = 0;

	/**
	 * Value stored in supervisortype for secondary supervision; readSupervisor stores any
	 * non-primary type through setSecondarySupervisorOf.
	 */
	protected static final int SECONDARY_SUPERVISOR = 1;

	// ==========================
	// Search Criterion Constants
	public static final int MODIFIED_AGENTS = 1;

	/**
	 * In readChangedAgentsSinceLastCheck, selects rows inactivated after the last sync whose login
	 * has no active row left, whereas MODIFIED_AGENTS (1) selects those whose login still has one.
	 */
	public static final int DELETED_AGENTS = 2;

	/**
	 * Selects active rows whose login has never had an inactive row in this profile.
	 */
	public static final int NEW_AGENTS = 3;

	public ResourceDAOImpl() {

	}

	/**
	 * @see com.cisco.wf.admin.icd.ResourceDAO#getAllResources()
	 */
	@Override
	public List getAllResources() {
		// Returns every active resource of the current profile as raw entities; the result list is
		// fetched before the finally block destroys the session.
		Query query;
		List<ResourceEntity> result = null;
		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			query = getPrimaryEm(sid).createQuery(
					"SELECT r FROM ResourceEntity r WHERE r.active = :active and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("profileid", profileId);
			query.setParameter("active", true);
			result = query.getResultList();
			return result;
		} finally {
			destroyEntityManagers(sid);
		}

	}

	@Override
	public ArrayList readAll(boolean readSkill) {
		// Each entity becomes a bean through makeResourceBeanFromEntity, which runs further
		// queries per row (group, team, and for some types supervisors and skills), so the cost
		// grows with the number of agents.
		List<ResourceEntity> entityList = getAllResources();
		ArrayList resourceBeanList = new ArrayList();

		for (ResourceEntity entity : entityList) {
			ResourceBean res = makeResourceBeanFromEntity(entity, readSkill);
			resourceBeanList.add(res);
		}
		return resourceBeanList;
	}

	@Override
	public ResourceBean readById(String resourceLoginID, boolean readSkill) throws SQLException {

		System.out.println("Entered  ResourceDAO:readById. readSkill= " + readSkill);
		Query key;
		List<ResourceEntity> rEntityList;
		ResourceBean res = null;
		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			key = getPrimaryEm(sid)
					.createQuery("SELECT r FROM ResourceEntity r WHERE r.resourceloginid = :resourceloginid "
							+ "and r.active = :active " + "and r.resourceEntityPK.profileid = :profileid");
			key.setParameter("resourceloginid", resourceLoginID);
			key.setParameter("profileid", profileId);
			key.setParameter("active", true);
			rEntityList = key.getResultList();
			// An empty result returns null; when several active rows share the login, the loop
			// keeps overwriting res, so the bean built from the last row in result order is
			// returned.
			if (true == rEntityList.isEmpty()) {
				res = null;
			} else {
				for (ResourceEntity entity : rEntityList) {
					res = null;
					res = makeResourceBeanFromEntity(entity, readSkill);
				}
			}
			return res;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ResourceBean readById(int resourceID, boolean readSkill) throws SQLException {

		System.out.println("ResourceDAO.readById: readSkill = " + readSkill);
		Query query;
		ResourceEntity entity = null;
		ResourceBean res = null;
		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			// At most one active row is expected for an id within a profile; getSingleResult
			// throws NoResultException when there is none, which is caught and turned into a null
			// return, while several matches throw NonUniqueResultException, which is not caught.
			query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r FROM ResourceEntity r WHERE r.resourceEntityPK.resourceid = :resourceid and r.active = :active and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("resourceid", resourceID);
			query.setParameter("active", true);
			query.setParameter("profileid", profileId);
			try {
				entity = (ResourceEntity) query.getSingleResult();
			} catch (NoResultException e) {
				entity = null;
			}

			if (null == entity) {
				res = null;
			} else {
				res = makeResourceBeanFromEntity(entity, readSkill);
			}
			return res;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ResourceBean makeResourceBeanFromEntity(ResourceEntity entity, boolean readSkill) {
		// This session exists so readSkill can reuse it; readResGrp, readTeam and readSupervisor
		// each open a separate one.
		int sid = createEntityManagers();
		try {
			System.out.println("Entered ResourceDAO:makeResourceBeanFromEntity () readSkill= " + readSkill);
			ResourceBean res = new ResourceBean();
			res.setId(entity.getResourceEntityPK().getResourceid());
			res.setUserID(entity.getResourceloginid());
			res.setName(entity.getResourcename());
			res.setGroupId(entity.getResourcegroupid());
			res.setType(entity.getResourcetype());
			res.setAutoAvail(entity.getAutoavail());
			res.setExtension(entity.getExtension());
			res.setOrderInRG(entity.getOrderinrg());
			// The skill-map id is not copied to the bean; it only serves as the key readSkill uses
			// to find the mapping rows.
			int rsmId = entity.getResourceskillmapid();
			res.setTeamID(entity.getAssignedteamid());

			res.setFirstName(entity.getResourcefirstname());
			res.setLastName(entity.getResourcelastname());

			// get resource group and team names
			readResGrp(res);
			readTeam(res);

			// Only resources of type 2 get their primary and secondary managed-team lists loaded;
			// other types leave those bean fields untouched.
			if (2 == res.getType()) {
				readSupervisor(res, PRIMARY_SUPERVISOR);
				readSupervisor(res, SECONDARY_SUPERVISOR);
			}
			if (readSkill)
				readSkill(sid, rsmId, res);

			return res;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ResourceEntity makeResourceEntityFromResourceBean(ResourceBean res) {
		int profileId = getProfileID();

		// The profile comes from getProfileID, not from the bean, so the key pairs the bean's id
		// with the current profile.
		ResourceEntity resEntity = new ResourceEntity(res.getId(), profileId);
		resEntity.setResourceloginid(res.getUserID());
		resEntity.setResourcename(res.getName());
		resEntity.setResourcegroupid(res.getGroupId());
		resEntity.setResourcetype((short) res.getType());
		// New rows are built inactive with no inactivation date; activateResource later switches
		// the chosen row on, so a freshly persisted row is not returned by the active-only reads
		// until that step.
		resEntity.setActive(false);
		resEntity.setAutoavail(res.getAutoAvail());
		resEntity.setExtension(res.getExtension());
		resEntity.setOrderinrg(res.getOrderInRG());
		resEntity.setDateinactive(null);
		resEntity.setAssignedteamid(res.getTeamID());

		resEntity.setResourcefirstname(res.getFirstName());
		resEntity.setResourcelastname(res.getLastName());
		return resEntity;
	}

	@Override
	public ArrayList readChangedAgentsSinceLastCheck(Timestamp lastSyncTime, int changeType) throws SQLException {
		ArrayList resourceBeanList = new ArrayList();
		List<ResourceEntity> result = null;
		int profileId = getProfileID();
		Query query = null;
		int sid = createEntityManagers();
		try {
			if (changeType == ResourceDAOImpl.DELETED_AGENTS) {
				StringBuffer queryStr = new StringBuffer(500);
				// Deleted: rows inactivated after lastSyncTime whose login has no active row in
				// the profile. Example: login a with a row inactivated after the sync and no
				// active row is reported here; if a newer active row exists for a, it falls under
				// MODIFIED_AGENTS instead.
				queryStr.append("SELECT r FROM ResourceEntity r WHERE r.dateinactive > :lastSyncTime and r.resourceEntityPK.profileid = :profileid ");
				queryStr.append(" AND (r.resourceloginid NOT IN (SELECT r2.resourceloginid FROM ResourceEntity r2 WHERE (r2.resourceEntityPK.profileid = :profileid) AND (r2.active = :active)))");
				query = getPrimaryEm(sid).createQuery(queryStr.toString());
				query.setParameter("lastSyncTime", lastSyncTime);
				query.setParameter("profileid", profileId);
				query.setParameter("active", true);
			} else if (changeType == ResourceDAOImpl.MODIFIED_AGENTS) {
				StringBuffer queryStr = new StringBuffer(500);
				// Modified: same date filter, but the login must still own an active row, which is
				// the state activateResource leaves after an agent is saved again under a new
				// resource id.
				queryStr.append("SELECT r FROM ResourceEntity r WHERE r.dateinactive > :lastSyncTime and r.resourceEntityPK.profileid = :profileid ");
				queryStr.append(" AND (r.resourceloginid IN (SELECT r2.resourceloginid FROM ResourceEntity r2 WHERE (r2.resourceEntityPK.profileid = :profileid) AND (r2.active = :active)))");
				query = getPrimaryEm(sid).createQuery(queryStr.toString());
				query.setParameter("lastSyncTime", lastSyncTime);
				query.setParameter("profileid", profileId);
				query.setParameter("active", true);
			} else if (changeType == ResourceDAOImpl.NEW_AGENTS) {
				StringBuffer queryStr = new StringBuffer(500);
				// New: active rows whose login appears in no inactive row of the profile, so an
				// agent that was ever saved again or deleted is not counted; lastSyncTime plays no
				// part in this branch.
				queryStr.append("SELECT r FROM ResourceEntity r WHERE r.active = :active1 and r.resourceEntityPK.profileid = :profileid ");
				queryStr.append(" AND (r.resourceloginid NOT IN (SELECT r2.resourceloginid FROM ResourceEntity r2 WHERE (r2.resourceEntityPK.profileid = :profileid) AND (r2.active = :active2)))");
				query = getPrimaryEm(sid).createQuery(queryStr.toString());
				query.setParameter("profileid", profileId);
				query.setParameter("active1", true);
				query.setParameter("active2", false);
			}

			result = query.getResultList();
			for (ResourceEntity entity : result) {
				// Beans are built with readSkill false, so they carry no skill resume.
				ResourceBean res = makeResourceBeanFromEntity(entity, false);
				resourceBeanList.add(res);
			}
			return resourceBeanList;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	private void readResGrp(ResourceBean res) {
		int resGrpId = res.getGroupId();
		// A negative group id means no group: the bean gets an empty name and both group id and
		// order are forced to -1 without querying.
		if (resGrpId < 0) {
			res.setGroupName("");
			res.setOrderInRG(-1);
			res.setGroupId(-1);
			return;
		}

		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT t FROM ResourceGroupEntity AS t WHERE t.active = :active and t.resourcegroupPK.profileid = :profileId "
									+ "and t.resourcegroupPK.resourcegroupid = :resourceGroupId");
			query.setParameter("profileId", profileId);
			query.setParameter("active", true);
			query.setParameter("resourceGroupId", resGrpId);

			List<ResourceGroupEntity> rgEntityList = query.getResultList();
			// groupId will be -1 only when this group is not active
			if (true == rgEntityList.isEmpty()) {
				res.setGroupId(-1);
				return;
			}
			for (ResourceGroupEntity entity : rgEntityList) {

				String rgName = entity.getResourcegroupname();
				// The name is shown with its id appended, e.g. group 4 named Sales becomes
				// Sales(4); with several matching rows the last one wins.
				res.setGroupName(rgName + "(" + resGrpId + ")");
			}
		} finally {
			destroyEntityManagers(sid);
		}
	}

	private void readTeam(ResourceBean res) {
		int teamId = res.getTeamID();
		int profileId = getProfileID();

		// A negative team id means unassigned; the name becomes empty and no session or query is
		// opened.
		if (teamId < 0) {
			res.setTeamName("");
			return;
		}
		int sid = createEntityManagers();
		try {
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r FROM TeamEntity r WHERE r.teamPK.profileid = :profileid and r.teamPK.teamid= :teamid and r.active = :active");
			query.setParameter("teamid", teamId);
			query.setParameter("active", true);
			query.setParameter("profileid", profileId);

			List<TeamEntity> teamList = query.getResultList();

			// An inactive or missing team leaves teamName unchanged; a found team is written as
			// name(id), e.g. team 7 named Day gives Day(7).
			for (TeamEntity entity : teamList) {

				if (null == entity) {
					// if a team is not associated
					return;
				}
				String teamName = entity.getTeamname();
				res.setTeamName(teamName + "(" + teamId + ")");
			}
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void readSupervisor(ResourceBean res, int teamType) {
		ArrayList list = new ArrayList();
		int managedTeamId = 0;
		String userid = res.getUserID();
		int profileId = getProfileID();

		// Without a login ID nothing is set, so the bean's supervisor arrays keep whatever they
		// held before.
		if (userid == null)
			return;
		int sid = createEntityManagers();
		try {
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT s.managedteamid FROM SupervisorEntity s WHERE s.resourceloginid = :resourceloginid AND s.supervisorEntityPK.profileid = :profileid AND s.active = :active AND s.supervisortype = :supervisortype");
			query.setParameter("resourceloginid", userid);
			query.setParameter("profileid", profileId);
			query.setParameter("active", true);
			query.setParameter("supervisortype", (short) teamType);

			// Each active supervisor row of the requested type contributes the team it manages;
			// the values are copied into an Integer array, which is empty when the login
			// supervises nothing of that type.
			List<Integer> resultList = query.getResultList();

			for (Integer entity : resultList) {
				managedTeamId = entity.intValue();
				list.add(Integer.valueOf(managedTeamId));
			}
			Integer[] idList = new Integer[list.size()];
			for (int i = 0; i < list.size(); i++) {
				idList[i] = (Integer) list.get(i);
			}
			// Any teamType other than PRIMARY_SUPERVISOR is stored as the secondary list.
			if (PRIMARY_SUPERVISOR == teamType)
				res.setPrimarySupervisorOf(idList);
			else
				res.setSecondarySupervisorOf(idList);
		} finally {
			destroyEntityManagers(sid);
		}

	}

	/**
	 * Runs inside the caller's session sid, so it must be called while that session is still open,
	 * as makeResourceBeanFromEntity does before its finally block.
	 */
	private void readSkill(int sid, int rsmId, ResourceBean res) {

		System.out.println("Entered ResourceDAO:readSkill ->rsmId: " + rsmId);
		Query query;
		int MAX_SKILL = 500;
		// Rows are staged in a fixed 500 by 4 buffer holding skill id, competence level, and two
		// columns that are always set to 1.
		int[][] temp = new int[MAX_SKILL][4];
		int len = 0;
		int profileid = getProfileID();

		query = getPrimaryEm(sid)
				.createQuery(
						"SELECT r FROM ResourceSkillMappingEntity r WHERE r.resourceSkillMappingEntityPK.resourceskillmapid = :resourceskillmapid AND r.resourceSkillMappingEntityPK.profileid = :profileid AND r.active = :active ");
		query.setParameter("resourceskillmapid", rsmId);
		query.setParameter("profileid", profileid);
		query.setParameter("active", true);

		List<ResourceSkillMappingEntity> result = query.getResultList();

		for (ResourceSkillMappingEntity entity : result) {

			System.out.println("ResourceDAO:readSkill: found some entities");
			// A 501st active mapping row throws ArrayIndexOutOfBoundsException naming the user, so
			// no resume at all is set on the bean in that case.
			if (len >= MAX_SKILL)
				throw new ArrayIndexOutOfBoundsException("Max skill buffer exceeded: " + MAX_SKILL + " Resource: "
						+ res.getUserID());

			temp[len][0] = entity.getResourceSkillMappingEntityPK().getSkillid();
			temp[len][1] = entity.getCompetencelevel();
			temp[len][2] = 1;
			temp[len][3] = 1;

			len++;
			System.out.println("readSkill: len=" + len + " id=" + temp[len - 1][0] + " level=" + temp[len - 1][1]);
		}

		// The resume is sized to the number of rows found, 0 when there are none, and each staged
		// row is copied into it by index.
		SkillResume resume = new SkillResume();
		resume.setSize(len);
		for (int i = 0; i < len; i++) {
			resume.getSkill(i)[0] = temp[i][0];
			resume.getSkill(i)[1] = temp[i][1];
			resume.getSkill(i)[2] = temp[i][2];
			resume.getSkill(i)[3] = temp[i][3];
		}

		res.setSkillResume(resume);
	}

	@Override
	public ArrayList readByResGrp(int resGrpId) throws SQLException {

		Query query;
		ResourceEntity entity = null;
		ResourceBean res = null;
		List<ResourceEntity> entityList = new ArrayList<ResourceEntity>();
		ArrayList list = new ArrayList();
		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r FROM ResourceEntity r WHERE r.resourcegroupid = :resourcegroupid and r.active = :active and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("active", true);
			query.setParameter("resourcegroupid", resGrpId);
			query.setParameter("profileid", profileId);
			entityList = query.getResultList();

			// Skills are always read; members whose group turned out inactive (groupId rewritten
			// to -1 by readResGrp) are dropped, so an inactive group yields an empty list.
			for (ResourceEntity rEntity : entityList) {
				res = makeResourceBeanFromEntity(rEntity, true);
				// if negative group id, don't display
				if (res.getGroupId() != -1)
					list.add(res);
			}
			return list;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ArrayList readByTeam(int teamId) throws SQLException {
		Query query;
		ResourceEntity entity = null;
		ResourceBean res = null;
		List<ResourceEntity> entityList = new ArrayList<ResourceEntity>();
		ArrayList list = new ArrayList();
		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r FROM ResourceEntity r WHERE r.assignedteamid = :teamId and r.active = :active "
									+ "and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("active", true);
			query.setParameter("teamId", teamId);
			query.setParameter("profileid", profileId);
			entityList = query.getResultList();

			// Unlike readByResGrp there is no filtering after the beans are built, so every active
			// member of the team is returned with skills.
			for (ResourceEntity rEntity : entityList) {
				res = makeResourceBeanFromEntity(rEntity, true);
				list.add(res);
			}
			return list;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void txAdd(AgentData agent, boolean bSaveSkill) throws SQLException {
		System.out.println("Entered ResourceDAO:txAdd.. bSaveSkill= " + bSaveSkill);
		ResultId r;
		// This session carries the skill inserts and the activation update; saveResource opens its
		// own.
		int sid = createEntityManagers();
		try {
			// The steps must run in this order: saveResource inserts the row inactive and returns
			// its new resource id and skill-map id, the agent receives that numeric id, skills are
			// stored under the map id when requested, and only then does activateResource make the
			// new row the active one for the login.
			ResourceBean res = new ResourceBean_crs30(agent);
			// The group id is resolved from the agent's group name through AgentData.getRGid.
			res.setGroupId(AgentData.getRGid(agent.getResourceGroupName()));

			// Step 1.
			r = saveResource(res, bSaveSkill);
			// Step 2. update cradle agent
			agent.setNumericID(r.resId);

			// Step 3. save embedded skills
			if (bSaveSkill)
				saveRsmRecords(sid, r.rsmId, res.getSkillResume());

			// Step 4. activate
			activateResource(sid, r.resId, res.getUserID());
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ResultId saveResource(ResourceBean res, boolean bSaveSkill) throws SQLException {
		int sid = createEntityManagers();
		try {
			System.out.println("ResourceDAO.saveResource: bSaveSkill= " + bSaveSkill);
			int profileId = getProfileID();
			// The next resource id is the larger of the primary and secondary counters; the
			// counter itself is advanced only later, after the skill-map work.
			int nextResID = getNextResourceId();
			res.setId(nextResID);

			int saveSkill = 0;
			// saveSkill becomes 1 when new skills will be stored, which forces a fresh skill map;
			// when it is 0 the map id of the login's existing active row is reused if one is
			// found.
			int nextRsmID = bSaveSkill ? -1 : -2;
			if (nextRsmID == -1) {
				saveSkill = 1;
			}
			// A map id is read from the counters in either case, but it is consumed only when no
			// existing one is reused.
			nextRsmID = getNextResourceSkillMapId();
			Integer rsmID = null;
			int rsmIDInt = nextRsmID;

			if (saveSkill == 0) {
				// getSingleResult fails when the login has no active row or several; any such
				// exception is swallowed and leaves rsmID null, so a new map is allocated below.
				try {
					rsmID = (Integer) getPrimaryEm(sid)
							.createQuery(
									"SELECT r.resourceskillmapid FROM ResourceEntity r WHERE r.resourceloginid = :resourceloginid "
											+ "AND r.active = :active and r.resourceEntityPK.profileid = :profileid")
							.setParameter("resourceloginid", res.getUserID()).setParameter("profileid", profileId)
							.setParameter("active", true).getSingleResult();
				} catch (Exception ex) {
					System.out.println("rsmID is null\n");
				}

				if (rsmID != null) {
					rsmIDInt = rsmID.intValue();
					System.out.println("ResouceDAO.saveResource: rsmIdInt =" + rsmIDInt);
				}
			}

			// New map: the counter is set to nextRsmID + 1 and a placeholder mapping row with
			// skill id -1, level 1 and inactive is inserted on each database to reserve the id;
			// e.g. counter 40 gives map 40 and leaves 41.
			if (rsmID == null) {
				updateNextResourceSkillMapId(nextRsmID);
				rsmIDInt = nextRsmID;

				// Now insert into RSM table
				ResourceSkillMappingEntity rsmEntity;
				rsmEntity = new ResourceSkillMappingEntity(nextRsmID, -1, profileId);

				rsmEntity.setCompetencelevel((short) 1);
				rsmEntity.setActive(false);

				getPrimaryEm(sid).persist(rsmEntity);
				getPrimaryEm(sid).flush();
				if (getSecondaryEm(sid) != null) {
					getSecondaryEm(sid).persist(rsmEntity);
					getSecondaryEm(sid).flush();
				}

			}

			// The resource counter becomes nextResID + 1 on both databases, e.g. 120 leaves 121.
			updateNextResourceId(nextResID);

			// check if resource is a supervisor and update the Supervisor record
			List<ResourceEntity> resourceEntityList = null;
			// If the same login already has an active row of a different type, all its active
			// supervisor rows are deactivated; e.g. an existing type 2 row saved again as type 1
			// loses its managed teams.
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r FROM ResourceEntity r WHERE r.resourceloginid = :resourceloginid AND r.resourcetype != :resourcetype "
									+ "AND r.active = :active and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("resourceloginid", res.getUserID());
			query.setParameter("resourcetype", ((short) res.getType()));
			query.setParameter("profileid", profileId);
			query.setParameter("active", true);
			resourceEntityList = query.getResultList();
			if (resourceEntityList.size() > 0) {
				updateSupervisor(res.getUserID());
			}

			// The new row is persisted inactive (see makeResourceEntityFromResourceBean) with
			// whichever map id was chosen; activation is left to the caller.
			ResourceEntity rsEntity = makeResourceEntityFromResourceBean(res);
			rsEntity.setResourceskillmapid(rsmIDInt);

			getPrimaryEm(sid).persist(rsEntity);
			getPrimaryEm(sid).flush();
			if (getSecondaryEm(sid) != null) {
				getSecondaryEm(sid).persist(rsEntity);
				getSecondaryEm(sid).flush();
			}
			return new ResultId(nextResID, nextRsmID);
		} finally
		{
			destroyEntityManagers(sid);
		}

	}

	private void saveRsmRecords(int sid, int rsmId, SkillResume resume) throws SQLException {
		int profileId = getProfileID();

		// One active mapping row per skill, all under rsmId, using only the first two slots (skill
		// id and competence level) of each entry; each insert is flushed before the next, so a
		// database error surfaces at the skill that caused it.
		for (int i = 0; i < resume.getSize(); i++) {
			int[] skillPair = resume.getSkill(i);

			int skillId = skillPair[0];
			int competenceLevel = skillPair[1];
			ResourceSkillMappingEntity rsmEntity;
			rsmEntity = new ResourceSkillMappingEntity(rsmId, skillId, profileId);
			rsmEntity.setCompetencelevel((short) competenceLevel);
			rsmEntity.setActive(true);

			getPrimaryEm(sid).persist(rsmEntity);
			getPrimaryEm(sid).flush();
			if (getSecondaryEm(sid) != null) {
				getSecondaryEm(sid).persist(rsmEntity);
				getSecondaryEm(sid).flush();
			}
		}
	}

	private void activateResource(int sid, int resId, String userId) throws SQLException {

		StringBuffer st = new StringBuffer(200);
		int profileId = getProfileID();

		Date currentDate = getCurrentDate();
		
		// One update both activates and retires: rows of this login that match resId or are
		// currently active are touched; the row with resId gets active 't' and a null
		// dateInactive, every other one gets 'f' and the current date. Example: a login with
		// active row 5 and new row 9 ends with 9 active and 5 inactive dated now, which
		// readChangedAgentsSinceLastCheck later reports as modified.
		Query query = getPrimaryEm(sid)
				.createNativeQuery(
						"UPDATE Resource SET active = ( case resourceID when :resourceId then 't' else 'f' end), dateInactive = ( case resourceId when :resourceId then null else :currentDate end) "
								+ "WHERE resourceLoginID = :resourceloginid AND profileID = :profileId AND (resourceID=:resourceId OR active=:active)");
		query.setParameter("resourceId", resId);
		query.setParameter("resourceloginid", userId);
		query.setParameter("profileId", profileId);
		query.setParameter("active", true);
		query.setParameter("currentDate", currentDate);
		query.executeUpdate();

		
		// The same statement, with the same date value, is applied to the secondary database when
		// one is present.
		if (getSecondaryEm(sid) != null) {
			query = getSecondaryEm(sid)
					.createNativeQuery(
							"UPDATE Resource SET active = ( case resourceID when :resourceId then 't' else 'f' end), dateInactive = ( case resourceId when :resourceId then null else :currentDate end) "
									+ "WHERE resourceLoginID = :resourceloginid AND profileID = :profileId AND (resourceID=:resourceId OR active=:active)");
			query.setParameter("resourceId", resId);
			query.setParameter("resourceloginid", userId);
			query.setParameter("profileId", profileId);
			query.setParameter("active", true);
			query.setParameter("currentDate", currentDate);
			query.executeUpdate();
		}

	}

	@Override
	public int getNextResourceSkillMapId() {
		int sid = createEntityManagers();
		try {
			// get it from both primary and secondary database
			int nextResourceSkillMapID1 = (Integer) getPrimaryEm(sid).createNativeQuery(
					"select nextResourceSkillMapID from NextResourceSkillMapID").getSingleResult();
			// Starting the secondary value from the primary one makes the comparison below return
			// the primary value when no secondary exists; otherwise the larger counter wins, e.g.
			// primary 40 and secondary 42 give 42, so the result is not behind either database.
			int nextResourceSkillMapID2 = nextResourceSkillMapID1;
			if (getSecondaryEm(sid) != null) {
				nextResourceSkillMapID2 = (Integer) getSecondaryEm(sid).createNativeQuery(
						"select nextResourceSkillMapID from NextResourceSkillMapID").getSingleResult();
			}

			// Choose the max one
			int nextResourceSkillMapID = (nextResourceSkillMapID1 >= nextResourceSkillMapID2) ? nextResourceSkillMapID1
					: nextResourceSkillMapID2;

			System.out.println("Testing: nextResourceSkillMapID = " + nextResourceSkillMapID);

			return nextResourceSkillMapID;
		} finally
		{
			destroyEntityManagers(sid);
		}
	}

	@Override
	public int getNextResourceId() {
		int sid = createEntityManagers();
		try {
			// get it from both primary and secondary database
			int nextResourceID1 = (Integer) getPrimaryEm(sid).createNativeQuery("select nextResourceID from NextResourceID").getSingleResult();
			// Same max rule as the skill-map counter, e.g. primary 120 and secondary 118 give 120;
			// getSingleResult means the counter table must hold exactly one row.
			int nextResourceID2 = nextResourceID1;
			if (getSecondaryEm(sid) != null) {
				nextResourceID2 = (Integer) getSecondaryEm(sid).createNativeQuery("select nextResourceID from NextResourceID").getSingleResult();
			}

			// Choose the max one
			int nextResourceID = (nextResourceID1 >= nextResourceID2) ? nextResourceID1 :
					nextResourceID2;

			System.out.println("Testing: nextResourceID = " + nextResourceID);

			return nextResourceID;
		} finally
		{
			destroyEntityManagers(sid);
		}
	}

	@Override
	public int getNextResourceSkillMapIdFromResource(String resourceLoginID) {
		int sid = createEntityManagers();
		try {
			// get it from both primary and secondary database
			// (1) get primary
			int nextResourceSkillMapID1 = (Integer) getPrimaryEm(sid)
					.createNativeQuery(
							"select resourceSkillMapID from Resource WHERE resourceLoginID = :resourceLoginID AND profileID = :profileID AND active = 't'")
					.setParameter("resourceLoginID", resourceLoginID).setParameter("profileID", getProfileID())
					.getSingleResult();
			int nextResourceSkillMapID2 = nextResourceSkillMapID1;
			if (getSecondaryEm(sid) != null) {
				// (2) get Secondary
				nextResourceSkillMapID2 = (Integer) getSecondaryEm(sid).createNativeQuery(
						"select resourceSkillMapID from Resource WHERE resourceLoginID = :resourceLoginID AND profileID = :profileID AND active = 't'")
						.setParameter("resourceLoginID", resourceLoginID).setParameter("profileID", getProfileID())
						.getSingleResult();
			}

			// Choose the max one
			int nextResourceSkillMapID = (nextResourceSkillMapID1 >= nextResourceSkillMapID2) ? nextResourceSkillMapID1
					: nextResourceSkillMapID2;

			System.out.println("Testing: nextResourceSkillMapID = " + nextResourceSkillMapID);

			return nextResourceSkillMapID;
		} finally
		{
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void updateNextResourceSkillMapId(int nextRsmID) {
		int sid = createEntityManagers();
		try {
			// (1) update primary
			Query query = getPrimaryEm(sid).createNativeQuery(
					"update NextResourceSkillMapID set nextResourceSkillMapID = :nextRsmID + 1");
			query.setParameter("nextRsmID", nextRsmID);
			query.executeUpdate();
			if (getSecondaryEm(sid) != null) {
				// (2) then we'll update secondary
				query = getSecondaryEm(sid).createNativeQuery("update NextResourceSkillMapID set nextResourceSkillMapID = :nextRsmID + 1");
				query.setParameter("nextRsmID", nextRsmID);
				query.executeUpdate();
			}

			// The log line re-reads the counters through getNextResourceSkillMapId, which opens a
			// separate session.
			System.out.println("Testing: updateNextResourceSkillMapId-> nextresourceskillmapid =" + getNextResourceSkillMapId());
		} finally
		{
			destroyEntityManagers(sid);
		}
	}

	void updateNextResourceId(int nextResID) {
		int sid = createEntityManagers();
		try {
			// (1) update primary
			Query query = getPrimaryEm(sid).createNativeQuery(
					"update NextResourceID set nextResourceID = :nextResID + 1");
			query.setParameter("nextResID", nextResID);
			query.executeUpdate();

			// (2) update Secondary
			if (getSecondaryEm(sid) != null) {
				query = getSecondaryEm(sid).createNativeQuery(
						"update NextResourceID set nextResourceID = :nextResID + 1");
				query.setParameter("nextResID", nextResID);
				query.executeUpdate();
			}
		} finally
		{
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void updateSupervisor(String resourceLoginID) {

		int sid = createEntityManagers();
		try {
			int profileId = getProfileID();
			// Deactivates every active supervisor row for the login in the profile and stamps it
			// with the current date; rows already inactive keep their earlier date because of the
			// active = true filter.
			Query query = getPrimaryEm(sid)
					.createQuery(
							"UPDATE SupervisorEntity s SET s.active=:active1, s.dateinactive= :dateInactive "
									+ "WHERE s.resourceloginid = :resourceloginid AND "
									+ "s.supervisorEntityPK.profileid = :profileid AND s.active = :active2");
			Date dateInactive = getCurrentDate();
			query.setParameter("dateInactive", dateInactive);
			query.setParameter("resourceloginid", resourceLoginID);
			query.setParameter("profileid", profileId);
			query.setParameter("active1", false);
			query.setParameter("active2", true);
			query.executeUpdate();

			// The secondary update reuses the same dateInactive value, so both databases record an
			// identical timestamp.
			if (getSecondaryEm(sid) != null) {

				query = getSecondaryEm(sid)
						.createQuery(
								"UPDATE SupervisorEntity s SET s.active=:active1, s.dateinactive= :dateInactive "
										+ "WHERE s.resourceloginid = :resourceloginid AND "
										+ "s.supervisorEntityPK.profileid = :profileid AND s.active = :active2");
				query.setParameter("dateInactive", dateInactive);
				query.setParameter("resourceloginid", resourceLoginID);
				query.setParameter("profileid", profileId);
				query.setParameter("active1", false);
				query.setParameter("active2", true);
				query.executeUpdate();
			}
		} finally {
			destroyEntityManagers(sid);
		}

	}

	@Override
	public void txDeleteResource(int resourceId, int profileId) throws SQLException {
		int sid = createEntityManagers();
		try {
			// Delegates to deleteResource, which opens its own sessions; the sid opened here is
			// not passed down.
			deleteResource(resourceId, profileId);
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void deleteResource(int resourceId, int profileId) {
		String resourceLoginId;
		int sid = createEntityManagers();
		// Order matters: the login must be read while the row is still active, updateResource then
		// deactivates it, and updateResourceSkillMapping looks the row up with active = false, so
		// it only finds it after that step; last, the login's supervisor rows are deactivated. If
		// no active row exists, the first lookup throws and nothing is changed.
		try {
			// 1. get resource login id -----
			resourceLoginId = getResourceLoginId(resourceId);
			// 2. change status of the Resource row to false -----
			updateResource(sid, resourceId);
			// 3. change status of the Resource Skill Mapping row to false -----
			updateResourceSkillMapping(resourceId);
			// 4. update the Supervisor table ------
			updateSupervisor(resourceLoginId);
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public String getResourceLoginId(int resourceId) {
		int sid = createEntityManagers();
		try {
			int profileId = getProfileID();
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r.resourceloginid FROM ResourceEntity r WHERE r.resourceEntityPK.resourceid = :resourceid "
									+ "AND r.active = :active and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("resourceid", resourceId);
			query.setParameter("profileid", profileId);
			query.setParameter("active", true);
			// getSingleResult throws NoResultException when the id has no active row in the
			// profile.
			return (String) query.getSingleResult();
		} finally {
			destroyEntityManagers(sid);
		}

	}

	private void updateResource(int sid, int resourceId) {
		int profileId = getProfileID();
		// Soft delete: only an active row is switched to inactive with the current date, so
		// repeating the call leaves the first date in place.
		Query query = getPrimaryEm(sid)
				.createQuery(
						"UPDATE ResourceEntity t SET t.active = :active1, t.dateinactive = :dateInactive "
								+ "WHERE t.resourceEntityPK.resourceid = :resourceID AND "
								+ "t.resourceEntityPK.profileid = :profileid AND t.active = :active2");
		Date dateInactive = getCurrentDate();
		query.setParameter("dateInactive", dateInactive);
		query.setParameter("resourceID", resourceId);
		query.setParameter("profileid", profileId);
		query.setParameter("active1", false);
		query.setParameter("active2", true);
		query.executeUpdate();

		if (getSecondaryEm(sid) != null) {
			query = getSecondaryEm(sid)
					.createQuery(
							"UPDATE ResourceEntity t SET t.active = :active1, t.dateinactive = :dateInactive "
									+ "WHERE t.resourceEntityPK.resourceid = :resourceID AND "
									+ "t.resourceEntityPK.profileid = :profileid AND t.active = :active2");
			query.setParameter("dateInactive", dateInactive);
			query.setParameter("resourceID", resourceId);
			query.setParameter("profileid", profileId);
			query.setParameter("active1", false);
			query.setParameter("active2", true);
			query.executeUpdate();
		}

	}

	@Override
	public void updateResourceSkillMapping(int resourceId) {
		int sid = createEntityManagers();
		try {
			int profileId = getProfileID();
			// Reads the map id from the resource row with active = false, so it expects the
			// resource to have been deactivated first, as deleteResource does; getSingleResult
			// throws when no such row exists.
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r.resourceskillmapid FROM ResourceEntity r WHERE r.resourceEntityPK.resourceid = :resourceid "
									+ "AND r.active = :active and r.resourceEntityPK.profileid = :profileid");
			query.setParameter("resourceid", resourceId);
			query.setParameter("profileid", profileId);
			query.setParameter("active", false);
			int resourceSkillMapId = (Integer) query.getSingleResult();
			// push to secondary db if needed

			query = getPrimaryEm(sid)
					.createQuery(
							"UPDATE ResourceSkillMappingEntity t SET t.active = :active "
									+ "WHERE t.resourceSkillMappingEntityPK.profileid = :profileid AND "
									+ "t.resourceSkillMappingEntityPK.resourceskillmapid = :resourceskillmapid");
			query.setParameter("resourceskillmapid", resourceSkillMapId);
			query.setParameter("profileid", profileId);
			query.setParameter("active", false);

			query.executeUpdate();
			if (getSecondaryEm(sid) != null) {
				query = getSecondaryEm(sid)
						.createQuery(
								"UPDATE ResourceSkillMappingEntity t SET t.active = :active "
										+ "WHERE t.resourceSkillMappingEntityPK.profileid = :profileid AND "
										+ "t.resourceSkillMappingEntityPK.resourceskillmapid = :resourceskillmapid");
				query.setParameter("active", false);
				query.setParameter("resourceskillmapid", resourceSkillMapId);
				query.setParameter("profileid", profileId);
				query.executeUpdate();

			}
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ArrayList loadAgentIDsWithSkill(int skillID, int cLvl) {
		List<String> result = null;
		Query statement;
		ArrayList al = new ArrayList();
		int profileId = getProfileID();

		int sid = createEntityManagers();
		try {
			// Native query returning resourceLoginID values of the profile's Resource rows for
			// which the nested subqueries find an active ResourceSkillMapping row tied through
			// resourceSkillMapID to that resource and to skillId with competenceLevel at least
			// cLvl; e.g. cLvl 3 accepts levels 3 and above. The one profileId binding fills all
			// three placeholders.
			statement = getPrimaryEm(sid)
					.createNativeQuery(
							"SELECT resourceLoginID FROM Resource bigR WHERE profileID = :profileId "
									+ "AND EXISTS (SELECT resourceSkillMapID FROM ResourceSkillMapping "
									+ "WHERE active = 't' AND profileID = :profileId AND resourceSkillMapID = (SELECT resourceSkillMapID FROM Resource "
									+ "WHERE active = :active AND profileID = :profileId AND resourceID = bigR.resourceID AND skillID = :skillId AND "
									+ "competenceLevel >= :level))");
			statement.setParameter("profileId", profileId);
			statement.setParameter("active", true);
			statement.setParameter("skillId", skillID);
			statement.setParameter("level", cLvl);
			result = statement.getResultList();

			// Rows are copied into a raw ArrayList to match the declared return type.
			for (String resourceLoginId : result) {

				al.add(resourceLoginId);
			}
			return al;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ArrayList readByResourceGroup(int resGrpId) {
		ArrayList arrayList = new ArrayList();
		List<ResourceEntity> entityList = null;
		int profileId = getProfileID();
		int sid = createEntityManagers();
		try {
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT r FROM ResourceEntity r WHERE r.resourcegroupid = :resourcegroupid and r.active = :active and r.resourceEntityPK.profileid = :profileid");

			query.setParameter("resourcegroupid", resGrpId);
			query.setParameter("profileid", profileId);
			query.setParameter("active", true);

			entityList = query.getResultList();

			// Same query and -1 group filter as readByResGrp, without the checked SQLException in
			// its signature.
			for (ResourceEntity rEntity : entityList) {

				ResourceBean res = makeResourceBeanFromEntity(rEntity, true);

				// if negative group id, don't display
				if (res.getGroupId() != -1)
					arrayList.add(res);
			}
			return arrayList;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public synchronized Timestamp readEngineStartTime() {
		// Synchronized with txWriteEngineStartTime on this DAO instance, so a read does not
		// interleave with a write made through the same object.
		Timestamp engineStartTime = null;
		int sid = createEntityManagers();
		try {
			// Returns the most recent engine start by sorting descending and taking the first row
			// with the 'first 1' syntax; an empty EngineStatus table makes getSingleResult throw
			// NoResultException.
			Query query = getPrimaryEm(sid).createNativeQuery("select first 1 engineStartTime from EngineStatus order by engineStartTime DESC");

			engineStartTime = (Timestamp) query.getSingleResult();

			System.out.println("***ResouceDAO:engineStartTime = " + engineStartTime);

			return engineStartTime;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public synchronized void txWriteEngineStartTime(Timestamp engineStartTime) {
		int sid = createEntityManagers();
		try {
			// Appends a new EngineStatus row rather than updating one, so history accumulates and
			// readEngineStartTime picks the newest; only the primary database is written.
			Query query = getPrimaryEm(sid).createNativeQuery("INSERT INTO EngineStatus (engineStartTime) values (:engineStartTime)");
			query.setParameter("engineStartTime", engineStartTime);
			query.executeUpdate();

			// The read-back re-enters the monitor already held here, which Java allows for the
			// same thread.
			System.out.println("***ResouceDAO:writeEngineStartTime:engineStartTime = " + this.readEngineStartTime());
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void txOrderResource(int numCds, int rgId, String userId, int order) {
		int sid = createEntityManagers();
		try {

			// Sets orderInRG on the login's active row in the given group on each database; an
			// agent not in group rgId is left unchanged.
			Query query = getPrimaryEm(sid).createNativeQuery(
					"UPDATE Resource SET orderInRG = :order WHERE resourceGroupID= :rgId and "
							+ "resourceLoginID = :agentId and active = :active");
			query.setParameter("order", order);
			query.setParameter("rgId", rgId);
			query.setParameter("agentId", userId);
			query.setParameter("active", true);
			query.executeUpdate();

			if (getSecondaryEm(sid) != null) {
				query = getSecondaryEm(sid).createNativeQuery(
						"UPDATE Resource SET orderInRG = :order WHERE resourceGroupID= :rgId and "
								+ "resourceLoginID = :agentId and active = :active");
				query.setParameter("order", order);
				query.setParameter("rgId", rgId);
				query.setParameter("agentId", userId);
				query.setParameter("active", true);
				query.executeUpdate();
			}
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public ArrayList readAllForASupervisor(boolean readSkill, String userIDInRole) throws SQLException {
		List<ResourceEntity> entityList = null;
		ArrayList resourceBeanList = new ArrayList();
		int sid = createEntityManagers();
		try {
			// Joins resources to the supervisor rows of userIDInRole by team with no
			// supervisortype filter, so agents of teams supervised as primary or secondary are
			// both returned, a resource appearing once per matching supervisor row.
			Query query = getPrimaryEm(sid)
					.createQuery(
							"SELECT res FROM ResourceEntity AS res, SupervisorEntity AS sup "
									+ "WHERE res.assignedteamid = sup.managedteamid and res.active = 't' and sup.active = 't' and sup.resourceloginid = :resourceloginid "
									+ "and res.resourceEntityPK.profileid = :profileid and sup.supervisorEntityPK.profileid = :profileid");
			query.setParameter("resourceloginid", userIDInRole);
			query.setParameter("profileid", getProfileID());

			entityList = query.getResultList();

			for (ResourceEntity entity : entityList) {
				ResourceBean res = makeResourceBeanFromEntity(entity, readSkill);
				resourceBeanList.add(res);
			}
			return resourceBeanList;
		} finally {
			destroyEntityManagers(sid);
		}
	}

	@Override
	public void txResolveLogoffASDRs(long startTime, long logoffTime, short reasonCode) {
		int sid = createEntityManagers();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println("===> txResolveLogoffASDRs IN { ");
			List<AgentStateDetailRecord> agentStateDetailList = null;
			// logoff event type
			byte eventType = 7;
			// Both instants pass through Util.convertToGmt and are formatted as yyyy-MM-dd
			// HH:mm:ss literals embedded in the query; the inserted timestamp is built from the
			// same converted logoff date, so it equals the window's upper bound.
			String formattedStartDateStr = formatter.format(Util.convertToGmt(new Date(startTime)));
			Date formattedLogoffDate = Util.convertToGmt(new Date(logoffTime));
			String formattedLogoffDateStr = formatter.format(formattedLogoffDate);
			Timestamp logoffTimestamp = new Timestamp(formattedLogoffDate.getTime());
			StringBuffer queryBuffer = new StringBuffer();
			// For each active agent and profile, the inner query finds the latest eventDateTime
			// strictly after start and not after logoff; the outer join returns the full record or
			// records at that instant.
			queryBuffer.append("select * from AGENTSTATEDETAIL a1, (");
			queryBuffer.append(" select asd.agentid, asd.profileid, MAX(eventDateTime) as eventDateTime ");
			queryBuffer.append(" from resource r inner join agentstatedetail asd on ");
			queryBuffer.append(" r.active = 't' and r.resourceid = asd.agentid and r.profileid = asd.profileid ");
			queryBuffer.append(" where asd.eventDateTime > '").append(formattedStartDateStr).append("' and ");
			queryBuffer.append(" '").append(formattedLogoffDateStr).append("' >= asd.eventDateTime ");
			queryBuffer.append(" Group By asd.agentid, asd.profileid ");
			queryBuffer.append(" ) a2 ");
			queryBuffer.append(" where a1.agentid = a2.agentid and a1.profileid = a2.profileid ");
			queryBuffer.append(" and a1.eventDateTime = a2.eventDateTime ");

			System.out.println("*** ResouceDAO:txResolveLogoffASDRs = " + queryBuffer.toString());

			Query priSqlQuery = getPrimaryEm(sid).createNativeQuery(queryBuffer.toString(), AgentStateDetailRecord.class);

			agentStateDetailList = priSqlQuery.getResultList();

			for (AgentStateDetailRecord agentStateDetail : agentStateDetailList) {
				AgentStateDetailPK agentStateDetailPK = agentStateDetail.getAgentStateDetailPK();
				// A last record that is not already of type 7 gets a new type 7 record at the
				// logoff time, copying agent, GMT offset, reason code, profile and login session
				// from it; agents whose last event is already 7, or who had no events in the
				// window, get nothing.
				if (agentStateDetailPK.getEventType() != 7) {
					AgentStateDetailRecord insAgentStateDetail = new AgentStateDetailRecord(agentStateDetailPK.getAgentID(), logoffTimestamp,
							agentStateDetail.getGmtOffset(), eventType, agentStateDetailPK.getReasonCode(), agentStateDetailPK.getProfileID(),
							agentStateDetail.getLoginSessionId());
					System.out.println("==> Saving this into PRI: " + insAgentStateDetail.toString());
					getPrimaryEm(sid).persist(insAgentStateDetail);
					getPrimaryEm(sid).flush();
				}
			}

			agentStateDetailList = null;
			// The secondary database is queried and patched from its own rows, so it can receive
			// different inserts than the primary.
			if (getSecondaryEm(sid) != null) {
				Query secSqlQuery = getSecondaryEm(sid).createNativeQuery(queryBuffer.toString(), AgentStateDetailRecord.class);

				agentStateDetailList = secSqlQuery.getResultList();

				for (AgentStateDetailRecord agentStateDetail : agentStateDetailList) {
					AgentStateDetailPK agentStateDetailPK = agentStateDetail.getAgentStateDetailPK();
					if (agentStateDetailPK.getEventType() != 7) {
						AgentStateDetailRecord insAgentStateDetail = new AgentStateDetailRecord(agentStateDetailPK.getAgentID(),
								logoffTimestamp, agentStateDetail.getGmtOffset(), eventType, agentStateDetailPK.getReasonCode(),
								agentStateDetailPK.getProfileID(), agentStateDetail.getLoginSessionId());
						System.out.println("==> Saving this into SEC: " + insAgentStateDetail.toString());
						getSecondaryEm(sid).persist(insAgentStateDetail);
						getSecondaryEm(sid).flush();
					}

				}
			}

		} catch (Exception e) {
			// Any failure, including one on the secondary after primary inserts were flushed, is
			// printed and rethrown unchecked; the session is still destroyed in finally.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			destroyEntityManagers(sid);
		}
		System.out.println("===> txResolveLogoffASDRs OUT } ");
	}

	@Override
	public final void txResolveLogoffTASDRs(long startTime, long logoffTime, short reasonCode) {
		int sid = createEntityManagers();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<TextAgentStateDetailRecord> agentStateDetailList = null;
			String formattedStartDateStr = formatter.format(Util.convertToGmt(new Date(startTime)));
			Date formattedLogoffDate = Util.convertToGmt(new Date(logoffTime));
			String formattedLogoffDateStr = formatter.format(formattedLogoffDate);

			System.out.println("start time: " + formattedStartDateStr + " logOff time: " + formattedLogoffDateStr);
			StringBuffer queryBuffer = new StringBuffer();
			// Same pattern for text agent state: the latest stateChangeDateTime per active agent
			// in the window after start up to logoff, grouped by agent id only.
			queryBuffer.append("select * from TEXTAGENTSTATEDETAIL a1, (");
			queryBuffer.append(" select asd.agentid,MAX(stateChangeDateTime) as stateChangeDateTime ");
			queryBuffer.append(" from resource r inner join textagentstatedetail asd on ");
			queryBuffer.append(" r.active = 't' and r.resourceid = asd.agentid");
			queryBuffer.append(" where asd.stateChangeDateTime  > '").append(formattedStartDateStr).append("' and ");
			queryBuffer.append(" '").append(formattedLogoffDateStr).append("' >= asd.stateChangeDateTime ");
			queryBuffer.append(" Group By asd.agentid");
			queryBuffer.append(" ) a2 ");
			queryBuffer.append(" where a1.agentid = a2.agentid");
			queryBuffer.append(" and a1.stateChangeDateTime  = a2.stateChangeDateTime ");

			Query priSqlQuery = getPrimaryEm(sid).createNativeQuery(queryBuffer.toString(), TextAgentStateDetailRecord.class);
			agentStateDetailList = Util.fetchAll(priSqlQuery.getResultList());
			System.out.println("Result: " + agentStateDetailList);
			for (TextAgentStateDetailRecord agentStateDetail : agentStateDetailList) {

				TextAgentStateDetailRecordPK agentStateDetailPK = agentStateDetail.getTextAgentStateDetailRecordPK();
				// 1 is the logged-off agent state
				if (agentStateDetailPK.getAgentStateID() != 1) {
					// The new record has state 1 at the logoff time and takes the reasonCode
					// argument, keeping routing type and login session from the last record.
					TextAgentStateDetailRecord insAgentStateDetail = new TextAgentStateDetailRecord(agentStateDetailPK.getAgentID(), new Timestamp(
							formattedLogoffDate.getTime()), (short) 1, reasonCode, agentStateDetailPK.getRoutingType(),
							agentStateDetail.getLoginSessionId());
					System.out.println("Record: " + insAgentStateDetail);
					getPrimaryEm(sid).persist(insAgentStateDetail);
					getPrimaryEm(sid).flush();
				}
			}

			agentStateDetailList = null;
			if (getSecondaryEm(sid) != null) {
				// The secondary is handled independently, as in txResolveLogoffASDRs, but
				// exceptions here propagate without being wrapped.
				Query secSqlQuery = getSecondaryEm(sid).createNativeQuery(queryBuffer.toString(), TextAgentStateDetailRecord.class);

				agentStateDetailList = Util.fetchAll(secSqlQuery.getResultList());
				System.out.println("In secondary");
				for (TextAgentStateDetailRecord agentStateDetail : agentStateDetailList) {
					TextAgentStateDetailRecordPK agentStateDetailPK = agentStateDetail.getTextAgentStateDetailRecordPK();
					if (agentStateDetailPK.getAgentStateID() != 1) {
						TextAgentStateDetailRecord insAgentStateDetail = new TextAgentStateDetailRecord(agentStateDetailPK.getAgentID(), new Timestamp(formattedLogoffDate.getTime()),
								(short) 1, reasonCode, agentStateDetailPK.getRoutingType(),
								agentStateDetail.getLoginSessionId());
						System.out.println("Secondary Record: " + insAgentStateDetail);
						getSecondaryEm(sid).persist(insAgentStateDetail);
						getSecondaryEm(sid).flush();
					}
				}
			}
		} finally {
			destroyEntityManagers(sid);
		}
		System.out.println("===> txResolveLogoffASDRs OUT } ");
	}
}
