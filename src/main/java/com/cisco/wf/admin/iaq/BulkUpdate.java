/*
 * Applies one set of skill additions and deletions, plus an optional resource group, to many
 * agents in one pass. update loads every agent by login ID, processUpdate edits each agent and
 * compares the CSQs it matched before and after, and the edited agents are then saved together
 * with a per-agent audit bean. The csqChanged set is the state shared across these steps:
 * processUpdate fills it, and both notify methods read it. For that reason the notifications must
 * run after processUpdate, and they go out whatever the save returns.
 */
package com.cisco.wf.admin.iaq;

import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.util.NotifyRemoteRsrcMgr;
import com.cisco.wf.admin.iaq.util.RsrcSkillEvaluator;
import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.iaq.util.jms.event.RsrcNotification;
import com.cisco.wf.admin.icd.CSQHome;
import com.cisco.wf.admin.icd.CSQMatcher_crs30;
import com.cisco.wf.audit.beans.AuditResourceReSkillBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BulkUpdate {
    private LDAPIAQWebConfig iwc;
    private DBIAQConfiguration dbc;
    private static Log log = AppAdminLog.getLog();

    public BulkUpdate(LDAPIAQWebConfig iwc, DBIAQConfiguration dbc) {
        this.iwc = iwc;
        this.dbc = dbc;
    }

    /**
     * A null list becomes an empty array, so updateSkills never receives a null add or delete list
     * from update.
     */
    private SkillListItem[] skillStrings2Items(String[] list) {
        if (list == null) return new SkillListItem[0];
        return skillStrings2Items(list, list.length);
    }

    /**
     * The array length is the larger of initialCapacity and list.length, and slots past
     * list.length stay null. For example, 3 agent skills and 2 skills to add give length 5,
     * leaving slots 3 and 4 free for appends.
     */
    private SkillListItem[] skillStrings2Items(String[] list, int initialCapacity) {
        if (list == null) return new SkillListItem[0];
        if (initialCapacity < list.length) {
            initialCapacity = list.length;
        }
        SkillListItem[] arr = new SkillListItem[initialCapacity];
        for(int i=0; i<list.length; i++)
            arr[i] = new SkillListItem(list[i]);
        return arr;
    }

    /**
     * resLoginIDs must not be null, because its length is read at once. The returned value is only
     * the save result.
     */
    public boolean update(String[] resLoginIDs, String rgidandvalue, String[] skillToAdd, String[] skillToDel) throws SQLException {
        log.debug("BulkUpdate.update.1: #rsrc:"+resLoginIDs.length);
        SkillListItem[] addList = skillStrings2Items(skillToAdd);
        SkillListItem[] delList = skillStrings2Items(skillToDel);

        HashSet csqChanged = new HashSet();
        // The CSQ records are fetched once here and reused for every agent's before and after
        // matching.
        GenericIAQData[] allCSQ = dbc.getAllData(1);
        Map<String, AuditResourceReSkillBean> resourceSkillBeanMap = new HashMap<String, AuditResourceReSkillBean> (resLoginIDs.length);
        
        //Creates array list of agents which are on bulk skill management list
        AgentData[] agentList = new AgentData[resLoginIDs.length];
        for (int i=0; i<resLoginIDs.length; i++) {
            String loginID = resLoginIDs[i];
            // agentList keeps the same index order as resLoginIDs.
            agentList[i] = dbc.getAgentData(loginID);
        }
        log.debug("BulkUpdate.update.2: processUpdate");
    	//updates the agent details with new skill list and populates Audit bean
        processUpdate(agentList, allCSQ, rgidandvalue, addList, delList, csqChanged, resourceSkillBeanMap);
        log.debug("BulkUpdate.update.3: saveAgentData in DB");
        // All edited agents are saved in one call, together with the audit beans keyed by login
        // ID.
        boolean result = iwc.saveAgentData(null, agentList, false, resourceSkillBeanMap);
        log.debug("BulkUpdate.update.4: notifyRouteAndQueue about agent bulk skill update");
        notifyRouteAndQueue(dbc, resLoginIDs, csqChanged);
        log.debug("BulkUpdate.update.5: notifyRM about agent bulk skill update");
        notifyRM(resLoginIDs, csqChanged);
        return result;
    }

    /**
     * csq_before is taken before the resource group is changed, so a group change alone can alter
     * the matched CSQs. skillBefore is taken after the group change but before the skill edits.
     */
    protected void processUpdate(AgentData[] agentList, GenericIAQData[] allCSQ,
                                 String rgidandvalue, SkillListItem[] addList,
                                 SkillListItem[] delList, Set csqChanged, Map<String, AuditResourceReSkillBean> resourceSkillBeanMap) {

        RsrcSkillEvaluator rsrcSkillEvaluator = new RsrcSkillEvaluator();
        for(int i=0; i<agentList.length; i++) {
            AgentData agent = agentList[i];
            ArrayList csq_before = CSQMatcher_crs30.matchResToAllCSQ(agent, allCSQ);

            // A null or empty value leaves the agent's group untouched. Otherwise the whole string
            // becomes the group name, and the group ID is parsed from it by AgentData.getRGid.
            if(rgidandvalue != null && rgidandvalue.length() > 0){
            	agent.setResourceGroupName(rgidandvalue);
            	agent.setResourceGroupID(AgentData.getRGid(rgidandvalue));
            }

            //skills of the agent before the update
            Map<Integer, Integer> skillBefore = rsrcSkillEvaluator.getSkillsMap(agent);
            updateSkills(agent, addList, delList);
            //skills of the agent after the update
            Map<Integer, Integer> skillAfter = rsrcSkillEvaluator.getSkillsMap(agent);
            ArrayList csq_after = CSQMatcher_crs30.matchResToAllCSQ(agent, allCSQ);

            String resourceLoginId = agent.getUserID();
            AuditResourceReSkillBean auditResourceReSkillBean = iwc.populateAuditResourceReSkillBean(csq_before, csq_after, skillBefore, skillAfter, resourceLoginId);
            // If a login ID appears twice in the input, the later agent's audit bean replaces the
            // earlier one.
            resourceSkillBeanMap.put(resourceLoginId, auditResourceReSkillBean);
            
            updateCSQChanged(csqChanged, csq_before, csq_after);
        }
    }

    // assumes agent is not null - capacity is increased by addList.length
    // to make room for added skills
    protected void updateSkills(AgentData agent, SkillListItem[] addList, SkillListItem[] delList) {
        if(addList == null) throw new NullPointerException("BulkUpdate.updateSkills(): addList is null");
        if(delList == null) throw new NullPointerException("BulkUpdate.updateSkills(): delList is null");

        int numSkillUpdated = 0;
        int numSkillAdded = 0;
        int numSkillDeleted = 0;

        int agentSkillSize = agent.getSkillList().length;
        SkillListItem[] agentSkills = skillStrings2Items(agent.getSkillList(), agentSkillSize + addList.length);
        for(int i=0; i<addList.length; i++) {
            SkillListItem newSkill = addList[i];

            int j;
            for (j=0; j < agentSkillSize; j++) {
                if (newSkill.getID() == agentSkills[j].getID()) {
                    agentSkills[j].setDescName(newSkill.getDescName());
                    agentSkills[j].setLevel(newSkill.getLevel());
                    numSkillUpdated++;
                    break;
                }
            }
            // j reaches agentSkillSize only when no ID matched. Because agentSkillSize grows after
            // each append, later additions also compare against skills appended earlier in this
            // loop. A repeated ID in addList is therefore added once and then counted as an
            // update.
            if(j >= agentSkillSize) {    // skill is not there
                agentSkills[agentSkillSize] = newSkill;
                numSkillAdded++;
                agentSkillSize++;
            }
        }

        for(int i=0; i<delList.length; i++) {
            for (int j=0; j < agentSkillSize; j++) {
                // The null check is needed because an earlier deletion may already have cleared
                // this slot. The inner loop does not stop at a match, so every entry with the ID
                // is removed.
                if (agentSkills[j]!=null && delList[i].getID() == agentSkills[j].getID()) {
                    agentSkills[j]=null;
                    numSkillDeleted++;
                }
            }
        }

        // squeeze out empty entries
        int newSize = 0;
        // This compaction keeps the surviving skills in their original order.
        for (int i=0; i < agentSkillSize; i++) {
            if (agentSkills[i] != null) { // keep non-null entries
                agentSkills[newSize] = agentSkills[i];
                newSize++;
            }
            // else ignore null entries (since we shrink array)
        }
        agentSkillSize = newSize;
        String[] finalSkillList = new String[agentSkillSize];
        for (int i=0; i < agentSkillSize; i++) {
            // Each skill is encoded back to its string form before being stored on the agent.
            finalSkillList[i] = agentSkills[i].encode();
        }
        agent.setSkillList(finalSkillList);

        // logEnabled returns true here and log writes to standard output, so this summary prints
        // for every agent unless a subclass overrides them.
        if(logEnabled()) {
            log(new StringBuffer()
                .append("  BulkUpdate.updateSkills()")
                .append( " agent="     ).append(agent.getUserID())
                .append( " #skill="    ).append(agentSkillSize)
                .append( " added="     ).append(numSkillAdded)
                .append( " updated="   ).append(numSkillUpdated)
                .append( " deleted="   ).append(numSkillDeleted)
                .toString() );
        }
    }

    /**
     * csq_after is changed in place, because matched entries are removed from it. Example: before
     * {10,20}, after {20,30}, with CSQ 20 using "Most Skilled". CSQ 10 is missing after, so it is
     * marked. CSQ 20 is found and removed but is still marked because of its criteria. The
     * leftover {30} is marked too, giving {10,20,30}. With any other criteria on CSQ 20, the
     * result is {10,30}.
     */
    protected void updateCSQChanged(Set csqChanged, ArrayList csq_before, ArrayList csq_after) {
        // A CSQ counts as changed if it matched the agent only before or only
        // after the update, or if it selects resources by most/least skilled.

        // Add changed CSQ to csqChanged, remove static ones from csq_after
        for(int i=0; i<csq_before.size(); i++) {
            EventServiceDeskData csq0 = (EventServiceDeskData)csq_before.get(i);
            String sel = csq0.getResourceSelectionCriteria();
            // The match is exact and case-sensitive against these two strings.
            boolean isMostSkilled = sel.equals("Most Skilled") || sel.equals("Least Skilled");

            boolean unchanged = false;
            for (int j = 0; j < csq_after.size(); j++) {
                EventServiceDeskData csq1 = (EventServiceDeskData) csq_after.get(j);
                if (csq0.getID() == csq1.getID()) {
                    // Removing the matched entry leaves csq_after holding only the CSQs the agent
                    // newly matches, which the second loop then adds.
                    csq_after.remove(j);
                    unchanged = true;
                    break;
                }
            }
            if (!unchanged || isMostSkilled) {
                csqChanged.add(csq0.getID());
            }
        }

        for(int i=0; i<csq_after.size(); i++) {
            EventServiceDeskData csq1 = (EventServiceDeskData)csq_after.get(i);
            csqChanged.add(csq1.getID());
        }
    }

    /**
     * CSQs whose getCSQType value is 2 are left out of the CSQ update. The resource update still
     * lists every login ID.
     */
    protected void notifyRM(String[] resLoginIDs, Set<Integer> csqChanged) {
        log.debug("BulkUpdate.notifyRM.1: #rsrc:"+resLoginIDs.length+
                " #csq:"+csqChanged.size());

        List<Integer> idList = new ArrayList<Integer>();
        // i is the write position into IDs. IDs follows idList order, which follows the set's
        // iteration order.
        int i=0;
        for (int id : csqChanged) {
            if(dbc.getCSQType(id) != 2)
                idList.add(id);
        }
        int[] IDs = new int[idList.size()];
        for (int id : idList) {
            IDs[i++] = id;
        }
        log.debug("BulkUpdate.notifyRM csqIDs:"+idList);
        NotifyRemoteRsrcMgr.notifyUpdateCSDs(IDs, resLoginIDs);

        ArrayList agtList = new ArrayList(resLoginIDs.length);
        for (int j=0; j<resLoginIDs.length; j++) agtList.add(resLoginIDs[j]);
        NotifyRemoteRsrcMgr.notifyUpdateRsrcs(2, false, agtList, false);

        log.debug("BulkUpdate.notifyRM.3: Completed");
    }

    //
    // @param dbc should have up2date info about routing types of CSQs
    // @param csqChanged is set of integers (for CSQ IDs)
    // @param resLoginIDs is an array of agent login ids
    //
    public static void notifyRouteAndQueue(DBIAQConfiguration dbc,
                                           String[] resLoginIDs,
                                           Set<Integer> csqChanged) {
        // This method is static, so it can run without a BulkUpdate instance, but it relies on dbc
        // for each CSQ's routing type.
        log.debug("BulkUpdate.notifyRouteAndQueue.1: #rsrc:"+resLoginIDs.length+
                " #csq:"+csqChanged.size());

        for (int id : csqChanged) {
            // Only CSQs whose routing type the routing-and-queuing subsystem manages get a CSD
            // change notice here.
            if(CSQHome.isCsqManagedBySubsystemRnQ(dbc.getRoutingType(id))) {
               log.debug("BulkUpdate.notifyRouteAndQueue: Changed CSQ ID" +id);
                NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.UPDATE, id);
            }
        }

        // Every changed CSQ ID is attached to each resource message, including IDs skipped by the
        // filter above.
        List<Integer> csqList = new ArrayList<Integer>(csqChanged);
        List<String> agtList = new ArrayList<String>(resLoginIDs.length);

        for (int j=0; j<resLoginIDs.length; j++) agtList.add(resLoginIDs[j]);

        // one update notification per resource
        List<RsrcNotification> listMsgs = new ArrayList<RsrcNotification> (agtList.size());
        int size = agtList.size();
        for (int i=0; i < size; i++) {
            // agtKey is always 1, and csqKey is added with value 1 only when some CSQ changed. All
            // messages share the same csqList.
            Hashtable<String, Long> keys = new Hashtable<String, Long>(1); // agtKey, plus csqKey when CSQs changed
            long key = 1;
            keys.put("agtKey", key);

            if (csqChanged != null && csqChanged.size() > 0) {
                key = 1;
                keys.put("csqKey", key);
            }

            RsrcNotification msg = new RsrcNotification (NotificationType.UPDATE, agtList.get(i), keys, csqList);
            listMsgs.add(msg);
            log.debug("BulkUpdate.notifyRouteAndQueue: Adding to ResourcesNotification - update resource:"+agtList.get(i));
        }

        log.debug("BulkUpdate.notifyRouteAndQueue: NotifyRoutingandQueuingTopic.notifyResourcesChange of type"+NotificationType.UPDATE);
        // All resource messages are published in a single call after the loop builds them.
        NotifyRoutingandQueuingTopic.notifyResourcesChange(NotificationType.UPDATE, listMsgs);
        log.debug("BulkUpdate.notifyRouteAndQueue.2: Completed");
    }

    /**
     * This always returns true. Subclasses can override it together with log to silence or
     * redirect the updateSkills summary.
     */
    protected boolean logEnabled() {
        return true;
    }

    protected void log(String msg) {
        System.out.println(msg);
        
    }
}
