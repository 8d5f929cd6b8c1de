package com.cisco.prompt;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Speaks a date with the system prompts gen/month/&lt;1-12&gt;.wav, gen/ordinal/&lt;1-31&gt;.wav
 * and the year digit by digit (gen/number/&lt;d&gt;.wav).
 */
public class GeneratedDate implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final Date date;

    public GeneratedDate(Date date) {
        this.date = date;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        new SystemPrompt("gen/month/" + (c.get(Calendar.MONTH) + 1) + ".wav").appendTo(queue, context);
        new SystemPrompt("gen/ordinal/" + c.get(Calendar.DAY_OF_MONTH) + ".wav").appendTo(queue, context);
        new GeneratedTelephoneNumber(Integer.toString(c.get(Calendar.YEAR))).appendTo(queue, context);
    }

    public String toString() {
        return "GeneratedDate[" + date + "]";
    }
}
