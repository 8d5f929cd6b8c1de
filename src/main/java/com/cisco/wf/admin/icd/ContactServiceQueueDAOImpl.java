/*
 * Reads and writes contact service queue rows for the current profile through JPA, and turns each
 * queue entity into an EventServiceDeskData whose resource pool expression comes from either a
 * resource group id or the skill group's ordered skills. Each public method opens its own entity
 * manager session with createEntityManagers and releases it in finally, while the private helpers
 * take the caller's sid and work inside that session. Adding a queue first draws ids from three
 * counter tables, then persists a placeholder skill group row and the queue row, then one skill
 * group row per skill for pool type 2, and last activates the new record. Each write goes to the
 * primary and is repeated on the secondary when one exists. Deleting sets rows inactive instead of
 * removing them.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.impl.AbstractEntityDAOImpl;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.persistence.entities.SkillGroupEntity;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.SkillListItem;
import com.cisco.wf.admin.icd.entity.CSQBean;
import com.cisco.wf.admin.icd.entity.CSQBean_crs30;
import com.cisco.wf.admin.icd.entity.SkillResume;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class ContactServiceQueueDAOImpl extends AbstractEntityDAOImpl implements ContactServiceQueueDAO {
    
    public ContactServiceQueueDAOImpl() {
        super();
    }

    @Override
    public List getAllContactServiceQueues() {
        List result = null;
        int profileId = getProfileID();
        int sid = createEntityManagers();
        try {
        	Query query = getPrimaryEm( sid ).createQuery("SELECT t" +
        			" FROM ContactServiceQueueEntity AS t" +
        			" WHERE t.active = :active" +
        			" and t.profileid = :profileid");
        	query.setParameter("profileid", profileId);
        	query.setParameter("active", true);
        	result = query.getResultList();
        	//You could also include logic for the scenario where the primary is down and use getSecondaryEM()
        	return result;
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    @Override
    public ArrayList readAll() throws SQLException
    {
        List<ContactServiceQueueEntity> entityList = this.getAllContactServiceQueues();
        
        ArrayList esdDataList = new ArrayList();
        
        for(ContactServiceQueueEntity entity: entityList)
        {
            int ID = entity.getContactservicequeueid(); 
            String descName = entity.getCsqname();
            int rpType = entity.getResourcepooltype();
            // A null resource group id becomes 0, because unboxing a null Integer would throw a
            // NullPointerException.
            int rgID = (null != entity.getResourcegroupid())? entity.getResourcegroupid(): 0;
            String selectCrit = entity.getSelectioncriteria();
            int sgID =  (null != entity.getSkillgroupid())? entity.getSkillgroupid(): 0;
            int serviceLvl = entity.getServicelevel();
            int serviceLvlPctg = entity.getServicelevelpercentage();
            boolean autoWork = entity.getAutowork();
            String queueAlgo = entity.getQueuealgorithm();
            int recordID = entity.getRecordid();
            // The wrap-up time is narrowed with shortValue and then widened back to int for the
            // constructor.
            int wrapupTime =  entity.getWrapuptime().shortValue();
            String prompt = entity.getPrompt();
            short queueType = entity.getQueuetype();
            
            String rpExpr = generateRPExpression(rpType, rgID,  sgID);
 
             
            EventServiceDeskData esd = new EventServiceDeskData(
                    ID, descName, rpExpr, selectCrit, queueAlgo, autoWork,
                    serviceLvl, serviceLvlPctg, recordID, wrapupTime);
            esd.setQueueType(queueType);
            esd.setPrompt(prompt);
            esdDataList.add(esd);
        }
        
        return esdDataList;

    }

    /**
     * For pool type 1 this returns "RG:" plus the group id without touching the database, so rgID
     * 7 gives "RG:7". Any other type takes the skill path. That path loads the active skill group
     * rows for sgID joined to their skill rows in the same profile, sorts them by skill order, and
     * joins each item's encode() with ";" after the "SK:" prefix. With no matching rows the result
     * is just "SK:". A null skill group id reaches this method as 0 and is queried like any other
     * id.
     */
    private final String generateRPExpression(int rpType, int rgID, int sgID) throws SQLException
    {
      
        int profileId = getProfileID();
        if(rpType == 1)
        {
           return "RG:" + rgID;
        }
       
         StringBuffer buf = new StringBuffer();
         
         buf.append("SK:");
         
         int sid = createEntityManagers();
         try {
	         // Run query
	         Query query = getPrimaryEm( sid ).createQuery("SELECT sg, sk " +
	         		" FROM " +
					" SkillGroupEntity AS sg, " +
					" SkillEntity sk " +
	         		" WHERE sg.skillGroupEntityPK.profileid = :profileId" +
					" AND sg.skillGroupEntityPK.skillgroupid = :skillGroupId" +
					" AND sg.active = :active" +
					" AND sg.skillGroupEntityPK.skillid = sk.skillEntityPK.skillid" +
					" AND sg.skillGroupEntityPK.profileid = sk.skillEntityPK.profileid");
	         
	         query.setParameter("active", true);
	         query.setParameter("profileId", profileId);
	         query.setParameter("skillGroupId", sgID);
	         List sgSkResultList = query.getResultList();
	         
	         ArrayList skillArray = new ArrayList();
	         
	         for(int i = 0; i < sgSkResultList.size(); i++) 
	         {
	             // Each result row is an Object[] in SELECT order: index 0 is the skill group
	             // entity and index 1 is the joined skill entity.
	             Object[] array =(Object[])sgSkResultList.get(i);
	             SkillGroupEntity sgEntity = (SkillGroupEntity)array[0];
	             SkillEntity skEntity = (SkillEntity)array[1];
	             int skillID = sgEntity.getSkillGroupEntityPK().getSkillid();
	             int compLvl = sgEntity.getCompetencelevel();
	             String skillName = skEntity.getSkillname();
	             int skillWeight = sgEntity.getSkillweight();
	             int skillOrder = sgEntity.getSkillorder();
	             SkillListItem skillItem = new SkillListItem();
	             skillItem.setSkillName(skillName);
	             skillItem.setID(skillID);
	             skillItem.setLevel(compLvl);
	             skillItem.setWeight(skillWeight);
	             skillItem.setOrder(skillOrder);
	             skillArray.add(skillItem);
	         }
	
	         // Sorts ascending by skill order. Collections.sort is stable, so skills with equal
	         // order keep the query's order. For example, orders 2 and 1 come out as the order-1
	         // skill first.
	         Collections.sort(skillArray, new SkillOrderComparator());
	         
	         for(int i = 0; i < skillArray.size(); i++)
	         {
	            SkillListItem item = (SkillListItem) skillArray.get(i);
	            // A separator is added only once something follows the prefix, so two items give
	            // "SK:" + first + ";" + second, with no leading ";".
	            if(buf.length() > "SK:".length())
	            {
	                buf.append(";");
	            }
	            buf.append(item.encode());
	         }
	         return buf.toString();
         }
         finally {
             destroyEntityManagers( sid );
         }
    }

    @Override
    public EventServiceDeskData readById(int csqId) throws SQLException
    {
        ContactServiceQueueEntity result = null;
        int profileId = getProfileID();
        
        int sid = createEntityManagers();
        try {
	        Query query = getPrimaryEm( sid ).createQuery("SELECT t" +
	        		" FROM ContactServiceQueueEntity AS t" +
	        		" WHERE t.active = :active" +
					" and t.profileid = :profileId" +
					" and t.contactservicequeueid = :csqId");
	        query.setParameter("active", true);
	        query.setParameter("profileId", profileId);
	        query.setParameter("csqId", csqId);
	        result = (ContactServiceQueueEntity) query.getSingleResult();
	        //TODO try use getSecondary if primary throws an exception
	        int ID = result.getContactservicequeueid(); 
	        String descName = result.getCsqname();
	        int rpType = result.getResourcepooltype();
	        int rgID = (null != result.getResourcegroupid())? result.getResourcegroupid(): 0;
	        String selectCrit = result.getSelectioncriteria();
	        int sgID = (null != result.getSkillgroupid())? result.getSkillgroupid(): 0;
	        int serviceLvl = result.getServicelevel();
	        int serviceLvlPctg = result.getServicelevelpercentage();
	        boolean autoWork = result.getAutowork();
	        String queueAlgo = result.getQueuealgorithm();
	        int recordID = result.getRecordid();
	        int wrapupTime =  result.getWrapuptime().shortValue();
	        String prompt = result.getPrompt();
	        short queueType = result.getQueuetype();
	        
	        String rpExpr = generateRPExpression(rpType, rgID,  sgID);
	        EventServiceDeskData esd = new EventServiceDeskData(
	                ID, descName, rpExpr, selectCrit, queueAlgo, autoWork,
	                serviceLvl, serviceLvlPctg, recordID, wrapupTime);
	        esd.setQueueType(queueType);
	        esd.setPrompt(prompt);
	        return esd;
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    /**
     * Carries the record id, queue id and skill group id that saveCSQ assigned. txAdd uses the
     * skill group id for the per-skill rows and the other two for activation.
     */
    public static class ResultId {
        public int recId;
        public int csqId;
        public int sgId;
        public ResultId(int recId, int csqId, int sgId) {
            this.recId = recId;
            this.csqId = csqId;
            this.sgId = sgId;
        }
    }
    
    @Override
    public void txAdd(EventServiceDeskData esd){
    
        int sid = createEntityManagers();
        try {
	    	CSQBean csq  = new CSQBean_crs30(esd);
	        int profileId = getProfileID();
	        short queueType = (short) esd.getQueueType();
	        ContactServiceQueueEntity csqEntity = new ContactServiceQueueEntity(esd.getRecordID(), esd.getID(),
	                getProfileID(), esd.getDescName(), (short) csq.getResourcePoolType(),
	                esd.getResourceSelectionCriteria(), esd.getServiceLevel(), (short) esd.getServiceLevelPercentage(),
	                false, esd.getAutoWork(), esd.getQueueAlgorithm(), esd.getPrompt());
	
	        csqEntity.setResourcegroupid(csq.getResourceGroupID());
	
	        // A placeholder -1 until saveCSQ assigns the allocated skill group id.
	        csqEntity.setSkillgroupid(-1);
	        csqEntity.setRecordid(esd.getRecordID());
	        csqEntity.setWrapuptime((short) esd.getWrapUpTime());
	        csqEntity.setQueuetype(queueType);
	
	        ResultId resultId = saveCSQ(sid, csqEntity);
	        // Only pool type 2 gets skill rows. Each skill array holds id, competence level,
	        // weight and order at indexes 0 to 3, and every row shares the skill group id that
	        // saveCSQ allocated. Each row is persisted and flushed on the primary, then on the
	        // secondary if present.
	        if(csq.getResourcePoolType() == 2)
	        {
	            SkillResume resume =  csq.getSkillResume();
	            for(int i = 0; i < resume.getSize(); i++)
	            {
	                int[] skillPair = resume.getSkill(i);
	                int skillId = skillPair[0];
	                int competenceLevel = skillPair[1];
	                int skillWeight = skillPair[2];
	                int skillOrder = skillPair[3];
	
	                SkillGroupEntity sgEntity = new SkillGroupEntity(resultId.sgId, skillId, profileId);
	                sgEntity.setCompetencelevel((short) competenceLevel);
	                sgEntity.setSkillweight(skillWeight);
	                sgEntity.setSkillorder(skillOrder);
	                sgEntity.setActive(true);
	                getPrimaryEm( sid ).persist(sgEntity);
	                getPrimaryEm( sid ).flush();
	                if(getSecondaryEm( sid ) != null) {
	                    getSecondaryEm( sid ).persist(sgEntity);
	                    getSecondaryEm( sid ).flush();
	                }
	            }
	        }
	        // Activation runs after all rows are written, so the new record becomes the one active
	        // row for this queue id and earlier active records are switched off.
	        activateCSQ(sid, resultId.recId, resultId.csqId);
        }
        finally {
            destroyEntityManagers( sid );
        }
   
    }
    
    /**
     * A negative queue id means a new queue, so the next queue id is taken and its counter
     * advanced. A non-negative id keeps the queue id and leaves that counter alone. Every call
     * allocates a new record id and skill group id and advances both counters. For example, with
     * counters at 40, 100 and 12 and an id of -1, the entity gets queue 12, record 100 and skill
     * group 40, and the counters become 41, 101 and 13. The counter reads and updates each open
     * their own session, apart from sid.
     */
    private ResultId saveCSQ(int sid, ContactServiceQueueEntity csqEntity) {
        int csqId = csqEntity.getContactservicequeueid();
        int actionCreate = 0;
        int profileId = getProfileID();
        // A negative ID means a new CSQ is being created.
        if (csqId < 0) { 
            actionCreate = 1;
        }
        
        int nextCsqId = -1;
        
        int nextSgId = getNextSkillGroupId();
        int nextRecordId = this.getNextCsqRecordId();

        if (csqId < 0) {
            csqId = getNextCsqId();
        }
        nextCsqId = csqId;
        
        csqEntity.setContactservicequeueid(nextCsqId);
        csqEntity.setRecordid(nextRecordId);
        csqEntity.setSkillgroupid(nextSgId);
        
        updateNextSkillGroupId(nextSgId);
        updateNextCsqRecordId(nextRecordId);
        
        if (1 == actionCreate) {
            updateNextCsqId(nextCsqId);
        }

        // The placeholder row has skill id -1 and competence level 1, and it is inactive. It is
        // written before the queue row and is created even for resource group queues.
        SkillGroupEntity sgEntity = new SkillGroupEntity(nextSgId, -1, profileId);
            sgEntity.setCompetencelevel((short) 1);
            sgEntity.setActive(false);
            getPrimaryEm( sid ).persist(sgEntity);
            getPrimaryEm( sid ).flush();
            if(getSecondaryEm( sid ) != null) {
	            getSecondaryEm( sid ).persist(sgEntity);
	            getSecondaryEm( sid ).flush();
            }
          
            getPrimaryEm( sid ).persist(csqEntity);
            getPrimaryEm( sid ).flush();
            if(getSecondaryEm( sid ) != null) {
	            getSecondaryEm( sid ).persist(csqEntity);
	            getSecondaryEm( sid ).flush();
            }
            return new ResultId(nextRecordId, nextCsqId, nextSgId);
    }
 
     
     
    
    @Override
    public int getNextSkillGroupId() { 
        int sid = createEntityManagers();
        try {
            int nextSkillGroupId1 = 
                ((Integer) getPrimaryEm( sid ).createNativeQuery("select nextSkillGroupID from NextSkillGroupID").getSingleResult()).intValue();
            int nextSkillGroupId2 = nextSkillGroupId1;
            if(getSecondaryEm( sid ) != null) {
                nextSkillGroupId2 = 
                    ((Integer) getSecondaryEm( sid ).createNativeQuery("select nextSkillGroupID from NextSkillGroupID").getSingleResult()).intValue();
            }
            return (nextSkillGroupId1 >= nextSkillGroupId2 ? nextSkillGroupId1 : nextSkillGroupId2);
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    @Override
    public int getNextCsqRecordId() {
        int sid = createEntityManagers();
        try {
            int nextCsqRecordId1 = 
                ((Integer) getPrimaryEm( sid ).createNativeQuery("select nextCSQRecordID from NextCSQRecordID").getSingleResult()).intValue();
            int nextCsqRecordId2 = nextCsqRecordId1;
            if(getSecondaryEm( sid ) != null) {
                nextCsqRecordId2 = 
                    ((Integer) getSecondaryEm( sid ).createNativeQuery("select nextCSQRecordID from NextCSQRecordID").getSingleResult()).intValue();
            }
            return (nextCsqRecordId1 >= nextCsqRecordId2 ? nextCsqRecordId1 : nextCsqRecordId2);
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    @Override
    public int getNextCsqId() {
        int sid = createEntityManagers();
        try {
            int nextCsqId1 = 
                ((Integer) getPrimaryEm( sid ).createNativeQuery("select nextCSQID from NextCSQID").getSingleResult()).intValue();
            int nextCsqId2 = nextCsqId1;
            if(getSecondaryEm( sid ) != null) {
                nextCsqId2 = 
                    ((Integer) getSecondaryEm( sid ).createNativeQuery("select nextCSQID from NextCSQID").getSingleResult()).intValue();
            }
            return (nextCsqId1 >= nextCsqId2 ? nextCsqId1 : nextCsqId2);
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    @Override
    public void updateNextSkillGroupId(int nextSgId) {
        int sid = createEntityManagers();
        try {
	        Query query = getPrimaryEm( sid ).createNativeQuery("update NextSkillGroupID set nextSkillGroupID = :nextSgId + 1");
	        query.setParameter("nextSgId", nextSgId);
	        query.executeUpdate();
        
	        if(getSecondaryEm( sid ) != null) {
	        	query = getSecondaryEm( sid ).createNativeQuery("update NextSkillGroupID set nextSkillGroupID = :nextSgId + 1");
		        query.setParameter("nextSgId", nextSgId);
		        query.executeUpdate();
	        }
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    @Override
    public void updateNextCsqRecordId(int nextRecordId) {
        int sid = createEntityManagers();
        try {
	        Query query = getPrimaryEm( sid ).createNativeQuery("update NextCSQRecordID set nextCSQRecordID = :nextRecordId + 1");
	        query.setParameter("nextRecordId", nextRecordId);
	        query.executeUpdate();
        
	        if(getSecondaryEm( sid ) != null) {
	        	query = getSecondaryEm( sid ).createNativeQuery("update NextCSQRecordID set nextCSQRecordID = :nextRecordId + 1");
		        query.setParameter("nextRecordId", nextRecordId);
		        query.executeUpdate();
	        }
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    @Override
    public void updateNextCsqId(int nextCsqId) {
        int sid = createEntityManagers();
        try {
	        Query query = getPrimaryEm( sid ).createNativeQuery("update NextCSQID set nextCSQID = :nextCsqId + 1");
	        query.setParameter("nextCsqId", nextCsqId);
	        query.executeUpdate();
        
	        if(getSecondaryEm( sid ) != null) {
	        	query = getSecondaryEm( sid ).createNativeQuery("update NextCSQID set nextCSQID = :nextCsqId + 1");
		        query.setParameter("nextCsqId", nextCsqId);
		        query.executeUpdate();
	        }
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    /**
     * A single UPDATE covers the rows for this profile and queue id that are either the target
     * record or currently active. The target gets 't' with a null dateInactive, and every other
     * active record gets 'f' stamped with the current date. For example, with record 99 active and
     * recId 100, record 99 is switched off and 100 on. Inactive rows of other records are excluded
     * by the WHERE clause, and both databases get the same timestamp.
     */
    private void activateCSQ(int sid, int recId, int csqId) {
        int profileId = getProfileID();
        Query query = getPrimaryEm( sid ).createNativeQuery("UPDATE ContactServiceQueue" +
		        		" SET active = ( case recordID when :recordId then 't' else 'f' end)," +
                        " dateInactive = ( case recordID when :recordId then null else :dateinactive end)" +
		                " WHERE profileID = :profileId" +
		                " AND contactServiceQueueID = :csqId" +
		                " AND (recordID=:recordId OR active='t')");
        Date currentDate = getCurrentDate();
        query.setParameter("recordId", recId);
        query.setParameter("dateinactive", currentDate);
        query.setParameter("profileId", profileId);
        query.setParameter("csqId", csqId);
        query.executeUpdate();
        
        if(getSecondaryEm( sid ) != null) {
        	query = getSecondaryEm( sid ).createNativeQuery("UPDATE ContactServiceQueue" +
            		" SET active = ( case recordID when :recordId then 't' else 'f' end)," +
                    " dateInactive = ( case recordID when :recordId then null else :dateinactive end)" +
                    " WHERE profileID = :profileId" +
                    " AND contactServiceQueueID = :csqId" +
                    " AND (recordID=:recordId OR active='t')");
	        query.setParameter("recordId", recId);
	        query.setParameter("dateinactive", currentDate);
	        query.setParameter("profileId", profileId);
	        query.setParameter("csqId", csqId);
	        query.executeUpdate();
        }
    }
    
    /**
     * Orders SkillListItem objects ascending by getOrder. If either argument is null they count as
     * equal. With orders 3 and 1 the result is 2, so the second item sorts first.
     */
    private class SkillOrderComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
           if(o1 == null || o2 == null)
           {
               return 0;
           }
           SkillListItem item1 = (SkillListItem) o1;
           SkillListItem item2 = (SkillListItem) o2;
            return item1.getOrder() - item2.getOrder();
        }
    }
    
    @Override
    public void txDelete(int csqId) {
        int profileId = getProfileID();
        int sid = createEntityManagers();
        try {
        	deleteCsq(sid, csqId, profileId);
        }
        finally {
            destroyEntityManagers( sid );
        }
    }
    
    /**
     * The active queue row's skill group id must be read first, because that lookup filters on
     * active = 't' and would find nothing once the queue row is deactivated. If there is no such
     * row, getSingleResult throws before anything is changed. After that it deactivates the skill
     * group rows, then the queue row, then the team mappings for the queue, stamping the last two
     * with the same current date.
     */
    private void deleteCsq(int sid, int csqId, int profileId) {
    	profileId = getProfileID();
        Query query1 =  getPrimaryEm( sid ).createNativeQuery("SELECT skillGroupID" +
                        " FROM ContactServiceQueue" +
                        " WHERE contactServiceQueueID = :csqId" +
                        " AND profileID = :profileId" +
                        " AND active = 't'");
        query1.setParameter("profileId", profileId);
        query1.setParameter("csqId", csqId);
        int skillGroupId = ((Integer) query1.getSingleResult()).intValue();
        
        // Only rows still active are touched, so skill rows that were already inactive, such as
        // the placeholder, are left as they are.
        Query query3 = getPrimaryEm( sid ).createQuery("UPDATE SkillGroupEntity " +
        		"t SET t.active = :active1 " +
        		"WHERE t.active = :active2 " +
        		"and t.skillGroupEntityPK.profileid = :profileId " +
        		"and t.skillGroupEntityPK.skillgroupid = :skillgroupid ");
        query3.setParameter("active1", false);
        query3.setParameter("active2", true);
        query3.setParameter("profileId", profileId);
        query3.setParameter("skillgroupid", skillGroupId);
        query3.executeUpdate();
        
        query3 = getPrimaryEm( sid ).createQuery("UPDATE ContactServiceQueueEntity c SET active = :active1, dateinactive=:dateinactive WHERE c.contactservicequeueid = :contactservicequeueid AND c.profileid = :profileId AND c.active = :active2");
        Date currentDate = getCurrentDate();
        query3.setParameter("dateinactive", currentDate);
        query3.setParameter("active1", false);
        query3.setParameter("active2", true);
        query3.setParameter("profileId", profileId);
        query3.setParameter("contactservicequeueid", csqId);
        query3.executeUpdate();
        
        
        query3 = getPrimaryEm( sid ).createQuery("UPDATE TeamCsqMappingEntity t SET t.active = :active1, dateinactive=:dateinactive WHERE t.csqid = :csqId AND t.teamCsqMappingEntityPK.profileid = :profileId and  t.active = :active2");
       
        query3.setParameter("dateinactive", currentDate);
        query3.setParameter("active1", false);
        query3.setParameter("active2", true);
        query3.setParameter("profileId", profileId);
        query3.setParameter("csqId", csqId);
        query3.executeUpdate();
	        
        
        // The primary is flushed before the secondary is touched, so the primary's pending updates
        // are sent first.
        getPrimaryEm( sid ).flush();
        
        if(getSecondaryEm( sid ) != null) {
        	// The secondary looks up its own skill group id instead of reusing the primary's, and
        	// binds active as a parameter where the primary query uses the literal 't'.
        	query1 =  getSecondaryEm( sid ).createNativeQuery("SELECT skillGroupID" +
                    " FROM ContactServiceQueue" +
                    " WHERE contactServiceQueueID = :csqId" +
                    " AND profileID = :profileId" +
                    " AND active = :active");
	        query1.setParameter("profileId", profileId);
	        query1.setParameter("csqId", csqId);
	        query1.setParameter("active", true);
	        skillGroupId = ((Integer) query1.getSingleResult()).intValue();
	        
	        query3 = getSecondaryEm( sid ).createQuery("UPDATE SkillGroupEntity " +
	        		"t SET t.active = :active1 " +
	        		"WHERE t.active = :active2 " +
	        		"and t.skillGroupEntityPK.profileid = :profileId " +
	        		"and t.skillGroupEntityPK.skillgroupid = :skillgroupid ");
	        query3.setParameter("active1", false);
	        query3.setParameter("active2", true);
	        query3.setParameter("profileId", profileId);
	        query3.setParameter("skillgroupid", skillGroupId);
	        query3.executeUpdate();
	        
	        query3 = getSecondaryEm( sid ).createQuery("UPDATE ContactServiceQueueEntity c SET active = :active1, dateinactive=:dateinactive WHERE c.contactservicequeueid = :contactservicequeueid AND c.profileid = :profileId AND c.active = :active2");
	        query3.setParameter("dateinactive", currentDate);
	        query3.setParameter("active1", false);
	        query3.setParameter("active2", true);
	        query3.setParameter("profileId", profileId);
	        query3.setParameter("contactservicequeueid", csqId);
	        query3.executeUpdate();
	        
	        
	        query3 = getSecondaryEm( sid ).createQuery("UPDATE TeamCsqMappingEntity t SET t.active = :active1, dateinactive=:dateinactive WHERE t.csqid = :csqId AND t.teamCsqMappingEntityPK.profileid = :profileId and  t.active = :active2");
               
	        query3.setParameter("dateinactive", currentDate);
	        query3.setParameter("active1", false);
	        query3.setParameter("active2", true);
	        query3.setParameter("profileId", profileId);
	        query3.setParameter("csqId", csqId);
	        query3.executeUpdate();
        
        getSecondaryEm( sid ).flush();
        }
    
    }
    
    @Override
    public int getSkillGroupIdForCsqId(int csqId, int profileId) {
        int sid = createEntityManagers();
        try {
            Query query = getPrimaryEm( sid ).createNativeQuery("SELECT skillGroupID FROM ContactServiceQueue WHERE contactServiceQueueID = :csqId" +
            		                                         " AND profileID = :profileId" +
            		                                         " AND active = 't'");
            query.setParameter("csqId", csqId);
            query.setParameter("profileId", profileId);
            int nextSkillGroupId1 = ((Integer) query.getSingleResult()).intValue();
            int nextSkillGroupId2 = nextSkillGroupId1;
            if(getSecondaryEm( sid ) != null) {
                query = getSecondaryEm( sid ).createNativeQuery("SELECT skillGroupID FROM ContactServiceQueue WHERE contactServiceQueueID = :csqId" +
                		                                         " AND profileID = :profileId" +
                		                                         " AND active = 't'");
                query.setParameter("csqId", csqId);
                query.setParameter("profileId", profileId);
                nextSkillGroupId2 = ((Integer) query.getSingleResult()).intValue();
            }
            return (nextSkillGroupId1 >= nextSkillGroupId2 ? nextSkillGroupId1 : nextSkillGroupId2);
        }
        finally {
            destroyEntityManagers( sid );
        }  
    }
    
    
    @Override
    public ArrayList readAllCSQsforSupervisor(String supervisorId) throws SQLException {
        List<ContactServiceQueueEntity> entityList = null;   
        EventServiceDeskData esd = null; 
        ArrayList esdList = new ArrayList();
        
        int sid = createEntityManagers();
        try {
	        Query query = getPrimaryEm( sid ).createQuery("SELECT csq" +
	        		" FROM ContactServiceQueueEntity AS csq, SupervisorEntity AS sup," +
	        		" TeamCsqMappingEntity AS t" +
					" WHERE csq.active ='t'" +
					" and csq.profileid = :profileId" +
					" and t.teamCsqMappingEntityPK.profileid = csq.profileid" +
					" and csq.contactservicequeueid = t.csqid" +
					" and t.active = 't'" +
					" and t.teamid = sup.managedteamid" +
					" and sup.active = 't'" +
					" and sup.supervisorEntityPK.profileid = csq.profileid" +
					" and sup.resourceloginid =:resourceloginid");
	      
	        query.setParameter("resourceloginid", supervisorId);
	        query.setParameter("profileId", getProfileID());
	        entityList = query.getResultList();
	        
	        for(ContactServiceQueueEntity entity: entityList) {
	        	esd = makeESDFromEntity(entity);
	            esdList.add(esd);
	        }
        }
	        finally {
	            destroyEntityManagers( sid );
	        }
       
        return esdList;
    
    }
    
    @Override
    public EventServiceDeskData makeESDFromEntity(ContactServiceQueueEntity entity) throws SQLException
    {
            int ID = entity.getContactservicequeueid(); 
            String descName = entity.getCsqname();
            int rpType = entity.getResourcepooltype();
            int rgID = (null != entity.getResourcegroupid())? entity.getResourcegroupid(): 0;
            String selectCrit = entity.getSelectioncriteria();
            int sgID =  (null != entity.getSkillgroupid())? entity.getSkillgroupid(): 0;
            int serviceLvl = entity.getServicelevel();
            int serviceLvlPctg = entity.getServicelevelpercentage();
            boolean autoWork = entity.getAutowork();
            String queueAlgo = entity.getQueuealgorithm();
            int recordID = entity.getRecordid();
            int wrapupTime =  entity.getWrapuptime().shortValue();
            String prompt = entity.getPrompt();
            short queueType = entity.getQueuetype();
            
            String rpExpr = generateRPExpression(rpType, rgID,  sgID);
 
             
            EventServiceDeskData esd = new EventServiceDeskData(
                    ID, descName, rpExpr, selectCrit, queueAlgo, autoWork,
                    serviceLvl, serviceLvlPctg, recordID, wrapupTime);
            esd.setQueueType(queueType);
            esd.setPrompt(prompt);
            
            return esd;
    }
    
}
