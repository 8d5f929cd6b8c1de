/*
 * Tracks whether this node is active or standby in the cluster and switches the subsystem
 * components online or offline to match. init sets the state to STANDBY and opens the log, then
 * either binds a test RMI object or calls start, which registers for convergence events and picks
 * the first role from whether the local service is master. After each completed convergence the
 * state field gates the work, so components switch only on a real STANDBY to ACTIVE or ACTIVE to
 * STANDBY change. getOnlineTime exposes when components were last brought online.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.cluster.ConvergenceListener;
import com.cisco.cluster.License;
import com.cisco.cluster.Master;
import com.cisco.cluster.MasterEvent;
import com.cisco.cluster.Service;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;

/**
 * ClusterMsgMgr registers as listener for cluster convergence and sets
 * the subsystem components online or offline as this node becomes
 * active or standby. The class also keeps a variable indicating that
 * the node is either active or standby.
 */
public class ClusterMsgMgr implements ConvergenceListener,
        LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Registry name under which the test remote object is bound when the test flag is set.
     */
    private static String TEST_RMI_OBJECT_SERVICENAME = "TEST_CVD_RMI";
    private static String SUB_FACILITY_NAME = "CRA_CMM";

    /**
     * Created lazily by instance() on its first call and then shared.
     */
    private static ClusterMsgMgr instance = null;

    /**
     * Null until initTracingService runs; start, testStart, destroy and the convergence handlers
     * all log through it, so init must run before them.
     */
    private static Log cmmLog = null;

    private static final int STANDBY = 1;
    private static final int ACTIVE = 2;
    /**
     * Holds STANDBY or ACTIVE, and is changed only after the matching components have been
     * switched.
     */
    private int state;

    // time at which the components were last set online
    private long onlineTime = 0;

    public static ClusterMsgMgr instance()
    {
        if (instance == null)
        {
            instance = new ClusterMsgMgr();
        }
        return instance;
    }

    /**
     * Initializes the Cluster Message Manager
     */
    public final synchronized void init()
    {
        // In test mode start is skipped, so the state stays STANDBY and a later
        // convergenceCompleted(true, ...) is what brings the components online.
        this.state = STANDBY;
        // Must precede both branches below, because each writes to cmmLog.
        initTracingService();
        if (SubsystemRmCm.instance().getTestRmiObjectFlag())
        {
            initTestRMIObject();
        }
        else
        {
            start();
        }
    }

    private void initTracingService()
    {
        SubsystemRmCm.instance().getContainer();
        cmmLog = Log.getLog(SUB_FACILITY_NAME);
    }

    private void initTestRMIObject()
    {
        try
        {
            com.cisco.wf.subsystems.rmcm.test.CvdRemoteImpl cvd = new com.cisco.wf.subsystems.rmcm.test.CvdRemoteImpl();
            Services.getServices().getRegistry().rebind(TEST_RMI_OBJECT_SERVICENAME, cvd);
        }
        catch (Exception e)
        {
            // A failure here is only logged at debug level; init still returns normally.
            if (cmmLog.isEnabled(DEBUG))
            {
                cmmLog.debug("ClusterMsgMgr: Unable to create test rmi object" + e);
            }
        }
        if (cmmLog.isEnabled(DEBUG))
        {
            cmmLog.debug("ClusterMsgMgr: Created test rmi object on port");
        }

    }

    /**
     * Registers for convergence events and sets the initial
     * active or standby state of this node.
     */
    public synchronized void start()
    {
        cmmLog.log("CMM_INIT");
        // Registers this object so convergenceCompleted runs after each convergence of the named
        // engine group.
        Cluster.getCluster().getConvergence("Cisco Unified CCX Engine").addConvergenceListener(this);

        Service engine = Cluster.getCluster().getLocalService();
        if (engine.isMaster())
        {
            cmmLog.log("CMM_START_ACTIVE");
            setComponentsOnline();
            this.state = ACTIVE;
        }
        else if (!engine.isMaster())
        {
            cmmLog.log("CMM_START_STANDBY");
            License lic = Cluster.getCluster().getLicense();
            // On standby only the real-time data manager is told the master's address, and only
            // when the ICD license checks out and a master service is currently known.
            if ( lic.checkout("ICD") )
            {
                Master master = Cluster.getCluster().getMaster("Cisco Unified CCX Engine");
                Service masterService = master.getService();
                if ( masterService != null )
                {
                    // The master node's address in text form, passed so the real-time data manager
                    // knows which host is active.
                    String hostname = (masterService.getNode().getAddress()).getHostAddress();
                    // instruct low-level components to disable
                    IAQRealTimeDataManager.instance().offline(hostname);
                }
            }
            this.state = STANDBY;
        }
    }
    /*
    Test entry point that starts with the given master role
    instead of asking the cluster.
    */
    public void testStart(boolean isMaster, String hostname)
    {
        if (cmmLog.isEnabled(DEBUG))
        {
            cmmLog.debug("CmmMsgMgr: testStart invoked");
        }
        cmmLog.log("CMM_INIT");



        // Mirrors start but takes the role and master address from the caller; no convergence
        // listener is registered here.
        if (isMaster)
        {
            setComponentsOnline();
            this.state = ACTIVE;
        }
        else if (!isMaster)
        {
            // The license is still read from the cluster, even though the role is not.
            License lic = Cluster.getCluster().getLicense();
            if ( lic.checkout("ICD") )
            {
                // instruct low-level components to disable
                IAQRealTimeDataManager.instance().offline(hostname);
            }
            this.state = STANDBY;
        }

    }

    public void destroy()
    {
        cmmLog.log("CMM_DESTROY");

        // After this no further role switches happen, but the components are left in their current
        // online or offline state.
        Cluster.getCluster().getConvergence("Cisco Unified CCX Engine").removeConvergenceListener(this);

        Services.getServices().getEventQueue().removeEventListener(
                this, MasterEvent.class);

    }

  /**
   * Cluster convergence started event.
   *
   * @param event ConvergenceEvent
   */
  public synchronized void convergenceStarted(ConvergenceEvent event)
  {
  }

  /**
   * Cluster convergence completed.
   *
   * @param event ConvergenceEvent
   */
  public synchronized void convergenceCompleted(ConvergenceEvent event)
  {
        long enterTime = 0;
        if (cmmLog.isEnabled(DEBUG))
        {
            cmmLog.debug("ClusterMsgMgr.convergenceCompleted() - received " + event);
            enterTime = (new java.util.Date()).getTime();
        }

    Service engine = Cluster.getCluster().getLocalService();
    // The state check makes repeated events harmless: a convergence that finds this node master
    // while already ACTIVE does nothing, while master with STANDBY brings components online and
    // sets ACTIVE.
    if (engine.isMaster() && this.state == STANDBY)
    {
      cmmLog.log("CMM_GOING_ACTIVE");
      setComponentsOnline();
      this.state = ACTIVE;
    }
    else if (!engine.isMaster() && this.state == ACTIVE)
    {
      cmmLog.log("CMM_GOING_STANDBY");
      Master master = Cluster.getCluster().getMaster("Cisco Unified CCX Engine");
      Service masterService = master.getService();
      String hostname = null;
      // With no master service the hostname stays null, which setComponentsOffline accepts.
      if ( masterService != null )
          hostname = (masterService.getNode().getAddress()).getHostAddress();
      setComponentsOffline(hostname);
      this.state = STANDBY;
    }

        if (cmmLog.isEnabled(DEBUG))
        {
            long exitTime = (new java.util.Date()).getTime();
            long duration = exitTime - enterTime;
            cmmLog.debug("ClusterMsgMgr.convergenceCompleted() handling took " + duration + " milliseconds");
        }

  }

  /**
   * Same transition rules as the event handler, for callers that supply the role and master
   * address directly.
   */
  public synchronized void convergenceCompleted(boolean isMaster, String masterAddr)
  {
      if (cmmLog.isEnabled(DEBUG))
          {
              cmmLog.debug("CmmMsgMgr: convergenceCompleted invoked");
          }
      if (isMaster && this.state == STANDBY)
      {
          setComponentsOnline();
          this.state = ACTIVE;
      }
      else if (!isMaster && this.state == ACTIVE)
      {
          setComponentsOffline(masterAddr);
          this.state = STANDBY;
      }
  }

  public synchronized void convergenceRemoved(ConvergenceEvent event)
  {
  }

    /**
     * Helper to set components online
     */
    private void setComponentsOnline()
    {

        //Time Stamp
        onlineTime = (new java.util.Date()).getTime();

        // The license is checked once here and the result reused for the real-time, historical and
        // CTI decisions below.
        License lic = Cluster.getCluster().getLicense();
        boolean ICDEnabled = lic.checkout("ICD");

        if(ICDEnabled)
            IAQRealTimeDataManager.instance().online();

        // HDS starts whether ICD enabled or not.
        HistoricalReportingDataManager.instance().online(ICDEnabled);

        // Components come online in a fixed order: real-time data, historical data, contacts, CTI
        // server, resources, then RI.
        ContactMgr.instance().online();

        if(ICDEnabled)
            CRACTIServer.instance().online();

        RsrcMgr.instance().online();
        RIMgr.instance().online();
    }

    /**
     * Helper to set components offline
     * @param activeMasterIPAddr ip address of the new active master,
     *                           can be null
     */
    private void setComponentsOffline(String activeMasterIPAddr)
    {
        // Components go offline in the same order as they come online; the license is checked
        // separately before each licensed one.
        License lic = Cluster.getCluster().getLicense();
        if ( lic.checkout("ICD") )
        {
            IAQRealTimeDataManager.instance().offline(activeMasterIPAddr);
        }

        HistoricalReportingDataManager.instance().offline();
        ContactMgr.instance().offline();
        if ( lic.checkout("ICD") )
        {
            CRACTIServer.instance().offline();
        }
        RsrcMgr.instance().offline();
        RIMgr.instance().offline();
    }

    /**
     * Returns 0 until components first come online; going offline does not reset it.
     */
    public long getOnlineTime()
    {
        return onlineTime;
    }

}
