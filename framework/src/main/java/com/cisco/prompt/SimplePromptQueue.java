package com.cisco.prompt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A PromptQueue on a list. Its items are File (a prompt file) or InputStreamPrompt.
 */
public class SimplePromptQueue implements PromptQueue {

    protected List list = new ArrayList();
    protected int payload = 4;
    private boolean continueOnPromptErrors = true;

    public void add(File file) {
        list.add(file);
    }

    public void add(InputStreamPrompt prompt) {
        list.add(prompt);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void clear() {
        list.clear();
    }

    public int getRTPPayload() {
        return payload;
    }

    public void setContinueOnPromptErrors(boolean continueOnPromptErrors) {
        this.continueOnPromptErrors = continueOnPromptErrors;
    }

    public boolean continueOnPromptErrors() {
        return continueOnPromptErrors;
    }

    public void handlePromptError(PromptException ex) throws PromptException {
        if (!continueOnPromptErrors) throw ex;
        logPromptError(ex);
    }

    /** Called for an error that is let pass; this one does nothing. */
    protected void logPromptError(PromptException ex) {
    }

    /** Whether every item is a prompt file. */
    public boolean allFiles() {
        for (Object o : list) {
            if (!(o instanceof File)) return false;
        }
        return true;
    }

    /** The prompt files, or null when the queue is empty. */
    public Iterator getFiles() {
        return list.isEmpty() ? null : new ArrayList(list).iterator();
    }

    /**
     * An input stream per item, opened as it is reached; a file that cannot be opened goes to
     * handlePromptError and is skipped when that lets it pass. Null when the queue is empty.
     */
    public Iterator getStreams() throws PromptException {
        if (list.isEmpty()) return null;
        List streams = new ArrayList();
        for (Object o : list) {
            if (o instanceof InputStreamPrompt) {
                streams.add(((InputStreamPrompt) o).getInputStream());
            } else {
                try {
                    streams.add(new FileInputStream((File) o));
                } catch (FileNotFoundException e) {
                    try {
                        handlePromptError(new UndefinedPromptException("Prompt File " + o + " not found", e));
                    } catch (PromptException pe) {
                        for (Object s : streams) {
                            try {
                                ((InputStream) s).close();
                            } catch (IOException ignored) {
                            }
                        }
                        throw pe;
                    }
                }
            }
        }
        return streams.iterator();
    }
}
