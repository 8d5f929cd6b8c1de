package com.cisco.wf.admin.icd;

import com.cisco.wf.admin.icd.entity.CSQBean;
import com.cisco.wf.admin.icd.entity.ResourceBean;
import com.cisco.wf.admin.icd.entity.SkillResume;

import java.util.ArrayList;

/**
 * Determines which agents are eligible to supply which CSQs.
 *
 */
public class CSQMatcher 
{
    /**
     * Find all resources that can supply to each CSQ.
     * @param resources A list of resources.
     * @param CSQs A list of CSQs.
     * @return A list of (CSQBean, ArrayList) pairs, one for each CSQ.
     * Each entry associates with the CSQ a list of matched resources.
     * Note that if a CSQ is not covered by any resource, then an entry
     * will still be generated for the CSQ with a list being associated
     * that contains no resource.
     */
    public static ArrayList matchAllResToAllCSQ(ArrayList resources, ArrayList CSQs)
    {
        // Ensure the input are ordered by their skills
        sortCSQ(CSQs);
        // Both sides must be sorted by skill id before matching, because the skill-based scan in
        // matchResToCSQ assumes ascending order. Sorting happens in place, so the caller's beans
        // are reordered.
        sortRes(resources);
        
        // Find matches
        ArrayList resultMap = new ArrayList(CSQs.size());
        // Exactly one pair is produced per CSQ, in input order, even when no resource matches it.
        for (int i = 0; i < CSQs.size(); i++) {
            CSQBean csq = (CSQBean) CSQs.get(i);
            ArrayList matchedRes = matchAllResToCSQ(resources, csq);
            // Each pair is an Object[] holding the CSQBean at [0] and its matched resources at
            // [1]. Callers read these by index and may overwrite them in place.
            Object[] pair = {csq, matchedRes};
            resultMap.add(pair);
        }
        return resultMap;
    }

    /**
     * Find all resources that can handle a CSQ
     * @param resources A list of resources
     * @param csq The CSQ to which the resources are to be matched
     * @return List of matching resources. An empty list will be returned if
     * no match is found
     */
    public static ArrayList matchAllResToCSQ(ArrayList resources, CSQBean csq) 
    {
        ArrayList matched = new ArrayList();
        for (int i = 0; i < resources.size(); i++) {
            ResourceBean res = (ResourceBean) resources.get(i);
            int score = matchResToCSQ(res, csq);
            // matchResToCSQ returns only 1 or -1, so any non-negative score counts as a match.
            if (score >= 0) {
                matched.add(res);
            }
        }
        return matched;
    }
            
    /**
     * Find all CSQs that a given resource can supply to
     * @param res A given resource
     * @param CSQs A list of given CSQs
     * @return The list of CSQs that this resource can supply to. An empty
     * list will be returned if there is no match.
     */
    public static ArrayList matchResToAllCSQ(ResourceBean res, ArrayList CSQs)
    {
        ArrayList matched = new ArrayList();
        for (int i = 0; i < CSQs.size(); i++) {
            CSQBean csq = (CSQBean) CSQs.get(i);
            int score = matchResToCSQ(res, csq);
            if (score >= 0) {
                matched.add(csq);
            }
        }
        return matched;
    }        
        
