package com.cisco.wf.audit.util;

import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers that compare before/after snapshots of an agent's CSQs, a CSQ's resources and skill
 * levels to decide whether to audit. Every list comparison uses removeAll, so it relies on element
 * equals, ignores order and drops every duplicate of a matched element.
 */
public class AuditReSkillUtil {

	/**
	 * This method checks if any CSQ list has changed between two save methods
	 * 
	 * @param csqListBefore:
	 *            The list of CSQs belonging to an agent before the modification
	 * @param csqListAfter:
	 *            The list of CSQs belonging to an agent after the modification
	 * @return boolean : True if the CSQ list has changed which means an
	 *         auditable CSQ audit should happen, False otherwise.
	 */
	public static boolean isAuditRequired(List<EventServiceDeskData> csqListBefore, List<EventServiceDeskData> csqListAfter) {

		Log log = AppAdminLog.getLog();

		// Copies are made so removeAll never changes the caller's lists.
		List<EventServiceDeskData> csqsFromDB = new ArrayList<EventServiceDeskData>(csqListBefore);
		List<EventServiceDeskData> csqsFromUI = new ArrayList<EventServiceDeskData>(csqListAfter);

		// remove the CSQ list from UI from the list of CSQs fetched from DB,
		// so the remaining list are removed CSQs.
		csqsFromDB.removeAll(csqListAfter);

		// remove the CSQ list from DB from the list of CSQs provided by UI,
		// so the remaining list its the list of Added CSQs.
		csqsFromUI.removeAll(csqListBefore);

		log.debug("List of CSQ's removed as part of re-skilling " + csqsFromDB);
		log.debug("List of CSQ's added as part of re-skilling " + csqsFromUI);

		// True if anything was added or removed. Order and repeats do not count: [A, B] against
		// [B, A] gives false, and [A, A] against [A] also gives false because removeAll drops
		// every A.
		return !(csqsFromDB.isEmpty() && csqsFromUI.isEmpty());
	}

	/**
	 * This method checks if agent related associations of an CSQ has changed
	 * 
	 * @param agentsOfCsqBefore:
	 *            The list of Resources belonging to an CSQ before the
	 *            modification
	 * @param agentsOfCsqAfter:
	 *            The list of Resources belonging to an CSQ after the
	 *            modification
	 * @return boolean : True if the list of Resources associated to an CSQ has
	 *         changed which means that audit should happen,
	 *         False otherwise.
	 */
	public static boolean isAuditReqdForCSQModification(ArrayList<String> agentsOfCsqBefore, ArrayList<String> agentsOfCsqAfter) {

		Log log = AppAdminLog.getLog();

		// Work on copies so the caller's lists stay unchanged.
		List<String> agentsFromDBBefore = new ArrayList<String>(agentsOfCsqBefore);
		List<String> agentsFromDBAfter = new ArrayList<String>(agentsOfCsqAfter);

		// remove the Resource list from CSQ after method update from the list of
		// Resources fetched from CSQ before method update,
		// so the remaining list are removed Resources.
		agentsFromDBBefore.removeAll(agentsOfCsqAfter);

		// remove the Resource list from CSQ before method update from the list of
		// Resources fetched from CSQ after method update,
		// so the remaining list are added Resources.
		agentsFromDBAfter.removeAll(agentsOfCsqBefore);

		log.debug("List of Resources removed as part of re-skilling " + agentsFromDBBefore);
		log.debug("List of Resources added as part of re-skilling " + agentsFromDBAfter);

		// For example, ["a", "b"] before and ["b", "c"] after leaves ["a"] and ["c"], so this
		// returns true.
		return !(agentsFromDBBefore.isEmpty() && agentsFromDBAfter.isEmpty());
	}

	/**
	 * This method returns the list of Agents added to the CSQ
	 */
	public static List<String> getAgentsAddedToCsq(ArrayList<String> agentsOfCsqBeforeMod, ArrayList<String> agentsOfCsqAfterMod) {
		// The copy keeps the caller's after-list intact, and every element equal to any
		// before-element is dropped.
		List<String> agentsOfCsqAfterModTemp = new ArrayList<String>(agentsOfCsqAfterMod);

		agentsOfCsqAfterModTemp.removeAll(agentsOfCsqBeforeMod);

		return agentsOfCsqAfterModTemp;
	}

