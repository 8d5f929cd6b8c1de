package com.cisco.wf.admin.iaq;

import com.cisco.app.ApplicationException;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.OutboundSubsystemConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.util.NotifyRemoteRsrcMgr;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;
import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.iaq.util.jms.event.RsrcNotification;
import com.cisco.wf.admin.icd.CSQHome;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.audit.beans.AuditResourceReSkillBean;
import com.cisco.wf.audit.service.AuditReSkillService;
import com.cisco.wf.audit.util.AuditReSkillUtil;
import com.cisco.wf.reskill.PostResourceReskillProcessor;
import com.cisco.wf.reskill.ReskillOperationType;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * IAQ administration for the Web configuration: always reads from the
 * database, no cache.
 * 
 */

public class LDAPIAQWebConfig implements LogLevels, Constants, Mnemonics
{

    // ESD resource evaluation use
    public static final int TYPE_IAQ_SERVICE = 0;
    /**
     * These values overlap with the group below: 3 and 4 each appear twice.
     */
    public static final int TYPE_ESD = 1;
    public static final int TYPE_SUPER_GROUP = 3;
    public static final int TYPE_AGENT_ORDERPAIR = 4;

    public final static int MAX_NUM_OF_RG = 1000;
    public final static int MAX_NUM_OF_ESD = 1000;

    public final static int TYPE_RESOURCE = 2;
    public final static int TYPE_SKILL = 3;
    public final static int TYPE_RESOURCE_GROUP = 4;

    public static final int TYPE_TEAM = 6;
    public static final int NO_RP = -1;

    private static final int COMPETENCY_LEVEL = 5; // All Skills deleted
                                                   // by deleting a skill
                                                   // are marked a level 5

    private DBIAQConfiguration myDBIAQConfiguration = null;

    /**
     * Pool expressions look like "RG:<id>" for a resource group and "SK:<desc>-<id>;<desc>-<id>"
     * for skills.
     */
    private static final String RP_EXPRESSION = "RG:";
    private static final String SKILL_EXPRESSION = "SK:";
    private static final String SKILL_SEPARATOR = ";";

    // log facility
    private static Log log = null;

    private String invokingUser = null; // logged in user
    private String userRole = null; // Role of logged in user

    /**
     * Constructor
     */
    public LDAPIAQWebConfig() throws SQLException, ConfigNotFoundException
    {
        myDBIAQConfiguration = DBIAQConfiguration.getInstance();
        // log is static, so each construction replaces the shared logger for every instance and
        // for the static methods.
        log = AppAdminLog.getLog();
    }

    /**
     * constructor
     * 
     * @param dbc
     */
    public LDAPIAQWebConfig(DBIAQConfiguration dbc)
    {
        myDBIAQConfiguration = dbc;
        log = AppAdminLog.getLog();
    }

    /**
     * 
     * @return info object member
     */
    public DBIAQConfiguration getDBIAQConfiguration()
    {
        return myDBIAQConfiguration;
    }

    /**
     * Get the object info for the specific ESD from the database
     * 
     * @param esdid
     *            ESD id
     * @return the object information; return null if cannot get information
     */

    public EventServiceDeskData getESDData(int esdid)
    {
        EventServiceDeskData esd = null;
        try
        {
            // Returns null both when no CSQ has this id and when the lookup fails.
            Optional<EventServiceDeskData> optionalESD = myDBIAQConfiguration.getCSQById(esdid);
            if (optionalESD.isPresent())
            {
                esd = optionalESD.get();
            }
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }
        return esd;
    }

    /**
     * Get the enumeration of all the ESDs, sorted by name
     * 
     * @return enumeration of all the ESDs; null if there are none or on error
     */

