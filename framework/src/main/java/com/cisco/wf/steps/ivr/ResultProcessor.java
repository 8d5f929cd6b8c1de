package com.cisco.wf.steps.ivr;

import java.awt.Dialog;

/**
 * Takes the field/type/variable row a DB field dialog returns.
 */
public interface ResultProcessor
{
   void processResult(Dialog source, String field, String type, String variable, int rowIndex);
}
