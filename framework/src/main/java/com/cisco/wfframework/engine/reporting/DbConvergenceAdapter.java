package com.cisco.wfframework.engine.reporting;

import com.cisco.cluster.ConvergenceAdapter;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.cluster.Service;
import com.cisco.log.Log;

/**
 * Follows the database services' agreement on their master: once it completes, the writers that
 * keep their own connection are told the host of the master database (updateRemotes).
 */
public abstract class DbConvergenceAdapter extends ConvergenceAdapter {
    protected final MasterDataSourceManager masterDSMgr;
    protected final Log log;

    public DbConvergenceAdapter(MasterDataSourceManager masterDSMgr, Log log) {
        this.masterDSMgr = masterDSMgr;
        this.log = log;
    }

    public void convergenceCompleted(ConvergenceEvent event) {
        Service master = event.getService();
        if (master != null) {
            updateRemotes(master.getNode().getAddress().getHostName());
        }
    }

    /** The master database is now on the given host. */
    public abstract void updateRemotes(String cdsDbHostName);
}
