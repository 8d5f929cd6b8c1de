package com.cisco.wf.reasoncode;

import static com.cisco.log.LogLevels.DEBUG;
import static com.cisco.log.LogLevels.ERROR;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ReasonCodeDAO;
import com.cisco.persistence.entities.ReasonCodeEntity;
import com.cisco.persistence.util.Util;
import com.cisco.uccx.rest.client.FinesseRestClient;
import com.cisco.uccx.rest.finesse.exception.FinesseReasonCodePullException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The callable is dedicated to sync reason codes from the Finesse server.
 * It handles full and partial sync and schedules a retry when the pull fails.
 */
public class ReasonCodeHandler implements Callable<Boolean> {
	/*  Logger for this	class	 */
	private final Log log = Log.getLog("REST_CLIENT");

	private boolean isRetry = false;

	private int retryDelayInSecs;

	private boolean dbWriteFailed = false;

	public ReasonCodeHandler(boolean shouldRetry, int newRetryDelayInSecs) {
		isRetry = shouldRetry;
		retryDelayInSecs = newRetryDelayInSecs;
	}

	/**
	 * Synchronize reason codes from the Finesse server.
	 *
	 * @return true if the synchronization is successful, false if not.
	 */
	@Override
	public Boolean call() {
		// Every failure is turned into false plus a scheduled retry, so this callable never
		// throws.
		boolean syncResult = true;
		try {

			pullReasonCodesFromFinesse();

		} catch (Exception e) {
			log.debug(ERROR, "call:  Failed to get reason codes from Finesse", e);
			// A retry run waits twice the given delay, e.g. 30 seconds become 60; a first run uses
			// the delay as given.
			ReasonCodeController.getInstance().retryPullReasonCodes(isRetry ? retryDelayInSecs * 2 : retryDelayInSecs);
			syncResult = false;
		}
		log.debug(ERROR, "call returning: " + syncResult);
		return syncResult;
	}

	/**
	 * Order matters: the since-time advances only after the database writes, so a failed pull or
	 * parse leaves it unchanged and the retry asks for the same window again.
	 */
	private void pullReasonCodesFromFinesse() throws FinesseReasonCodePullException {
		List<ReasonCodeEntity> reasonCodeEntityList = getReasonCodes();
		dbWriteFailed = false;
		updateReasonCodesToDatabase(reasonCodeEntityList);
		if (dbWriteFailed) {
			throw new IllegalStateException("Failed to store one or more reason codes");
		}
		updateLastUpdatedTime(reasonCodeEntityList);

		log.debug(DEBUG, "syncReasonCodes completed.");
	}

	private long updateLastUpdatedTime(List<ReasonCodeEntity> reasonCodeEntityList) {

		// pass this TS to client call for every further call
		long latestUpdatedRecordTS = findRecentlyUpdatedRecordTS(reasonCodeEntityList) / 1000;

		ReasonCodeController.getInstance().setTimeSince(latestUpdatedRecordTS);
		log.debug(DEBUG, "updateLastUpdatedTime latestUpdatedRecordTS: " + latestUpdatedRecordTS);
		return latestUpdatedRecordTS;
	}

	private XMLStreamReader getResponseCodesXML(long timeSince) throws FinesseReasonCodePullException {

		return new FinesseRestClient().getReasonCodesSinceTime(timeSince);
	}

	/**
	 * Get Reason codes from Finesse using rest client. Full sync happens during
	 * first time and then it happens partially.
	 *
	 * @return List of ReasonCodeEntity objects.
	 * @throws FinesseReasonCodePullException
	 */
	private List<ReasonCodeEntity> getReasonCodes() throws FinesseReasonCodePullException {

		List<ReasonCodeEntity> reasonCodeEntityList;
		// The full sync versus partial sync choice rests on this value kept by the controller.
		long timeSince = ReasonCodeController.getInstance().getTimeSince();

		log.debug(DEBUG, "getReasonCodes updated since " + timeSince);
		XMLStreamReader streamReader = null;

		try {
			final String RC_TAG_NAME = "ReasonCode";
			streamReader = getResponseCodesXML(timeSince);

			// Moves to the root start element before the loop.
			streamReader.nextTag();
			// For generic purpose, create a list out of reason codes XML
			reasonCodeEntityList = new ArrayList<>();
			// Each record starts from these defaults, so a missing child tag leaves code -1, null
			// text or inactive.
			short reasonCode = -1;
			String category = null, reasonLabel = null;
			Boolean active = false;
			Calendar lastModified = null;
			while (streamReader.hasNext()) {

				if (streamReader.isStartElement()) {
					String nodeName = streamReader.getLocalName();
					if (RC_TAG_NAME.equals(nodeName)) {
						// Reset all to default
						reasonCode = -1;
						category = null;
						reasonLabel = null;
						active = false;
						lastModified = null;
					} else {
						switch (nodeName) {
							case "code": {
								// A non-numeric or out-of-range code throws NumberFormatException;
								// it is not an XMLStreamException, so it reaches call() and causes
								// a retry.
								reasonCode = Short.valueOf(streamReader.getElementText());
								break;
							}
							case "category": {
								category = streamReader.getElementText();
								break;
							}
							case "label": {
								reasonLabel = streamReader.getElementText();
								break;
							}
							case "active": {
								active = Boolean.valueOf(streamReader.getElementText());
								break;
							}
							case "lastModified": {
								// The value is in seconds; unparsable text gives -1 and
								// lastModified stays null.
								long ticks = NumberUtils.toLong(streamReader.getElementText(), -1);
								if (ticks != -1) {

									lastModified = Util.convertToGMTCalendar(ticks * 1000);
								}
								break;
							}
						}
					}
				} else if (streamReader.isEndElement()) {
					// A record is added only at its closing tag, once all child tags have been
					// read.
					if (RC_TAG_NAME.equals(streamReader.getLocalName())) {
						reasonCodeEntityList.add(
								new ReasonCodeEntity(reasonCode, reasonLabel, category, active, lastModified));
					}
				}
				// getElementText leaves the reader on the child's end tag, so this step moves past
				// it.
				streamReader.next();
			}
		} catch (XMLStreamException e) {
			log.debug(ERROR, "getReasonCodes failed", e);
			throw new FinesseReasonCodePullException("Failed to pull reason codes from Finesse", e);

		} finally {
			if (streamReader != null) {
				try {

					streamReader.close();
				} catch (XMLStreamException ex) {
					log.debug(DEBUG, "failed to close the response stream", ex);
				}
			}
		}
		// The list holds records in document order and may be empty.
		return reasonCodeEntityList;
	}

