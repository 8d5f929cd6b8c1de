/*
 * Keeps event publishing active only on the node that is master for the engine service. On
 * becoming master it reads the stored configuration. If publishing is enabled, it creates a token,
 * starts a token watcher, registers the contact handler on the event queue and builds the
 * communication service that the delegator publishes through. Losing mastership, or a call to
 * destroy, unregisters the handler and stops the watcher. Configuration, token and service are
 * shared instance state, and refreshSaasToken needs cjassConfig to have been loaded by readConfig
 * first.
 */
package com.cisco.wf.cjaas;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.MasterEvent;
import com.cisco.cluster.MasterListener;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.CJaaSConfigDAO;
import com.cisco.persistence.dto.CJaaSConfig;
import com.cisco.persistence.entities.CJaaSConfigEntity;
import com.cisco.services.Services;
import com.cisco.uccx.rest.client.cjaas.CJaaSCommunicationService;
import com.cisco.uccx.rest.client.cjaas.CJaaSCommunicationServiceImpl;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.rmcm.ContactMgr;

public class CJaaSServiceInitializer implements MasterListener {

	private static final CJaaSServiceInitializer INSTANCE = new CJaaSServiceInitializer();
	private static final Log cmLog = ContactMgr.instance().getLogObject();
	private CJaaSConfigDAO cJaaSConfigDAO = null;
	/**
	 * Id of this node, set in init and compared against the node of each mastership event.
	 */
	private int localNodeId;
	private String token = null;
	/**
	 * Created by refreshSaasToken or by masterActivity and returned to the delegator by
	 * getService; slaveActivity leaves it in place.
	 */
	private CJaaSCommunicationService cjaasService;

	public CJaaSConfig cjassConfig = null;
	private CJaaSTokenWatcher cjaasTokenWatcher;

	private CJaaSServiceInitializer() {
	}

	public static CJaaSServiceInitializer getInstance() {
		return INSTANCE;
	}

	public void init() {
		try {

			// Checks the engine service on the local node. Errors anywhere in init, including from
			// the cluster lookups, are caught as Throwable and only logged.
			boolean isSubsystemIsMaster = Cluster.getCluster().getLocalNode().getService("Cisco Unified CCX Engine")
					.isMaster();

			cmLog.debug("CJaaSServiceInitializer: Master status:" + isSubsystemIsMaster);

			// Set before masterActivity runs and before the listener is added, so log lines and
			// later mastership events compare against this node's id.
			localNodeId = Cluster.getCluster().getLocalNode().getId();
			if (isSubsystemIsMaster) {
				masterActivity();

			}

			// Registered after the initial check, so later elections, drops and removals of the
			// engine master reach the callbacks below.
			Cluster.getCluster().getMaster("Cisco Unified CCX Engine").addMasterListener(this);
		} catch (Throwable th) {
			cmLog.debug("CJaaSServiceInitializer: error occured in init method--" + th.getMessage());

		}
	}

	public void destroy() {
		slaveActivity();
	}

	public void masterDropped(MasterEvent event) {

		int eventNodeId = event.getService().getNode().getId();
		cmLog.debug("CJaaSServiceInitializer:masterDropped for the node id " + eventNodeId);
		// Events for other nodes are only logged; masterElected and masterRemoved use the same
		// local-node filter.
		if (eventNodeId == localNodeId) {
			cmLog.debug("CJaaSServiceInitializer:masterDropped for current the node " + localNodeId);
			slaveActivity();
		}

	}

	public void masterElected(MasterEvent event) {

		int eventNodeId = event.getService().getNode().getId();
		cmLog.debug("CJaaSServiceInitializer:masterElect for the node id " + eventNodeId);

		if (eventNodeId == localNodeId) {
			cmLog.debug("CJaaSServiceInitializer:masterElected for current the node " + localNodeId);
			masterActivity();

		}

	}

	public void masterRemoved(MasterEvent event) {

		int eventNodeId = event.getService().getNode().getId();
		cmLog.debug("CJaaSServiceInitializer:masterRemoved for the node id " + eventNodeId);

		if (eventNodeId == localNodeId) {

			cmLog.debug("CJaaSServiceInitializer:masterRemoved for current the node " + localNodeId);
			slaveActivity();

		}
	}

	private void createToken() {
		try {
			cmLog.debug("CJaaSServiceInitializer:createToken");
			// The token comes first because refreshSaasToken also creates the service when none
			// exists, and the watcher starts only after a token has been made.
			refreshSaasToken();
			int validityinhours = cjassConfig.getTokenvalidityinhours();
			cmLog.debug("CJaaSServiceInitializer:validityinhours " + validityinhours);
			// The watcher gets the configured validity in hours, and slaveActivity later stops it.
			cjaasTokenWatcher = new CJaaSTokenWatcher(validityinhours);
			cjaasTokenWatcher.start();

		} catch (Exception e) {
			cmLog.debug("Exception while create token: " + e.getMessage());
			// Rethrown so that masterActivity skips registering the handler and building the
			// service when token creation fails.
			throw new RuntimeException(e);
		}
	}

