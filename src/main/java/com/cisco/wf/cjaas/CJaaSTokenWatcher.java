/*
 * Runs a background loop that sleeps for the token validity period less five minutes and then asks
 * CJaaSServiceInitializer to refresh the SaaS token, repeating until setTokenWatcher(false) is
 * called.
 */
package com.cisco.wf.cjaas;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.ContactMgr;

public class CJaaSTokenWatcher extends Thread  {
	public boolean tokenWatcher = true;
	private static final Log cmLog = ContactMgr.instance().getLogObject();
	int tokenvalidityinhours = 0;
	public CJaaSTokenWatcher(int tokenvalidityinhours){
		 this.tokenvalidityinhours = tokenvalidityinhours;
		 
	}

	@Override
	public void run() {
		
		long sleeptime=0;
		long toMilliseconds = 3600000;
		// The multiplication is done in long because toMilliseconds is a long, so 1 hour gives
		// 3,600,000 ms, and subtracting 300,000 leaves 3,300,000 ms (55 minutes).
		sleeptime = tokenvalidityinhours * toMilliseconds;
		//refresh the token five minutes before the expiry.
		sleeptime = sleeptime - 300000;
		// The flag is only checked again after a sleep and refresh finish, so stopping takes
		// effect at the end of the current cycle.
		while (tokenWatcher == true) {
			try {
				cmLog.debug("CJaaSTokenWatcher Thread sleeps time starts for " + sleeptime);
				Thread.sleep(sleeptime);
				refreshToken();
			} catch (Exception e) {
				cmLog.debug("CJaaSTokenWatcher Exception: " + e);
			}

		}
	}
	
	public void refreshToken() {
		CJaaSServiceInitializer.getInstance().refreshSaasToken();
	}
	
	public void setTokenWatcher(boolean val){
		tokenWatcher = val;
	}
}
