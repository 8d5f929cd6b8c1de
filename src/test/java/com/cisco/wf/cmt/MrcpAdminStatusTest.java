package com.cisco.wf.cmt;

import static org.junit.Assert.assertEquals;

import java.rmi.registry.LocateRegistry;

import org.junit.Test;

import com.cisco.wf.mrcp.config.MRCPAdminClient;
import com.cisco.wf.mrcp.config.MRCPAdminRemote;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;

/**
 * The TTS subsystem's admin service answers status questions: MRCPAdminClient (through the
 * engine master's cluster context) and a plain RMI client (through the registry) read the
 * provider in service (3) and its server reachable (1).
 */
public class MrcpAdminStatusTest {

    @Test(timeout = 60000)
    public void providerAndServerStatusOverRmi() throws Exception {
        CmtRig.start();
        SubsystemMRCPTTS tts = (SubsystemMRCPTTS) CmtRig.engine.getSubsystems().get(1);
        TtsPromptTest.await(tts, true);
        String name = "com.cisco.wf.mrcp.tts.config.rmi";

        MRCPAdminClient client = new MRCPAdminClient(name);
        assertEquals(3, (int) client.getProviderStatusFromEngineMaster("tts"));
        assertEquals(1, (int) client.getServerStatusFromEngineMaster("127.0.0.1", "tts"));

        MRCPAdminRemote remote = (MRCPAdminRemote) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port")).lookup(name);
        assertEquals(3, (int) remote.getProviderStatus("tts"));
        assertEquals(-1, (int) remote.getProviderStatus("nosuchprovider"));
    }
}
