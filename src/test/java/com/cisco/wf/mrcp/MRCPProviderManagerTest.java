package com.cisco.wf.mrcp;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.cisco.log.Log;

import stubs.mrcp.MrcpServer;

/** A provider of two MRCPv1 servers goes in service when both answer, partial when one stops, out of service when both have. */
public class MRCPProviderManagerTest {

    @Test(timeout = 60000)
    public void providerStateFollowsServers() throws Exception {
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        Log log = Log.getLog("SS_MRCP_TTS");
        MRCPProviderManager provider = new MRCPProviderManager("tts", (name, oldState, newState) -> states.add(newState), log) { };
        MrcpServer one = new MrcpServer(0), two = new MrcpServer(0);
        MRCPServer[] servers = { new MRCPServer(provider, "tts", "127.0.0.1", one.getPort(), log),
                new MRCPServer(provider, "tts", "127.0.0.1", two.getPort(), log) };
        for (MRCPServer s : servers) provider.addServer(s);
        provider.monitor();
        assertEquals(2, (int) states.poll(30, TimeUnit.SECONDS));   // PARTIAL_SERVICE: one answered
        assertEquals(3, (int) states.poll(30, TimeUnit.SECONDS));   // IN_SERVICE
        one.close();
        assertEquals(2, (int) states.poll(30, TimeUnit.SECONDS));
        two.close();
        assertEquals(1, (int) states.poll(30, TimeUnit.SECONDS));   // OUT_OF_SERVICE
        for (MRCPServer s : servers) {
            Thread t = new Thread(s::destroy);   // the monitors stop after their retry pause
            t.setDaemon(true);
            t.start();
        }
    }

    /** A server added twice (as ASRProviderManager.addServerVVB does) is counted once: the provider goes in service when it answers. */
    @Test(timeout = 60000)
    public void serverAddedTwiceIsCountedOnce() throws Exception {
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        Log log = Log.getLog("SS_MRCP_ASR");
        MRCPProviderManager provider = new MRCPProviderManager("asr", (name, oldState, newState) -> states.add(newState), log) { };
        MrcpServer one = new MrcpServer(0);
        MRCPServer server = new MRCPServer(provider, "asr", "127.0.0.1", one.getPort(), log);
        provider.addServer(server);
        provider.addServer(server);
        provider.monitor();
        assertEquals(3, (int) states.poll(30, TimeUnit.SECONDS));   // IN_SERVICE
        Thread t = new Thread(server::destroy);
        t.setDaemon(true);
        t.start();
        one.close();
    }
}
