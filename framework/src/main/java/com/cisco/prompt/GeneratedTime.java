package com.cisco.prompt;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Speaks a time of day on the 12-hour clock with the system prompts: the hour and the minutes
 * (gen/number/&lt;n&gt;.wav, minutes under ten after "0", none on the hour), then gen/time/am.wav
 * or pm.wav.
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
        number(hour == 0 ? 12 : hour, queue, context);
        if (minute > 0) {
            if (minute < 10) number(0, queue, context);
            number(minute, queue, context);
        }
        new SystemPrompt("gen/time/" + (c.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm") + ".wav").appendTo(queue, context);
    }

    private static void number(int n, PromptQueue queue, PromptContext context) throws PromptException {
        new SystemPrompt("gen/number/" + n + ".wav").appendTo(queue, context);
    }

    public String toString() {
        return "GeneratedTime[" + time + "]";
    }
}
