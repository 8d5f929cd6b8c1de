package com.cisco.dialogservices;

import com.cisco.log.Log;
import com.cisco.prompt.InputStreamPrompt;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogPromptQueue;

import java.io.File;
import java.util.LinkedList;

/**
 * Holds the prompts appended to a speech channel, each with the barge-in and type-ahead-flush
 * settings in force when it was appended, and hands them to the media stream's queue in runs of
 * equal barge-in setting. A listener is told when the stream has played what it was handed
 * (the stream empties its queue when it stops).
 */
public class BargeInPromptQueue implements PromptQueue {

    private static final long POLL_MS = 20;

    private final DialogPromptQueue queue;
    private final Log log;
    private final LinkedList<Entry> pending = new LinkedList<Entry>();
    private boolean bargeIn;
    private boolean typeAheadFlush;
    private int generation;

    public BargeInPromptQueue(DialogPromptQueue queue, Log log) {
        this.queue = queue;
        this.log = log;
    }

    public synchronized void setBargeIn(boolean bargeIn) {
        this.bargeIn = bargeIn;
    }

    public synchronized void setTypeAheadFlush(boolean typeAheadFlush) {
        this.typeAheadFlush = typeAheadFlush;
    }

    public synchronized void add(File file) {
        pending.add(new Entry(file, bargeIn, typeAheadFlush));
    }

    public synchronized void add(InputStreamPrompt prompt) {
        pending.add(new Entry(prompt, bargeIn, typeAheadFlush));
    }

    public synchronized int size() {
        return pending.size();
    }

    public synchronized boolean isEmpty() {
        return pending.isEmpty();
    }

    /** Drops the prompts not yet handed over and those the stream holds. */
    public synchronized void clear() {
        for (Entry e : pending) {
            if (e.prompt instanceof InputStreamPrompt) {
                try {
                    ((InputStreamPrompt) e.prompt).getInputStream().close();
                } catch (Exception ignored) {
                }
            }
        }
        pending.clear();
        if (queue != null) queue.clear();
    }

    /** Whether the next prompt may be barged in (true when none is left). */
    public synchronized boolean isFirstBargeIn() {
        return pending.isEmpty() || pending.getFirst().bargeIn;
    }

    /** Whether the next prompt was appended with type-ahead flush. */
    public synchronized boolean isPromptQueueTypeAheadFlushEnabled() {
        return !pending.isEmpty() && pending.getFirst().typeAheadFlush;
    }

    /** Hands every prompt to the stream. */
    public synchronized void enqueuePrompts() {
        while (!pending.isEmpty()) handOver(pending.removeFirst());
    }

    /** Hands every prompt to the stream; the listener is told when it has played them. */
    public synchronized void enqueueAndListen(StreamEventListener listener) {
        enqueuePrompts();
        listen(listener);
    }

    /** Hands the leading prompts with the given barge-in setting to the stream and listens. */
    public synchronized void enqueueOnlyAndListen(boolean bargeIn, StreamEventListener listener) {
        while (!pending.isEmpty() && pending.getFirst().bargeIn == bargeIn) handOver(pending.removeFirst());
        listen(listener);
    }

    private void handOver(Entry e) {
        if (queue == null) return;
        if (e.prompt instanceof File) queue.add((File) e.prompt);
        else queue.add((InputStreamPrompt) e.prompt);
    }

    /** Watches the stream's queue: once it is empty the stream has stopped and the listener is told. */
    private void listen(final StreamEventListener listener) {
        final int gen = ++generation;
        Thread t = new Thread("BargeInPromptQueue listener " + gen) {
            public void run() {
                try {
                    while (queue != null && !queue.isEmpty()) {
                        synchronized (BargeInPromptQueue.this) {
                            if (gen != generation) return;
                        }
                        Thread.sleep(POLL_MS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (BargeInPromptQueue.this) {
                    if (gen != generation) return;
                }
                listener.streamFinishedPlaying();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public int getRTPPayload() {
        return queue.getRTPPayload();
    }

    public void setContinueOnPromptErrors(boolean continueOnPromptErrors) {
        if (queue != null) queue.setContinueOnPromptErrors(continueOnPromptErrors);
    }

    public boolean continueOnPromptErrors() {
        return queue == null || queue.continueOnPromptErrors();
    }

    public void handlePromptError(PromptException ex) throws PromptException {
        if (log != null) log.debug("BargeInPromptQueue: prompt error " + ex);
        queue.handlePromptError(ex);
    }

    public boolean isTtsUnavailable() {
        return queue != null && queue.isTtsUnavailable();
    }

    public void setTtsUnavailable(boolean unavailable) {
        if (queue != null) queue.setTtsUnavailable(unavailable);
    }

    private static class Entry {
        final Object prompt;
        final boolean bargeIn;
        final boolean typeAheadFlush;

        Entry(Object prompt, boolean bargeIn, boolean typeAheadFlush) {
            this.prompt = prompt;
            this.bargeIn = bargeIn;
            this.typeAheadFlush = typeAheadFlush;
        }
    }
}
