package com.cisco.prompt;

import com.cisco.config.Config;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * A prompt file of the system, by relative name (e.g. "UserDialog/try_again.wav"), looked up
 * under conf/prompts/system/&lt;locale&gt;/ for the context's locales, then under
 * conf/prompts/system/; a name without an extension is a .wav file. A file found nowhere is
 * still queued: playing it reports it missing.
 */
public class SystemPrompt implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String folder;

    public SystemPrompt(String name) {
        this(name, "system");
    }

    /** A prompt of the given folder under conf/prompts. */
    SystemPrompt(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
        queue.add(resolve(context));
    }

    File resolve(PromptContext context) {
        File f = resolve(name, context);
        // a name without an extension (the dialogs' templates, the ASR dialogs) names a .wav file
        return f.exists() || new File(name).getName().indexOf('.') >= 0 ? f : resolve(name + ".wav", context);
    }

    private File resolve(String name, PromptContext context) {
        File dir = new File(Config.getConfDir(), "prompts" + File.separator + folder);
        Locale[] locales = context == null ? null : context.getLocales();
        if (locales != null) {
            for (Locale l : locales) {
                if (l == null) continue;
                File f = new File(new File(dir, l.toString()), name);
                if (f.exists()) return f;
            }
        }
        return new File(dir, name);
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
