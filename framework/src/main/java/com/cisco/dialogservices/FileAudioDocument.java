package com.cisco.dialogservices;

import com.cisco.doc.AudioDocument;
import com.cisco.doc.FileDocument;

/**
 * Audio recorded from the caller into a local file.
 */
public interface FileAudioDocument extends AudioDocument, FileDocument {
}
