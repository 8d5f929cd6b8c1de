/*
 * Keeps reason-code labels from the database in memory, keyed first by agent-state name and then
 * by numeric code. initializeCache builds a new map off to the side and swaps it in only after
 * loading succeeds. A failed reload therefore leaves the previous map, or none, in place.
 * fetchLabelFromCache reads whichever map is current.
 */
package com.cisco.wf.reasoncode;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ReasonCodeDAO;
import com.cisco.persistence.entities.ReasonCodeEntity;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ReasonCodeCache {

    INSTANCE;
	private Map<String, Map<Short,String>> reasonCodeLabelMap;
	private final Log log = Log.getLog(Constants.TRACE_SUB_FACILITY_NAME);
	
	public void initializeCache() {
		Map<String, Map<Short,String>> reasonCodeLabelMapTemp = new HashMap<>();
		// Both states are created up front so loadReasonCodeLabelMap can call get without a null
		// check.
		reasonCodeLabelMapTemp.put(Constants.AGENT_STATE_NOT_READY, new HashMap<Short, String>());
		reasonCodeLabelMapTemp.put(Constants.AGENT_STATE_LOGOUT, new HashMap<Short, String>());

		log.debug(LogLevels.DEBUG, "Started Reason code cache initialization from database");
		try {
			loadReasonCodeLabelMap(reasonCodeLabelMapTemp);
			synchronized(INSTANCE) {
				reasonCodeLabelMap = reasonCodeLabelMapTemp;
			}
			log.debug(LogLevels.DEBUG, "Completed Reason code cache initialization from database");	
		}catch (Exception e) {
			log.debug(LogLevels.ERROR, "Exception occurred while initializing reason code cache ", e);
		}
	}
	
	private void loadReasonCodeLabelMap(Map<String, Map<Short,String>> reasonCodeLabelMapTemp) {
		List<ReasonCodeEntity> reasonCodeEntityList = fetchReasonCodeEntityListFromDB();
		for(ReasonCodeEntity reasonCodeEntity : reasonCodeEntityList) {
			// Every category other than NOT_READY, not only LOGOUT, is filed under Logout; when a
			// code repeats within a state, the label of the last entity wins.
			String category = Constants.REASON_CATEGORY_NOT_READY.equals(reasonCodeEntity.getReasonCodeEntityPK().getCategory()) ?  Constants.AGENT_STATE_NOT_READY : Constants.AGENT_STATE_LOGOUT;
			reasonCodeLabelMapTemp.get(category).put(reasonCodeEntity.getReasonCodeEntityPK().getCode(), reasonCodeEntity.getLabel());
		}
	}

	private List<ReasonCodeEntity> fetchReasonCodeEntityListFromDB() {
		ReasonCodeDAO dao = (ReasonCodeDAO) Provider.getDAO("ReasonCodeDAO");
		return new ArrayList<ReasonCodeEntity> (dao.getReasonCodes().values());
	}
	
	public Optional<String> fetchLabelFromCache(String category, String reasonCode) {
		String reasonLabel = null;
		// Null before the first successful initialization, and in that case the result is absent.
		if (reasonCodeLabelMap != null) {
			Map<Short, String> rcLabelMap = reasonCodeLabelMap.get(category);
			if (rcLabelMap != null) {
				// reasonCode must parse as a short; text such as 12a or 40000 throws
				// NumberFormatException to the caller.
				reasonLabel = rcLabelMap.get(Short.parseShort(reasonCode));
			}
		}
		return Optional.fromNullable(reasonLabel);
	}
}
