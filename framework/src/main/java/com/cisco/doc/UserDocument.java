package com.cisco.doc;

/** A document of the user document repository (what editors pick user documents by). */
public interface UserDocument extends Document {
    /** The user document repository under conf/, as the administrator's file store lists it. */
    String REPOSITORY = "documents" + java.io.File.separator + "user";
}
