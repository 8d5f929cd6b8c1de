/*
 * Looks up a CvdRemote over RMI from optional host, port and service-name arguments, then reads
 * console commands and forwards "cc" and "start" to the remote convComplete and start calls. Each
 * call gets an active flag and an address, read from the next two input lines. main builds the URL
 * and stops if the lookup fails; runCommandLoop owns the stdin reader and ends on end of input or
 * "exit".
 */
package com.cisco.wf.subsystems.rmcm.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;

/**
 * Command line utility to test convergence invocation
 */
public class RmCmCvd {

    /**
     * Reads one command per line until "exit"; a RemoteException from one command is reported, an
     * IOException is dropped, and the loop prompts again.
     */
    public static void runCommandLoop(CvdRemote cvd) {
        boolean end = false;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (!end) {
            try {
                System.out.print("Command >");
                String cmd = in.readLine();
                // readLine returns null at end of input, so the loop ends here without needing
                // "exit".
                if (cmd == null)
                    break;
                cmd = cmd.trim();
                if (cmd.equalsIgnoreCase("cc")) {
                    System.out.print("IsActive[Y/N]:");
                    String isMaster = in.readLine();
                    isMaster = isMaster.trim();
                    boolean bMaster = true;
                    // Only "Y" in any case sets true; any other answer, including an empty line,
                    // gives false, so the initial true is always overwritten.
                    if (isMaster.equalsIgnoreCase("Y"))
                        bMaster = true;
                    else
                        bMaster = false;

                    System.out.print("Active Addr:");
                    String masterAddr = in.readLine();
                    masterAddr = masterAddr.trim();


                    // The message is printed before the remote call, so it still appears when
                    // convComplete throws.
                    System.out.println("Invoking convergence completed");
                    cvd.convComplete(bMaster, masterAddr);
                } else if (cmd.equalsIgnoreCase("start")) {
                    System.out.print("IsActive[Y/N]:");
                    String isMaster = in.readLine();
                    isMaster = isMaster.trim();
                    boolean bMaster = true;
                    if (isMaster.equalsIgnoreCase("Y"))
                        bMaster = true;
                    else
                        bMaster = false;

                    System.out.print("Active Addr:");
                    String masterAddr = in.readLine();
                    masterAddr = masterAddr.trim();

                    System.out.println("Invoking start");
                    cvd.start(bMaster, masterAddr);


                } else if (cmd.equalsIgnoreCase("exit")) {
                    end = true;
                } else {
                    System.out.println("Valid commands: cc, exit");
                }
            } catch (RemoteException rEx) {
                System.out.println("Remote call failed, e = " + rEx);
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) {

        String host = "";
        String port = "1099";
        String serviceName = "";
        if (args.length > 0) {
            host = args[0];
        }
        if (args.length > 1) {
            port = args[1];
        }
        if (args.length > 2) {
            serviceName = args[2];
        }
        String url = "rmi://" + host + ":" + port + '/' + serviceName;

        System.out.println("Url:" + url);

        CvdRemote cvd = null;
        try {
            // Any lookup failure is caught by the single handler, which prints it and returns
            // before the command loop starts.
            cvd = (CvdRemote) Naming.lookup(url);
        } catch (Exception e) {
            System.out.println("Failed to get rmi object, e = " + e);
            return;
        }

        runCommandLoop(cvd);
    }

}
