package com.cisco.email;

/**
 * A file attached to an e-mail contact, with the name it is sent under and its content type
 * (either may be null: the file's own).
 */
public class EmailAttachement {
    private final Object file;
    private final String name;
    private final String contentType;

    public EmailAttachement(Object file, String name, String contentType) {
        this.file = file;
        this.name = name;
        this.contentType = contentType;
    }

    public Object getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }
}
