package com.cisco.prompt;

/**
 * A prompt file an administrator uploaded, by relative name, looked up like a system prompt
 * under conf/prompts/user/&lt;locale&gt;/, then conf/prompts/user/.
 */
public class UserPrompt extends SystemPrompt {
    private static final long serialVersionUID = 1L;

    /** The user prompt repository under conf/, as the administrator's file store lists it. */
    public static final String REPOSITORY = "prompts" + java.io.File.separator + "user";

    public UserPrompt(String name) {
        super(name, "user");
    }
}
