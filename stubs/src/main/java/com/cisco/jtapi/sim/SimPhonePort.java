/*
 * Stand-in for the phones of the simulated telephony server, for a user outside the process: a
 * line protocol on the loopback TCP port jtapi.sim.phonePort (conf/jtapi-sim.properties). Each line
 * is one action of a phone, answered by one line: "ok <call id> {<party>=<state>, ...}" for the
 * call it acted on, or "error <reason>".
 *   call <from> <to>      the phone (or an outside number) calls the DN
 *   answer <dn>           the phone answers its ringing call
 *   digits <dn> <digits>  the party presses the digits on its call
 *   hangup <dn>           the party hangs up its call
 *   calls                 "ok" and the calls in progress
 * A DN's call is the latest call in progress it is a party of.
 * Try: printf 'call 3001 1000\n' | nc -q 2 127.0.0.1 <port>
 */
package com.cisco.jtapi.sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class SimPhonePort {

	private final SimServer server;

	private SimPhonePort(SimServer server) {
		this.server = server;
	}

	/** Takes the phones' actions on the port until the process ends; a port that can't be had is logged. */
	static void open(SimServer server, int port) {
		try {
			ServerSocket ss = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
			SimPhonePort phones = new SimPhonePort(server);
			daemon(() -> {
				while (true)
					try {
						Socket s = ss.accept();
						daemon(() -> phones.serve(s));
					} catch (IOException e) {
						return;
					}
			});
		} catch (IOException e) {
			System.err.println("Simulated phones: port " + port + " not opened: " + e);
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "SimPhonePort");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try (Socket socket = s;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			for (String line; (line = in.readLine()) != null;)
				if (!line.trim().isEmpty())
					out.println(act(line.trim().split("\\s+")));
		} catch (IOException e) {
			// the user went away
		}
	}

	private String act(String[] a) {
		try {
			SimCall call;
			switch (a[0] + "/" + a.length) {
			case "call/3":
				call = server.placeCall(a[1], a[2]);
				break;
			case "answer/2":
				server.answer(call = callOf(a[1]), a[1]);
				break;
			case "digits/3":
				server.sendDtmf(call = callOf(a[1]), a[1], a[2]);
				break;
			case "hangup/2":
				server.hangUp(call = callOf(a[1]), a[1]);
				break;
			case "calls/1":
				StringBuilder b = new StringBuilder("ok");
				for (SimCall c : server.getCalls())
					b.append(' ').append(c.getCallID().intValue()).append(' ').append(c.getPartyStates());
				return b.toString();
			default:
				return "error unknown action: " + String.join(" ", a);
			}
			return "ok " + call.getCallID().intValue() + " " + call.getPartyStates();
		} catch (Exception e) {
			return "error " + e.getMessage();
		}
	}

	private SimCall callOf(String dn) {
		List<SimCall> calls = server.getCalls();
		for (int i = calls.size() - 1; i >= 0; i--)
			if (calls.get(i).getPartyStates().containsKey(dn))
				return calls.get(i);
		throw new IllegalStateException(dn + " is on no call");
	}
}
