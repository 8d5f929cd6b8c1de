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
 *   CLASS:     InsertRsrcCircularStep
 *
 *   PURPOSE: To insert a resource into the ESD's available resource list in circular order.
 *
 */
public class InsertRsrcCircularStep extends CoreIAQStep implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels {
   static final long serialVersionUID = -7321400572123831784L;
   final static String STEP_NAME = "InsertRsrcCircular";
   final static String SUBFACILITYNAME = "STEP_INSERT_RSRC_CIRCULAR";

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
    public InsertRsrcCircularStep() {
        // The step declares a single output point, and execute returns 0 on success.
        setNumberOfOutputPoints (1);
        System.out.println("InsertRsrcCircularStep constructor");
    }

    /**
     * Execute will be called each time the workflow step is encountered 
     * by the workflow engine.
   *
     * @param task WFWorkflowTask
   * @return int
     */
   public int execute(WFWorkflowTask task)  throws WFExecutionException
   {
     long                     taskID;
     WFContext                privateContext;
     RsrcMgr                  rsrcMgr;
     ESD                      esd;
     Integer                  esd_id_int;


       taskID = task.getID();

       // tLog is only assigned in preprocess, so execute depends on preprocess having run first.
       if (tLog.isEnabled(DEBUG)) {
           tLog.debug ("Task:" + taskID + " Executing InsertRsrcCircularStep");
       }

       privateContext = task.getContextPrivate();
       rsrcMgr = RsrcMgr.instance();
       if(rsrcMgr != null){
      // These casts rely on the types declared in getContextDefinitionPrivate: Integer for the ESD
      // id and String for the resource id.
      esd_id_int = (Integer) privateContext.getValue(esdIDPrivIndex);
      esd = rsrcMgr.getEsdObject (esd_id_int);
      placeResourceInList (esd, (String) privateContext.getValue(resIDPrivIndex));

         return 0;
       }

       if (tLog.isEnabled(DEBUG)) {
           tLog.debug ("Task:" + task.getID() + " InsertRsrcCircularStep: RsrcMgr is invalid");
       }

       // Without a resource manager nothing is inserted, and the task fails with this exception.
       throw (new WFExecutionException ("Task:" + task.getID() + " InsertRsrcCircularStep: RsrcMgr is invalid"));
   }

    /**
     * this function fetches the resource placed at the roll over point in the esds
     * resource list
   *
     * @param esd ESD
   * @return MeshListAble
     */
 private MeshListAble getRollOver(ESD esd)
 {
         // Returns the element after which the order drops, which is the last element of the
         // ascending run from the head. Orders 5,7,9,1,3 give 9. A fully ascending list gives its
         // tail, and an empty list gives null. Every member is cast to Resource.
         MeshListAble     prev=null, next=null;
         Resource         arl_rsrc=null, arl_rsrc_next = null;
         MeshListGroup    meshlist = RsrcMgr.instance().getResourceMeshListGroup();
         MeshListRef      arl = esd.getAvailableRsrcList();
         boolean      found = false;

           next = meshlist.getFirstInList(arl);
         // prev starts equal to next, so the first comparison can never find a descent.
         prev = next;
         if (next!= null){
           while (!found) {
                 if (next == null){
                        //end of list, return prev
                        return prev;
                      }else {

                  arl_rsrc = (Resource) prev;
                  arl_rsrc_next = (Resource) next;
                  // The test is strictly greater, so equal neighbouring orders do not count as a
                  // rollover.
                  if ( arl_rsrc.getOrderInEsd(esd.getID()) > arl_rsrc_next.getOrderInEsd(esd.getID())){
                    //rollover point detected, return prev
                        return prev;
                    }
                  prev = next;

                  next = meshlist.getNext(prev, arl);
            }
        }
      } else {
        return null;
      }

         return null;

 }

