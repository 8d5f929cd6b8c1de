/*
 * Mirrors UCCX teams into CUIC team collections: agent, CSQ and one collection per value-list
 * path. The sync reads every team from the UCCX database and fetches the current CUIC collections
 * of each kind once, up front. For each team it either populates the matching collection or
 * creates and then populates one, removing every matched collection from the fetched lists.
 * Whatever is left in those lists after all teams are processed is deleted. The fetched lists are
 * therefore shared working state that the per-team loop consumes, and deletion must run only after
 * that loop ends.
 */
package com.cisco.wf.admin.util;

import com.cisco.ccbu.cuic.rest.beans.collection.CollectionBean;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.TeamDAO;
import com.cisco.uccx.rest.client.RestClientException;
import com.cisco.uccx.rest.util.cuic.CuicCollectionsMgmtRestUtils;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wf.admin.icd.TeamHome;
import com.google.common.base.Optional;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UtilTeamSync {

    private final static Log log = AppAdminLog.getLog();

    private static final String ALL_TEAM = "all";

    /**
     * Seven relative value-list collection paths. Each one is a map key in syncAllTeams and is
     * passed unchanged to every fetch, create, populate and delete call for that kind of
     * collection.
     */
    private static final String[] VALUELISTS_COLLECTION_URL_LIST = {
            "en_US/valuelists/D7F41889100001320FB86F343F57F543/collections",
            "en_US/valuelists/D8041F611000013249C4C5493F57F543/collections",
            "en_US/valuelists/7A0A6BFF100001383E4C5AD50A4E5B62/collections",
            "en_US/valuelists/1B7DCECC10000148000000130A4E5F2D/collections",
            "en_US/valuelists/6183488310000149000000080A4D3F47/collections",
            "en_US/valuelists/5D9E1C9810000162000007F90A6B2DA8/collections",
            "en_US/valuelists/01A9AE94100001630000001A0A6B2DA8/collections"
    };

    public static void main(String[] args) {
        int returnVal = 0;
        // Only "all", in any letter case, triggers a sync. Any other argument only logs and exits
        // with status 0.
        if (args[0].equalsIgnoreCase(ALL_TEAM)) {
            try {
                syncAllTeams();
            } catch (Exception exception) {
                // Any exception from the sync, whether SQL or REST, gives exit status 1. It is
                // logged at debug level only.
                returnVal = 1;
                log.debug("CUIC SYNC for all teams is failed", exception);
            }
        } else {
            // we do not support individual team sync for all collection kind; will do sync all only. so just log
            // trace for that case.
            log.debug("CUIC SYNC for team individual teams is not supported");
        }

        log.debug("Exiting the TeamSync API CALL");
        System.exit(returnVal);
    }

    public static void syncAllTeams() throws SQLException, RestClientException, Exception {

        // The per-team calls below rely on these lists being snapshots taken before any change.
        // The loop removes matched beans from them, so the leftovers are exactly the collections
        // to delete.
        List<TeamData> teamData = getTeamsIdFromUCCX(ALL_TEAM);

        List<CollectionBean> agentCollectionData = getAllTeamsIdForAgentCollectionFromCUIC();
        List<CollectionBean> csqCollectionData = getAllTeamsIdForCSQCollectionFromCUIC();

        // This is a HashMap, so the value-list kinds are visited in no fixed order, both during
        // sync and during deletion.
        Map<String, List<CollectionBean>> mapOfCUICCollectionsList = new HashMap<String, List<CollectionBean>>(
                VALUELISTS_COLLECTION_URL_LIST.length);

        for (String collectionUrl : VALUELISTS_COLLECTION_URL_LIST) {
            mapOfCUICCollectionsList.put(collectionUrl, getAllTeamsIdCollectionFromCUIC(collectionUrl));
        }

        // The typed lists stored in the map are mutated in place by syncTeamDataToCuic.
        syncTeamDataToCuic(teamData, agentCollectionData, csqCollectionData, mapOfCUICCollectionsList);
    }

    private static void syncTeamDataToCuic(List<TeamData> teamsInUCCX, List<CollectionBean> agentCollectionData, List<CollectionBean> csqCollectionData, Map<String, List<CollectionBean>> mapOfCUICCollectionsList)
            throws SQLException, RestClientException, Exception {

        // If any call throws partway through, the loop stops and none of the deletions below run.
        // Collections already created or populated stay as they are.
        for (TeamData teamData : teamsInUCCX) {
            //Individual sync for each team
            syncCollections(teamData.getDescName(), teamData.getID(), agentCollectionData, true);
            syncCollections(teamData.getDescName(), teamData.getID(), csqCollectionData, false);
            for (Map.Entry<String, List<CollectionBean>> entry : mapOfCUICCollectionsList.entrySet()) {
                List<CollectionBean> collectionData = entry.getValue();
                // teamInCUIC only looks up the bean, so the bean is removed explicitly on the next
                // lines. Without that removal, the team's collection would be deleted after the
                // loop.
                Optional<CollectionBean> bean = teamInCUIC(teamData.getDescName(), collectionData);
                if (bean.isPresent()) {
                    collectionData.remove(bean.get());
                } else {
                    log.debug("Team collection not present .." + teamData.getDescName());
                }
                // Example: if team "Sales" matches a CUIC collection named "SALES" on this path,
                // that collection is only repopulated. If nothing matches, a new collection is
                // created and populated.
                syncCollectionsOfType(entry.getKey(), teamData.getDescName(), teamData.getID(), bean.isPresent());
            }

        }

        // At this point these sizes are the number of collections that match no UCCX team name and
        // are about to be deleted.
        log.debug("The agent collection size is...." + agentCollectionData.size());
        log.debug("The csq collection size is...." + csqCollectionData.size());
        // Delete the Agent collections
        deleteCollections(agentCollectionData, true);
        // Delete the CSQ collections
        deleteCollections(csqCollectionData, false);
        // Delete the collection kind of collections
        for (Map.Entry<String, List<CollectionBean>> entry : mapOfCUICCollectionsList.entrySet()) {
            // Each typed deletion uses the value-list path, because the bean id alone does not say
            // which kind of collection it belongs to.
            deleteCollectionsOfType(entry.getKey(), entry.getValue());
        }


    }

    private static void syncCollections(String teamName, int teamId, List<CollectionBean> collectionData, boolean isAgentCollection) throws SQLException,
            RestClientException, Exception {
        log.debug("About to sync the following team to CUIC:::" + teamName);

        // This check also removes the matched bean from collectionData, which marks that
        // collection as kept.
        boolean isTeamPresentInCUIC = isTeamPresentInCUIC(teamName, collectionData);
        if (isTeamPresentInCUIC) {
            populateCollections(teamName, teamId, isAgentCollection);
        } else {
            addAndPopulateCollection(teamName, teamId, isAgentCollection);
        }
    }

    /**
     * Returns the first bean whose name equals the team name, ignoring case. It leaves the list
     * unchanged, and an empty list yields absent.
     */
    private static Optional<CollectionBean> teamInCUIC(String teamName, List<CollectionBean> collectionData){
        Iterator<CollectionBean> iterator = collectionData.iterator();
        CollectionBean bean = null;
        while (iterator.hasNext()) {
            bean = iterator.next();
            if (teamName.equalsIgnoreCase(bean.getName())) {
                log.debug("The following team is present in CUIC:::" + teamName);
                return Optional.of(bean);
            }
        }
        return Optional.<CollectionBean> absent();
    }

    /**
     * The comparison ignores case and stops at the first match. If two UCCX team names differ only
     * in case, the second one does not see the bean already removed for the first. That team gets
     * a new collection unless another bean with the same name is still in the list.
     */
    private static boolean isTeamPresentInCUIC(String teamName, List<CollectionBean> collectionData) {
        Iterator<CollectionBean> iterator = collectionData.iterator();
        boolean isTeamPresentInCUIC = false;
        while (iterator.hasNext()) {
            CollectionBean bean = iterator.next();
            if (teamName.equalsIgnoreCase(bean.getName())) {
                log.debug("The following team is present in CUIC:::" + teamName);

                isTeamPresentInCUIC = true;
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being walked.
                iterator.remove();
                break;
            }
        }
        return isTeamPresentInCUIC;
    }

    private static void syncCollectionsOfType(String collectionUrl, String teamName, int teamId, boolean isTeamPresentInCUIC) throws SQLException,
                    RestClientException, Exception {
        log.debug("About to sync the following team to CUIC:::" + teamName);

        // The presence flag is decided by the caller, which has already removed the matched bean
        // from its list.
        if (isTeamPresentInCUIC) {
            populateCollectionOfType(collectionUrl, teamName, teamId);
        } else {
            addAndPopulateCollectionsOfType(collectionUrl, teamName, teamId);
        }
    }

    private static void addAndPopulateCollection(String teamName, int teamId, boolean isAgentCollection) throws SQLException, RestClientException {

        // The flag chooses between the agent and CSQ helpers. The same flag is used later when
        // deleting.
        if (isAgentCollection) {
            addAndPopulateCollection(teamName, teamId);
        } else {
            addAndPopulateCSQCollections(teamName, teamId);
        }

    }

    private static void addAndPopulateCollectionsOfType(String collectionUrl, String teamName, int teamId) throws RestClientException {

        // The bean carries the team name and the numeric team id written as a string.
        CollectionBean bean = CuicCollectionsMgmtRestUtils.createCollectionBean(teamName, String.valueOf(teamId));
        log.debug("addAndPopulateCollectionsOfType for" + teamName + " for the given collection " + collectionUrl);
        CuicCollectionsMgmtRestUtils.addAndPopulateTeamCollectionOfType(collectionUrl, teamName, teamId, bean, true);
        log.debug("After addAndPopulateCollectionsOfType for" + teamName + " for the given collection " + collectionUrl);
    }
    
    private static void populateCollectionOfType(String collectionUrl, String teamName, int teamId) throws RestClientException {
        log.debug("populateCollectionOfType for" + teamName + " for the given collection " + collectionUrl);
        CuicCollectionsMgmtRestUtils.populateCollectionOfType(collectionUrl, teamId);
    }

    private static List<TeamData> getTeamsIdFromUCCX(String teamName) throws SQLException {

        List<TeamData> teamDataList = new ArrayList<TeamData>();
        TeamDAO dao = ((TeamDAO) Provider.getDAO("TeamDAO"));
        // The profile id read from the DAO scopes every TeamHome lookup that follows.
        int profileID = dao.getProfileID();
        TeamHome teamHome = new TeamHome(profileID);
        if (ALL_TEAM.equalsIgnoreCase(teamName)) {
            // syncAllTeams always passes ALL_TEAM, so this branch reads every team.
            teamDataList = teamHome.readAll();
        } else {
            int teamId = teamHome.getTeamID(teamName);
            // getTeamID returns -1 for an unknown name. That case is turned into an SQLException
            // rather than returning an empty list.
            if (-1 == teamId) {
                // there is no team exists for this team name in UCCX, throw exception
                throw new SQLException("The team " + teamName + "does not exist in UCCX");
            }
            TeamData teamData = teamHome.readById(teamId);
            teamDataList.add(teamData);
        }
        return teamDataList;
    }

    private static List<CollectionBean> getAllTeamsIdForAgentCollectionFromCUIC() throws RestClientException {
        // The returned list is mutated later, because matched beans are removed from it.
        return CuicCollectionsMgmtRestUtils.getAgentCollections();
    }

    private static List<CollectionBean> getAllTeamsIdCollectionFromCUIC(String collectionUrl) throws RestClientException {
        // One list is fetched for each value-list path. Each is stored under that path in the map.
        return CuicCollectionsMgmtRestUtils.getCollections(collectionUrl);
    }

    private static List<CollectionBean> getAllTeamsIdForCSQCollectionFromCUIC() throws RestClientException {
        return CuicCollectionsMgmtRestUtils.getCSQCollections();
    }

    /**
     * This is used when a collection with the team's name already exists, so nothing new is
     * created, only refilled by team id.
     */
    private static void populateCollections(String teamName, int teamId, boolean isAgentCollection) throws RestClientException {

        if (isAgentCollection) {
            populateCollection(teamName, teamId);
        } else {
            populateCSQCollections(teamName, teamId);
        }

    }

    private static void populateCollection(String teamName, int teamId) throws RestClientException {

        log.debug("TEAM ID for the teamName:::" + teamName + " to be populated for populateAgentCollections is ::::" + teamId);
        // Population is keyed by team id only, so the CUIC collection is found by id and not by
        // the team's name.
        CuicCollectionsMgmtRestUtils.populateAgentCollection(teamId);

    }

    private static void populateCSQCollections(String teamName, int teamId) throws RestClientException {
        log.debug("TEAM ID for the teamName:::" + teamName + " to be populated for populateCSQCollections is ::::" + teamId);
        CuicCollectionsMgmtRestUtils.populateCSQCollection(teamId);
    }

    private static void addAndPopulateCollection(String teamName, int teamId) throws RestClientException {
        CollectionBean bean = CuicCollectionsMgmtRestUtils.createCollectionBean(teamName, String.valueOf(teamId));
        log.debug("TEAM ID for the teamName:::" + teamName + " to be AddedNPopulated for agentCollections is ::::" + teamId);

        // The final boolean marks this call as creating an agent collection. The CSQ variant
        // passes false in the same place.
        CuicCollectionsMgmtRestUtils.addTeamCollection(teamName, teamId, bean, true, true, true); // Agent collection
        log.debug("After Agent Add team Collection for the team " + teamName);

        // Population runs after the add and uses the same team id that was stored on the bean.
        CuicCollectionsMgmtRestUtils.populateAgentCollection(teamId);
        log.debug("After Agent populateAgentCollection the team " + teamName);

    }

    private static void addAndPopulateCSQCollections(String teamName, int teamId) throws RestClientException {
        CollectionBean bean = CuicCollectionsMgmtRestUtils.createCollectionBean(teamName, String.valueOf(teamId));
        log.debug("TEAM ID for the teamName:::" + teamName + " to be AddedNPopulated for populateCSQCollections is ::::" + teamId);

        // This is the same create call as the agent case, but with the last flag false, which
        // targets the CSQ collection.
        CuicCollectionsMgmtRestUtils.addTeamCollection(teamName, teamId, bean, true, true, false); // csq collection
        log.debug("After Csq Add team Collection for the team " + teamName);

        CuicCollectionsMgmtRestUtils.populateCSQCollection(teamId);
        log.debug("After CSQ populateAgentCollection the team " + teamName);
    }

    private static void deleteCollections(List<CollectionBean> collectionBeans, boolean isAgentCollection) throws RestClientException {

        for (CollectionBean collectionBean : collectionBeans) {
            // Collections are deleted by their CUIC bean id, not by name. An empty list makes no
            // calls.
            CuicCollectionsMgmtRestUtils.deleteTeamCollection(collectionBean.getId(), isAgentCollection);
        }
    }

    private static void deleteCollectionsOfType(String collectionUrl, List<CollectionBean> collectionBeans) throws RestClientException {

        for (CollectionBean collectionBean : collectionBeans) {
            // Each delete sends both the value-list path and the bean id. An exception here stops
            // the remaining deletions, including those for value-list kinds not yet visited.
            CuicCollectionsMgmtRestUtils.deleteTeamCollection(collectionUrl, collectionBean.getId());
        }
    }

}
