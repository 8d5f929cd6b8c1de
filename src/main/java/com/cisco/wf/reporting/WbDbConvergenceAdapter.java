package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wfframework.engine.reporting.DbConvergenceAdapter;
import com.cisco.wfframework.engine.reporting.MasterDataSourceManager;

public class WbDbConvergenceAdapter extends DbConvergenceAdapter {

	public WbDbConvergenceAdapter(MasterDataSourceManager masterDSMgr, Log log) {
		super(masterDSMgr, log);

	}

	// Closes the writer's database and passes the new database host on to the remotes
	public void updateRemotes(String cdsDbHostName) {
		// The writer's database is closed before the new database host is passed on to the
		// remotes.
		WallBoardDataWriter.instance().closeDatabase();
		WallBoardDataWriter.instance().updateRemoteWB(cdsDbHostName);
	}

}
