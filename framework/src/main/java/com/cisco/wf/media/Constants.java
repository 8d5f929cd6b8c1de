package com.cisco.wf.media;

/**
 * Constants of the media library, shared by its classes and its log catalog (MIVR_LIB_MEDIA).
 */
public interface Constants {
}