    /**
     * Check whether a given resource can serve a given CSQ
     * @param res A given resource for matching
     * @param csq A given CSQ for matching
     * @return -1 if no-match; 1 if match
     */
    public static int matchResToCSQ(ResourceBean res, CSQBean csq) 
    {
        // Assumes the skill and resume have already been sorted
        if (csq.getResourcePoolType() == 1) {
            // Group-based pool: the match depends only on equal group ids, and skill resumes are
            // ignored.
            return (res.getGroupId() == csq.getResourceGroupID()) ? 1 : -1;
        }
        else if (csq.getResourcePoolType() == 2) {
            // Each resume row is {skillId, level}. Both arrays must be sorted ascending by
            // skillId.
            int[][] rresume = res.getSkillResume().getResume();
            int[][] cresume = csq.getSkillResume().getResume();
            // j is declared outside the loop and never reset, so both resumes are walked in a
            // single forward merge pass. This only works when both are sorted.
            int j = 0;
            // A skill-based CSQ with no required skills matches no resource. It returns here
            // before failedSkill is touched (tests A and H).
            if (cresume.length <= 0) {
                return -1;
            }
            for (int i = 0; i < cresume.length; i++) {
                int[] cSkill = cresume[i];
                int[] rSkill = {-1, -1};
                // Set before scanning, so every -1 below leaves the unmet skill here. It is
                // static, so only the last call's result is visible.
                failedSkill = cSkill;
                for (; j < rresume.length; j++) {
                    rSkill = rresume[j];
                    // Resource skills are ascending, so a larger id means the required skill is
                    // absent. For example, CSQ 105 against resource 101, 107: it stops at 107.
                    if (rSkill[0] > cSkill[0]) {
                        return -1; // not matched
                    }
                    else if (rSkill[0] == cSkill[0]) {
                        // j stays on the matching row, so the next required skill resumes the scan
                        // from here.
                        break;
                    }
                }
                // Reached when the resource skills ran out before the required id was found,
                // including an empty resource resume.
                if (j >= rresume.length) {
                    return -1; // not matched (includes rresume.length == 0)
                }
                // The resource level must be at least the required level. Higher levels pass, as
                // in test G where level 9 meets a requirement of 1.
                if (rSkill[1] < cSkill[1]) {
                    return -1; // not matched
                }
            }
            // Cleared only on success. The other -1 paths keep whatever value was there before.
            failedSkill = null;
            return 1; // matched
        }
        else {
            // Pool types other than 1 and 2 never match.
            return -1; // no matching criteria
        }
    }
    
    // Used to record the skill that causes a match failure, for
    // test purpose only
    protected static int[] failedSkill;
            
    /**
     * Sort the resume of a list of CSQs by skill Id
     * @param CSQs list of CSQ to be processed
     */
    protected static void sortCSQ(ArrayList CSQs)
    {
        for (int i = 0; i < CSQs.size(); i++) {
            CSQBean csq = (CSQBean) CSQs.get(i);
            csq.getSkillResume().sortBySkillId();
        }        
    }
    
    /**
     * Sort the resume of a list of resources by skill Id in ascending order.
     * @param resources list of resource for processing
     */
    public static void sortRes(ArrayList resources)
    {
        for (int i = 0; i < resources.size(); i++) {
            ResourceBean res = (ResourceBean) resources.get(i);
            res.getSkillResume().sortBySkillId();
        }        
    }

    //////////////////////// Test code //////////////////////////////////////

    protected static int totalTests = 0;
    protected static int passedTests = 0;

    protected static String skillToString(int[] skill)
    {
        return "SkillId=" + skill[0] + " level=" + skill[1];
    }

