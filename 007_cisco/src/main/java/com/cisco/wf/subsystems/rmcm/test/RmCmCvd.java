/*
 * Console client that looks up a CvdRemote object over RMI and drives it from standard input. main
 * builds an rmi URL from up to three arguments, resolves it with Naming.lookup and hands the stub
 * to runCommandLoop. runCommandLoop prompts for commands; for each cc or start command it reads an
 * active flag and an address, then makes the matching remote call.
 */
package com.cisco.wf.subsystems.rmcm.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;

public class RmCmCvd 
{
	/**
	 * Reads one command per prompt until exit or end of input; cc and start each read two more
	 * lines, the active flag and then the address, in that order.
	 */
	public static void runCommandLoop(CvdRemote cvd){
		boolean end = false;
		BufferedReader in = new BufferedReader(new InputStreamReader(java.lang.System.in));
		// Remote failures are reported and read failures swallowed, so the loop goes back to the next prompt.
		while (!end) {	
			try {
				System.out.print("Command >");
				String cmd = in.readLine();			
				// readLine returns null at end of input, so the loop ends here instead of trimming
				// null.
				if (cmd == null) {
					end = true;
					continue;
				}
				cmd = cmd.trim();
			
				if (cmd.equalsIgnoreCase("cc")) {
					
					System.out.print("IsActive[Y/N]:");
					String isMaster =  in.readLine();
					isMaster = isMaster.trim();
					boolean bMaster = true;
					// Only Y, in either case, counts as active; any other answer, including an
					// empty line, sends false.
					if(isMaster.equalsIgnoreCase("Y"))
						bMaster = true;
					else
						bMaster = false;
					
					System.out.print("Active Addr:");
					String masterAddr =  in.readLine();
					masterAddr = masterAddr.trim();
					java.lang.System.out.println("Invoking convergence completed");
					cvd.convComplete(bMaster, masterAddr);
				}
				else if (cmd.equalsIgnoreCase("start")) {
					
					System.out.print("IsActive[Y/N]:");
					String isMaster =  in.readLine();
					isMaster = isMaster.trim();
					boolean bMaster = true;
					if(isMaster.equalsIgnoreCase("Y"))
						bMaster = true;
					else
						bMaster = false;
					
					System.out.print("Active Addr:");
					String masterAddr =  in.readLine();
					masterAddr = masterAddr.trim();
					java.lang.System.out.println("Invoking start");
					cvd.start(bMaster, masterAddr);
				}
				else if (cmd.equalsIgnoreCase("exit")) {
					end = true;
				}
				else {
					java.lang.System.out.println("Valid commands: cc, exit");
				}
			} catch (RemoteException ex) {
				java.lang.System.out.println("Remote call failed, e = " + ex);
			} catch (IOException ex) {
			}
		}
	}
	
	public static void main(String[] args) 
	{
		
		String host = "";
		String port = "1099";
		String serviceName = "";
		
		if(args.length>0)
			host = args[0];
		
		if(args.length>1)
			port = args[1];
		
		if(args.length>2)
			serviceName = args[2];
		
		String url = "rmi://" + host + ":" + port + '/' + serviceName;
		java.lang.System.out.println("Url:" + url);
		CvdRemote cvd = null;
		try 
		{	
			cvd = (CvdRemote) Naming.lookup(url);
			
		} 
		catch (Exception e) 
		{		
			// Any lookup failure, such as no registry or an unbound name, is printed and main
			// returns without starting the loop.
			java.lang.System.out.println("Failed to get rmi object, e = " + e);
			return;
		}
		
		runCommandLoop(cvd);
		
	}
}
