package com.cisco.user;

import com.cisco.config.Config;
import com.cisco.doc.Document;
import com.cisco.doc.util.FileDocumentImpl;

import java.io.File;

/**
 * A user's recorded spoken name: conf/spokennames/&lt;userId&gt;.wav.
 */
public class SpokenNameCapability extends Capability {

    private static final long serialVersionUID = 1L;

    SpokenNameCapability(User user) {
        super(user);
    }

    /** The recording, or null when the user has none. */
    public Document getName() {
        File f = new File(new File(Config.getConfDir(), "spokennames"), user.getId() + ".wav");
        return f.exists() ? new FileDocumentImpl(f) : null;
    }
}
