/*
 * Turns an audio document into a queue entry: a file document is queued as its file for the queue
 * to open later, while any other document is opened now and queued as its stream.
 */
package com.cisco.prompt;

import com.cisco.doc.Document;
import com.cisco.doc.FileDocument;

import java.io.IOException;
import java.io.Serializable;

/**
 * Plays an audio document: a file document as its file, any other through its stream.
 */
public class DocumentPrompt implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final Document doc;

    public DocumentPrompt(Document doc) {
        this.doc = doc;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        if (doc instanceof FileDocument) {
            queue.add(((FileDocument) doc).getFile());
            return;
        }
        try {
            queue.add(new InputStreamPrompt(doc.getInputStream()));
        } catch (IOException e) {
            // The IOException becomes a PromptException, so callers such as SubstitutePrompt can
            // catch it as a prompt failure and play something else.
            throw new PromptException("cannot read prompt document " + doc, e);
        }
    }

    public String toString() {
        return "DocumentPrompt[" + doc + "]";
    }
}
