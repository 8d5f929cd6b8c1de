package com.cisco.wf.steps.ged125;

/*************************************************************************
 * 
 * I N T E R F A C E: ICMViewTableTypes
 * 
 * Interface that defines the table component types for the 
 * ICM Table Component
 *
 ***********************************************************************/
public interface ICMViewTableTypes
{
  /** Used to determine if there is a row selected **/
  public static final String sROWSELECTED      = "rowSelected";

  /**
   * Property names. Their values must match the literals that ICMVariableTableView passes to
   * addButton.
   */
  public static final String sROWNOTSELECTED   = "rowNotSelected";

  /** Used to determine if there is a WF path open or not **/
  public static final String sWORKFLOW         = "workflow";

  public static final String sNOWORKFLOW       = "noworkflow";

  
  /** types for the property change for the table type**/
  public static final int    ONLYONEROW        = 0;

  public static final int    ROWSELECTEDMIN    = 1;

  public static final int    ROWSELECTEDMAX    = 2;

  public static final int    NOROWSELECTED     = 3;

  public static final int    MIDDLEROWSELECTED = 4;

  
  /** true is for there is a workflow still open. no if the workflow is all closed **/
  public static final boolean WORKFLOW         = true;

  public static final boolean NOWORKFLOW       = false;


  /** table action types **/
  public static final String DELETEACTION      = "deleteAction";

  /**
   * setVariable treats NEWACTION as add and any other action as modify.
   */
  public static final String MODIFYACTION      = "modifyAction";

  public static final String NEWACTION         = "newAction";


  /** sorting types **/
  public static final int    ASCENDING         = 1;

  /**
   * ASCENDING (1) is the model's starting sortOrder.
   */
  public static final int    DECENDING         = 2;

  
 }  // eof: interface ICMViewTableTypes
