package com.cisco.wf.steps.iaq;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 *   PACKAGE:   com.cisco.wf.steps.iaq
 *   CLASS:     InsertRsrcLinearStep
 *
 *   PURPOSE: To insert a resource into the ESD's available resource list in linear order.
 *
 */
public class InsertRsrcLinearStep extends CoreIAQStep implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels {
   static final long serialVersionUID = -8363376459625851167L;
   final static String STEP_NAME = "InsertRsrcLinear";
   final static String SUBFACILITYNAME = "STEP_INSERT_RSRC_LINEAR";

    // Transient indices into the workflow contexts
   private transient int esdIDPrivIndex = -1, resIDPrivIndex = -1;
   /**
    * The log and both context indices are transient, so deserialization leaves them at Java
    * defaults (null and 0, not -1). preprocess must run again before execute.
    */
   private transient Log tLog;

    private static final long CURRENT_VERSION = 1;

    /**
     * Constructor
     */
    public InsertRsrcLinearStep() {
        setNumberOfOutputPoints (1);
        System.out.println("InsertRsrcLinearStep constructor");
    }

    /**
     * Execute will be called each time the workflow step is encountered by the workflow engine.
   * @param task WFWorkflowTask
   * @return int
     */
   public int execute(WFWorkflowTask task)  throws WFExecutionException
   {
     long                 taskID;
     WFContext            privateContext;
     RsrcMgr              rsrcMgr;
     MeshListRef          arl;
     ESD                  esd;
     Resource             rsrc;
     int          rsrc_order;
     Integer      esd_id_int;

       taskID = task.getID();

       // tLog is only assigned in preprocess, so execute depends on preprocess having run first.
       if (tLog.isEnabled(DEBUG)) {
           tLog.debug ("Task:" + taskID + " Executing InsertRsrcLinearStep");
       }

       privateContext = task.getContextPrivate();
       rsrcMgr = RsrcMgr.instance();
       if(rsrcMgr != null){
         // These casts rely on the declared context types: Integer for the ESD id and String for
         // the resource id.
         esd_id_int = (Integer) privateContext.getValue(esdIDPrivIndex);
         esd = rsrcMgr.getEsdObject(esd_id_int);
         arl = esd.getAvailableRsrcList();
         rsrc = rsrcMgr.getResource ((String) privateContext.getValue(resIDPrivIndex));
         rsrc_order = rsrc.getOrderInEsd(esd_id_int);

         // placeResourceInList looks the resource up again from the same id.
         placeResourceInList (esd, (String) privateContext.getValue(resIDPrivIndex));

         return 0;
       }

       if (tLog.isEnabled(DEBUG)) {
           tLog.debug ("Task:" + task.getID() + " InsertRsrcLinearStep: RsrcMgr is invalid");
       }

       // Without a resource manager nothing is inserted, and the task fails with this exception.
       throw (new WFExecutionException ("Task:" + task.getID() + " InsertRsrcLinearStep: RsrcMgr is invalid"));
   }

    /**
     * places the incoming resource in the ARL ahead of the first resource with a higher order
     */
 private void placeResourceInList (ESD esd, String rsrc_id)
 {
         // This keeps the list in ascending order for this ESD, and every member is cast to
         // Resource. Insertion comes before the first strictly greater order, so equal orders go
         // after existing ones. Adding another 3 to 1,3,5 gives 1,3,3,5, with the newcomer second
         // of the threes.
         RsrcMgr rsrcMgr = RsrcMgr.instance();
         Resource rsrc;
         MeshListRef arl;
         int rsrc_order;
         MeshListGroup    meshlist;
      MeshListAble              object = null, next, prev=null;
         boolean placed_in_list = false;

         if(rsrcMgr != null){
      meshlist = rsrcMgr.getResourceMeshListGroup();
      arl = esd.getAvailableRsrcList();
      rsrc = rsrcMgr.getResource (rsrc_id);
      object = rsrc;
      rsrc_order = rsrc.getOrderInEsd(esd.getID());

      next = meshlist.getFirstInList(arl);
      prev = null;

      while (!placed_in_list && next != null){
        Resource arl_rsrc = (Resource)next;
              // prev is still null when the head itself already has a greater order.
              if (arl_rsrc.getOrderInEsd(esd.getID())>rsrc_order){
            meshlist.insertAfter(prev, object, arl);
            placed_in_list = true;
          }
          prev = next;
          next = meshlist.getNext (prev, arl);
      }
      // An empty list, or one with no greater order, gets the resource appended at the tail.
      if (!placed_in_list){
        meshlist.insertAtTail(rsrc, arl);
      }
         }
 }

  /**
     * INTERNAL
     * preprocess is called when the workflow step is added to the workflow
     * The preprocess method is called to allow the step to initialize each
     * non-private copy as well as get the validate the context requirements
   *
     * The PreprocessPrivate method applies to just one private index
     * at a time.
   *
     * @exception com.cisco.wfapi.WFPreprocessException
     */
    public void preprocess() throws com.cisco.wfapi.WFPreprocessException {
      tLog = Log.getLog ("MIVR", "STEP_ICD");

      // Context indices are resolved by name, and the names must match
      // getContextDefinitionPrivate.
      esdIDPrivIndex = preprocessPrivate  ("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
      resIDPrivIndex = preprocessPrivate  ("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID");
    }

    /**
     * Overloads the parent class method with information unique
     * to this step
     *
     * @return com.cisco.wfapi.WFContextDefinition - the private context definition
     */
    public WFContextDefinition getContextDefinitionPrivate() {
   Vector                   pairs = new Vector();
   WFNameValuePair          pair;
   WFContextDefinition      wfContext;

      // Key names and types must stay in step with preprocess and with the casts in execute.
      pair = new WFNameValuePair( "C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID", "java.lang.Integer", null);
      pairs.addElement(pair);
      pair = new WFNameValuePair( "C6E09414-FE87-11d2-A3CA-00108300BD05_ResID", "java.lang.String", null);
      pairs.addElement(pair);

      wfContext = new WFContextDefinitionCollection(pairs);

      return wfContext;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The stream carries only this version number, because every instance field is transient.
        long                objectVersion = in.readLong();
    if (objectVersion == getVersionID()) {
      readObjectCurrentVersion(in);
    }
    else {
      readObjectIncompatibleVersion(objectVersion, in);
    }
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        // stream the version id first...
        out.writeLong(getVersionID());
        // now stream the object
        writeObjectCurrentVersion(out);
    }
    private long getVersionID() {
    return CURRENT_VERSION;
    }
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    }
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
    }
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
    }
}
