package com.cisco.prompt;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Speaks a time of day on the twelve-hour clock with the system prompts gen/number/&lt;n&gt;.wav
 * (hour, then minutes unless on the hour) and gen/time/am.wav or gen/time/pm.wav.
 */
public class GeneratedTime implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final Date time;

    public GeneratedTime(Date time) {
        this.time = time;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        new SystemPrompt("gen/number/" + (hour == 0 ? 12 : hour) + ".wav").appendTo(queue, context);
        if (minute != 0) new SystemPrompt("gen/number/" + minute + ".wav").appendTo(queue, context);
        new SystemPrompt("gen/time/" + (c.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm") + ".wav").appendTo(queue, context);
    }

    public String toString() {
        return "GeneratedTime[" + time + "]";
    }
}
