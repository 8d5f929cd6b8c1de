package com.cisco.wf.subsystems.ged125;

import com.cisco.channel.Channel;

/**
 * The channel of a call routed by the GED-125 peer: it carries the peer's script request.
 */
public class ICMChannel extends Channel {
    private final Object script;

    public ICMChannel(String name, int priority, Object script) {
        super(name, priority);
        this.script = script;
    }

    public Object getScript() {
        return script;
    }
}
