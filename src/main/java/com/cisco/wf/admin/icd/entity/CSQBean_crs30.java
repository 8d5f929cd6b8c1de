/*
 * Adapts an EventServiceDeskData record into the CSQBean form. The constructor copies each scalar
 * field through the inherited setters, then parses the record's resource pool string. A pool
 * string starting "SK:" becomes a skill resume table, and one starting "RG:" becomes a resource
 * group ID. The record itself is kept, and both criteria methods read its selection-criteria
 * string directly rather than the copied field. They map known names to 2 for least skilled, 1 for
 * most skilled and -1 otherwise, differing only on "Least Skilled by Order".
 */
package com.cisco.wf.admin.icd.entity;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.SkillListItem;

import java.util.StringTokenizer;

// ---------------------------------------------------------------------------
// Business Class to provide ESD data in ICP 3.0 way
// ---------------------------------------------------------------------------
public class CSQBean_crs30 extends CSQBean implements LogLevels, Constants, Mnemonics {

    /**
     * The two criteria methods read this record, not the inherited field, so a later
     * setSelectionCriteria call on this bean does not change their result.
     */
    private EventServiceDeskData esd;
    private Log log=null;

    //---------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------
    public CSQBean_crs30(EventServiceDeskData esd) {
        super();
        // The logger must be assigned before buildPoolType runs below, because buildSkillResume
        // logs through it during construction.
        log = AppAdminLog.getLog();
        this.esd = esd;

        // copy the ESD data into the base class
        setId(esd.getID());
        setName(esd.getDescName());
        setServiceLevel(esd.getServiceLevel());
        setServiceLevelPercentage(esd.getServiceLevelPercentage());
        setSelectionCriteria(esd.getResourceSelectionCriteria());
        setAutoWork(esd.getAutoWork());
        setWrapupTime(esd.getWrapUpTime());
        setQueueAlgorithm(esd.getQueueAlgorithm());
        setRecordID(esd.getRecordID());
        setPrompt(esd.getPrompt());
        setQueueType(esd.getQueueType());
        setAccountUserId(esd.getAccountUserId());
        setAccountPassword(esd.getAccountPassword());
        setRoutingType(esd.getRoutingType());
        setChannelProviderId(esd.getChannelProviderId());
        setReviewQueueId(esd.getReviewQueueId());
        setQueueTypeName(esd.getQueueTypeName());
        setFolderName(esd.getFolderName());
        setPollingInterval(esd.getPollingInterval());
        setSnapshotAge(esd.getSnapshotAge());

        // Runs after the field copies so its pool type replaces the inherited -1 default.
        buildPoolType(esd.getResourcePool());

    } // constructor

    public EventServiceDeskData getBaseEsd() {
        return (esd);
    } // getBaseEsd

    /**
     * Returns the raw string with its prefix intact, for example "RG:12", not the parsed ID.
     */
    public String getEsdRsrcPoolExpression() {
        return (esd.getResourcePool());
    } // getEsdRsrcPoolExpression


    protected void buildPoolType(String resPoolStr) {

        // Set first so an empty, null or unrecognised pool string still leaves the type as
        // by-skill; only "RG:" changes it.
        setResourcePoolType(CSQBean.RESOURCE_POOL_BY_SKILL); // defaulted to by skill

        // An empty record leaves the default skill resume and resourceGroupID untouched.
        if (resPoolStr == null || resPoolStr.length() == 0)
            return; // it happens when the record is empty.
        // The 3-character prefix is stripped before parsing, so "SK:a;b" passes "a;b" on; any
        // other prefix falls through both branches with no further change.
        if (resPoolStr.startsWith("SK:")) // the pool is expressed by skill
        {
            setResourcePoolType(CSQBean.RESOURCE_POOL_BY_SKILL);
            buildSkillResume(resPoolStr.substring(3));
        }
        else if (resPoolStr.startsWith("RG:")) // the pool is obtained from group
        {
            setResourcePoolType(CSQBean.RESOURCE_POOL_BY_GROUP);
            // A group pool carries no skills, so the resume is emptied to size 0.
            getSkillResume().setSize(0);

            try {
                // "RG:12" gives 12; "RG:x" or "RG:" throws NumberFormatException, which is caught,
                // leaving resourceGroupID at its previous value, -1 by default.
                int id = Integer.parseInt(resPoolStr.substring(3));

                setResourceGroupID(id);

            }
            catch(NumberFormatException e) {
                // will happen if the string contains something else than an int.
                // do nothing !
            }
        }
    } // buildPoolType

