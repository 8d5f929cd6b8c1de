package com.cisco.wf.admin.icd;

import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ChannelProviderDAO;
import com.cisco.persistence.dao.ChatTriggerPointDAO;
import com.cisco.persistence.dao.ContactServiceQueueDAO;
import com.cisco.persistence.entities.ChannelProviderEntity;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.persistence.entities.SkillGroupEntity;
import com.cisco.persistence.entities.TeamCsqMappingEntity;
import com.cisco.persistence.util.EmailAuthenticationType;
import com.cisco.util.password.PasswordUtils;
import com.cisco.util.security.CCMEncryptionUtil;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.LDAPIAQWebConfig;
import com.cisco.wf.admin.iaq.RoutingType;
import com.cisco.wf.admin.iaq.SkillListItem;
import com.cisco.wf.admin.icd.entity.CSQBean;
import com.cisco.wf.admin.icd.entity.CSQBean_crs30;
import com.cisco.wf.admin.icd.entity.SkillResume;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;

import org.apache.commons.lang.StringUtils;

/**
 * This class is for supporting the class which manages an ESD (Event Service
 * Desk)
 *
 *
 */
public class CSQHome implements LogLevels, Constants, Mnemonics
{
    public static final String CONTACT_SERVICE_QUEUE_DAO = "ContactServiceQueueDAO";
    public static final String CHANNEL_PROVIDER_DAO = "ChannelProviderDAO";
    private int profileID;
    private int MAX_SKILL = 50;

    private Log log = null; // shortcut

    // SELECT SQL statements used in the Home.

    // select all skills for the current skillgroupid and profile
    protected final static String SELECT_SKILL_SQL = "SELECT sg.skillID, sg.competenceLevel, sk.skillName, "
            + "sg.skillWeight, sg.skillOrder " + "FROM SkillGroup sg, Skill sk WHERE sg.profileID = ? AND sg.skillGroupID = ? "
            + "AND sg.active = 1 AND sg.skillID = sk.skillID AND sg.profileID = sk.profileID";

    /**
     * Initializes a new CSQHome.
     */
    public CSQHome(int profileID) throws SQLException
    {
        this.log = AppAdminLog.getLog();
        this.profileID = profileID;
    }

    /**
     * Reads all contact service queues
     *
     * @return ArrayList containing all of the CSQ data
     */
    public ArrayList readAll(boolean readOnlyBasicInfo) throws SQLException
    {

        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readAll");
        }
        EventServiceDeskData esd;
        ArrayList esdList = new ArrayList();