	/**
	 * This is responsible for adding the new records and update existing records
	 * in database.
	 *
	 * @param reasonCodeEntityList
	 */
	private void updateReasonCodesToDatabase(List<ReasonCodeEntity> reasonCodeEntityList) {

		Map<String, ReasonCodeEntity> reasonCodeEntityMap = getAllReasonCodes();
		log.debug(DEBUG, "updateReasonCodesToDatabase #ReasonCode records from Database: " + reasonCodeEntityMap.size());
		// reasonCodeEntityMap should be compared with reasonCodeEntityList retrieved
		// from finesse
		if (!reasonCodeEntityMap.isEmpty()) {
			for (ReasonCodeEntity reasonCodeEntity : reasonCodeEntityList) {
				// The key is category followed by code, e.g. category "X" and code 12 give "X12";
				// a record is updated only if the map has that exact key.
				String key = reasonCodeEntity.getReasonCodeEntityPK().getCategory()
						+ reasonCodeEntity.getReasonCodeEntityPK().getCode();
				if (reasonCodeEntityMap.get(key) == null) {
					log.debug(DEBUG, "updateReasonCodesToDatabase:: createReasonCode " + reasonCodeEntity.getLabel());
					createReasonCode(reasonCodeEntity);
				} else {
					log.debug(DEBUG, "updateReasonCodesToDatabase:: updateReasonCode " + reasonCodeEntity.getLabel());
					updateReasonCode(reasonCodeEntity);
				}
			}
		} else {
			// create all in database
			log.debug(DEBUG, "updateReasonCodesToDatabase:: No  #ReasonCode records in the DB");
			for (ReasonCodeEntity reasonCodeEntity : reasonCodeEntityList) {
				log.debug(DEBUG, "updateReasonCodesToDatabase:: createReasonCode " + reasonCodeEntity.getLabel());
				createReasonCode(reasonCodeEntity);
			}
		}

		// The cache is rebuilt once, after all creates and updates have run.
		ReasonCodeCache.INSTANCE.initializeCache();
	}

	private Map<String, ReasonCodeEntity> getAllReasonCodes() {

		ReasonCodeDAO reasonCodeDAO = (ReasonCodeDAO) Provider.getDAO("ReasonCodeDAO");
		return reasonCodeDAO.getReasonCodes();
	}

	private void createReasonCode(ReasonCodeEntity reasonCodeEntity) {

		ReasonCodeDAO daoCreate = (ReasonCodeDAO) Provider.getDAO("ReasonCodeDAO");


		// Failures are logged and swallowed so one bad record does not stop the rest of the batch.
		try {

			daoCreate.txCreate(reasonCodeEntity);
		} catch (Exception e) {
			dbWriteFailed = true;
			log.debug(ERROR, "createReasonCode failed", e);
		}
	}

	private void updateReasonCode(ReasonCodeEntity reasonCodeEntity) {

		ReasonCodeDAO daoReplace = (ReasonCodeDAO) Provider.getDAO("ReasonCodeDAO");
		try {
			daoReplace.txReplace(reasonCodeEntity);
		} catch (Exception e) {
			dbWriteFailed = true;
			log.debug(ERROR, "updateReasonCode failed", e);
		}

	}

	/**
	 * Recently updated or latest reason code record should have highest last
	 * updated time.
	 *
	 * @param reasonCodeEntityList
	 * @return recently updated date in milliseconds
	 */

	private long findRecentlyUpdatedRecordTS(List<ReasonCodeEntity> reasonCodeEntityList) {
		// Sorts the caller's list in place, in descending natural order, so the first element is
		// taken as the newest.
		Collections.sort(reasonCodeEntityList, Collections.reverseOrder());

		// An empty list keeps the current since-time.
		if (reasonCodeEntityList.isEmpty()) {
			return ReasonCodeController.getInstance().getTimeSince() * 1000;
		}
		return reasonCodeEntityList.get(0).getDateInactive().getTime();
	}
}
