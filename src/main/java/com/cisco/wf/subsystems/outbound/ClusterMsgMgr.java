package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.cluster.ConvergenceListener;
import com.cisco.cluster.Element;
import com.cisco.cluster.ElementEvent;
import com.cisco.cluster.ElementListener;
import com.cisco.cluster.Master;
import com.cisco.cluster.MasterEvent;
import com.cisco.cluster.Node;
import com.cisco.cluster.NodeEvent;
import com.cisco.cluster.NodeIdChangedEvent;
import com.cisco.cluster.NodeListener;
import com.cisco.cluster.Service;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.reporting.SIPRealTimeDataManager;
import com.cisco.wf.subsystems.outbound.job.ContactImportJob;
import com.cisco.wfframework.engine.schedule.JobScheduler;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quartz.SchedulerException;

/**
 *
 *  The ClusterMsgMgr class is responsible for handling incoming convergence
 *  events and database change events.  Based on the condition of the system it
 *  will either bring the outbound subsystem online or take it offline.
 *
 */

public class ClusterMsgMgr
    implements ConvergenceListener, ElementListener, NodeListener, 
        LogLevels, LogRealTimeFailures, Mnemonics
{    
    /**
     * Log facility name used by cmmLog.
     */
    private static final String SUB_FACILITY_NAME = "SS_OB";

    private static ClusterMsgMgr  instance = null;

    private static Log cmmLog = null;

    ///////////////////////////////////////////////////////////////////////
    //
    // This portion of the clustering state is called "server_state" by
    // CRS.  This is the state that dictates if we are master or standby
    // for the engine.
    //
    ///////////////////////////////////////////////////////////////////////
    private int  server_state;     // 1 = standby, 2 = active 
    private static final int STANDBY  = 1;
    private static final int ACTIVE   = 2;


    ///////////////////////////////////////////////////////////////////////
    //
    // This portion of the clustering state is called "ob_state" by
    // CRS.  This is the state that dictates if the outbound subsystem
    // is in service or out of service.
    //
    ///////////////////////////////////////////////////////////////////////
    private int  ob_state;         // 1 = in service, 2 = out of service 
    private static final int IN_SERVICE = 1;
    private static final int OUT_OF_SERVICE = 2;

    // this table holds the state of the db service per node.
    // for key to this table look at nodeAdded()
    private Hashtable serviceStatesPerNode;

    ///////////////////////////////////////////////////////////////////////
    //
    //
    // Public Methods
    //
    //
    ///////////////////////////////////////////////////////////////////////

    ClusterMsgMgr()
    {
        ///////////////////////////////////////////////////////////////////
        // Configure the state math used to turn the subsystem on and off
        ///////////////////////////////////////////////////////////////////
	server_state = STANDBY;
        ob_state = OUT_OF_SERVICE ;

        serviceStatesPerNode = null;
    }


    /**
     * Creation is lazy and synchronized, so every caller shares one instance.
     */
    public static synchronized ClusterMsgMgr instance()
    {
        if (instance == null) {
            instance = new ClusterMsgMgr();
        }
        return instance;
    }

    public synchronized final void init()
    {
        //////////////////////////////////////////////////////////////////////
        // Set all variables to initial state
        /////////////////////////////////////////////////////////////////////
	server_state = STANDBY;
        ob_state = OUT_OF_SERVICE ;

        // The constructor leaves the table null. init() must run before any callback or
        // canWriteToDatabase() touches it.
        serviceStatesPerNode = new Hashtable(1);
        // The executor is created before start() registers the convergence listener. A
        // convergenceCompleted callback can therefore always submit its job.
        if (convergenceCompletedExecutor != null) {
            convergenceCompletedExecutor.shutdown();
        }
        convergenceCompletedExecutor = Executors.newSingleThreadExecutor();
	    
        // The log must exist before start(), because start() and every callback log through
        // cmmLog.
        initTracingService();

        start();
    }

    private void initTracingService()
    {
        cmmLog = Log.getLog(SUB_FACILITY_NAME);
    }


    //////////////////////////////////////////////////////////////////////
    // starts this class, hooking up all the necessary listeners.
    //////////////////////////////////////////////////////////////////////
    public synchronized void start()
    {
        // Node, element and convergence callbacks are synchronized on this instance. Any that
        // arrive during the scan below wait until start() returns and the table is complete.
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start()");
        NodeToDBState dbStates = null;

        // add the node listeners to get the node added and removed events.
        // add the service listeners to the local services of these nodes
        Node.addAllNodeListener(this);
        Cluster cluster = Cluster.getCluster();

	//////////////////////////////////////////////////////////////////////
	// check for all existing nodes and put in the state table; key
	// will be the nodeID and the values are the database service states
	//////////////////////////////////////////////////////////////////////
	for (Iterator in = cluster.getNodes(); in.hasNext();) {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - checking node");
            Node node = (Node) in.next();

            // get the database service
            Service crs_sql = node.getService("Cisco Unified CCX Database");

            if (crs_sql == null) {
                if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - node does not have database services");
                continue;
            }

	    // add element listeners to get service events to this node's database
	    if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - adding database listeners");
	    crs_sql.addElementListener(this);

	    // check the state of the services, and put into rows in a table for this node.
            if (cmmLog.isEnabled(DEBUG)) cmmLog.debug("ClusterMsgMgr.start() - checking states");
	    dbStates = new NodeToDBState(node.getId());

	    // 2 is recorded as in service. Every other state is recorded as 3, out of service.
	    if (crs_sql.getState() == 2) {
		dbStates.setSqlSrvrConfigState(2);
	    }
	    else {
		dbStates.setSqlSrvrConfigState(3);
	    }
	    serviceStatesPerNode.put(node.getId(), dbStates);
	}

	// add this master listener to get to know when i go from standby to active
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - adding convergence listener");
        cluster.getConvergence("Cisco Unified CCX Engine").addConvergenceListener(this);

         // figure out what my state is and go from there
        Service engine = cluster.getLocalService();

	if (engine.isMaster()) {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - engine is master");
	    server_state = ACTIVE;
	}
	else if (engine.isMaster() == false) {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - engine is NOT master");
	    Master master = Cluster.getCluster().getMaster("Cisco Unified CCX Engine");
	    Service masterService = master.getService();

	    // There may be no current master service. Then no hostname is passed on.
	    if( masterService != null) {
		String hostname = masterService.getNode().getAddress().getHostAddress();
		SIPRealTimeDataManager.instance().offline(hostname);
	    }

	    server_state = STANDBY;
	}

	// if everything is good go online, if not leave in standby
	if (isMaster() && isOBMasterUp()) {
           if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.start() - going ONLINE");
	   setComponentsOnline();
	}
        else if (isOBMasterUp()) {
            // in this case i might be on the standby with the database up
            // i will talk to my local outbound subsystem to let him know that
            // he can go in service.
            SubsystemOutbound.instance().setInService();
        }
    }


    //////////////////////////////////////////////////////////////////////
    // Stops this class. Removes all listeners.
    //////////////////////////////////////////////////////////////////////
    public void destroy()
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.destroy()");

        // The MasterEvent, node, convergence and database element listeners are removed here. The
        // database service listener is removed only on nodes that still have that service.
        com.cisco.services.Services.getServices().getEventQueue().removeEventListener(this, MasterEvent.class);
        Node.removeAllNodeListener(this);

	Cluster cluster = Cluster.getCluster();
	cluster.getConvergence("Cisco Unified CCX Engine").removeConvergenceListener(this);

	for (Iterator in = cluster.getNodes(); in.hasNext();) {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.destroy() - find node");
            Node node = (Node) in.next();

            // get the database service
            Service crs_sql = node.getService("Cisco Unified CCX Database");

            if (crs_sql != null) {
                crs_sql.removeElementListener(this);
            }
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.destroy() - remove database listeners");
        }
        if (convergenceCompletedExecutor != null) {
            convergenceCompletedExecutor.shutdown();
        }
    }

    /////////////////////////////////////////////////////////////////////
    // check if the all the database services are up or not.  It is up
    // only if all the services on all the nodes are in service.
    /////////////////////////////////////////////////////////////////////
    public boolean canWriteToDatabase() {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.canWriteToDatabase()");

        boolean canWriteToDatabase = true;


        // An empty table counts as writable. Every node is checked, so each down node is logged,
        // not just the first.
        for (Enumeration keys = serviceStatesPerNode.keys(); keys.hasMoreElements();) {
            Integer nodeID = (Integer) keys.nextElement();
            NodeToDBState dbStates = (NodeToDBState) serviceStatesPerNode.get(nodeID);

            if (dbStates != null && dbStates.isDatabaseUp() == false) {
                if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.canWriteToDatabase() - nodeID " + nodeID.intValue() + " has services down");
                canWriteToDatabase = false;
            }
        }
        
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.canWriteToDatabase() returns " + canWriteToDatabase);
        return canWriteToDatabase;
    }


    /////////////////////////////////////////////////////////////////////
    // true if i am in master state
    /////////////////////////////////////////////////////////////////////
    public boolean isMaster()
    {
        boolean master = false;
        
        // This reports the cached role, set by start() and by convergence jobs, not a fresh query
        // to the cluster.
        if (server_state == ACTIVE) {
            master = true;
        }
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.isMaster() returns " + master);
        return master;
    }


    /////////////////////////////////////////////////////////////////////
    // true if the outbound subsystem is IN SERVICE
    /////////////////////////////////////////////////////////////////////
    private boolean isObOnline()
    {
        boolean obInService = false;
        
        if (ob_state == IN_SERVICE) {
            obInService = true;
        }
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.isObOnline() returns " + obInService);
        return obInService;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //
    // Defined in ConvergenceListener
    //
    //
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void convergenceStarted(ConvergenceEvent event)
    {
    }


    /////////////////////////////////////////////////////////////////////
    // DESCRIPTION:
    //      convergenceCompleted is called when the CRS Master is ready.
    //      The event is handled asynchronously by a ConvergenceCompletedJob.
    //
    /////////////////////////////////////////////////////////////////////

    public void convergenceCompleted(ConvergenceEvent event)
    {

        if (cmmLog.isEnabled( DEBUG )) {
            cmmLog.debug("ClusterMsgMgr.convergenceCompleted() - received " + event);
            cmmLog.debug("ClusterMsgMgr.convergenceCompleted() - Sending the ConvergenceCompletedJob to the executor.");
        }
        ConvergenceCompletedJob runJob = new ConvergenceCompletedJob(event);
        // A single-thread executor runs convergence jobs one at a time, in arrival order. The
        // listener thread returns at once instead of waiting for the outbound subsystem to go
        // online or offline.
        if (!convergenceCompletedExecutor.isShutdown()) {
            convergenceCompletedExecutor.execute(runJob);
        }
    }

    private void handleContactImportSchedule() {
        if(Cluster.getCluster().getLocalService().isMaster()) {
            cmmLog.debug("Master Scheduling ContactImportJob");
            scheduleImportContactForCampaigns();
        }
        else {
            // Deletes everything deleteAllJobs removes from the shared scheduler, not only contact
            // import jobs. A scheduler failure is only logged.
            cmmLog.debug("Non-master deleting the jobs");
            deleteJobs();            
        }
    }

    private void deleteJobs() {
        try {
            JobScheduler.INSTANCE.deleteAllJobs();
        } catch (SchedulerException e) {
            cmmLog.debug("deleteJobs:SchedulerException caught while deleteAllJobs",e);
        }
    }

    @SuppressWarnings("unchecked")
    private void scheduleImportContactForCampaigns() {
        try {
            cmmLog.debug("scheduleImportContactForCampaigns()");
            Config[] campaigns = CampaignConfig.getAllCampaigns();
            // A scheduling failure is caught per campaign, so the campaigns after it are still
            // scheduled.
            for(Config campaign : campaigns) {
                CampaignConfig campaignConfig = (CampaignConfig) campaign;
                if(campaignConfig.isAutomaticScheduleEnabled()) {
                    try {
                        scheduleContactImportJob(campaignConfig);
                    } catch (SchedulerException e) {
                        cmmLog.debug("scheduleImportContactForCampaigns:SchedulerException caught while scheduling Job",e);
                    }
                }
            }
        } catch (ConfigException e) {
            cmmLog.debug("scheduleImportContactForCampaigns:ConfigException caught",e);
        } catch (ClassNotFoundException e) {
            cmmLog.debug("scheduleImportContactForCampaigns:ClassNotFoundException caught ",e);
        } catch (IOException e) {
            cmmLog.debug("scheduleImportContactForCampaigns:IOException caught ",e);
        }
    }

    private void scheduleContactImportJob(CampaignConfig campaignConfig) throws SchedulerException {
        final String JOB_NAME_TEMPLATE = "ContactImport-Campaign-{0}";
        final String CAMPAIGN_ID_KEY   = "CampaignID";
        // The ID is turned into a String first, because MessageFormat would format a bare number
        // with grouping. Example: campaign 1234 gives "ContactImport-Campaign-1234", not
        // "ContactImport-Campaign-1,234".
        String jobName = MessageFormat.format(JOB_NAME_TEMPLATE,String.valueOf(campaignConfig.getCampaignID()));

        // The map is immutable, so the scheduled job data cannot be changed after it is built.
        Map<String,String> jobData = new ImmutableMap.Builder<String,String>()
                                    .put(CAMPAIGN_ID_KEY, String.valueOf(campaignConfig.getCampaignID()))
                                    .build();
        // The schedule time is taken as milliseconds since the epoch.
        Date scheduledDate = new Date(campaignConfig.getScheduleTime());

        // repeat interval is configured in hours
        long repeatIntervalInMillis = campaignConfig.isAllowRepeat() ? campaignConfig.getRepeatInterval()* 3600000L : 0;
        cmmLog.debug("scheduleContactImportJob() Scheduling ConatctImportjob: jobName: " + jobName
                + " :jobData: " + jobData
                + " :scheduledDate: " + scheduledDate
                + " :RepeatInterval: " + repeatIntervalInMillis);
        
        // The job is scheduled with the campaign ID as its only job data, starting at the
        // configured time.
        JobScheduler.INSTANCE.scheduleJob(ContactImportJob.class, jobName, jobData, scheduledDate, repeatIntervalInMillis);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //
    // Defined in ConvergenceListener
    //
    //
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void convergenceRemoved(ConvergenceEvent event)
    {
    }


    //////////////////////////////////////////////////////////////////////
    //
    //
    // Defined in ElementListener
    //
    //
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementInitializing(ElementEvent event)
    {
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementInService(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementInService()");

        Element element = event.getElement();
        Service service = (Service) element;

	if (service != null) {
            int nodeID = service.getNode().getId();
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementInService() for node " + nodeID);

	    // The lookup autoboxes the int ID to Integer, matching the keys stored by start() and
	    // nodeAdded().
	    NodeToDBState dbStates = (NodeToDBState) this.serviceStatesPerNode.get(nodeID);

	    // update state of the database service for this node
	    if ("Cisco Unified CCX Database".equals(service.getName())) {
                if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementInService() service = CRS_SQL_SERVER_CONFIG");
	        // Only a change from out of service (3) to in service (2) acts here, so duplicate
	        // in-service events do nothing.
	        if (dbStates.getSqlSrvrConfigState() == 3) {
                    if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementInService() CRS_SQL_SERVER_CONFIG from OOS to IS");
			dbStates.setSqlSrvrConfigState(2);
                        if (isMaster() && isOBMasterUp()) {
                            if (isObOnline() == false) {
                                setComponentsOnline();
                            }
                        }
                        else if (isOBMasterUp()) {
                            // in this case i must be on the standby with the database up
                            // i will talk to my local outbound subsystem to let him know that
                            // he can go in service.
                            SubsystemOutbound.instance().setInService();
                        }
                        
		}    
	    }
	}
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementPartialService(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementPartialService()");
        // Partial service is treated the same as full loss of the database service.
        elementOutOfService(event);
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementOutOfService(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementOutOfService()");
        Element element = event.getElement();
        Service service = (Service) element;

        if (service != null) {
            int nodeID = service.getNode().getId();
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementOutOfService() for node " + nodeID);

            NodeToDBState dbStates = (NodeToDBState) this.serviceStatesPerNode.get(nodeID);

            if (service != null) {
                if ("Cisco Unified CCX Database".equals(service.getName())) {
                    if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementOutOfService() service = CRS_SQL_SERVER_CONFIG");
                    // Only a change from in service (2) to out of service (3) acts here, so
                    // repeated down events for the same node are ignored. A node whose state is
                    // still -1 is never updated.
                    if (dbStates.getSqlSrvrConfigState() == 2) {
                        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementOutOfService() CRS_SQL_SERVER_CONFIG from IS to OOS");
                        dbStates.setSqlSrvrConfigState(3);

                        // check if the node whose db service we are checking is the publisher
                        int pubNodeID = Cluster.getCluster().getDBPublisherNode().getId();

                        // Only losing the publisher's database changes the outbound state. A
                        // subscriber going down is only recorded in the table.
                        if (nodeID == pubNodeID) {
                            if (isObOnline()) {
                                setComponentsOffline();
                            }
                            else {
                                // in this case i must be on the standby with the database down
                                // i will talk to my local outbound subsystem to let him know that
                                // he can go out of service.
                                SubsystemOutbound.instance().setOutOfService();
                            }
                        }
                    }
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementShuttingDown(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementShuttingDown()");
        // Shutting down, shutdown, removed and unknown all go through the out-of-service path.
        elementOutOfService(event);
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementShutdown(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementShutdown()");

        elementOutOfService(event);
    }


    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementDisabled(ElementEvent event)
    {
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementRemoved(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementRemoved()");

        elementOutOfService(event);
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void elementUnknown(ElementEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.elementUnknown()");
	elementOutOfService(event);
    }


    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void nodeJoining(NodeEvent event)
    {
    }


    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void nodeLeaving(NodeEvent event)
    {
    }


    //////////////////////////////////////////////////////////////////////
    // a node is removed from the cluster.  In response remove the
    // database service states for that node, re-evaluate the outbound
    // state, and remove the listener on the node's database service.
    //////////////////////////////////////////////////////////////////////
    public synchronized void nodeRemoved(NodeEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeRemoved()");

        Node node = event.getNode();
        NodeToDBState dbStates = (NodeToDBState) this.serviceStatesPerNode.get(node.getId());

	if (dbStates != null) {
	    // remove the nodeID->db services row in the database services map
	    this.serviceStatesPerNode.remove(Integer.valueOf(node.getId()));
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeRemoved() ID:" + node.getId());
                        
            // Outbound is brought online only if this node is master and outbound is not already
            // online. Otherwise the local subsystem is told it may go in service when the
            // publisher database is up.
            if ((isOBMasterUp()) && (isMaster()) && (isObOnline() == false)) {
                setComponentsOnline();
            }
            else if (isOBMasterUp()) {
                // in this case i must be on the standby with the database up
                // i will talk to my local outbound subsystem to let him know that
                // he can go in service.
                SubsystemOutbound.instance().setInService();
            }

            // remove the node listeners to the services which generate events to this listener,
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeRemoved() - removing listeners");
	    Service crs_sql = node.getService ("Cisco Unified CCX Database");

            // The listener comes off last. Nodes that never had a table entry are skipped
            // entirely, listener included.
            if (crs_sql != null) {
                crs_sql.removeElementListener(this);
            }
	}
    }


    //////////////////////////////////////////////////////////////////////
    // get the state elements of interest and notify the manager
    //////////////////////////////////////////////////////////////////////
    public synchronized void nodeAdded(NodeEvent event)
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeAdded()");
        Node node = event.getNode();

	// get the database service and check if the database stuff is running
        Service crs_sql = node.getService("Cisco Unified CCX Database");

        // A node without the database service is neither tracked nor listened to.
        if (crs_sql == null) {
            if (cmmLog.isEnabled(DEBUG)) cmmLog.debug("ClusterMsgMgr.nodeAdded() node does not have database services");
            return;
        }
            
	// service listeners
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeAdded() - add database listeners");
	crs_sql.addElementListener(this);

	// db services for this node configured
	NodeToDBState dbStates = new NodeToDBState(node.getId());
			 
	if (crs_sql.getState() == 2) {
	    dbStates.setSqlSrvrConfigState(2); 
	}
	else {
	    dbStates.setSqlSrvrConfigState(3);    
	}
			
	this.serviceStatesPerNode.put(node.getId(), dbStates);


	// initial state setting of the OB subsystem
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeAdded() - check database states");
        // A new node forces a full re-check. The local subsystem is told in or out of service even
        // when the outbound state does not change.
        if (isOBMasterUp()) {
            if (isMaster() && (isObOnline() == false)) {
                setComponentsOnline();
            }
            else {
                // in this case i must be on the standby with the database up
                // i will talk to my local outbound subsystem to let him know that
                // he can go in service.
                SubsystemOutbound.instance().setInService();
            }
        }
        else {
            if (isObOnline()) {
                setComponentsOffline();
            }
            else {
                // in this case i must be on the standby with the database down
                // i will talk to my local outbound subsystem to let him know that
                // he can go out of service.
                SubsystemOutbound.instance().setOutOfService();
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    // move the database service states of the node to its new node ID
    //////////////////////////////////////////////////////////////////////
    public synchronized void nodeIdChanged(NodeIdChangedEvent event)
    {
        int oldNodeID = event.getOldNodeId();
	Node node = (Node) event.getNode();
        int newNodeID = node.getId();
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.nodeIdChanged() old:" + oldNodeID + ", new:" + newNodeID);

	// The entry moves under the new ID. If the old ID was never tracked, nothing is added.
	NodeToDBState dbStates = (NodeToDBState) this.serviceStatesPerNode.remove(Integer.valueOf(oldNodeID));

	if (dbStates != null) {
	    this.serviceStatesPerNode.put(newNodeID,dbStates);
	}
    }


    //////////////////////////////////////////////////////////////////////
    // ignoring this API
    //////////////////////////////////////////////////////////////////////
    public synchronized void nodeConfigurationChanged(NodeEvent event)
    {
    }
    

    //////////////////////////////////////////////////////////////////////
    //
    //
    // Private methods
    //
    //
    //////////////////////////////////////////////////////////////////////
 
    ///////////////////////////////////////////////////////////////////
    //    
    //   This method brings all the components for outbound to IN_SERVICE
    //   state.
    //
    ///////////////////////////////////////////////////////////////////
    private void setComponentsOnline()
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.setComponentsOnline()");
        // The state is set before the subsystem call, so isObOnline() reads true from here on.
        ob_state = IN_SERVICE;
        SubsystemOutbound.instance().online();
        com.cisco.cluster.License lic = com.cisco.cluster.Cluster.getCluster().getLicense();
        // The SIP real-time data manager is brought online only when the OUTBOUND_IVR license
        // checkout succeeds.
        boolean IVREnabled = lic.checkout("OUTBOUND_IVR");
        if (IVREnabled) {
            com.cisco.wf.reporting.SIPRealTimeDataManager.instance().online();
        }
    }

    ///////////////////////////////////////////////////////////////////
    //    
    //   This method should bring all the components for outbound to OUT_OF_SERVICE
    //   state.
    //
    ///////////////////////////////////////////////////////////////////
    private void setComponentsOffline()
    {
        if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.setComponentsOffline()");
        // The state is set outside the try block, so it reads out of service even if the shutdown
        // calls below throw.
        ob_state = OUT_OF_SERVICE;

	try {
	    SubsystemOutbound.instance().offline();
	    com.cisco.cluster.License lic = com.cisco.cluster.Cluster.getCluster().getLicense();
	    boolean IVREnabled = lic.checkout("OUTBOUND_IVR");
	    if (IVREnabled) {
	    	Master master = Cluster.getCluster().getMaster("Cisco Unified CCX Engine");
	    	Service masterService = master.getService();
	    	// The hostname stays null when there is no current master service, and null is passed
	    	// on as is.
	    	String hostname = null;
	        if (masterService != null) {
                    hostname = masterService.getNode().getAddress().getHostAddress();
                }
		com.cisco.wf.reporting.SIPRealTimeDataManager.instance().offline(hostname);
	    }
	}
	catch(Exception e) {
	    printStackTrace(e);
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.SubsystemOutbound.offline throws exception() " + e);
	}
    }

    private void printStackTrace(java.lang.Throwable e)
    {
        java.io.StringWriter debugWriter = new java.io.StringWriter();

        java.io.PrintWriter pw
            = new java.io.PrintWriter
            (new java.io.BufferedWriter(debugWriter), true);

        e.printStackTrace(pw);
        pw.flush();
        
        // The trace text is built either way, but it is written only when the log exists and DEBUG
        // is enabled.
        if (cmmLog != null && cmmLog.isEnabled(DEBUG)) {
            cmmLog.debug(debugWriter.toString());
        }
    }

    ///////////////////////////////////////////////////////////////////
    //    
    //   This method returns true if the OB master is up 
    //
    ///////////////////////////////////////////////////////////////////
    protected boolean isOBMasterUp()
    {
	boolean OBMasterUp = false;
            
	// make sure the OB master is in service.
	if (com.cisco.cluster.Cluster.getCluster().getDBPublisherNode().getService("Cisco Unified CCX Database").isActive() == true) {
	    OBMasterUp = true;
	}

	return OBMasterUp;
    }


    ///////////////////////////////////////////////////////////////////
    //
    //   The NodeToDBState class represents a table row mapping nodeIDs to their
    //   database service states.  The Node ID is per node.  The service states
    //   are per node.  The service state is 2 if IN SERVICE and 3 if it is
    //   OUT OF SERVICE.
    //
    //   A service state is a value indicating the health of a service, whether it is
    //   running, initializing, stopped, or special cases related to the health of
    //   the service (i.e.: it is stopped on purpose).
    //
    //////////////////////////////////////////////////////////////////////

    public class NodeToDBState {
        private int nodeID;
	private int crs_sql_srvr_config_state;
	

        public NodeToDBState()
        {
            nodeID  = -1;
            crs_sql_srvr_config_state = -1;
        }

        public NodeToDBState(int nodeID)
        {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("NodeToDBState.NodeToDBState() for node " + nodeID);
            this.nodeID = nodeID;
            crs_sql_srvr_config_state = -1;
        }

        public NodeToDBState(int nodeID, int crs_sql_srvr_config_state)
        {
            this.nodeID = nodeID;
            this.crs_sql_srvr_config_state   = crs_sql_srvr_config_state;
        }

        public int getNodeID()
        {
            return nodeID;
        }

	public int getSqlSrvrConfigState()
        {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("NodeToDBState.getSqlSrvrConfigState() for node " + nodeID + " returns " + crs_sql_srvr_config_state);
            return crs_sql_srvr_config_state;
	}

        // takes a service state value (2 = in service, 3 = out of service)
        public void setSqlSrvrConfigState(int crs_sql_srvr_config_state)
        {
            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("NodeToDBState.setSqlSrvrConfigState() for node " + nodeID + " to " + crs_sql_srvr_config_state);
            this.crs_sql_srvr_config_state = crs_sql_srvr_config_state;
        }
	

        public boolean isDatabaseUp() {
            boolean all_services_running = false;

            // Only 2 counts as up. Values 3 and -1 both mean down.
            if (crs_sql_srvr_config_state == 2) {
                all_services_running = true;
            }

            if (cmmLog.isEnabled(DEBUG))cmmLog.debug("NodeToDBState.isDatabaseUp() for node " + nodeID + " returns " + all_services_running);
            return all_services_running;
        }
    }

    private ExecutorService convergenceCompletedExecutor = null;

    private class ConvergenceCompletedJob implements Runnable {
        /**
         * The event is kept only so it can be logged.
         */
        private ConvergenceEvent event = null;

        public ConvergenceCompletedJob(ConvergenceEvent cevent) {
            this.event = cevent;
        }

        public void run() {
            // The time is measured only when DEBUG is enabled at entry.
            long enterTime = 0L;
            if (cmmLog.isEnabled(DEBUG)) {
                cmmLog.debug("ClusterMsgMgr.ConvergenceCompletedJob - run started " + event);
                enterTime = new java.util.Date().getTime();
            }

            // currently active and previously standby
            Service engine = Cluster.getCluster().getLocalService();

            // This job runs on the single executor thread and takes this object's lock, so it does
            // not interleave with the synchronized listener callbacks. Only a real role change acts
            // here: standby to master, or master to standby. A convergence that leaves the role
            // unchanged only reschedules or deletes import jobs.
            synchronized (ClusterMsgMgr.this) {
            if (engine.isMaster() && server_state == STANDBY) {
                if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.ConvergenceCompletedJob - going from standby to active");
                server_state = ACTIVE;

                // Outbound comes online on promotion only if the publisher database is up.
                // Otherwise it waits for an in-service event on the database.
                if (isOBMasterUp()) {
                    setComponentsOnline();
                }
            }
            // currently standby and previously active
            else if ((!engine.isMaster()) && server_state == ACTIVE) {
                if (cmmLog.isEnabled(DEBUG))cmmLog.debug("ClusterMsgMgr.ConvergenceCompletedJob - going from active to standby");
                server_state = STANDBY;

                // On demotion outbound goes offline only if it was online. Then, if the publisher
                // database is up, the local subsystem is told it may go in service as a standby.
                if (isObOnline()) {
                    setComponentsOffline();
                }

                // if the database is up i will talk to my local outbound
                // subsystem to let him know that he can go in service.

                if (isOBMasterUp() == true) {
                    SubsystemOutbound.instance().setInService();
                }
            }
            }
            if (cmmLog.isEnabled(DEBUG)) {
                long exitTime = new java.util.Date().getTime();
                long duration = exitTime-enterTime;
                cmmLog.debug("ClusterMsgMgr.ConvergenceCompletedJob handling took " +duration+" milliseconds");
            }
          // This runs after every completed convergence, even with no role change. It asks the
          // cluster for mastership directly instead of reading server_state, so it acts on the
          // live role.
          handleContactImportSchedule();
        }
    }

}