    public GenericEnumeration getAllESDEnum()
    {
        GenericEnumeration esdEnum = null;
        GenericIAQData[] genlist = null;

        try
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_ESD); // always from database directly
            if (null != genlist)
            {
                // Sorts the returned array in place by name. String.compareTo is case-sensitive,
                // so "Zeta" sorts before "alpha".
                Arrays.sort(genlist, new Comparator()
                        {
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        GenericIAQData g1 = (GenericIAQData) o1;
                        GenericIAQData g2 = (GenericIAQData) o2;

                        return g1.getDescName().compareTo(g2.getDescName());
                    }
                        });
                esdEnum = new GenericEnumeration(genlist);
            }
            else
            {
                esdEnum = null;
            }

        }
        catch (Exception e)
        {
            esdEnum = null;
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return esdEnum;
    }

    /**
     * Determine which ESD is using 'gpID' resource group
     * 
     * @param gpID
     *            resource group which is being evaluated
     * @return is the ESD that using the 'gpID' resource group; if there is no
     *         such ESD, then return -1
     */
    public int whichESD(int gpID) throws SQLException
    {

        GenericIAQData[] esdlist = null;
        int theESD = -1;

        // no need to make this serialized since every agent is
        // uniquely associated within one ESD
        esdlist = myDBIAQConfiguration.getAllData(TYPE_ESD); // from database directly

        if (null == esdlist)
            return -1;

        // The first ESD whose pool is "RG:<gpID>" wins. Skill pools give NO_RP and never match a
        // valid id.
        for (int i = 0; i < esdlist.length; i++)
        {
            EventServiceDeskData esd = (EventServiceDeskData) esdlist[i];

            // we can assume this is a simple expression, for either
            // a skill group or a resource group
            // and there are no two ESDs in the local cache using
            // the same resource group!!!
            String resourcePool = esd.getResourcePool();
            int rgid = evaluateRPExpression2(resourcePool);
            if (rgid >= 0)
            {
                if (rgid == gpID)
                {
                    theESD = esd.getID();
                    break;
                }
            }
        }

        return theESD;
    }

    /**
     * delete a resource from DB and notify the RMs and Routing and Queuing
     * about the deleted agent.
     * 
     * @param ad
     *            the agent data which is to be deleted
     * @return the result of the deletion
     */

    public boolean deleteAgentData(AgentData ad) throws SQLException
    {
        boolean result = myDBIAQConfiguration.deleteAgentData(ad);
        // Nothing is notified unless the database delete succeeded.
        if (result) {

            NotifyRemoteRsrcMgr.notifyResourceChange(TYPE_SKILL, ad.getUserID(), true);

            //LDAPIAQ - Notify deletion to clientIQA and serverIQA in RnQ
            int type = ad.getType();
            // For type 2, no CSQ lookup is done. The delete is sent with the flag set to true and
            // an empty CSQ list.
            if (type == 2){
                log.debug("NANN: deleteAgtList ad.getAssignedTeamName()" + ad.getAssignedTeamName());
                log.debug("NANN: deleteAgtList full data" + ad.toString());
                NotifyRoutingandQueuingTopic.notifyResourceChange(NotificationType.DELETE, ad.getUserID(), true, new ArrayList<>());
            }
            else{
                GenericIAQData[] genlist = null;
                RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
                EventServiceDeskData[] esdList = null;
                genlist = myDBIAQConfiguration.getAllData(TYPE_ESD);
                if (genlist != null) {
                    esdList = new EventServiceDeskData[genlist.length];
                    for (int i = 0; i < genlist.length; i++)
                    {
                        esdList[i] = (EventServiceDeskData) genlist[i];
                    }
                }
                // Associations are computed from the passed-in AgentData, because its row has
                // already been deleted.
                EventServiceDeskData[] associatedList = rsrcSkillEvaluator.getAssociatedCSQs(esdList, ad);
                int [] csdList = new int[associatedList.length];

                // send only RnQ managed CSQ to rnq subsystem
                ArrayList<Integer> rnqCsqList = new ArrayList<Integer>(5);
                // csdList records every associated CSQ, but only RnQ-managed ones go into the RnQ
                // notification.
                for (int i = 0; i < csdList.length; i++) {
                    csdList[i] = associatedList[i].getID();
                    if (CSQHome.isCsqManagedBySubsystemRnQ(associatedList[i].getRoutingType())) {
                        rnqCsqList.add(csdList[i]);
                    }
                }

                log.debug("NotifyRoutingandQueuingTopic.notifyResourceChange - delete resource with id: " + ad.getUserID());
                NotifyRoutingandQueuingTopic.notifyResourceChange(NotificationType.DELETE, ad.getUserID(), false, rnqCsqList);
            }
        }

        return result;
    }

    /**
     * Delete a configuration related to an ESD, audit the resources removed
     * from it and notify about the change in ESD configuration.
     * 
     * @param id
     *            the ESD id
     * @return if any error occurs and no such object has been deleted, then
     *         return true. otherwise, return false;
     */
    public boolean deleteESDConfig(int id) throws SQLException
    {
        // The routing type is read before deleteData, while the CSQ still exists.
        String routeType = myDBIAQConfiguration.getRoutingType(id);
        RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
        ArrayList<String> resourcesRemovedCsq = new ArrayList<>();
        Map<Integer, Integer> skillMap = new HashMap<>();

        EventServiceDeskData esd = (EventServiceDeskData)myDBIAQConfiguration.getData(TYPE_ESD, id);
        boolean isSkillGroup = isSkillGroup(esd);

        // Agents and the skill map are captured before the delete, so the audit can list who left
        // a skill-based CSQ.
        if (isSkillGroup) {
            resourcesRemovedCsq = getAgentsOfCSQ(id);
            skillMap = rsrcSkillEvaluator.getEsdSkillsMap(esd);
        }

        // deleteData returns true when an error occurred, and so does this method.
        boolean errorOccurred = myDBIAQConfiguration.deleteData(TYPE_ESD, id);
        if (!errorOccurred)
        {
            // Revoking Built in queue management of CSQ from Supervisor user.
            myDBIAQConfiguration.revokeQueueMgmtOnCSQDeletion(id);
            if (isSkillGroup) {
                auditResourceReskillOnCsqDelete(esd, resourcesRemovedCsq, skillMap);
            }
            // notify RnQ about ESD delete
            if(CSQHome.isCsqManagedBySubsystemRnQ(routeType)){
                log.debug("NotifyRoutingandQueuingTopic.notifyCSDChange:" + id);
                NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.DELETE, id);
                return errorOccurred;
            }
            
            // CUIC Integration. Removing Deleted CSQ from General Settings of OB Dialer and Campaign CSQ association.
            // If there is issues while updating, it will log the error and continue;
                try
                {
                    // A cleanup failure is logged only. The delete is still reported as
                    // successful.
                    postDeleteCleanUpForCsq(id);
                }
                catch (Exception e)
                {
                    log.log("Error while Updating General or Campaign Config Objects - " + e.getMessage(), new Object[] { e });
                }
            }

        // Reached after a failed delete and after a successful delete of a CSQ that is not
        // RnQ-managed.
        NotifyRemoteRsrcMgr.notifyCSDChange(TYPE_SKILL, id, null);
        return errorOccurred;
    }
    
    /**
     * Checked exceptions are rethrown as RuntimeException. A failure in the general outbound
     * update therefore skips the campaign update.
     */
    public void postDeleteCleanUpForCsq(int id)
    {
        try
        {
            updateGeneralOBConfigForCSQDeletion(id);
        }
        catch (ConfigNotFoundException e)
        {
            log.debug("LDAPIAQWebConfig.updateGeneralOBConfigForCSQDeletion() - Error in updating General OB Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        catch (ConfigException e)
        {            
            log.debug("LDAPIAQWebConfig.updateGeneralOBConfigForCSQDeletion() - Error in updating General OB Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
            log.debug("LDAPIAQWebConfig.updateGeneralOBConfigForCSQDeletion() - Error in updating General OB Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            log.debug("LDAPIAQWebConfig.updateGeneralOBConfigForCSQDeletion() - Error in updating General OB Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        try
        {
            updateCampaignForCSQDeletion(id);
        }
        catch (ConfigException e)
        {            
            log.debug("LDAPIAQWebConfig.updateCampaignForCSQDeletion() - Error in updating Campaign Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
            log.debug("LDAPIAQWebConfig.updateCampaignForCSQDeletion() - Error in updating Campaign Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            log.debug("LDAPIAQWebConfig.updateCampaignForCSQDeletion() - Error in updating Campaign Config - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }        
    }
     
        /**
         *  cleanup General Outbound config. Update the configuration.
         * @param csqId - id of the csq
         */
        private void updateGeneralOBConfigForCSQDeletion(int csqId) throws ConfigException, IOException, ClassNotFoundException, ConfigNotFoundException
        {
            OutboundSubsystemConfig obConfig = null;        
            obConfig = OutboundSubsystemConfig.getOutboundSubsystemConfig();              
            Hashtable csqAllocPerctsTable =obConfig.getAllCSQAllocPerct();
            // Remove the entry for deleted CSQ id if present.
            if (csqAllocPerctsTable.containsKey(csqId)) {
                log.debug("Removing deleted CSQ from General OB Config : CSQ Id " + csqId);
                //Remove the entry for the deleted CSQ. Set the data back to obConfig and replace the configuration.
                csqAllocPerctsTable.remove(csqId);
                obConfig.setAllCSQAllocPerct(csqAllocPerctsTable);
                obConfig.replace();
            }        
        }
        
        /**
         * Update the Campaign configuration for removed CSQ. Update the configuration.
         * @param csqId - id of the csq
         */
        private void updateCampaignForCSQDeletion(int csqId) throws ConfigException, IOException, ClassNotFoundException
        {
            Config[] campaigns = CampaignConfig.getAllCampaigns();
            
            for (int campIndex =0; campIndex <campaigns.length;campIndex++)
            {
                CampaignConfig campConf = (CampaignConfig)campaigns[campIndex];
                int[] csqs = campConf.getCSQIDs();
                // removeElement removes only the first occurrence and returns a new array.
                // Campaigns that never referenced csqId get the same ids back and are still
                // replaced.
                int newcsqIds[] = ArrayUtils.removeElement(csqs, csqId);
                campConf.setCSQIDs(newcsqIds);
                // A failed replace for one campaign is logged, and the loop goes on with the next
                // one.
                try{
                campConf.replace();
                }catch(Exception e){
                    log.log("LDAPIAQWebConfig.updateCampaignForCSQDeletion() - Error in updating CampaignConfig - " + e.getMessage(), new Object[] { e });
                }
            }    
        }        
        
    /**
     * Determine which RG is using 'resourceName' resource
     * 
     * @param resourceName
     *            resource which is being evaluated
     * @return is the RG that using the 'resourceName' resource; if there is no
     *         such RG, then return -1
     */
    public int whichRG(String resourceName) throws SQLException
    {

        GenericIAQData[] rglist = null;
        int theRG = -1;
        AgentData[] agentlist = null;

        // no need to make this serialized since every agent is
        // uniquely associated within one RG

        rglist = myDBIAQConfiguration.getAllData(TYPE_RESOURCE_GROUP); // from database directly

        if (null == rglist)
            return -1;

        for (int i = 0; i < rglist.length; i++)
        {
            ResourceGroupData rg = (ResourceGroupData) rglist[i];
            if (rg == null)
                return -1;

            // User ids are compared exactly and case-sensitively. The first RG that lists the
            // resource is returned.
            agentlist = rg.getAgentList();
            if (agentlist != null)
            {
                for (int j = 0; j < agentlist.length; j++)
                {
                    if (agentlist[j].getUserID().compareTo(resourceName) == 0)
                        return rg.getID();
                }
            }
        }

        return theRG;
    }

    /**
     * given a resource name and a RG that is being evaluated, check if this
     * agent is used by other RG
     * 
     * @param resourceName
     *            resource name
     * @param rgid
     *            the RG context that is being evaluated
     * @return if the resource is used by any other RG rather than the current
     *         RG, return true; otherwise, return false
     */
    public boolean isResourceInUse(String resourceName, int rgid)
            throws SQLException
    {
        int theRG = -1;
        theRG = whichRG(resourceName);

        // True only when the resource is in some RG other than rgid. A resource in no RG (-1)
        // gives false.
        if ((theRG >= 0) && (theRG != rgid))
            return true;
        else
            return false;
    }

    /**
     * check if the specified skill name is already used by a skill
     * 
     * @param name
     *            skill name
     * @return true if the skill name has been used; other wise, false
     */
    public boolean isSkillInUse(String name)
    {
        GenericIAQData[] list = null;
        boolean retVal = false;

        try
        {
            list = myDBIAQConfiguration.getAllData(TYPE_SKILL);
            retVal = isNameInUse(list, name);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            retVal = true;
        }

        return retVal;
    }

    /**
     * check if the ESD is using an name that can be used
     * 
     * @param name
     *            ESD name
     * @return true if the ESD name has been used by other ESD; in this case,
     *         this cannot be used
     */
    public boolean isESDNameInUse(String name) throws SQLException
    {
        GenericIAQData[] list = null;
        boolean retVal = false;

        try
        {
            list = myDBIAQConfiguration.getAllData(TYPE_ESD);
            retVal = isNameInUse(list, name);
        }
        catch (SQLException e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            // Unlike the other name checks, a database error is rethrown to the caller here.
            throw e;
        }
        return retVal;
    }

    /**
     * check if the RG is using an name that can be used
     * 
     * @param name
     *            RG name
     * @return true if the RG name has been used by other RG; in this case, this
     *         cannot be used
     */
    public boolean isRGNameInUse(String name)
    {
        GenericIAQData[] list = null;
        boolean retVal = false;

        try
        {
            list = myDBIAQConfiguration.getAllData(TYPE_RESOURCE_GROUP);
            // If there are no RG's then return false
            if (list == null || (list != null && list.length == 0))
                return false;
            retVal = isNameInUse(list, name);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            retVal = true;
        }
        return retVal;
    }
    
    
    /**
     * check if the specified team name already exists
     * 
     * @param name team name
     * @return true if the team name has been used by other team; in this case, this
     *         cannot be used
     */
    public boolean isTeamNameInUse(String name)
    {
        GenericIAQData[] list = null;
        boolean retVal = false;

        try
        {
            list = myDBIAQConfiguration.getAllData(TYPE_TEAM);
             // If there are no Teams's then return false
            if (list == null || (list != null && list.length == 0))
                return false; 
            retVal = isNameInUse(list, name);
        }
        catch (Exception e)
        {
            System.out.println("isTeamNameInUse(): " + e);
            e.printStackTrace();
            retVal = true;
        }
        return retVal;
    }

    /**
     * Check if the name in the specified list -- need a case-insensitive
     * evaluation. Cannot use 'equals' since it is case-sensitive.
     * 
     * @param list
     *            all the fields in the list
     * @param name
     *            the name to be searched against the list
     * @return if the name is in 'list', then return true; otherwise return
     *         false
     */
    private boolean isNameInUse(GenericIAQData[] list, String name)
    {
        // The comparison ignores case, so "sales" matches "Sales". Any exception during the scan
        // is logged and reported as false.
        try
        {
            if (list == null)
                return false;

            // use list comparing to find if the name is in using
            for (int i = 0; i < list.length; i++)
            {
                // case-insensitive comparing
                if (list[i].getDescName().equalsIgnoreCase(name))
                    return true;
            }

            return false;
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            return false;
        }
    }

    /**
     * check if the ESD id is in using
     * 
     * @param id
     *            the ESD id that needs to be checked
     * @return true if is is in using; other wise, false
     */
    public boolean isESDIdInUse(int id)
    {
        GenericIAQData[] list = null;
        boolean retVal = false;

        try
        {
            list = myDBIAQConfiguration.getAllData(TYPE_ESD);
            retVal = isIdInUse(list, id);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }
        return retVal;
    }

    /**
     * check if the RG id is in using
     * 
     * @param id
     *            the RG id that needs to be checked
     * @return true if is is in using; other wise, false
     */
    public boolean isRGIdInUse(int id)
    {
        GenericIAQData[] list = null;
        boolean retVal = false;

        try
        {
            list = myDBIAQConfiguration.getAllData(TYPE_RESOURCE_GROUP);
            retVal = isIdInUse(list, id);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }
        return retVal;
    }

    /**
     * check that the id is already in 'list'
     * 
     * @param list
     *            the elements in the list that has the same type
     * @param id
     *            the id to be checked
     * @return if the id has been in 'list'
     */
    private boolean isIdInUse(GenericIAQData[] list, int id)
    {
        // Any exception during the scan is logged and reported as false.
        try
        {
            if (list == null)
                return false;

            // use list comparing to find if the id is in using
            for (int i = 0; i < list.length; i++)
            {
                if (list[i].getID() == id)
                    return true;
            }

            return false;
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            return false;
        }
    }

    /**
     * Given a RG id, get the RG info from DB
     * 
     * @param rgid
     *            RG id
     * @return the RG information
     */

    public ResourceGroupData getRGData(int rgid)
    {
        ResourceGroupData rg = null;

        try
        {
            rg = (ResourceGroupData) myDBIAQConfiguration.getData(TYPE_RESOURCE_GROUP, rgid);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return rg;
    }

    /**
     * get a resource full name according to its userID
     * 
     * @param userID
     *            UserID as the key
     * @return the agent's Full Name; if agent name is wrong, return empty
     *         string ""
     */

    public String getAgentName(String userID)
    {
        AgentData agent = null;
        String retVal = "";
        try
        {
            agent = myDBIAQConfiguration.getAgentData(userID);
            if (agent != null)
                retVal = agent.getFullName();
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return retVal;
    }

    /**
     * create a string array helper of the given capacity
     * 
     * @param length
     *            the capacity of the array
     * @return the string array helper; null on error
     */
    public StringArray getStringArray(int length)
    {
        StringArray list = null;
        try
        {
            list = new StringArray(length);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return list;
    }

    /**
     * helper class: string array
     */
    public class StringArray
    {
        private String[] list;
        private int index = 0;
        private int length = 0;

        /**
         * Constructor
         */
        public StringArray(int len)
        {
            // A length of 0 or less leaves list null and the capacity at 0, so addOne ignores
            // every call.
            if (len <= 0)
            {
                list = null;
            }
            else
            {
                length = len;
                list = new String[length];
            }
        }

        /**
         * 
         * @return the count of elements in the array
         */
        public int getLength()
        {
            // Returns the number of elements added, not the capacity.
            return index;
        }

        /**
         * add one element into the array
         * 
         * @param e
         */
        public void addOne(String e)
        {
            // Elements beyond the capacity are dropped silently. Example: StringArray(2) given
            // three strings keeps the first two.
            if (index >= length)
                return;

            list[index++] = e;
        }

        /**
         * 
         * @param i
         *            the element to be retrieved
         * @return the corrsponding element
         */
        public String getOne(int i)
        {
            // Positions between the count and the capacity hold null.
            return list[i];
        }

        /**
         * 
         * @return the content of the array
         */
        public String[] getList()
        {
            // Returns the backing array, including its unfilled null slots.
            return list;
        }

    }

    /**
     * given a ESD's RP expression, get the resource group associated with this
     * expression in the DB
     * 
     * @param expression
     *            String of expression
     * @return the RG data object that matches the expression return null if:
     *         RG does not exist, or the expression cannot be evaluated to get
     *         the resource group. throw SQLException when connection to db is
     *         lost
     */
    public ResourceGroupData evaluateRPExpression(String expression)
            throws SQLException
    {
        // Returns null for absent or malformed expressions. A parsed id below 0 is never looked
        // up.
        if ((expression == null) || (expression.trim().length() < 1)
                || (expression.length() <= RP_EXPRESSION.length()))
            return null;

        ResourceGroupData rg = null;
        int rgID = -1;
        String strRGID = null;

        if ((expression != null) && expression.startsWith(RP_EXPRESSION)
                && (expression.length() > RP_EXPRESSION.length()))
        {
            strRGID = expression.substring(RP_EXPRESSION.length());
            try
            {
                rgID = Integer.parseInt(strRGID);
            }
            catch (Exception e)
            {
                rgID = -1;
            }

            if (rgID >= 0)
            {
                rg = (ResourceGroupData) myDBIAQConfiguration.getData(TYPE_RESOURCE_GROUP, rgID);
            }
            else
                rg = null;
        }
        else
            rg = null;

        return rg;
    }

    /**
     * given a ESD's RP expression, get the resource group id associated with
     * this expression
     * 
     * @param expression
     *            String of expression
     * @return if the rg is found, then return the rgid; if no RG id is
     *         available, return NO_RP
     */
    public int evaluateRPExpression2(String expression)
    {
        // Examples: "RG:15" gives 15. "RG:", "RG:abc", "SK:Sales-12" and null all give NO_RP.
        if ((expression == null) || (expression.trim().length() < 1)
                || (expression.length() <= RP_EXPRESSION.length()))
            return NO_RP;

        if ((expression != null) && expression.startsWith(RP_EXPRESSION)
                && (expression.length() > RP_EXPRESSION.length()))
        {
            try
            {
                return (Integer.parseInt(expression.substring(RP_EXPRESSION.length())));
            }
            catch (Exception e)
            {
                return NO_RP;
            }
        }
        else
            return NO_RP;
    }

    /**
     * Get the rg name by the rpexpression
     * 
     * @param expression
     * @return
     * @throws SQLException
     */
    public String evaluateRPExpressionDescription(String expression) throws SQLException
    {
        // The first three characters are stripped without checking the prefix. A non-numeric
        // remainder throws NumberFormatException to the caller. Example: "RG:7" gives the
        // description of RG 7. Null or "RG:" gives "".
        if ((expression == null) || (expression.length() <= RP_EXPRESSION.length()))
            return "";

        int rgID = Integer.parseInt(expression.substring(RP_EXPRESSION.length()));
        return myDBIAQConfiguration.getDescription(TYPE_RESOURCE_GROUP, rgID);
    }

    /**
     * get a list of simple RG information, by not filling up the RG data
     * object, but with its id and name only
     * 
     * @return the RG in the simple format
     */
    public GenericEnumeration getAllSimpleRGEnum()
    {
        int[] rgIDList = null;
        GenericIAQData[] rgList = null;

        try
        {
            // Returns null when no RG ids exist. Each name is fetched with its own description
            // lookup.
            rgIDList = myDBIAQConfiguration.listAllID(TYPE_RESOURCE_GROUP); // from
                                                                            // DB
            if (rgIDList == null)
                return null;

            int LEN = rgIDList.length;
            if (LEN <= 0)
                return null;

            rgList = new GenericIAQData[LEN];
            for (int i = 0; i < LEN; i++)
            {
                rgList[i] = new ResourceGroupData(rgIDList[i]);
                rgList[i].setDescName(myDBIAQConfiguration.getDescription(TYPE_RESOURCE_GROUP, rgIDList[i]));
            }
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            return null;
        }

        return new GenericEnumeration(rgList);
    }
    
    /**
     * get a list of all the skills
     * 
     * @return SkillData list
     */
    public ArrayList getAllSkills()
    {
        // Returns an empty list, never null, when there are no skills or the read fails.
        ArrayList list = new ArrayList();
        GenericIAQData[] genlist = null;

        try
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_SKILL); // always
                                                                   // from
                                                                   // database
                                                                   // directly
        }
        catch (Exception e)
        {
            genlist = null;
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        if (genlist == null || (genlist != null && genlist.length <= 0))
            return list;

        // copy data
        for (int i = 0; i < genlist.length; i++)
        {
            SkillData skillData = null;
            skillData = new SkillData(genlist[i].getID(), genlist[i].getDescName());
            if (skillData != null)
                list.add(skillData);
        }

        return list;
    }
    
    /**
     * get a list of all the skills
     * 
     * @return SkillListItem list
     */
    public ArrayList getAllSkillsAsItem()
    {
        ArrayList list = new ArrayList();
        GenericIAQData[] genlist = null;

        try
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_SKILL); // always
            // from
            // database
            // directly
        }
        catch (Exception e)
        {
            genlist = null;
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        if (genlist == null || (genlist != null && genlist.length <= 0))
            return list;

        // copy data
        for (int i = 0; i < genlist.length; i++)
        {
            SkillListItem skillData = null;
            skillData = new SkillListItem(genlist[i].getID(), genlist[i].getDescName());
            if (skillData != null)
                list.add(skillData);
        }

        return list;
    }

    

    /**
     * 
     * @param skillid
     *            skill id
     * @return SkillData that matches 'skillid'
     */
    public SkillData getSkillData(int skillid)
    {
        SkillData skillData = null;
        try
        {
            skillData = (SkillData) myDBIAQConfiguration.getData(TYPE_SKILL, skillid);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return skillData;
    }

    /**
     * 
     * @param skillid
     *            skill id
     * @return SkillListItem that matches 'skillid'
     */
    public SkillListItem getSkillListItem(int skillid)
    {
        SkillData skillData = null;
        try
        {
            skillData = (SkillData) myDBIAQConfiguration.getData(TYPE_SKILL, skillid);
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return new SkillListItem(skillData);

    }

    /*
     * Getting all Agents for the supplied SkillId
     */
    public AgentData[] getAgentsWithSkill(int skillID) throws SQLException
    {
        AgentData[] agents = null;

        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.getAgentsWithSkill() - method call");

        agents = myDBIAQConfiguration.loadAgentsWithSkill(skillID, 0);

        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.getAgentsWithSkill() - agents array" + agents);

        return agents;
    }

    /**
     * Evaluates the SkillExpression and constructs the SkillData objects and
     * adds them into a list.
     * 
     * @param expression
     *            Skill Expression String
     * @return SkillData objects list
     */
    public static ArrayList evaluateSkillExpression(String expression)
    {
        // log is static and is only assigned by the constructors. This static method therefore
        // needs an instance to have been constructed first.
        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.evaluateSkillExpression - SkillExpression:" + expression);

        // Returns null, not an empty list, when the expression is null, blank, nothing but "SK:",
        // or does not start with "SK:". The prefix match is case-sensitive.
        if ((expression == null) || (expression.trim().length() < 1)
                || (expression.length() <= SKILL_EXPRESSION.length()))
            return null;

        ArrayList list = null;

        if ((expression != null) && expression.startsWith(SKILL_EXPRESSION)
                && (expression.length() > SKILL_EXPRESSION.length()))
        {
            list = new ArrayList();
            expression = expression.substring(SKILL_EXPRESSION.length());
            StringTokenizer tokens = new StringTokenizer(expression, SKILL_SEPARATOR);

            String token = null;
            String skillDesc = null;
            int skillID = -1;
            int index = -1;
            int windex = -1;
            int oindex = -1;
            while (tokens.hasMoreTokens())
            {
                token = tokens.nextToken();
                // Each token is <description>-<id>, and the id follows the last '-'. Example:
                // "Tier-1-12" gives description "Tier-1" and id 12.
                index = token.lastIndexOf("-");
                windex = token.lastIndexOf("*");
                oindex = token.lastIndexOf("+");
                skillDesc = token.substring(0, index);

                try
                {
                    // the skill id ends at '*' when both '*' and '+' are present
                    if ((windex != -1) && (oindex != -1))
                    {
                        skillID = Integer.parseInt(token.substring(index + 1, windex));
                    }
                    else
                    {
                        skillID = Integer.parseInt(token.substring(index + 1));
                    }

                }
                catch (Exception e)
                {
                    skillID = -1;
                }

                if (log.isEnabled(DEBUG))
                    log.debug("LDAPIAQWebConfig.evaluateSkillExpression - SkillID:" + skillID + ",SkillDesc:"
                            + skillDesc);

                // A token whose id fails to parse is dropped on its own. Example:
                // "SK:Sales-12;Billing-x" yields only (12, "Sales").
                if (skillID > -1 && skillDesc != null)
                {
                    list.add(new SkillData(skillID, skillDesc));
                }

            }

            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.evaluateSkillExpression - End...");

            return list;
        }
        else
        {
            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.evaluateSkillExpression - Return null...");
            return null;
        }

    }

    /**
     * Get an array of agents that belong to a specific RG according to the RG
     * ID
     * 
     * @param rgID RG ID
     * @return Array of Agents
     */
    public AgentData[] getAgentsWithRG(int rgID) throws SQLException
    {
        ArrayList list = new ArrayList();
        AgentData[] agents = myDBIAQConfiguration.getAllAgents();

        if (agents != null && agents.length >= 1)
        {
            for (int i = 0; i < agents.length; i++)
            {
                String rgName = agents[i].getResourceGroupName();
                if (rgName != null && rgName.length() > 0)
                {
                    // resource group name is of the form name(id)
                    int pos = rgName.indexOf('(');
                    if (pos > -1)
                    {
                        String strRGID = rgName.substring(pos + 1);
                        strRGID = strRGID.substring(0, strRGID.length() - 1);
                        int tempRGID = -1;
                        try
                        {
                            tempRGID = Integer.parseInt(strRGID);
                        }
                        catch (Exception e)
                        {
                            tempRGID = -1;
                        }
                        if (rgID == tempRGID)
                            list.add(agents[i]);
                    }

                }

            }

            // Returns null, not an empty array, when no agent matches or there are no agents at
            // all.
            if (list != null && list.size() > 0)
            {
                AgentData[] agentList = new AgentData[(list.size())];
                Iterator iterator = list.iterator();
                int j = 0;
                while (iterator.hasNext())
                {
                    agentList[j] = (AgentData) iterator.next();
                    j++;
                }

                return agentList;
            }
            else
                return null;

        }
        else
        {
            return null;
        }
    }

    /**
     * Get a list of CSDs that are associated with the supplied RG.
     * 
     * @param rgID
     * @return
     */
    public ArrayList getCSDsWithRG(int rgID)
    {
        ArrayList list = new ArrayList();
        GenericEnumeration csdEnum = getAllESDEnum();
        // Returns null when the ESD list is unavailable. getCSDsWithSkill returns an empty list in
        // that case.
        if (csdEnum == null)
            return null;

        while (csdEnum.hasMoreElements())
        {
            EventServiceDeskData csdData = (EventServiceDeskData) csdEnum.nextElement();
            if (isRGPresent(rgID, csdData))
            {
                if (log.isEnabled(DEBUG))
                    log.debug("LDAPIAQWebConfig.getCSDsWithRG() - rgPresent");
                list.add(csdData);
            }
        }

        return list;
    }

    /**
     * Checks if the RG in the CSD contains the supplied RG.
     * 
     * @param rgID
     * @param csdData
     * @return
     */
    private boolean isRGPresent(int rgID, EventServiceDeskData csdData)
    {
        if (csdData == null || rgID < 0)
            return false;

        String rg = csdData.getResourcePool();

        // Only "RG:<id>" pools can match. A negative rgID never matches.
        if (rg.startsWith(RP_EXPRESSION))
        {
            int tempRGID = -1;
            try
            {
                tempRGID = Integer.parseInt(rg.substring(RP_EXPRESSION.length()));
            }
            catch (Exception e)
            {
                tempRGID = -1;
            }

            if (rgID == tempRGID)
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get a list of CSDs that are associated with the supplied skill.
     * The list is generated by comparing the skill expression against the skill.
     * 
     * @param skillID  : the skill to compare against
     * @return ArrayList : the list of csd's that matches the given skill id
     * @throws SQLException
     */
    public ArrayList getCSDsWithSkill(int skillID) throws SQLException
    {
        ArrayList list = new ArrayList();

        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.getCSDsWithSkill() - method call");

        GenericEnumeration csdEnum = getAllESDEnum();
        if (null == csdEnum)
            return list;

        while (csdEnum.hasMoreElements())
        {
            EventServiceDeskData csdData = (EventServiceDeskData) csdEnum.nextElement();
            if (isSkillPresent(skillID, csdData))
            {
                if (log.isEnabled(DEBUG))
                {
                    log.debug("LDAPIAQWebConfig.getCSDsWithSkill() - skillPresent");
                    log.debug("LDAPIAQWebConfig.getCSDsWithSkill() - skillID" + skillID);
                    log.debug("LDAPIAQWebConfig.getCSDsWithSkill() - skillID" + csdData);
                }
                list.add(csdData);
            }
        }

        return list;
    }

    /**
     * Delete a SkillData object associated with the supplied Skill ID from
     * database.<br>
     * 
     * The resources that join or leave the CSDs using the skill are audited,
     * and the RMs and Route&Queue are notified about the updated CSDs.
     * 
     * @param id
     *            Skill ID
     * @return if any error occurs and no such object has been deleted, return
     *         true; otherwise return false
     */
    public boolean deleteSkillConfig(int id) throws SQLException
    {

        ArrayList updateCSDs = new ArrayList();
        // Maps each affected CSQ id to the user ids its pool resolved to before the delete. A CSQ
        // that resolved to no agents gets no entry and is later compared against an empty set.
        Map<Integer, String[]> csqResourcesBefore = new HashMap<Integer, String[]>();
        ArrayList csdList = getCSDsWithSkill(id);
        for (int i = 0; i < csdList.size(); i++)
        {
            EventServiceDeskData data = (EventServiceDeskData) csdList.get(i);
            ArrayList skillList = evaluateSkillExpression(data.getResourcePool());
            if ((skillList.size() >= 1))
            {
                updateCSDs.add(data.getID());
                AgentData[] agents = myDBIAQConfiguration.evaluateExpression(data.getResourcePool());
                Set<String> agentsID = new HashSet<String>();
                if (agents != null && agents.length > 0) {
                    for (int j = 0; j < agents.length; j++) {
                        agentsID.add(agents[j].getUserID());
                    }
                    csqResourcesBefore.put((Integer) updateCSDs.get(i), agentsID.toArray(new String[0]));
                }
                if (log.isEnabled(DEBUG))
                    log.debug("LDAPIAQWebConfig.deleteSkillConfig() - before:" + id + " CSD ID:" + data.getID()
                            + " Agents:" + agentsID.toString());
            }
        }
        // The agents holding the skill are collected before the delete so the notifications name
        // them. rsrcList is an empty array, never null, when no agent holds the skill.
        AgentData[] adList = getAgentsWithSkill(id);
        String[] rsrcList = new String[]
        {};
        if (adList != null && adList.length > 0)
        {
            rsrcList = new String[adList.length];
            for (int i = 0; i < rsrcList.length; i++)
            {
                rsrcList[i] = adList[i].getUserID();
            }
        }
        // deleteData returns true on error. The per-CSQ agent snapshots and rsrcList above must be
        // taken before this call; afterwards the resource pool expressions are evaluated without
        // the deleted skill.
        boolean errorOccurred = myDBIAQConfiguration.deleteData(TYPE_SKILL, id);

        for (int i = 0; i < updateCSDs.size(); i++)
        {
            EventServiceDeskData data = getESDData((Integer) updateCSDs.get(i));
            AgentData[] agents = myDBIAQConfiguration.evaluateExpression(data.getResourcePool());
            Set<String> agentsID = new HashSet<String>();
            if (agents != null)
            {

                for (int j = 0; j < agents.length; j++)
                {
                    agentsID.add(agents[j].getUserID());
                }

                Set<String> oldAgentsID = new HashSet<String>();
                if (csqResourcesBefore.get((Integer) updateCSDs.get(i)) != null)
                    oldAgentsID = new HashSet<String>(Arrays.asList((csqResourcesBefore.get((Integer) updateCSDs.get(i)))));

                // The direction is chosen by comparing set sizes. Example: before {a, b} and after
                // {a, b, c} audits c as added. Before {a, b} and after {a} audits b as removed.
                // Equal sizes only log that nothing changed.
                if (agentsID.size() - oldAgentsID.size() > 0)
                {
                    agentsID.removeAll(oldAgentsID);
                    for (String agent : agentsID)
                    {
                        auditResourceReskillOnSkillDeletion(data, id, agent, true);
                    }
                }
                else if (agentsID.size() - oldAgentsID.size() < 0)
                {
                    oldAgentsID.removeAll(agentsID);
                    for (String agent : oldAgentsID)
                    {
                        auditResourceReskillOnSkillDeletion(data, id, agent, false);
                    }
                }
                else
                    log.debug("No change in the resources after skill deletion for CSQ: " + updateCSDs.get(i));

                if (log.isEnabled(DEBUG))
                {
                    log.debug("LDAPIAQWebConfig.deleteSkillConfig() - deleteSkill after: CSD ID:" + data.getID()
                            + " Agents:" + agentsID.toString());
                }
            }
            else
            {
                if (log.isEnabled(DEBUG))
                {
                    log.debug("LDAPIAQWebConfig.deleteSkillConfig() - after: CSD ID:" + data.getID() + " Agents: None");
                }
            }
        }

        int[] csdArray = convertToArray(updateCSDs);
        NotifyRemoteRsrcMgr.notifyUpdateCSDs(csdArray, rsrcList);

        // Notify route&queue
        Set<Integer> changedCsqs = new HashSet<Integer>();
        for (Object obj : updateCSDs)
        {
            changedCsqs.add((Integer) obj);
        }
        // Route and queue receive the same resources and the same CSQ ids that the RMs got just
        // above.
        BulkUpdate.notifyRouteAndQueue(myDBIAQConfiguration, rsrcList, changedCsqs);

        return errorOccurred;
    }

    /**
     * Checks if the Skill ID is part of the skills in the CSD.
     * 
     * @param skillID
     * @param csdData
     * @return
     * @throws SQLException
     */
    private boolean isSkillPresent(int skillID, EventServiceDeskData csdData) throws SQLException
    {
        // Pools that are not "SK:" expressions, or that hold no parsable skill, give false.
        ArrayList skillsList = evaluateSkillExpression(csdData.getResourcePool());
        if (skillsList == null)
            return false;
        if (skillsList.size() == 0)
            return false;
        else
        {
            for (int i = 0; i < skillsList.size(); i++)
            {
                SkillData sd = (SkillData) skillsList.get(i);
                if (sd.getID() == skillID)
                    return true;
            }

            return false;
        }
    }

    /**
     * get the RG identified by the RP in the ESD list.
     * 
     * @return is the vector containing all the RGs that will be used in the
     *         ESDs only. For example, if only the ESD1 using the RG1, the
     *         return will be a vector containing only the RG1. It is possible
     *         to see ESD1 and ESD2 using RG1 at the same time in the returned
     *         vector
     */
    private Vector getAllUsedRGIds() throws SQLException
    {
        GenericIAQData[] esdlist = null;
        int i = 0;

        Vector retVal = new Vector();

        // no need to make this serialized
        esdlist = myDBIAQConfiguration.getAllData(TYPE_ESD);

        if (null == esdlist)
            return null;

        for (i = 0; i < esdlist.length; i++)
        {
            EventServiceDeskData esd = (EventServiceDeskData) esdlist[i];

            // we can assume this is a simple expression, for either
            // a skill group or a resource group
            // and there are no two ESDs in the local cache using
            // the same resource group!!!
            String resourcePool = esd.getResourcePool();

            ResourceGroupData rg = evaluateRPExpression(resourcePool);
            if (rg != null)
                retVal.addElement(rg);
        }

        return retVal;
    }

    /**
     * get all the resource group ids that are in used
     * 
     * @return the int list of ids; if there is null, return null
     * @throws SQLException
     */
    private int[] getAllUsedRGIdList() throws SQLException
    {
        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.getAllUsedRGIdList() - Starting...");

        // get the list of ESD first
        GenericIAQData[] esdlist = myDBIAQConfiguration.getAllData(TYPE_ESD);
        int retVal[] = null;
        int tempID = -1;
        String rpExp = null;

        if (esdlist == null)
        {
            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.getAllUsedRGIdList() - ESDList is null");

            return retVal;
        }
        else
        {
            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.getAllUsedRGIdList() - ESDList exists....");
        }

        // get how many are used
        int numUsed = 0;
        // Two passes: the first counts, the second fills. Example: pools "RG:3", "SK:A-1" and
        // "RG:5" give a count of 2 and the result [3, 5]. A count of 0 returns null, which the
        // caller treats as every RG free.
        for (int i = 0; i < esdlist.length; i++)
        {
            rpExp = ((EventServiceDeskData) esdlist[i]).getResourcePool();
            tempID = evaluateRPExpression2(rpExp);

            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.getAllUsedRGIdList() - rpExp:" + rpExp + ",id:" + tempID);

            if (tempID != NO_RP)
                numUsed++;
        }

        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.getAllUsedRGIdList() - numUsed:" + numUsed);

        // put id into the list
        if (numUsed != 0)
        { // if there are some ID being used
            retVal = new int[numUsed];
            int current = 0;
            for (int i = 0; i < esdlist.length; i++)
            {
                rpExp = ((EventServiceDeskData) esdlist[i]).getResourcePool();
                tempID = evaluateRPExpression2(rpExp);
                if (tempID != NO_RP)
                {
                    retVal[current] = tempID;
                    current++;
                }
            }
        }

        return retVal;
    }

    /**
     * get all the resource group that have not been used
     * 
     * @return is the enumeration type containing all the resource group that
     *         have not been used
     */
    public GenericEnumeration getFreeRGEnum()
    {
        GenericEnumeration freergEnum = null;
        GenericIAQData[] freerglist = null;
        Vector usedRGs = null; // returned used RGs vector
        int[] completeIdList = null; // complete RG enumeration
        int[] unusedIdList = null; // unused list of RG id
        int i = 0;
        int j = 0; // loop counter
        int k = 0; // counter

        int comp = -1;
        ResourceGroupData usedRG = null;

        try
        {
            // step 1: get the used RGs vector
            usedRGs = getAllUsedRGIds();

            // step 2: get the all the RG enumeration
            completeIdList = myDBIAQConfiguration.listAllID(TYPE_RESOURCE_GROUP);
            if (null == completeIdList)
                return null;
            // The array is sized for the worst case, where every RG is free. Unfilled tail slots
            // stay null and end the enumeration.
            freerglist = new GenericIAQData[completeIdList.length];

            // step 3: compare completeRGEnum with UsedRGs, and add element
            // that are not used into 'freerglist'
            if (null == usedRGs)
            {
                // no RG is used, so all the RGs are free
                for (i = 0; i < completeIdList.length; i++)
                {
                    GenericIAQData rg = myDBIAQConfiguration.getData(TYPE_RESOURCE_GROUP,
                            completeIdList[i]);
                    freerglist[k++] = rg;
                }
            }
            else
            {
                for (i = 0; i < completeIdList.length; i++)
                {
                    boolean matched = false;

                    for (j = 0; j < usedRGs.size(); j++)
                    {
                        usedRG = (ResourceGroupData) usedRGs.elementAt(j);
                        comp = usedRG.getID(); // id comparing
                        if (completeIdList[i] == comp)
                        {
                            // is a used item
                            matched = true;
                            break;
                        }
                    } // end of
                      // searching
                      // UsedRGs

                    // if not found as a used resoruce, then add it into the
                    // freeEnum
                    if (!matched)
                    {
                        GenericIAQData rg = myDBIAQConfiguration.getData(TYPE_RESOURCE_GROUP,
                                completeIdList[i]);
                        freerglist[k++] = rg;
                    }
                }
            } // else

            if (null == freerglist)
                return null;

            // step 4: add all the element into the enumeration element
            freergEnum = new GenericEnumeration(freerglist);
        }
        catch (Exception e)
        {
            freergEnum = null;
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return freergEnum;
    }

    /**
     * get all the resource group that have not been used. For chat application,
     * it only needs the id and name of the RG.
     * 
     * @return is the enumeration type containing all the resource group that
     *         have not been used
     */
    public GenericEnumeration getFreeSimpleRGEnum()
    {
        GenericEnumeration freergEnum = null;
        GenericIAQData[] freerglist = null;
        int[] usedList = null; // the ID list that have been used
        int[] completeList = null; // the ID list in the database
        int[] unusedIdList = null; // the ID list that have not been used
        int i = 0;
        int j = 0; // loop counter
        int k = 0; // counter

        try
        {
            // step 1: get the used RGs vector
            usedList = getAllUsedRGIdList();

            // step 2: get the all the RG in the database
            completeList = myDBIAQConfiguration.listAllID(TYPE_RESOURCE_GROUP);
            if (completeList == null)
                return freergEnum;
           

            // step 3: compare completeRGEnum with UsedRGs, and add element
            // that are not used into 'freerglist'
            if (usedList == null)
            {
            	  // Same worst-case sizing as in getFreeRGEnum. Only the first k slots are filled,
            	  // and the null tail ends the enumeration.
            	  freerglist = new GenericIAQData[completeList.length];
                // since there is no used RG, then return all the RG list as
                // free RG
                for (i = 0; i < completeList.length; i++)
                {
                    ResourceGroupData rg = new ResourceGroupData(completeList[i]);
                    rg.setDescName(myDBIAQConfiguration.getDescription(TYPE_RESOURCE_GROUP,
                            completeList[i]));
                    freerglist[k++] = rg; // insert into the list
                }
            }
            else
            { // start to compare
            	  freerglist = new GenericIAQData[completeList.length];
                for (i = 0; i < completeList.length; i++)
                {
                    boolean matched = false;

                    for (j = 0; j < usedList.length; j++)
                    {
                        if (usedList[j] == completeList[i])
                        {
                            // is a used item
                            matched = true;
                            break;
                        }
                    } // end of searching UsedList

                    // if not found as a used resoruce, then add it into the
                    // freeEnum
                    if (!matched)
                    {
                        ResourceGroupData rg = new ResourceGroupData(completeList[i]);
                        rg.setDescName(myDBIAQConfiguration.getDescription(TYPE_RESOURCE_GROUP,
                                completeList[i]));
                        freerglist[k++] = rg;
                    }
                }
            } // else

            // When every RG is in use (k is 0), this returns null, not an empty enumeration.
            // getFreeRGEnum returns an enumeration with no elements in the same situation.
            if (k != 0)
                freergEnum = new GenericEnumeration(freerglist);
        }
        catch (Exception e)
        {
            freergEnum = null;
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return freergEnum;
    }

    /**
     * get all the RG information's array
     * 
     * @return the array of RG
     */
    public GenericIAQData[] getAllRGs()
    {
        GenericIAQData[] genlist = null;

        try
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_RESOURCE_GROUP);
            if (null != genlist)
                return genlist;
            else
                return null;
        }
        catch (Exception e)
        {
            log.log("CONFIG_FAIL", new Object[] { e });
            genlist = null;
        }

        return genlist;
    }

    /**
     * get the enumeration of all the RGs
     * 
     * @return the enumeration of RG
     */
    public GenericEnumeration getAllRGEnum()
    {
        GenericEnumeration rgEnum = null;
        GenericIAQData[] genlist = null;

        try
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_RESOURCE_GROUP);
            if (null == genlist)
                return null;
            rgEnum = new GenericEnumeration(genlist);
        }
        catch (Exception e)
        {
            rgEnum = null;
            log.log("CONFIG_FAIL", new Object[] { e });
        }

        return rgEnum;
    }

    /**
     * Class to help construct an enumeration of generic ESD classes
     */
    class GenericEnumeration implements Enumeration
    {
        private GenericIAQData[] list;
        private int index = 0;

        /**
         * Constructor
         */
        public GenericEnumeration(GenericIAQData[] s)
        {
            list = s;
        }

        /**
         * 
         * @return current index
         */
        public int getIndex()
        {
            return index;
        }

        /**
         * 
         * @return true if the enumeration contains more elements; false if its
         *         empty.
         */
        @Override
        public boolean hasMoreElements()
        {
            // Iteration stops at the first null entry, not only at the array end. The free-RG
            // methods rely on this because they size the array to every RG and fill only a prefix.
            // With 5 RGs of which 2 are free, slots 2 to 4 stay null and the caller sees exactly 2
            // elements. The array itself must be non-null.
            return ((index < list.length) && (list[index] != null));
        }

        /**
         * 
         * @return the next element of this enumeration if this enumeration
         *         object has at least one more element to provide; null
         *         otherwise
         */
        @Override
        public Object nextElement()
        {
            if (list != null && index < list.length)
                return list[index++];
            else
                return null;
        }
    };

    /**
     * Class to help construct an enumeration of Agent classes
     */
    class AgentEnumeration implements Enumeration
    {
        private AgentData[] list;
        private int index = 0;

        /**
         * Constructor
         */
        public AgentEnumeration(AgentData[] s)
        {
            list = s;
        }

        /**
         * 
         * @return current index
         */
        public int getIndex()
        {
            return index;
        }

        /**
         * 
         * @return true if the enumeration contains more elements; false if its
         *         empty.
         */
        @Override
        public boolean hasMoreElements()
        {
            return (index < list.length);
        }

        /**
         * 
         * @return the next element of this enumeration if this enumeration
         *         object has at least one more element to provide; null
         *         otherwise
         */
        @Override
        public Object nextElement()
        {
            if (list != null && index < list.length)
                return list[index++];
            else
                return null;
        }
    };

    /**
     * get a resource's detail information according to its userID (loginID)
     * 
     * @param agentID
     *            UserID as the key
     * @return the agent's detail information; if agent name is wrong, then
     *         return 'null'
     */

    public AgentData getAgentData(String agentID) throws SQLException
    {
        return myDBIAQConfiguration.getAgentData(agentID);
    }

    /**
     * Save the object
     * 
     * @param dataObj
     *            the object to be saved
     * @return if the saving has been done correctly, it will return true;
     *         otherwise return false
     */
    public boolean saveData(GenericIAQData dataObj, boolean createOnly)
            throws SQLException
    {
        Map<Integer, Integer> csqSkillMapBefore = new HashMap<>();
        ArrayList<String> agentsOfCsqBefore = new ArrayList<>();
        EventServiceDeskData esdBeforeMod = null;
        EventServiceDeskData esdAfterMod = null;

        RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
        // Stays true for a create, so a new CSQ is audited by its saved pool alone. There is no
        // earlier state to read.
        boolean isSkillGroupBeforeSave = true;

        log.debug("LDAPIAQWebConfig.saveData() - Saving Data.");
        // The before-state is read only when an existing CSQ is updated.
        if (dataObj instanceof EventServiceDeskData && !createOnly) {
            esdBeforeMod = (EventServiceDeskData) myDBIAQConfiguration.getData(TYPE_ESD, dataObj.getID());
            isSkillGroupBeforeSave = isSkillGroup(esdBeforeMod);
            if (isSkillGroupBeforeSave) {
                csqSkillMapBefore = rsrcSkillEvaluator.getEsdSkillsMap(esdBeforeMod);
                agentsOfCsqBefore = getAgentsOfCSQ(dataObj.getID());
            }
        }
        boolean returnValue = myDBIAQConfiguration.saveData(dataObj, createOnly);
        if (returnValue) {
            log.debug("LDAPIAQWebConfig.saveData() - Data saved.");
        } else {
            log.debug("LDAPIAQWebConfig.saveData() - Data NOT saved.");
        }

        if (returnValue && dataObj instanceof EventServiceDeskData)
        { // if it is ESD
            String csdName = dataObj.getDescName();
            // After the save, the id is looked up again by the saved name. getCSDId returns -1
            // when no CSQ has that name.
            int csdId = getCSDId(csdName);
            log.debug("LDAPIAQWebConfig.saveData() - for csdName:" + dataObj.getDescName());

            esdAfterMod = (EventServiceDeskData) myDBIAQConfiguration.getData(TYPE_ESD, csdId);
            // Audit records are written only if the pool was skill-based before and is skill-based
            // after. Changing between "SK" and "RG" pools writes none.
            if (isSkillGroupBeforeSave && isSkillGroup(esdAfterMod)) {
                ArrayList<String> agentsOfCsqAfter = getAgentsOfCSQ(csdId);

                Map<Integer, Integer> csqSkillMapAfter = rsrcSkillEvaluator.getEsdSkillsMap(esdAfterMod);

                // audit csq creation/modification
                if (createOnly) {
                    auditResourceReskillOnCsqCreation(esdAfterMod, agentsOfCsqAfter, csqSkillMapAfter);
                } else {
                    auditResourceReskillOnCsqModification(esdBeforeMod, esdAfterMod, agentsOfCsqBefore, agentsOfCsqAfter, csqSkillMapBefore, csqSkillMapAfter);
                }
            }

            // Queue Management.
            int queueType = myDBIAQConfiguration.getCSQType(csdId);
            String routeType = myDBIAQConfiguration.getRoutingType(csdId);
            // new object 
            if (createOnly) {
                notifyCreateCsqOnCreateOnly(csdId, queueType, routeType);
            } else {
                // notify RnQ only if routing is present on the csq 
                if (CSQHome.isCsqManagedBySubsystemRnQ(routeType)) {
                    log.debug("NotifyRoutingandQueuingTopic.notifyCSDChange:" + csdId);
                    NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.UPDATE, csdId);
                }
                else{
                    NotifyRemoteRsrcMgr.notifyCSDChange(TYPE_RESOURCE, dataObj.getID(), null);
                }
            }

        }

        return returnValue;
    }
    
    /**
     * Only the first two characters are compared, ignoring case. "SK:...", "sk:..." and "Sk" all
     * count as skill groups; "RG:5" does not. StringUtils makes a null pool yield false.
     * evaluateSkillExpression is stricter and needs the exact "SK:" prefix.
     */
    private boolean isSkillGroup(GenericIAQData dataObj) {
        boolean isSkillGroup = false;
        final String resourcePool = ((EventServiceDeskData) dataObj).getResourcePool();
        final String resourcePoolType = StringUtils.substring(resourcePool, 0, 2);
        isSkillGroup = StringUtils.equalsIgnoreCase(resourcePoolType, "SK");
        return isSkillGroup;
    }

    /**
     * User ids come back in the order of getAgentsForEsd.
     */
    private ArrayList<String> getAgentsOfCSQ(int csdId) {
        AgentData[] agentsOfCsq = myDBIAQConfiguration.getAgentsForEsd(csdId);
        ArrayList<String> agentsOfCsqList = new ArrayList<String>(agentsOfCsq.length);
        for (AgentData agent: agentsOfCsq) {
            agentsOfCsqList.add(agent.getUserID());
        }
        return agentsOfCsqList;
    }
    
    public EventServiceDeskData getCsqData(String csqName) throws SQLException {
        return myDBIAQConfiguration.getEsdByName(csqName);
    }
 
  
    private void notifyCreateCsqOnCreateOnly(int csdId, int queueType, String routeType) {
        // send notification for queue based on routingType
        if (CSQHome.isCsqManagedBySubsystemRnQ(routeType)) {
            log.debug("NotifyRoutingandQueuingTopic.notifyCSDChange:" + csdId);
            NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.ADD, csdId);
        }
        // otherwise notify the remote resource managers
        else{
            NotifyRemoteRsrcMgr.notifyCSDChange(TYPE_ESD, csdId, null);
        }

    }
  

    /**
     * Set the invoking user and role before saves and deletes. The audit beans read these fields
     * when they are built.
     */
    public void setInvokingUser(String user)
    {
        invokingUser = user;
    }

    public void setUserRole(String role)
    {
        userRole = role;
    }

    /**
     * Save agent data
     * 
     * The CSDs associated with the agent before and after the change are
     * audited and notified as modified.
     * 
     */

    public boolean saveAgentData(AgentData agtDataFromUI, boolean notifyRM) throws SQLException
    {
    	
        boolean saveResult = false;
        GenericIAQData[] genlist = null;
        RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
        // The stored agent is read before the save, so it still holds the old skills and team for
        // the before/after comparison.
        AgentData agtDataFromDB = getAgentData(agtDataFromUI.getUserID());
        EventServiceDeskData[] esdList = null;

        EventServiceDeskData[] rsrcESDListBefore = new EventServiceDeskData[0];
        EventServiceDeskData[] rsrcESDListAfter = new EventServiceDeskData[0];

        saveResult = myDBIAQConfiguration.saveAgentData(agtDataFromUI);

        if (saveResult && notifyRM)
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_ESD);

            if (genlist != null)
            {
                esdList = new EventServiceDeskData[genlist.length];
                for (int i = 0; i < genlist.length; i++)
                {
                    esdList[i] = (EventServiceDeskData) genlist[i];
                }
            }

            if (esdList != null)
            {
                rsrcESDListBefore = rsrcSkillEvaluator.getAssociatedCSQs(esdList, agtDataFromDB);
                rsrcESDListAfter = rsrcSkillEvaluator.getAssociatedCSQs(esdList, agtDataFromUI);
            }
            
          
            // Arrays.asList returns a fixed-size view, so both results are copied into ArrayLists.
            // The remove and add calls below need resizable lists and would throw
            // UnsupportedOperationException on the view.
            Collection<EventServiceDeskData> collBefore  = Arrays.asList(rsrcESDListBefore);
            ArrayList<EventServiceDeskData> listBefore = new ArrayList<EventServiceDeskData>(collBefore);

            Collection<EventServiceDeskData> collAfter  = Arrays.asList(rsrcESDListAfter);
            ArrayList<EventServiceDeskData> listAfter = new ArrayList<EventServiceDeskData>(collAfter);

            Map<Integer, Integer> skillListBefore = rsrcSkillEvaluator.getSkillsMap(agtDataFromDB);
            Map<Integer, Integer> skillListAfter = rsrcSkillEvaluator.getSkillsMap(agtDataFromUI);
            
            // audit the agent's reskill assignment
            auditResourceReSkill(listBefore, listAfter, skillListBefore, skillListAfter, agtDataFromUI.getUserID());
            
            // If there are any new ESDs in the new rsrcESD List then
            // add these esds to listBefore. This list will be sent as update
            // notification
            if (listAfter != null)
            {

               
                // Merge rule for the update list: a CSQ only in the old list stays; a CSQ only in
                // the new list is appended; a CSQ in both stays only if its selection criteria is
                // skill-based. Example: before holds 10 (Most Skilled) and 20 (a non-skill-based
                // criteria), after holds 10, 20 and 30. The result is 10 and 30.
                for (Iterator iterator = listAfter.iterator(); iterator
                        .hasNext();)
                {
                    EventServiceDeskData esdData = (EventServiceDeskData) iterator
                            .next();
                    int ret = doesESDExist(listBefore, esdData);
                    if (ret > -1)
                    {
                        String selectionCriteria = esdData
                                .getResourceSelectionCriteria();
                        // The criteria strings are compared exactly and case-sensitively. A
                        // skill-based CSQ is kept even when the agent stays in it.
                        if (selectionCriteria.equals("Most Skilled")
                                || selectionCriteria
                                        .equals("Most Skilled by Weight")
                                || selectionCriteria
                                        .equals("Least Skilled by Weight")
                                || selectionCriteria
                                        .equals("Most Skilled by Order")
                                || selectionCriteria
                                        .equals("Least Skilled by Order")
                                || selectionCriteria.equals("Least Skilled"))
                        {
                            // skill based CSQs stay in the update list
                        }
                        else
                        {
                            // ret is the position of the shared entry in listBefore as it is now.
                            // Entries appended below go to the end, so earlier positions do not
                            // shift between iterations.
                            listBefore.remove(ret);
                        }

                    }
                    else
                    {
                       
                        listBefore.add(esdData);
                    }

                }

            }

            int[] csdList = null;
            
            // only RnQ Managed CSQ ids will be sent to the rnq subsystem
            ArrayList<Integer> rnqCsqList = new ArrayList<Integer>(5);
            
            if (listBefore.size() > 0)
            {
            	csdList = new int[listBefore.size()];
            	Iterator it = listBefore.iterator();
                for (int i = 0; i < listBefore.size(); i++)
                {
                	EventServiceDeskData esdData = listBefore.get(i);
               
                    csdList[i] = esdData.getID();
                    
                    if (CSQHome.isCsqManagedBySubsystemRnQ(esdData.getRoutingType())) {
                        rnqCsqList.add(csdList[i]);
                    }
                }
            }
            
            String[] rsrcList = new String[1];
            rsrcList[0] = agtDataFromUI.getUserID();

            // Notify all RM's of the existing csds at this site
            NotifyRemoteRsrcMgr.notifyUpdateCSDs(csdList, rsrcList);
            // Update the list of resources
            NotifyRemoteRsrcMgr.notifyResourceChange(TYPE_RESOURCE, agtDataFromUI.getUserID(), false);

            // Routing and Queuing
            boolean isRnQAgent = false;
            // The union makes the agent count as RnQ if any CSQ it was in, or is now in, is
            // RnQ-managed.
            HashSet<EventServiceDeskData> csqList = new HashSet<EventServiceDeskData>();
            csqList.addAll(listBefore);
            csqList.addAll(listAfter);

            Iterator<EventServiceDeskData> ir = csqList.iterator();
            while (ir.hasNext()) {
                EventServiceDeskData esdData = ir.next();
                log.debug("NotifyRoutingandQueuingTopic.notifyResourceChange - csq:" + esdData);
                if (CSQHome.isCsqManagedBySubsystemRnQ(esdData.getRoutingType())) {
                    isRnQAgent = true;
                    break;
                }
            }
            if (isRnQAgent) {
                log.debug("NotifyRoutingandQueuingTopic.notifyResourceChange - update resource:" + agtDataFromUI.getUserID());
                // rnqCsqList holds only RnQ-managed CSQs from the merged update list built above.
                NotifyRoutingandQueuingTopic.notifyResourceChange(NotificationType.UPDATE, agtDataFromUI.getUserID(), false, rnqCsqList);
            } else {
                log.debug("NotifyRoutingandQueuingTopic.notifyResourceChange - update resource with id: "
                        + agtDataFromUI.getUserID() + " not a chat Agent. Not sending notificaiton to RouteAndQueueSubsystem.");
            }

        }
        
       
        	// This block runs whenever the save succeeded and the team id changed, regardless of notifyRM.
        	// Both the new and the old team get an UPDATE.
        	if (saveResult && agtDataFromUI.getAssignedTeamID() != agtDataFromDB.getAssignedTeamID())
        {
        	//Send Notification to routing and queuing that the team assignment has changed, so that 
        	//IQA Client can make new resourceChange request
        	NotifyRoutingandQueuingTopic.notifyTeamChange(NotificationType.UPDATE, agtDataFromUI.getAssignedTeamID(), false, false, false, true, false, null);
        	NotifyRoutingandQueuingTopic.notifyTeamChange(NotificationType.UPDATE, agtDataFromDB.getAssignedTeamID(), false, false, false, true, false, null);
             
             	log.debug("LDAPIQA:there is a team change ");
                	log.debug("LDAPIQA:agtDataFromUI.getUserID()" +agtDataFromUI.getUserID());
                	log.debug("LDAPIQA:agtDataFromUI.getAssignedTeamName()" +agtDataFromUI.getAssignedTeamName());
                	log.debug("LDAPIQA:agtDataFromDB.getUserID()" +agtDataFromDB.getUserID());
                	log.debug("LDAPIQA:agtDataFromDB.getAssignedTeamName()" +agtDataFromDB.getAssignedTeamName());
                	
                	List<String> agentIds = new ArrayList<String>(1);
                	agentIds.add(agtDataFromUI.getUserID());
                	
                	// Stored team names carry an "(id)" suffix, and only the text before the first
                	// '(' is used here. Example: "Sales(4)" becomes "Sales". The new team name is
                	// passed on exactly as the UI supplied it.
                	String teamName = (agtDataFromDB.getAssignedTeamName().substring(0, agtDataFromDB.getAssignedTeamName().indexOf('('))); 
                	log.debug("LDAPIQA:correct teamName: "+teamName);
                	log.debug("LDAPIQA:Notify to CUIC start ");
                	log.debug("LDAPIQA:agtDataFromUI.getAssignedTeamID() is :: "+agtDataFromUI.getAssignedTeamID()+"teamName::"+agtDataFromUI.getAssignedTeamName());
                	log.debug("LDAPIQA:agtDataFromDB.getAssignedTeamID() is :: "+agtDataFromDB.getAssignedTeamID()+"teamName::"+teamName);
                	myDBIAQConfiguration.notifyAgentAddToCuic(agtDataFromUI.getAssignedTeamID(), agtDataFromDB.getAssignedTeamID());
                	
                	myDBIAQConfiguration.notifyResourceAssignForTeam (agentIds,agtDataFromUI.getAssignedTeamName());
                	myDBIAQConfiguration.notifyResourceUnAssignForTeam (agentIds, teamName);
            }
     
        return saveResult;
    }
    
    /**
     * Both post-process steps run. Each one acts only on its own non-empty added or deleted CSQ
     * list in the bean.
     */
    private void auditResourceReSkill(List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter, Map<Integer, Integer> skillBefore, Map<Integer, Integer> skillAfter, String resourceLoginId) {
        if (AuditReSkillUtil.isAuditRequired(listBefore, listAfter)) {
            log.debug("Auditing is required as part of modification done to resource " + resourceLoginId);
            AuditReSkillService auditReSkillService = new AuditReSkillService();
            AuditResourceReSkillBean auditResourceReSkillBean = populateAuditResourceReSkillBean(listBefore, listAfter, skillBefore, skillAfter, resourceLoginId);
            auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
            postProcessAfterRsrcAddedToCSQ(resourceLoginId, auditResourceReSkillBean);
            postProcessAfterRsrcDeletedFromCSQ(resourceLoginId, auditResourceReSkillBean);
        } else
            log.debug("Auditing is not required as part of modification done to resource " + resourceLoginId);
    }
    
    /**
     * Every resource of a new CSQ is audited as CSQ_ADDED, with an empty before-list and an empty
     * before-skill map.
     */
    private void auditResourceReskillOnCsqCreation(EventServiceDeskData esd, ArrayList<String> resourcesAddedToCsq, Map<Integer, Integer> skillMap) {
        if(resourcesAddedToCsq.isEmpty()) {
            log.debug("No Audit records are Added, as no resources are removed from CSQ, after CSQ deletion.");
            return;
        }
        for (String eachAddedResource : resourcesAddedToCsq) {
            AuditReSkillService auditReSkillService = new AuditReSkillService();
            auditReSkillService.auditResourceReskill(populateAuditResourceReSkillBeanCSQ(eachAddedResource, new ArrayList<EventServiceDeskData>(),
                    Lists.newArrayList(esd), new HashMap<Integer, Integer>(0), skillMap, Enums.AuditReSkillOperationType.CSQ_ADDED));
        }
    }
    
    private void auditResourceReskillOnCsqModification(EventServiceDeskData esdBeforeMod, EventServiceDeskData esdAfterMod,
            ArrayList<String> agentsOfCsqBefore, ArrayList<String> agentsOfCsqAfter, 
            Map<Integer, Integer> skillMapBefore, Map<Integer, Integer> skillMapAfter) {
        
        // Added resources are audited with the new CSQ in the after-list, and removed ones with
        // the old CSQ in the before-list. Both carry both skill maps.
        if(AuditReSkillUtil.isAuditReqdForCSQModification(agentsOfCsqBefore, agentsOfCsqAfter)) {
            
            List<String> resourcesAddedToCsq = AuditReSkillUtil.getAgentsAddedToCsq(agentsOfCsqBefore, agentsOfCsqAfter);
            List<String> resourcesRemovedFromCsq = AuditReSkillUtil.getAgentsRemovedFromCsq(agentsOfCsqBefore, agentsOfCsqAfter);
            
            for (String eachAddedResource : resourcesAddedToCsq) {
                AuditReSkillService auditReSkillService = new AuditReSkillService();
                AuditResourceReSkillBean auditResourceReSkillBean = populateAuditResourceReSkillBeanCSQ(eachAddedResource, new ArrayList<EventServiceDeskData>(),
                        Lists.newArrayList(esdAfterMod), skillMapBefore, skillMapAfter, Enums.AuditReSkillOperationType.CSQ_MODIFIED);
                auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
                postProcessAfterRsrcAddedToCSQ(eachAddedResource, auditResourceReSkillBean);
            }
            for (String eachRemovedResource : resourcesRemovedFromCsq) {
                AuditReSkillService auditReSkillService = new AuditReSkillService();
                AuditResourceReSkillBean auditResourceReSkillBean = populateAuditResourceReSkillBeanCSQ(eachRemovedResource, Lists.newArrayList(esdBeforeMod),
                        new ArrayList<EventServiceDeskData>(), skillMapBefore, skillMapAfter, Enums.AuditReSkillOperationType.CSQ_MODIFIED);
                auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
                postProcessAfterRsrcDeletedFromCSQ(eachRemovedResource, auditResourceReSkillBean);
            }
        }
        else
            log.debug("No Audit records are created, as no resources are added/removed from CSQ, after CSQ modification.");
        
    }

    private void postProcessAfterRsrcDeletedFromCSQ(String resourceId, AuditResourceReSkillBean auditResourceReSkillBean) {
        
        PostResourceReskillProcessor postResourceReskillProcessor = new PostResourceReskillProcessor();
        if(CollectionUtils.isNotEmpty(auditResourceReSkillBean.getDeletedFromCsqs())) {
            for (Integer csqId : auditResourceReSkillBean.getDeletedFromCsqs()) {
                postResourceReskillProcessor.deActivateScheduleReskillEntry(resourceId, csqId, ReskillOperationType.AUTO_REMOVE);
            }
        }
        
    }
    
    private void postProcessAfterRsrcAddedToCSQ(String resourceId, AuditResourceReSkillBean auditResourceReSkillBean) {
        
        PostResourceReskillProcessor postResourceReskillProcessor = new PostResourceReskillProcessor();
        if(CollectionUtils.isNotEmpty(auditResourceReSkillBean.getAddedToCsqs())) {
            for (Integer csqId : auditResourceReSkillBean.getAddedToCsqs()) {
                postResourceReskillProcessor.deActivateScheduleReskillEntry(resourceId, csqId, ReskillOperationType.AUTO_ADD);
            }
        }
        
    }
    
    /**
     * Every resource that was in the deleted CSQ is audited as CSQ_DELETED, with an empty
     * after-list and an empty after-skill map.
     */
    private void auditResourceReskillOnCsqDelete(EventServiceDeskData esd, ArrayList<String> resourcesDeletedFromCsq, Map<Integer, Integer> skillMap) {
        if(resourcesDeletedFromCsq.isEmpty()) {
            log.debug("No Audit records are Deleted, as no resources are removed from CSQ, after CSQ deletion.");
            return;
        }
        for (String eachRemovedResource : resourcesDeletedFromCsq) {
            AuditReSkillService auditReSkillService = new AuditReSkillService();
            AuditResourceReSkillBean auditResourceReSkillBean = populateAuditResourceReSkillBeanCSQ(eachRemovedResource, 
                    Lists.newArrayList(esd), new ArrayList<EventServiceDeskData>(), skillMap, new HashMap<Integer, Integer>(0), Enums.AuditReSkillOperationType.CSQ_DELETED);
            auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
            postProcessAfterRsrcDeletedFromCSQ(eachRemovedResource, auditResourceReSkillBean);
        }
        
    }

    /**
     * isResourceAdded selects the list the CSQ goes into. The deleted skill appears only on the
     * before side.
     */
    private void auditResourceReskillOnSkillDeletion(EventServiceDeskData esd, int skillId, String resourceLoginId, boolean isResourceAdded) {
        
        List<EventServiceDeskData> listAfter = new ArrayList<EventServiceDeskData>(1);
        List<EventServiceDeskData> listBefore = new ArrayList<EventServiceDeskData>(1);
        
        if(isResourceAdded)
            listAfter.add(esd);
        else
            listBefore.add(esd);
        
        Map<Integer, Integer> skillBefore = new HashMap<Integer, Integer>(1);
        skillBefore.put(skillId, COMPETENCY_LEVEL);
        // The map is immutable, so the audit side must not modify skillAfter.
        Map<Integer, Integer> skillAfter = Collections.<Integer, Integer>emptyMap();
        
        AuditReSkillService auditReSkillService = new AuditReSkillService();
        AuditResourceReSkillBean auditResourceReSkillBean = populateAuditResourceReSkillBeanCSQ(resourceLoginId, listBefore, listAfter, skillBefore, skillAfter, Enums.AuditReSkillOperationType.SKILL_DELETED);
        auditReSkillService.auditResourceReskill(auditResourceReSkillBean);
        postProcessAfterRsrcAddedToCSQ(resourceLoginId, auditResourceReSkillBean);
        postProcessAfterRsrcDeletedFromCSQ(resourceLoginId, auditResourceReSkillBean);
        
    }

    public AuditResourceReSkillBean populateAuditResourceReSkillBean(List<EventServiceDeskData> listBefore, List<EventServiceDeskData> listAfter, 
            Map<Integer, Integer> skillBefore, Map<Integer, Integer> skillAfter, String resourceLoginId) {
        // Any role other than exactly "ADMINISTRATOR" or "SUPERVISOR" (case-sensitive), including
        // null, is recorded as SYSTEM.
        Enums.AuditReSkillerType reSkillerType = Enums.AuditReSkillerType.SYSTEM;
        if ("ADMINISTRATOR".equals(userRole))
            reSkillerType = Enums.AuditReSkillerType.ADMINISTRATOR;
        else if ("SUPERVISOR".equals(userRole))
            reSkillerType = Enums.AuditReSkillerType.SUPERVISOR;
        // invokingUser is recorded as the reskiller and stays null unless setInvokingUser was
        // called.
        return new AuditResourceReSkillBean.AuditResourceReSkillBeanBuilder(listBefore, listAfter, skillBefore, skillAfter)
                                                                    .setResourceLoginId(resourceLoginId)
                                                                    .setReSkiller(invokingUser).setReSkillerType(reSkillerType)
                                                                    .setAuditReSkillOperation(Enums.AuditReSkillOperationType.RESOURCE_MODIFIED)
                                                                    .build();
    }
    
    
    public AuditResourceReSkillBean populateAuditResourceReSkillBeanCSQ(String resourceLoginId, List<EventServiceDeskData> csqDataFromDBBefore, 
            List<EventServiceDeskData> csqDataFromDBAfter, Map<Integer, Integer> skillBefore, Map<Integer, Integer> skillAfter, Enums.AuditReSkillOperationType auditReSkillOperation) {
        Enums.AuditReSkillerType reSkillerType = Enums.AuditReSkillerType.SYSTEM;
        if ("ADMINISTRATOR".equals(userRole))
            reSkillerType = Enums.AuditReSkillerType.ADMINISTRATOR;
        else if ("SUPERVISOR".equals(userRole))
            reSkillerType = Enums.AuditReSkillerType.SUPERVISOR;
        return new AuditResourceReSkillBean.AuditResourceReSkillBeanBuilder(csqDataFromDBBefore, csqDataFromDBAfter, skillBefore, skillAfter)
                                                                     .setResourceLoginId(resourceLoginId).setReSkiller(invokingUser)
                                                                     .setReSkillerType(reSkillerType).setAuditReSkillOperation(auditReSkillOperation)
                                                                     .build();
    }

        /**
         * Entries match by ID, not by reference. Example: for IDs [10, 20, 30] and an entry with
         * ID 20, the result is 1. A missing entry or a null argument gives -1.
         */
        private int doesESDExist(ArrayList esdList, EventServiceDeskData esdData)
        {
            boolean exists = false;
            int i = -1;
            if (esdList != null && esdData != null)
            {
                for (Iterator iterator = esdList.iterator(); iterator.hasNext();)
                {
                    i++;
                    EventServiceDeskData tempData = (EventServiceDeskData) iterator.next();
                    if (tempData.getID() == esdData.getID())
                    {
                        exists = true;
                        break;
                    }
                }

            }
            if (exists)
                return i;
            else
                return -1;
        }
        
        /**
         * Saves multiple agents
         * 
         * @param esdDeskData the CSD being updated, may be null
         * @param agtDataList List of agents data from the UI
         * @param notifyRM whether to notify remote RM's or not
         * @param resourceSkillBeanMap audit beans per resource
         * @return true if save is successful, false if save is unsuccessful (not in a transaction)
         */
        public boolean saveAgentData(EventServiceDeskData esdDeskData, AgentData[] agtDataList, boolean notifyRM,
                Map<String, AuditResourceReSkillBean> resourceSkillBeanMap) throws SQLException {
            
            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.saveAgentData() - saving list of agents");
            
            // Notifications go out only when the save succeeded and notifyRM is true.
            boolean saveResult = myDBIAQConfiguration.saveAgentData(agtDataList, resourceSkillBeanMap);
            
            if (saveResult && notifyRM)
            {
                // notify the CSD update
                if (esdDeskData != null) {
                    // notify RnQ
                    if (CSQHome.isCsqManagedBySubsystemRnQ(esdDeskData.getRoutingType())) { 
                        log.debug("NotifyRoutingandQueuingTopic.notifyCSDChange:" + esdDeskData.getID());
                        NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.UPDATE, esdDeskData.getID());
                    }
                    //else it is IQA. Needs to send notification to iqaServer & auditServer
                    else {
                        NotifyRemoteRsrcMgr.notifyCSDChange(TYPE_RESOURCE, esdDeskData.getID(), null);
                    }
                    
                }
                // User ids are taken in array order, and each agent gets one RsrcNotification. All
                // of them are sent together in one call.
                ArrayList  agt_list = new ArrayList(agtDataList.length);
                
                for (int k = 0; k < agtDataList.length; k++)
                {
                    agt_list.add(agtDataList[k].getUserID());
                }
               
                NotifyRemoteRsrcMgr.notifyUpdateRsrcs(TYPE_RESOURCE, false, agt_list, true);
                
              //Routing and Queuing
                int al_size = agt_list.size();
                List<RsrcNotification> listMsgs = new ArrayList<RsrcNotification>(al_size);

                //Get all the ESDs

                GenericIAQData[] genlist = myDBIAQConfiguration.getAllData(TYPE_ESD);
                EventServiceDeskData[] esdList = null;
                if (genlist != null)
                {
                    esdList = new EventServiceDeskData[genlist.length];
                    for (int i = 0; i < genlist.length; i++)
                    {
                        esdList[i] = (EventServiceDeskData) genlist[i];
                    }
                }
                
                RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
                
                //Create a resource change notification for each saved resource
                for (int i = 0; i < al_size; i++) {
                	// The agent is read back after the save, so its CSQ associations reflect the
                	// stored data.
                	String rsrcId = (String) agt_list.get(i);
                	EventServiceDeskData[] rsrcESDList = new EventServiceDeskData[0];

                	//Get the resource data 
                	AgentData agtData = getAgentData(rsrcId);

                	//Get the associated ESDs for the agent

                	if (esdList != null) {
                		rsrcESDList = rsrcSkillEvaluator.getAssociatedCSQs(esdList, agtData);
                	}

                    //Create a list of the RnQ managed CSQs
                    ArrayList<Integer> csqlist = new ArrayList<>(5);
                    for(int j =0; j < rsrcESDList.length; j++) {
                       if (CSQHome.isCsqManagedBySubsystemRnQ(rsrcESDList[j].getRoutingType()))  {
                           csqlist.add(rsrcESDList[j].getID());
                       }
                    }

                    // agtKey is always 1. csqKey is added, also as 1, only when at least one ESD
                    // exists.
                    Hashtable<String, Long> keys = new Hashtable<>(1);
                    long key = 1L;

                    keys.put("agtKey", key);

                    if (esdList != null)
                    {
                        if (esdList.length > 0) {
                            key = 1L;
                            keys.put("csqKey", key);
                        }
                    }
                    RsrcNotification msg = new RsrcNotification(NotificationType.UPDATE, (String) agt_list.get(
                            i), keys, csqlist);
                    listMsgs.add(msg);
                    
                    log.debug(LogLevels.XDEBUG, "Adding to ResourcesNotification - " + "update resource:" + (String) agt_list.get(i));	
                }

                log.debug("NotifyRoutingandQueuingTopic.notifyResourcesChange of type" + NotificationType.UPDATE);				
               
                //Let Routing and Queuing know a set of resources have changed
                NotifyRoutingandQueuingTopic.notifyResourcesChange(NotificationType.UPDATE, listMsgs);
            }
            
            return saveResult;
        }

    /**
     * modify all the selected agents' skill
     * 
     * @param resLoginIDs
     *            the UserID of all the agents that need to be modified
     * @param rgidandvalue
     *            the RG id associated with RG value
     * @param skillToAdd
     *            the arrary of skillIDs that will be added/updated to all the
     *            agents
     * @param skillToDel
     *            the array of skillIDs that need to be deleted from all the
     *            agents
     * @return the result of the bulk update
     */
    public boolean bulkSkillUpdate(String[] resLoginIDs, String rgidandvalue, String[] skillToAdd, String[] skillToDel) throws SQLException
    {
        // A new BulkUpdate is created on every call, sharing this object and its configuration.
        BulkUpdate bu = new BulkUpdate(this,myDBIAQConfiguration);
        return bu.update(resLoginIDs, rgidandvalue, skillToAdd, skillToDel);
    }
    
    /** Delete the resource group and notify the RMs about the CSDs that
     * were using it.
     * 
     * @param rgId the resource group's id
     * @return if any error occurs and the deleting is not successful,  the return will be 'true', otherwise return 'false';
     */
    
    public boolean deleteRG(int rgId) throws SQLException
    {
        
        
        // Affected CSQs and the RG's agents are collected before the delete. Both are looked up
        // through the RG id.
        ArrayList updateList = getCSDsWithRG(rgId);
       
        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.deleteRG() - deleteData done" + updateList);
        
        AgentData[] adList = getAgentsWithRG(rgId);
        // rsrcList stays null when the RG had no agents.
        String[] rsrcList = null;
        
        if (adList != null && adList.length > 0) {
           rsrcList = new String[adList.length];
           for (int i = 0; i < rsrcList.length; i++) {
               rsrcList[i] = adList[i].getUserID();
           }
        }
        
         boolean errorOccurred = myDBIAQConfiguration.deleteData(TYPE_RESOURCE_GROUP, rgId);
         
        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.deleteRG() - errorOccurred=" + errorOccurred);
        
        // The RMs are notified only when at least one CSQ used the deleted RG.
        if (updateList != null && updateList.size() > 0) {
            int[] intArray = new int[updateList.size()];
            for (int i= 0; i < updateList.size(); i++) {
              intArray[i] = ((EventServiceDeskData)updateList.get(i)).getID();
            }
            
            if (log.isEnabled(DEBUG))
                log.debug("LDAPIAQWebConfig.deleteRG() - convertToArray done");

            NotifyRemoteRsrcMgr.notifyUpdateCSDs(intArray, rsrcList);
        }
        
        

        return errorOccurred;
    }

    /**
     * Get the CSD Id from the CSD Name
     * 
     * @param name CSD Name
     * @return CSD ID
     */
    public int getCSDId(String name) throws SQLException
    {
        // Returns -1 when no CSQ has this name.
        EventServiceDeskData esdData = myDBIAQConfiguration.getEsdByName(name);
        if (esdData != null)
            return esdData.getID();
        else
            return -1;    
            }  


 
    /* 
     * Convert the ArrayList to an int array 
     */
    private int[] convertToArray(ArrayList aList)
    {
        
        // Every element must be an Integer, or the cast throws ClassCastException.
        int[] intArray = new int[aList.size()];
         String entriesStr = "";
        for (int i=0; i<aList.size(); i++) {
          intArray[i] = ((Integer)aList.get(i)).intValue();
          entriesStr = entriesStr + intArray[i] + " ";
        }
        
        if (log.isEnabled(DEBUG))
            log.debug("LDAPIAQWebConfig.convertToArray():" + entriesStr);
        
        return intArray;
    }
    
    //
    // This block of code is for managing IQA Teams
    //
    
    /**
     * Get all the teams from the database
     *
     * @return team list -- the array of all the TeamData objects.
     *         Return null on error.
     */
    public GenericIAQData[] getAllTeams()
    {
        GenericIAQData[] genlist = null;
 
        try
        {
            genlist = myDBIAQConfiguration.getAllData(TYPE_TEAM); // always from database directly
        }
        catch (Exception e)
        {
            System.out.println("getAllTeams(): "+e);
            e.printStackTrace();
            genlist = null;
        }
        
        return genlist;
    }
    
    /**
     * Get list of agents attached to a team
     *
     * @param teamID
     *
     * @return list of agents attached to a team
     */
    public ArrayList getAgentsWithTeam(int teamID) throws SQLException
    {        	
    	return myDBIAQConfiguration.getAllAgents(teamID);        
    }
    
    /**
     * Get list of agents NOT attached to a team 
     * (which includes agents who do not have to do with teams as well)
     *
     * @param teamID
     *
     * @return list of agents NOT attached to a team.  
     */
    public ArrayList getAgentsWithoutTeam(int teamID) throws SQLException
    {        	
        ArrayList list = new ArrayList();
        AgentData[] agents = myDBIAQConfiguration.getAllAgents();
        
        // Returns null when there are no agents at all. Returns an empty list when every agent is
        // on the team.
        if( agents != null && agents.length >= 1)
        {
            for(int i=0;i<agents.length;i++)
            {
                if(teamID != agents[i].getAssignedTeamID())
                    list.add(agents[i]);
            }
            return list;
        }
        else
        {
                return null;
        }

     
    }
    
    
    /**
     * delete a Team configuration from DB and notify about the team change
     * 
     * @param teamId
     *            the id of the team which is to be deleted
     */

    public boolean deleteTeam(int teamId) throws SQLException
    {
    	// The team data is read before deleteData, while the team still exists.
    	String[] agents = myDBIAQConfiguration.getTeamData(teamId).getAgentIdList(); 
    	String primarySupervisor = myDBIAQConfiguration.getTeamData(teamId).getPrimarySupervisorID();
    	String [] secondarySupervisors = myDBIAQConfiguration.getTeamData(teamId).getSupervisorIdList();
    	
    	String teamName = myDBIAQConfiguration.getTeamData(teamId).getDescName();
    	boolean errorOccurred = myDBIAQConfiguration.deleteData(TYPE_TEAM, teamId);
    	    	
        // deleteData returns true on failure. In that case nothing is revoked and nothing is
        // notified.
        if (errorOccurred){
            System.out.println("LDAPIAQWebConfig.deleteTeam() - deleteData failed for team " + teamName);
        }else {
            System.out.println("LDAPIAQWebConfig.deleteTeam() - deleteData done for team " + teamName);
            
            // Revoking Built in queue management of CSQ from Supervisor user.
    		myDBIAQConfiguration.revokeQueueMgmtFromPrimarySupervisor(primarySupervisor);
    		myDBIAQConfiguration.revokeQueueMgmtFromSecondarySupervisors(Arrays.asList(secondarySupervisors));		            
            
            //Notify the team change to IQAServer
            NotifyRemoteRsrcMgr.notifyAgentTeamChange(TYPE_SKILL, teamId);
            
            //Notify the team change to Routing and Queuing, so that IQA client can make a resourceChange request
            NotifyRoutingandQueuingTopic.notifyTeamChange(NotificationType.DELETE, teamId, true, true, true, true, true, teamName);  
            
            //When a Team is deleted, the agents associated with that team
            //get associated with the default team, so send an UPDATE for the default team.
            if (agents.length > 0){
                // The default team gets an UPDATE only when the deleted team had agents. A failure
                // here is logged only at debug level.
                try {     
                    NotifyRoutingandQueuingTopic.notifyTeamChange(NotificationType.UPDATE, myDBIAQConfiguration.getDefaultTeamID(), false,false,false, true, false, null);                
                } catch (ApplicationException e) {
                    if (log.isEnabled(DEBUG))
                        log.debug(DEBUG, "NOTIFY_FAIL", e);
                } catch (InterruptedException e) {
                    if (log.isEnabled(DEBUG))
                        log.debug(DEBUG, "NOTIFY_FAIL", e);
                }
            }
        }           

        return errorOccurred;
    }
    
    /**
     *
     * For testing only
     *
     * @param argv
     */
    public static void main(String[] argv)
    {
        System.out.println("---------- Main () ---------");

        try
        {
            new LDAPIAQWebConfig();
        }
        catch (SQLException e)
        {
        	System.out.println("SQLException:" + e );
        }
        catch (ConfigNotFoundException e)
        {
        	System.out.println("ConfigNotFoundException:" + e);
        }

        String rv = null;

        String[] temp = null;

        AgentEnumeration list = null;
        GenericEnumeration rglist = null;
        GenericEnumeration esdlist = null;
        Object e = null;

        AgentData agent = null;
        ResourceGroupData rg = null;
        EventServiceDeskData esd = null;

        String s = null;
        StringArray sa = null;

        String name = "";

       

        System.out.println("---------- Main Ends ---------");
    }
    

}