	private void readConfig() {
		cmLog.debug("CJaaSServiceInitializer: readConfig()");

		cJaaSConfigDAO = (CJaaSConfigDAO) Provider.getDAO(CJaaSConstants.CJaaS_Config_DAO);
		// Only the row with id 1 is read. A missing row clears cjassConfig and throws, and
		// masterActivity catches and logs that.
		CJaaSConfigEntity cjassConfigEntity = cJaaSConfigDAO.readById(1);

		if (cjassConfigEntity != null) {
			cmLog.debug("CJaaSServiceInitializer: Transforming cjassConfigEntity to cjaasconfig dto object");
			cjassConfig = getTransform(cjassConfigEntity);
		} else {
			cmLog.debug("CJaaSServiceInitializer:unable to read default config");
			cjassConfig = null;
			throw new RuntimeException("Unable to read data from DataBase");
		}
	}

	/**
	 * Copies the id and profile id from the entity's composite key and the remaining settings
	 * field for field into a new DTO; the entity must not be null.
	 */
	public CJaaSConfig getTransform(CJaaSConfigEntity cjaasConfigEntity) {

		CJaaSConfig cjaasConfig = new CJaaSConfig();
		cjaasConfig.setId(cjaasConfigEntity.getIdPK().getId());
		cjaasConfig.setProfileId(cjaasConfigEntity.getIdPK().getProfileid());

		cjaasConfig.setEnable(cjaasConfigEntity.isEnable());
		cjaasConfig.setHostname(cjaasConfigEntity.getHostname());
		cjaasConfig.setClientSecret(cjaasConfigEntity.getClientsecret());
		cjaasConfig.setPort(cjaasConfigEntity.getPort());
		cjaasConfig.setProxyenable(cjaasConfigEntity.isProxyenable());
		cjaasConfig.setProxyhostname(cjaasConfigEntity.getProxyhostname());
		cjaasConfig.setProxyport(cjaasConfigEntity.getProxyport());
		cjaasConfig.setClientSecret(cjaasConfigEntity.getClientsecret());
		cjaasConfig.setOrganization(cjaasConfigEntity.getOrganization());

		cjaasConfig.setNamespace(cjaasConfigEntity.getNamespace());
		cjaasConfig.setService(cjaasConfigEntity.getService());
		cjaasConfig.setPermission(cjaasConfigEntity.getPermission());
		cjaasConfig.setKeyname(cjaasConfigEntity.getKeyname());
		cjaasConfig.setTokenvalidityinhours(cjaasConfigEntity.getTokenvalidityinhours());
		return cjaasConfig;
	}

	private void masterActivity() {
		try {
			cmLog.debug("CJaaSServiceInitializer: begins master node activity for node " + localNodeId);
			// readConfig throws when no row exists, so cjassConfig is non-null on the next line.
			readConfig();
			cmLog.debug("CJaaSServiceInitializer:readConfig data: " + cjassConfig.toString());
			if (cjassConfig.isEnable()) {
				createToken();
				// Registering after createToken means contact events reach the delegator only once
				// a token and a service exist.
				Services.getServices().getEventQueue().addEventListener(CJAASContactHandler.getInstance(),
						ContactEvent.class);
				// Replaces the service that refreshSaasToken may already have created. Token
				// creation has succeeded when this line is reached.
				this.cjaasService = new CJaaSCommunicationServiceImpl(cjassConfig, token);

			} else {
				cmLog.debug(
						"CJaaSServiceInitializer: unable to comeplete the master activity either cjaas configuration is not done or it is not enabled");
			}

		} catch (Exception e) {
			cmLog.debug("Error while master activity:" + e);
		}
		

	}

	private void slaveActivity() {
		cmLog.debug("CJaaSServiceInitializer: begins slave node activity for node " + localNodeId);
		// Unregisters the same handler instance added in masterActivity. This also runs when the
		// node never registered it, for example when called from destroy.
		Services.getServices().getEventQueue().removeEventListener(CJAASContactHandler.getInstance(),
				ContactEvent.class);

		if (this.cjaasTokenWatcher != null) {
			// Stops the watcher by clearing its flag and interrupting it, then drops the reference
			// so that a later master activity starts a new one.
			cjaasTokenWatcher.setTokenWatcher(false);
			cjaasTokenWatcher.interrupt();
			cjaasTokenWatcher = null;
		}

	}

	public CJaaSCommunicationService getService() {
		return this.cjaasService;
	}

	public void refreshSaasToken() {
		// Splits the configured hours into days and leftover hours for the token call: 50 hours
		// gives 2 days and 2 hours, and 24 gives 1 day and 0 hours.
		int validityHours = cjassConfig.getTokenvalidityinhours() % 24;
		int validityDays = cjassConfig.getTokenvalidityinhours() / 24;
		this.token = CreateSASToken.getInstance().createSasToken(cjassConfig.getClientSecret(),
				cjassConfig.getOrganization(), cjassConfig.getNamespace(), cjassConfig.getService(),
				cjassConfig.getPermission(), cjassConfig.getKeyname(), validityDays, validityHours);

		cmLog.debug("CJaaSServiceInitializer: token refreshed");
		// The service is created only when none exists yet; otherwise the new token is pushed into
		// the existing service.
		if (this.cjaasService == null) {
			this.cjaasService = new CJaaSCommunicationServiceImpl(cjassConfig, token);

		}

		this.cjaasService.setToken(this.token);
	}
}
