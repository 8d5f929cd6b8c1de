package com.cisco.doc;

/** A document of the user document repository (what editors pick user documents by). */
public interface UserDocument extends Document {
}