    // returns 2 for a least skilled criteria, 1 for a most skilled criteria, -1 otherwise
    public int getResourceSelectionCriteria() {

        // Precondition: the record's criteria must be non-null, or the equalsIgnoreCase calls
        // below throw NullPointerException.
        String selectionCrit = esd.getResourceSelectionCriteria();
        int orderType=-1;

        if(log.isEnabled(XDEBUG))
            log.debug(XDEBUG, "getSkillSelection: 0 : "+selectionCrit);

        // Matching ignores case but not spacing, so "most skilled by weight" yields 1, while "
        // Most Skilled" or an empty string yields -1.
        if((selectionCrit.equalsIgnoreCase("Least Skilled"))||
           (selectionCrit.equalsIgnoreCase("Least Skilled by Weight"))||
           (selectionCrit.equalsIgnoreCase("Least Skilled by Order")))
        {
            orderType=2;

            if(log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "getSkillSelection: is LEAST: "+orderType);
        }

        // The two name sets do not overlap, so at most one of these independent checks assigns
        // orderType.
        if((selectionCrit.equalsIgnoreCase("Most Skilled"))||
           (selectionCrit.equalsIgnoreCase("Most Skilled by Weight"))||
           (selectionCrit.equalsIgnoreCase("Most Skilled by Order")))
        {
            orderType=1;

            if(log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "getSkillSelection: is MOST: "+orderType);
        }

        if(log.isEnabled(XDEBUG))
            log.debug(XDEBUG, "getSkillSelection: is what ? : "+orderType);

        return (orderType);
    } // getResourceSelectionCriteria


    // like getResourceSelectionCriteria, but "Least Skilled by Order" counts as most skilled
    public int getSkillOrderCriteria() {

    // Reads the same record string as getResourceSelectionCriteria, with the same non-null
    // precondition.
    String selectionCrit = esd.getResourceSelectionCriteria();
    int orderType=-1;

        if(log.isEnabled(XDEBUG))
            log.debug(XDEBUG, "getSkillSelection: 0 : "+selectionCrit);

        // For "Least Skilled by Order" this check fails and the next one matches, so this method
        // returns 1 where getResourceSelectionCriteria returns 2.
        if((selectionCrit.equalsIgnoreCase("Least Skilled"))||
           (selectionCrit.equalsIgnoreCase("Least Skilled by Weight")))
        {
            orderType=2;

            if(log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "getSkillSelection: is LEAST: "+orderType);
        }

        if((selectionCrit.equalsIgnoreCase("Most Skilled"))||
           (selectionCrit.equalsIgnoreCase("Most Skilled by Weight"))||
           (selectionCrit.equalsIgnoreCase("Least Skilled by Order"))||
           (selectionCrit.equalsIgnoreCase("Most Skilled by Order")))
        {
            orderType=1;

            if(log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "getSkillSelection: is MOST: "+orderType);
        }

        if(log.isEnabled(XDEBUG))
            log.debug(XDEBUG, "getSkillSelection: is what ? : "+orderType);

        return (orderType);
    } // getSkillOrderCriteria

    /**
     * Expects ';'-separated skill entries, each decoded by SkillListItem.decode into the four
     * resume columns.
     */
    protected void buildSkillResume(String skillStr){

        // Returning here leaves the resume at whatever size it already had.
        if (skillStr == null || skillStr.length() == 0)
            return; // in case the record is emptied

        // One item is reused for every token; its values are copied into the array before the next
        // decode overwrites them.
        SkillListItem sItem = new SkillListItem();

        StringTokenizer tokenizer = new StringTokenizer(skillStr, ";");

        // countTokens skips empty tokens, so "a;;b;" gives 2, the same number the loop below
        // visits, keeping index within the size set next.
        int count= tokenizer.countTokens();

        getSkillResume().setSize(count);

        String token;
        // Taken only after setSize(count), so the rows written below belong to the resized resume.
        int[][] resume=getSkillResume().getResume();
        int index=0;
        while (tokenizer.hasMoreTokens())
        {
            // Whitespace around each entry is trimmed, so "a ; b" decodes "a" and "b".
            token=tokenizer.nextToken().trim();
            sItem.decode(token);

            // columns: id, level, weight, order
            resume[index][0]=sItem.getID();
            resume[index][1]=sItem.getLevel();
            resume[index][2]=sItem.getWeight();
            resume[index][3]=sItem.getOrder();

            if(log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "CSQBean_crs30:buildSkill: skill "+index+" / "+
                        sItem.getID()+" / "+sItem.getLevel()+" / "+
                        sItem.getWeight()+" / "+sItem.getOrder()+" / "+sItem.getDescName());

            index++;
        }
    } // buildSkillResume

} // class CSQBean_crs30