        List<ContactServiceQueueEntity> entityList = new ArrayList<ContactServiceQueueEntity>();
        ContactServiceQueueDAO dao = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);

        entityList = dao.readAll();

        // The map is built once for the whole list, so the loop below needs no per-CSQ skill
        // query.
        Map<Integer, List<Object[]>> csqSkillCompetencyMap = getCsqSkillCompetencyMap();

        for (ContactServiceQueueEntity entity : entityList)
        {
            // resource pool type 1 is a resource group
            if ((!readOnlyBasicInfo) && (entity.getResourcepooltype() != 1))
            {// if readOnlyBasicInfo is set, then read only the main csq table
                // info .
                esd = makeESDFromEntity(entity, csqSkillCompetencyMap.get(entity.getContactservicequeueid()));
            }
            else
            { // do not read the skills data
                esd = makeESDFromEntity(entity, readOnlyBasicInfo);
            }
            esdList.add(esd);
            // This line logs at XDEBUG without an isEnabled check, so toString() runs for every
            // CSQ.
            log.debug(XDEBUG, "ESD Data for CSQ ID " + esd.getID() + " : " + esd.toString());
        }

        return esdList;
    }

    /**
     * Reads the contact service queue by ID
     *
     * @param csqId
     *            the csq ID
     */
    public EventServiceDeskData readById(int csqId) throws SQLException
    {

        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readById: " + csqId);
        }
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        ContactServiceQueueEntity entity;
        try {
            entity = csqDAO.readById(csqId);
        } catch (NoResultException e) {
            // an unknown CSQ is null to the callers
            return null;
        }
        // Skills are always read.
        EventServiceDeskData esdData = makeESDFromEntity(entity, false);

        return esdData;
    }

    /**
     * Reads the channel provider by ID
     *
     * @param providerID
     *            The channel provider ID
     * @return channelproviderentity
     */
    public ChannelProviderEntity readChannelProviderById(int providerID) throws SQLException
    {

        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readChannelProviderById: " + providerID);
        }
        ChannelProviderDAO channelProviderDAO = (ChannelProviderDAO) Provider.getDAO(CHANNEL_PROVIDER_DAO);
        return channelProviderDAO.readById(providerID);
    }

    /**
     * Reads the channel provider by Type
     *
     * @param providerType
     *            The channel provider type
     * @return List<ChannelProviderEntity>
     */
    public List<ChannelProviderEntity> readChannelProviderByType(String providerType) throws SQLException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readChannelProviderById: type=" + providerType);
        }
        ChannelProviderDAO channelProviderDAO = (ChannelProviderDAO) Provider.getDAO(CHANNEL_PROVIDER_DAO);
        return channelProviderDAO.readByType(providerType);
    }

    /**
     * Reads the contact service queue by name
     *
     * @param csqName
     *            the csq name
     */
    public EventServiceDeskData readByName(String csqName) throws SQLException
    {

        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        ContactServiceQueueEntity entity = null;
        EventServiceDeskData esdData = null;

        // Looks up by name only. When several rows match, the first one the DAO returns is used.
        List<ContactServiceQueueEntity> retVal = csqDAO.readContactServiceQueue(null, csqName);
        if (retVal != null && retVal.size() > 0)
        {
            entity = retVal.get(0);
            esdData = makeESDFromEntity(entity, false);
        }
        // Null when no CSQ has this name.
        return esdData;
    }

    /**
     * Reads the count of contact service queues
     *
     * @return csqCount
     */
    public int readByCount() throws SQLException
    {

        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);

        int count = csqDAO.readByCount();

        return count;
    }

    /**
     * Holds the record, CSQ and skill group ids together as public fields.
     */
    public static class ResultId
    {
        public int recId;
        public int csqId;
        public int sgId;

        public ResultId(int recId, int csqId, int sgId)
        {
            this.recId = recId;
            this.csqId = csqId;
            this.sgId = sgId;
        }

    }

    /**
     * Saves a Contact Service Queue together with its skill group entries.
     *
     * @param esd
     *            the ESD object
     * @param numCds
     *            Max number of CDs to be assigned to an Agent, as specified by
     *            the admin
     * @param agentOrder
     *            The order in which agent has to be selected from resource
     *            pool
     * @return the id returned by the DAO, or -1 if no DAO is available
     */
    public int save(EventServiceDeskData esd, int numCds, String agentOrder) throws SQLException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.save name=" + esd.getDescName());
        }
        // Stays -1 when no DAO is available, so callers must check for it.
        int csqId = -1;
        // This is csq obj needed for mapping the database pk
        CSQBean csq = new CSQBean_crs30(esd);
        // The same fixed value is passed as the profile id to the CSQ entity and to every skill
        // group entity. The skill group id works the same way. txAdd receives only these values.
        int tmpProfileId = -9999;
        int tmpSgId = -9999;
        ArrayList<SkillGroupEntity> skillGrpList = null;

        ContactServiceQueueEntity csqEntity = constructContactServiceQueueEntity(esd, csq, tmpProfileId);

        // Construct the SkillgroupEntityList (resource pool type 2 is a skill group)
        if (csq.getResourcePoolType() == 2)
        {
            skillGrpList = new ArrayList<SkillGroupEntity>();

            SkillResume resume = csq.getSkillResume();
            for (int i = 0; i < resume.getSize(); i++)
            {
                // Each skill entry holds four values in this order: skill id, competence level,
                // weight, order.
                int[] skillPair = resume.getSkill(i);
                int skillId = skillPair[0];
                int competenceLevel = skillPair[1];
                int skillWeight = skillPair[2];
                int skillOrder = skillPair[3];

                SkillGroupEntity sgEntity = new SkillGroupEntity(tmpSgId, skillId, tmpProfileId);
                // Competence level is narrowed to short, so values outside the short range wrap.
                sgEntity.setCompetencelevel((short) competenceLevel);
                sgEntity.setSkillweight(skillWeight);
                sgEntity.setSkillorder(skillOrder);
                sgEntity.setActive(true);
                skillGrpList.add(sgEntity);
            }

        }

        Integer resourcePoolId = null;
        // An empty agent order string is treated the same as null.
        if (agentOrder != null && agentOrder.length() > 0)
        {
            // The three-character type prefix is dropped from the resource pool expression, e.g.
            // "RG:12" becomes 12. The id is parsed only when an agent order is given; otherwise
            // null goes to txAdd.
            resourcePoolId = Integer.parseInt(esd.getResourcePool().substring(3));
        }
        if (log.isEnabled(DEBUG))
        {

            log.debug("CSQHome::save Integer.parseInt( esd.getResourcePool().substring(3) ): " + esd.getResourcePool().substring(3));
            log.debug("CSQHome::save csq.getResourcePoolType() : " + csq.getResourcePoolType() + " -- " + resourcePoolId);
        }

        ContactServiceQueueDAO csqdao = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        if (csqdao != null)
        {

            csqId = csqdao.txAdd(csqEntity, skillGrpList, numCds, agentOrder, resourcePoolId);

        }

        return csqId;

    }

    /**
     * @param esd
     * @param csq
     * @param tmpProfileId
     * @return
     */
    private ContactServiceQueueEntity constructContactServiceQueueEntity(EventServiceDeskData esd, CSQBean csq, int tmpProfileId)
    {
        // Service level percentage, wrap-up time and queue type are narrowed to short in this
        // method.
        ContactServiceQueueEntity csqEntity = new ContactServiceQueueEntity(esd.getRecordID(), esd.getID(), tmpProfileId, esd.getDescName(), (short) csq
                .getResourcePoolType(), esd.getResourceSelectionCriteria(), esd.getServiceLevel(), (short) esd.getServiceLevelPercentage(), false, esd
                .getAutoWork(), esd.getQueueAlgorithm(), esd.getPrompt());
        csqEntity.setResourcegroupid(csq.getResourceGroupID());
        // The skill group id of a new CSQ is always -1.
        csqEntity.setSkillgroupid(-1);
        csqEntity.setRecordid(esd.getRecordID());
        csqEntity.setWrapuptime((short) esd.getWrapUpTime());
        csqEntity.setQueuetype((short) esd.getQueueType());
        csqEntity.setRoutingType(esd.getRoutingType());
        csqEntity.setQueueTypeName(esd.getQueueTypeName());

        // Mail account fields are copied only for email queues with non-interactive routing. For
        // every other queue type they stay unset on the entity.
        if (esd.getQueueType() == CsqType.EMAIL.getType() && RoutingType.NONINTERACTIVE.getRoutingType().equals(esd.getRoutingType()))
        {
            csqEntity.setAccountUserId(esd.getAccountUserId());
            csqEntity.setEmailAuthType(esd.getEmailAuthType());
            // OAuth details are stored encrypted with CCMEncryptionUtil, and a basic-auth password
            // with PasswordUtils. A blank value leaves the field unset, and only the field
            // matching the auth type is written.
            if (esd.getEmailAuthType() == EmailAuthenticationType.OAUTH.getType() && StringUtils.isNotBlank(esd.getEmailOAuthDetails()))
            {
                csqEntity.setEmailOAuthDetails(CCMEncryptionUtil.encrypt(esd.getEmailOAuthDetails()));
            }
            else if (esd.getEmailAuthType() == EmailAuthenticationType.BASIC.getType() && StringUtils.isNotBlank(esd.getAccountPassword()))
            {
                csqEntity.setAccountPassword(PasswordUtils.encryptPassword(esd.getAccountPassword()));
            }
            csqEntity.setChannelProviderId(esd.getChannelProviderId());
            csqEntity.setReviewQueueId(esd.getReviewQueueId());
            csqEntity.setPollingInterval(esd.getPollingInterval());
            csqEntity.setFolderName(esd.getFolderName());
            csqEntity.setSnapshotAge(esd.getSnapshotAge());
            csqEntity.setFeedId(esd.getFeedId());
        }
        return csqEntity;
    }

    /**
     * Inner class to sort SkillListItems based on the Skill Order
     */
    private class SkillOrderComparator implements java.util.Comparator
    {

        /**
         * implemented compare method
         */
        public int compare(Object o1, Object o2)
        {
            // Orders skills ascending by their order value. A null on either side compares as
            // equal.
            if ((o1 != null) && (o2 != null))
            {
                SkillListItem item1 = (SkillListItem) o1;
                SkillListItem item2 = (SkillListItem) o2;
                return item1.getOrder() - item2.getOrder();
            }
            else
            {
                return 0;
            }
        }
    }

    /*
     * Method that deletes the CSQ through the DAO layer
     */
    public void deleteCsq(int csqId, int profileId)
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.deleteCsq: " + csqId);
        }
        ContactServiceQueueDAO csqdao = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);

        csqdao.txDelete(csqId);

    }

    
	public List<Integer> readTeamsForCsq(int csqId) throws SQLException {

		if (log.isEnabled(DEBUG)) {
			log.debug("CSQHome.read Teams for a CSQ ID :  " + csqId);
		}
		ContactServiceQueueDAO csqDao = (ContactServiceQueueDAO)Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
		/*
		 * Use this reference and call the method impl readTeamsForCsq() passing
		 * a csqId as the param
		 */
		List<TeamCsqMappingEntity> qyresults = csqDao.readTeamsForCsq(csqId);
		// Only the team ids are kept, in the order the DAO returns the mappings.
		List<Integer> teamIds = new ArrayList<Integer>(qyresults.size());
		for (TeamCsqMappingEntity qyresult : qyresults) {
			teamIds.add(Integer.valueOf(qyresult.getTeamid()));
		}
		return teamIds;

	}

    /**
     * Reads all contact service queues of the given supervisor
     * 
     * 
     * return ArrayList containing all CSQ data for supervisor
     * 
     */
    public ArrayList readAllCSQsforSupervisor(String userId) throws SQLException
    {

        // Use the DAO Layer to get the CSQ List for the supervisor
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        List<ContactServiceQueueEntity> entityList = csqDAO.readAllCSQsforSupervisor(userId);
        ArrayList esdList = new ArrayList(entityList.size());

        // Map the CSQ entity to ESD class object
        for (ContactServiceQueueEntity entity : entityList)
        {
            EventServiceDeskData esd = makeESDFromEntity(entity, false);
            esdList.add(esd);
        }

        return esdList;

    }

    /**
     * Fetches the skill rows for every CSQ in one DAO call and groups them by the CSQ id in column
     * 0. Rows keep the DAO's order within each group. CSQs with no rows have no key, so a lookup
     * returns null.
     */
    private Map<Integer, List<Object[]>> getCsqSkillCompetencyMap()
    {
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        List<Object[]> csqSkillCompetencyList = csqDAO.getAllCSQSkillCompetencyList();
        Map<Integer, List<Object[]>> csqSkillCompetencyMap = new HashMap<Integer, List<Object[]>>();
        for (int i = 0; i < csqSkillCompetencyList.size(); i++)
        {
            Object array[] = csqSkillCompetencyList.get(i);
            // The id column is parsed via toString(), so any numeric type the DAO returns is
            // accepted.
            int csqId = Integer.parseInt(array[0].toString());
            if (csqSkillCompetencyMap.get(csqId) == null)
            {
                csqSkillCompetencyMap.put(csqId, new ArrayList<Object[]>());
            }
            csqSkillCompetencyMap.get(csqId).add(array);
        }
        return csqSkillCompetencyMap;
    }

    private EventServiceDeskData makeESDFromEntity(ContactServiceQueueEntity entity, List<Object[]> csqSkillCompetencyList)
    {
        // Builds the expression from rows already fetched for this CSQ, without a DAO call. Each
        // row is laid out as [csqId, skillId, competenceLevel, skillWeight, skillOrder,
        // skillName]. A null or empty list yields the bare expression "SK:" with no skills.
        String rpExpr = null;
        StringBuffer buf = new StringBuffer();

        // Build the skill resource pool expression from the given skill rows
        buf.append("SK:");

        ArrayList skillArray = new ArrayList(); // empty list for adding
        // skills

        SkillListItem skillItem;

        // Now Add the skills

        for (int i = 0; (csqSkillCompetencyList != null && i < csqSkillCompetencyList.size()); i++)
        {
            Object array[] = csqSkillCompetencyList.get(i);

            int skillID = Integer.parseInt(array[1].toString());
            int compLvl = Integer.parseInt(array[2].toString());
            String skillName = array[5].toString();
            int skillWeight = Integer.parseInt(array[3].toString());
            int skillOrder = Integer.parseInt(array[4].toString());

            skillItem = new SkillListItem();
            skillItem.setSkillName(skillName);
            skillItem.setID(skillID);
            skillItem.setLevel(compLvl);
            skillItem.setWeight(skillWeight);
            skillItem.setOrder(skillOrder);

            skillArray.add(skillItem); // add the skillItem to the array list
        }

        // Sort list based on skill order before adding to buffer
        Collections.sort(skillArray, new SkillOrderComparator());

        for (int i = 0; i < skillArray.size(); i++)
        {
            skillItem = (SkillListItem) skillArray.get(i);

            // A separator goes only between skills, never after the prefix. Two skills give "SK:"
            // + first + ";" + second.
            if (buf.length() > "SK:".length())
            {
                buf.append(";");
            }

            buf.append(skillItem.encode());
        }
        // Create the final resource pool expression string
        rpExpr = buf.toString();

        return constructEventServiceDeskData(entity, rpExpr);
    }

    /**
     * Map a csq entity to a ESD object
     */
    private EventServiceDeskData makeESDFromEntity(ContactServiceQueueEntity entity, boolean readOnlyBasicInfo) throws SQLException
    {
        // A null resource group or skill group id is read as 0. A type-1 pool with no group
        // therefore yields "RG:0".
        int rpType = entity.getResourcepooltype();
        int rgID = null != entity.getResourcegroupid() ? entity.getResourcegroupid() : 0;
        int sgID = null != entity.getSkillgroupid() ? entity.getSkillgroupid() : 0;
        String rpExpr = null;
        StringBuffer buf = new StringBuffer();

        // First build the resource pool expression. Depending on the resource
        // pool type, either the skills or resource group id must be added
        // to the buffer
        buf.append("SK:");

        // resource pool type 1 is a resource group
        if (rpType == 1)
        {
            // Resource-group pools return here without using the "SK:" buffer.
            rpExpr = "RG:" + rgID;
        }
        else
        {
            /*
             * Do not read skills if readOnlyBasicInfo is set (readonly basic
             * info of CSQ).
             */

            if (!readOnlyBasicInfo)
            {
                // Now Add the skills
                List sgSkResultList = ((ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO))
                        .getSkillGrpEntityList(rpType, rgID, sgID);

                ArrayList skillArray = new ArrayList(sgSkResultList.size()); // empty list for adding
                                                                             // skills

                SkillListItem skillItem;

                for (int i = 0; i < sgSkResultList.size(); i++)
                {
                    Object array[] = (Object[]) sgSkResultList.get(i);

                    SkillGroupEntity sgEntity = (SkillGroupEntity) array[0];
                    SkillEntity skEntity = (SkillEntity) array[1];

                    int skillID = sgEntity.getSkillGroupEntityPK().getSkillid();
                    int compLvl = sgEntity.getCompetencelevel();
                    String skillName = skEntity.getSkillname();
                    int skillWeight = sgEntity.getSkillweight();
                    int skillOrder = sgEntity.getSkillorder();

                    skillItem = new SkillListItem();
                    skillItem.setSkillName(skillName);
                    skillItem.setID(skillID);
                    skillItem.setLevel(compLvl);
                    skillItem.setWeight(skillWeight);
                    skillItem.setOrder(skillOrder);

                    skillArray.add(skillItem); // add the skillItem to the array
                                               // list
                }

                // Sort list based on skill order before adding to buffer
                Collections.sort(skillArray, new SkillOrderComparator());

                for (int i = 0; i < skillArray.size(); i++)
                {
                    skillItem = (SkillListItem) skillArray.get(i);

                    // The separator rule is the same as in the list-based overload. Both must
                    // encode skills the same way so readAll and readById give matching
                    // expressions.
                    if (buf.length() > "SK:".length())
                    {
                        buf.append(";");
                    }

                    buf.append(skillItem.encode());
                }
                // Create the final resource pool expression string
                rpExpr = buf.toString();

            }
            else
            {
                // if readOnlyBasicInfo is set, then add sgID as the skillId
                rpExpr = "SK:" + sgID;
            }
        }

        return constructEventServiceDeskData(entity, rpExpr);
    }

    /**
     * @param entity
     * @param rpExpr
     * @return
     */
    private EventServiceDeskData constructEventServiceDeskData(ContactServiceQueueEntity entity, String rpExpr)
    {
        EventServiceDeskData esd = new EventServiceDeskData(entity.getContactservicequeueid(), entity.getCsqname(), // description
                                                                                                                    // name
                rpExpr, entity.getSelectioncriteria(), entity.getQueuealgorithm(), entity.getAutowork(), entity.getServicelevel(), entity
                        .getServicelevelpercentage(), entity.getRecordid(), entity.getWrapuptime());

        esd.setQueueType(entity.getQueuetype());
        esd.setPrompt(entity.getPrompt());
        esd.setRoutingType(entity.getRoutingType());
        esd.setQueueTypeName(entity.getQueueTypeName());
        // Mail fields are read back only for email queues with non-interactive routing, the same
        // condition used when saving.
        if (entity.getQueuetype() == CsqType.EMAIL.getType() && RoutingType.NONINTERACTIVE.getRoutingType().equals(entity.getRoutingType()))
        {
            esd.setAccountUserId(entity.getAccountUserId());
            esd.setEmailAuthType(entity.getEmailAuthType());
            if (entity.getEmailAuthType() == EmailAuthenticationType.OAUTH.getType() && StringUtils.isNotBlank(entity.getEmailOAuthDetails()))
            {
                // OAuth details are decrypted on read.
                esd.setEmailOAuthDetails(CCMEncryptionUtil.decrypt(entity.getEmailOAuthDetails()));
            }
            else if (entity.getEmailAuthType() == EmailAuthenticationType.BASIC.getType() && StringUtils.isNotBlank(entity.getAccountPassword()))
            {
                // The password is passed on in its stored, encrypted form, unlike the OAuth
                // details above.
                esd.setAccountPassword(entity.getAccountPassword());
            }
            esd.setChannelProviderId(entity.getChannelProviderId());
            esd.setReviewQueueId(entity.getReviewQueueId());
            esd.setPollingInterval(entity.getPollingInterval());
            esd.setFolderName(entity.getFolderName());
            esd.setSnapshotAge(entity.getSnapshotAge());
            esd.setFeedId(entity.getFeedId());
        }
        return esd;
    }

    /**
     * Reads all contact service queues by csqType
     *
     * @param csqType
     *            the csq Type
     */
    public List<EventServiceDeskData> readByType(int csqType) throws SQLException
    {

        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readByType: " + csqType);
        }
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        List<ContactServiceQueueEntity> entity = csqDAO.readByType(csqType);
        // The list is sized to the entity count, and skills are read for each CSQ, one DAO call
        // per skill-group CSQ.
        List<EventServiceDeskData> esdData = new ArrayList<EventServiceDeskData>(entity.size());
        for (ContactServiceQueueEntity csq : entity)
        {
            esdData.add(makeESDFromEntity(csq, false));
        }
        return esdData;
    }

    /**
     * Reads all contact service queues by csqType And csq RoutingType
     *
     * @param csqType
     *            the csq Type
     */
    public List<EventServiceDeskData> readByQueueTypeRoutingType(int csqType, String routingType) throws SQLException
    {

        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readByQueueType: " + csqType + "RoutingType " + routingType);
        }
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        List<ContactServiceQueueEntity> entities = csqDAO.readByQueueTypeRoutingType(csqType, routingType);
        List<EventServiceDeskData> esdData = new ArrayList<EventServiceDeskData>(entities.size());
        for (ContactServiceQueueEntity csq : entities)
        {
            esdData.add(makeESDFromEntity(csq, false));
        }
        return esdData;
    }

    /**
     * Reads all contact service queues by csqTypes and csq RoutingTypes
     *
     * @param csqTypes
     *            the csq Types
     * @param routingTypes
     *            the csq Routing Type list
     */
    public List<EventServiceDeskData> readByCsqCategory(List<Integer> csqTypes, List<String> routingTypes) throws SQLException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readByCsqCategory: CSQ Types: " + csqTypes + "RoutingTypes " + routingTypes);
        }
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        // Both type and routing lists are passed to the DAO unchanged, so the filtering is done
        // there.
        List<ContactServiceQueueEntity> entities = csqDAO.readByCsqCategory(csqTypes, routingTypes);
        List<EventServiceDeskData> esdData = new ArrayList<EventServiceDeskData>(entities.size());
        for (ContactServiceQueueEntity csq: entities)
        {
            esdData.add(makeESDFromEntity(csq, false));
        }
        return esdData;
    }


    /**
     * Reads all contact service queues associated with a resource group ID
     * @param resGrpId
     *            the resource group ID
     */
	public List<EventServiceDeskData> readAllCSQsByResGroupId(int resGrpId)
			throws SQLException {
		if (log.isEnabled(DEBUG)) {
			log.debug("CSQHome.readAllCSQsByResGroupId: " + resGrpId);
		}
		ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider
				.getDAO(CONTACT_SERVICE_QUEUE_DAO);
		List<ContactServiceQueueEntity> entityList = csqDAO
				.readByResourceGroup(resGrpId);
		List<EventServiceDeskData> esdList = new ArrayList<EventServiceDeskData>(
				entityList.size());
		for (ContactServiceQueueEntity entity : entityList) {
			EventServiceDeskData esd = makeESDFromEntity(entity, false);
			esdList.add(esd);
		}
		return esdList;
	}

    /**
     * Reads all contact service queues by channelProviderId
     *
     * @param channelProviderId
     *            the channel provider id
     */
    public List<EventServiceDeskData> readAllCSQByChannelProviderID(int channelProviderId) throws SQLException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.readAllCSQByChannelProviderID: " + channelProviderId);
        }
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        List<ContactServiceQueueEntity> entities = csqDAO.readAllCSQByChannelProviderId(channelProviderId);
        List<EventServiceDeskData> esdData = new ArrayList<EventServiceDeskData>(entities.size());
        for (ContactServiceQueueEntity csq : entities)
        {
            esdData.add(makeESDFromEntity(csq, false));
        }
        return esdData;
    }

    public List<String> getEmailFeedIds() throws SQLException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("CSQHome.getEmailFeedIds");
        }
        ContactServiceQueueDAO csqDAO = (ContactServiceQueueDAO) Provider.getDAO(CONTACT_SERVICE_QUEUE_DAO);
        // Feed ids come only from email queues with non-interactive routing, in DAO order, one per
        // queue.
        List<ContactServiceQueueEntity> entities = csqDAO.readByQueueTypeRoutingType(CsqType.EMAIL.getType(),
                RoutingType.NONINTERACTIVE.getRoutingType());
        List<String> emailFeedIds = new ArrayList<String>(entities.size());
        for (ContactServiceQueueEntity csq : entities)
        {
            emailFeedIds.add(csq.getFeedId());
        }
        return emailFeedIds;
    }


    /**
     * True only for interactive or non-interactive routing. A null routing type gives false, since
     * equals is called on the constant.
     */
    public static boolean isCsqManagedBySubsystemRnQ(String csqRoutingType) {
        return RoutingType.INTERACTIVE.getRoutingType().equals(csqRoutingType)
                || RoutingType.NONINTERACTIVE.getRoutingType().equals(csqRoutingType);
    }

    /**
     * For each CSQ, the ESD configuration is removed first, then its chat trigger points. Any
     * exception stops the loop, and the CSQs already handled stay deleted.
     */
    public void deleteCSQs(List<EventServiceDeskData> csqList, String invokingUser, String userRole) throws SQLException, ConfigNotFoundException
    {
        for (EventServiceDeskData csq : csqList)
        {
            int csqId = csq.getID();
            log.debug("deleteCSQs: deleting CSQ with id=" + csqId);

            // delete the ESD configuration of the CSQ based on just the Id

            DBIAQConfiguration dao = DBIAQConfiguration.getInstance();
            // A new config object is built for each CSQ, carrying the invoking user and role for
            // that delete.
            LDAPIAQWebConfig iaqConfig = new LDAPIAQWebConfig(dao);
            iaqConfig.setInvokingUser(invokingUser);
            iaqConfig.setUserRole(userRole);
            iaqConfig.deleteESDConfig(csqId);
            ChatTriggerPointDAO chatTriggerdao = (ChatTriggerPointDAO) Provider.getDAO("ChatTriggerPointDAO");
            /**
             * Deleting ChatTriggerPoints if any for the CSQ
             */

            chatTriggerdao.txDelete(csqId);

            log.debug("deleteCSQs: Successfully deleted CSQ with id=" + csqId);
        }
    }
}
