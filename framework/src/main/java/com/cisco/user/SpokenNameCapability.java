package com.cisco.user;

import com.cisco.audio.WavAudioInputStream;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.config.Config;
import com.cisco.dialog.RTPProperties;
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

    private transient byte[] pending;

    private File file() {
        return new File(new File(Config.getConfDir(), "spokennames"), user.getId() + ".wav");
    }

    /** The recording, or null when the user has none. */
    public Document getName() {
        File f = file();
        return f.exists() ? new FileDocumentImpl(f) : null;
    }

    /**
     * Takes a new recording, a WAVE document in the audio format of the given RTP payload; it is
     * stored on commit.
     */
    public void setName(int payload, Document doc) throws java.io.IOException, WrongAudioFormatException {
        byte[] wav;
        try (java.io.InputStream in = doc.getInputStream()) {
            wav = in.readAllBytes();
        }
        java.io.InputStream in = new java.io.ByteArrayInputStream(wav);
        if (wav.length < 4 || !new String(in.readNBytes(4), "ISO-8859-1").equals("RIFF")
            || !new WavAudioInputStream(in).getAudioFormat().equals(RTPProperties.Payload.toAudioFormat(payload))) {
            throw new UserException("spoken name of " + user.getId() + " is not a WAVE recording of "
                + RTPProperties.Payload.toString(payload));
        }
        pending = wav;
    }

    /** Stores the recording given to setName. */
    public void commit() throws java.io.IOException {
        if (pending == null) return;
        File f = file();
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), pending);
        pending = null;
    }
}
