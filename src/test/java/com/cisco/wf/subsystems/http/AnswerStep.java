package com.cisco.wf.subsystems.http;

import java.io.StringReader;

import com.cisco.app.WFAppTask;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;

/**
 * The editor's part in the tests: a step that waits a while, then answers the HTTP contact that
 * started its task with a text and the request's "who" parameter.
 */
public class AnswerStep extends WFJBStep {
    private static final long serialVersionUID = 1L;

    private final String text;
    private final long wait;

    public AnswerStep(String text, long wait) {
        this.text = text;
        this.wait = wait;
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        try {
            Thread.sleep(wait);
            HttpContact c = (HttpContact) ((ContactApplicationTrigger) ((WFAppTask) task).getTrigger()).getContact();
            HttpControlChannel channel = (HttpControlChannel) c.getChannel(HttpControlChannel.class);
            channel.send("text/plain", new StringReader(text + " " + c.getRequest().getParameter("who")));
        } catch (Exception e) {
            throw new WFExecutionException("cannot answer", e);
        }
        return 0;
    }
}
