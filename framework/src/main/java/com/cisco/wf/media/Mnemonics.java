package com.cisco.wf.media;

import com.cisco.log.LogMnemonics;

/**
 * Mnemonics of the media library's log catalog (MIVR_LIB_MEDIA).
 */
public interface Mnemonics extends LogMnemonics {
}