    // Run and check a single test case
    protected static void testMatch(ResourceBean res, CSQBean csq, int noMatchId)
    {
        try {
            totalTests++;

            int r = CSQMatcher.matchResToCSQ(res, csq);

            System.out.println("csq: " + csq.getName()
                + " groupId=" + csq.getResourceGroupID()
                + " skillResume=" + csq.getSkillResume());
            System.out.println("res: " + res.getName()
                + " groupId=" + res.getGroupId()
                + " skillResume=" + res.getSkillResume());

            if (r >= 0) {
                System.out.println("Matched");
                if (noMatchId >= 0) {
                    throw new RuntimeException(
                        "Expect a no match id: " + noMatchId);
                }
            }
            else if (csq.getResourcePoolType() == 2) {
                if (noMatchId == -2) {
                    System.out.println("No match");
                }
                else {
                    // Stale or null failedSkill is caught here, because every skill-based -1 past
                    // the empty-resume check records one.
                    if (failedSkill == null) {
                        throw new RuntimeException(
                            "Matched failed but failedSkill unknown");
                    }
                    System.out.println("No match: " 
                        + skillToString(failedSkill));
                    if (noMatchId == -1) {
                        throw new RuntimeException("Expect a match");
                    }
                    else if (noMatchId != failedSkill[0]) {
                        throw new RuntimeException(
                            "Expect a no match id: " + noMatchId);
                    }
                }
            }
            else {
                System.out.println("Group id no match");
                if (noMatchId < 0) {
                    throw new RuntimeException("Expect a match");
                }
            }

            // Only reached when no expectation threw, so a failure is printed by the catch and
            // never counted.
            passedTests++;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] argv) throws Exception
    {
        CSQBean csq = new CSQBean();
        csq.setName("csq");
        // The resumes are held by reference and every test mutates them, so each test depends on
        // the state left by the previous ones.
        SkillResume cresume = csq.getSkillResume();

        ResourceBean res = new ResourceBean();
        res.setName("res");
        SkillResume rresume = res.getSkillResume();


        // csq resume: {101, 1}, {105, 5}, {109, 9}

        /*----------------------------------------------------------*/
        System.out.println("\nTest A: both have empty resume");

        csq.setResourcePoolType(2); // skill based
        cresume.setSize(0);
        rresume.setSize(0);
        // -2 because an empty CSQ resume returns before failedSkill is recorded.
        testMatch(res, csq, -2);

        /*----------------------------------------------------------*/
        System.out.println("\nTest B: resource has no skill");

        int[][] cresumeB = {{101,1}, {105,5}, {109,9}};
        cresume.setResume(cresumeB);

        // rresume is still size 0 from test A, so the first required skill, 101, fails.
        testMatch(res, csq, 101);

        /*----------------------------------------------------------*/
        System.out.println("\nTest C: no match to 105(5), search terminated by 107(7)");

        int[][] rresumeC = {{101,1}, {107,7}, {109,9}};
        rresume.setResume(rresumeC);

        testMatch(res, csq, 105);

        /*----------------------------------------------------------*/
        System.out.println("\nTest D: no match to 105(5), "
            + "search terminated by exhausting all resource skills");

        int[][] rresumeD = {{101,1}, {102,2}, {103,3}, {104,4}};
        rresume.setResume(rresumeD);

        testMatch(res, csq, 105);

        /*----------------------------------------------------------*/
        System.out.println("\nTest E: no match to 109(9), not enough competence level");

        int[][] rresumeE = {{101,1}, {105,5}, {109,8}};
        rresume.setResume(rresumeE);

        testMatch(res, csq, 109);

        /*----------------------------------------------------------*/
        System.out.println("\nTest F: exact match");

        int[][] rresumeF = {{101,1}, {105,5}, {109,9}};
        rresume.setResume(rresumeF);

        testMatch(res, csq, -1);

        /*----------------------------------------------------------*/
        System.out.println("\nTest G: over qualified");

        int[][] rresumeG = {{101,9}, {103,9}, {105,9}, {107,9}, {109,9}, {110,9}};
        rresume.setResume(rresumeG);

        testMatch(res, csq, -1);

        /*----------------------------------------------------------*/
        System.out.println("\nTest H: csq has 0 skill requirement");

        // Resource resume can still have values
        cresume.setSize(0);

        // The CSQ resume is empty again, so no failing skill is recorded, just as in test A.
        testMatch(res, csq, -2);

        /*----------------------------------------------------------*/
        System.out.println("\nTest I: group id 777 matched");

        // From here the match is by group id only, and the leftover skill resumes do not matter.
        csq.setResourcePoolType(1); // group-based
        csq.setResourceGroupID(777);
        res.setGroupId(777);

        testMatch(res, csq, -1);

        /*----------------------------------------------------------*/
        System.out.println("\nTest J: group id 777 not matched");

        res.setGroupId(999);

        testMatch(res, csq, 1);

        System.out.println("\nTest completed: total=" + totalTests
            + " passed=" + passedTests);
    }
}