    /**
     * this function places the incoming resource in the appropriate location in the ARL
   *
     * @param esd ESD
     * @param rsrc_id String
     */
 private void placeResourceInList (ESD esd, String rsrc_id)
 {
         RsrcMgr rsrcMgr = RsrcMgr.instance();
         Resource rsrc;
         MeshListRef arl;
         int rsrc_order;
         MeshListGroup    meshlist;
      MeshListAble     object = null;
         boolean      placed_in_list = false;

         if(rsrcMgr != null){
      meshlist = RsrcMgr.instance().getResourceMeshListGroup();
      arl = esd.getAvailableRsrcList();
      rsrc = rsrcMgr.getResource (rsrc_id);
      rsrc_order = rsrc.getOrderInEsd(esd.getID());

      object = meshlist.getFirstInList(arl);
      // An empty list, or a head that is not a Resource, takes the new resource at the front.
      if ((object != null) && (object instanceof Resource)){
        // if the priority of the incoming resource is less
        // than that of the head of the list, we dont need another loop, just place the resource
        // accordingly
        Resource arl_rsrc = (Resource)object;
        int arl_order = arl_rsrc.getOrderInEsd(esd.getID());
              // An order below the head's belongs in the wrapped part after the rollover;
              // otherwise it goes into the leading ascending run. With 5,7,9,1,3, order 2 takes
              // the start path and order 8 takes the end path.
              if (rsrc_order < arl_order){
          placeResourceInStartOfOrderList (rsrc, esd);
        } else {
          placeResourceInEndOfOrderList (rsrc, esd);
        }

      }else{
        meshlist.insertAtFront(rsrc, arl);
      }
         }
 }

    /**
     * this function places the incoming resource at the start of the ARL, circular order
   *
     * @param rsrc Resource
     * @param esd ESD
     */
 public void placeResourceInStartOfOrderList(Resource rsrc, ESD esd)
 {
   int rsrc_order;
   MeshListGroup    meshlist = RsrcMgr.instance().getResourceMeshListGroup();
   MeshListRef arl = esd.getAvailableRsrcList();
   MeshListAble next = null;
   MeshListAble prev = getRollOver(esd);
   // getRollOver returns null only for an empty list.
   if (prev == null){
        meshlist.insertAtFront(rsrc, arl);
        return;
     }
   rsrc_order = rsrc.getOrderInEsd(esd.getID());


   boolean placed_in_list = false;

   // This walks forward from the rollover and inserts before the first order strictly greater than
   // the new one, or else at the tail. With 5,7,9,1,3, order 2 lands between 1 and 3, and order 4
   // is appended after 3. With 3,5,7 and order 1, the rollover is the tail, so 1 is appended.
   while (!placed_in_list){
         next = meshlist.getNext(prev, arl);
         if (next!=null){
       Resource arl_rsrc = (Resource)next;
           if (arl_rsrc.getOrderInEsd(esd.getID()) > rsrc_order){
               meshlist.insertAfter(prev, rsrc, arl);
               placed_in_list = true;
             }
       } else {
           meshlist.insertAtTail(rsrc, arl);
             placed_in_list = true;
       }
         prev = next;
     }
 }

    /**
     * this function places the incoming resource at the end of the ARL, circular order
   *
     * @param rsrc Resource
     * @param esd ESD
     */
 public void placeResourceInEndOfOrderList(Resource rsrc, ESD esd)
 {
         MeshListGroup    meshlist = RsrcMgr.instance().getResourceMeshListGroup();
         MeshListAble     next = null, prev = null, object = rsrc;
         MeshListRef      arl = esd.getAvailableRsrcList();
         int              rsrc_order;

         prev = getRollOver (esd);
         // This falls back to the tail when there is no rollover element.
         if (prev == null) {
             prev = meshlist.getLastInList (arl);
           }

         rsrc_order = rsrc.getOrderInEsd(esd.getID());

         boolean placed_in_list = false;
         next = prev;

         // This walks backward from the rollover and inserts after the first order strictly lower
         // than the new one. With 5,7,9,1,3 and order 8, 9 is passed over and 8 goes after 7. The
         // loop also stops once it walks past the head.
         while (!placed_in_list && next!=null){
         Resource arl_rsrc = (Resource)next;
                 if (arl_rsrc.getOrderInEsd(esd.getID())<rsrc_order){
              meshlist.insertAfter(next, object, arl);
              placed_in_list = true;
        }
           prev = next;
           next = meshlist.getPrevious(prev, arl);
         }
         if (!placed_in_list) {
             meshlist.insertAtFront(rsrc, arl);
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
      // Context indices are resolved by name here, and the names must match the pairs declared in
      // getContextDefinitionPrivate.
      tLog = Log.getLog ("MIVR", "STEP_ICD");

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
        // The stream carries only this version number; the read and write bodies are empty because
        // every instance field is transient.
        long                objectVersion = in.readLong();
    if (objectVersion == getVersionID()) {
      readObjectCurrentVersion(in);
    }
    else {
      // A different version is handed on with the stream positioned just after the version long.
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