	/**
	 * This method returns the list of removed Agents from the CSQ.
	 */
	public static List<String> getAgentsRemovedFromCsq(ArrayList<String> agentsOfCsqBeforeMod, ArrayList<String> agentsOfCsqAfterMod) {
		// The copy keeps the caller's before-list intact.
		List<String> agentsOfCsqBeforeModTemp = new ArrayList<String>(agentsOfCsqBeforeMod);

		agentsOfCsqBeforeModTemp.removeAll(agentsOfCsqAfterMod);

		return agentsOfCsqBeforeModTemp;
	}

	/**
	 * This method returns the CSQs added between two save methods
	 * 
	 * @param csqListBefore
	 *            : The list of CSQs associated with the resource from db
	 * @param csqListAfter
	 *            : The list of CSQs associated with the resource as per UI
	 *            Second step
	 * @return List<Integer> : The list of CSQs which has been added .
	 */
	public static List<Integer> getCsqsAdded(List<Integer> csqListBefore, List<Integer> csqListAfter) {

		// Example: before [1, 2, 3] and after [2, 3, 4] gives [4].
		List<Integer> csqsFromDB = new ArrayList<Integer>(csqListBefore);
		List<Integer> csqsFromUI = new ArrayList<Integer>(csqListAfter);

		// remove the csq in DB from the list of csq provided by UI,
		// so the remaining list its the list of Added csq.
		csqsFromUI.removeAll(csqsFromDB);

		return csqsFromUI;
	}

	/**
	 * This method returns the CSQs removed between two save methods
	 * 
	 * @param csqListBefore
	 *            : The list of CSQs associated with the resource from db
	 * @param csqListAfter
	 *            : The list of CSQs associated with the resource as per UI
	 *            Second step
	 * @return List<Integer> : The list of CSQs which has been removed .
	 */
	public static List<Integer> getCsqsRemoved(List<Integer> csqListBefore, List<Integer> csqListAfter) {

		// Example: before [1, 2, 3] and after [2, 3, 4] gives [1].
		List<Integer> csqsFromDB = new ArrayList<Integer>(csqListBefore);
		List<Integer> csqsFromUI = new ArrayList<Integer>(csqListAfter);

		// remove the csq provided by UI from the list of csq in DB,
		// so the remaining list its the list of removed csq.
		csqsFromDB.removeAll(csqsFromUI);

		return csqsFromDB;
	}

	/**
	 * This method checks for changed skill levels for skills present in
	 * Pre-reskill skill level Map and Skill Level Map after Re-skilling
	 * 
	 * @param skillListBefore
	 *            : The list of Skills with levels for a resource before
	 *            re-skilling.
	 * @param skillListAfter
	 *            : The list of Skills with levels for a resource after
	 *            re-skilling.
	 * @return MapDifference<Integer, Integer> :A object consists of pair of
	 *         skills and levels which have either changed or added
	 */
	public static MapDifference<Integer, Integer> getChangedSkills(Map<Integer, Integer> skillListBefore, Map<Integer, Integer> skillListAfter) {
		// Besides changed levels (entriesDiffering) and added skills (entriesOnlyOnRight), the
		// result also holds skills only in the before map (entriesOnlyOnLeft).
		return Maps.difference(skillListBefore, skillListAfter);
	}

	/**
	 * This method transforms list of EventServiceDeskData to list of CSQ ids
	 * 
	 * @param esdList
	 *            : The list of EventServiceDeskData for a resource.
	 * @return List<Integer> : The list of CSQ ids
	 */
	public static List<Integer> transformToListOfCsqIds(List<EventServiceDeskData> esdList) {
		// Lists.transform returns a live, lazy view. Later changes to esdList show through, apply
		// runs on every get, and null elements map to null ids.
		return Lists.transform(esdList, new Function<EventServiceDeskData, Integer>() {

			@Override
			public Integer apply(EventServiceDeskData input) {
				return input == null ? null : input.getID();

			}

		});
	}

}
