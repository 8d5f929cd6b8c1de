package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;

/**
 * A login the simulated telephony server refuses leaves the JTAPI subsystem out of service; it
 * logs in on its next try once the provider record is mended.
 */
public class SubsystemJTAPILoginTest extends JTAPIEngineCase {

    @Test
    public void wrongLoginIsOutOfServiceThenRetried() throws Exception {
        write("conf/records/JTAPIProviderConfig/provider.properties", "callmanager=127.0.0.1\nuserid=jtapi\npassword=wrong\n");
        engine = Engine.start();
        SubsystemJTAPI ss = jtapi();
        Thread.sleep(1000);
        assertEquals(WFSubsystem.STATE.OUT_OF_SERVICE, ss.getState());
        write("conf/records/JTAPIProviderConfig/provider.properties", "callmanager=127.0.0.1\nuserid=jtapi\npassword=jtapi\n");
        waitFor(ss, WFSubsystem.STATE.IN_SERVICE, 30000);
    }
}
