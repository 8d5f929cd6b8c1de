/*
 * Names the log message mnemonics that historical reporting code passes to Log.log, such as the
 * data writer's DB_RECORD_WRITER_ERROR and HRDM_DBWRITER_STOP.
 */
package com.cisco.wf.historicalReporting;

import com.cisco.log.LogMnemonics;

/**
 * This interface declares the mnemonics used for logging by historical reporting.
 */
public interface Mnemonics extends LogMnemonics
{

   String HRDM_INIT = "HRDM_INIT";
   /**
    * The value differs from the constant name: HRDM_DESTROY logs as HRDM_STOP.
    */
   String HRDM_DESTROY = "HRDM_STOP";
   String HRDM_EXCEPTION = "HRDM_EXCEPTION";
   String HRDM_ERROR = "HRDM_ERROR";
   String HRDM_DBWRITER_STOP = "HRDM_DBWRITER_STOP";
   String HRDM_INVALID_RECORD = "HRDM_INVALID_RECORD";
   String HRDM_DBWRITING_FAILED = "HRDM_DBWRITING_FAILED";
   String HRDM_DBWRITING_ERROR = "HRDM_DBWRITING_ERROR";
   String DB_RECORD_WRITER_ERROR = "DB_RECORD_WRITER_ERROR";
   String STARTING_TO_REPAIR_DB = "STARTING_TO_REPAIR_DB";
   String DONE_REPAIRING_DB = "DONE_REPAIRING_DB";
   String DB_RECORD_INVALID_FIELD = "DB_RECORD_INVALID_FIELD";
   String CRDR_TABLE_ERROR = "CRDR_TABLE_ERROR";
}
