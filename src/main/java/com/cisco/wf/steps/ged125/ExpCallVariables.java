package com.cisco.wf.steps.ged125;

import com.cisco.wf.subsystems.ged125.ExpCallVarObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/** ExpCallVariables--Singleton object that manages ExpCallVarObjects
 * There can be only one object connection to the ged125 collection
*/
public class ExpCallVariables {
  /**
   * The file lives in the JVM's working directory at startup, so starting from another directory
   * reads and writes a different table.
   */
  private static final String PATHNAME =
    System.getProperty("user.dir")
    + System.getProperty("file.separator")
    + "ICMECC.DAT";

  private ExpCallVarTable  varTable;

  // Reference to the singleton instance.
  private static ExpCallVariables instance = null;
  /** The constructor method.
   * Loads the saved variable table if the file exists, otherwise starts empty.
   */
  private ExpCallVariables() throws Exception{
	File expCallVarFile = new File(PATHNAME);

    // A missing file starts an empty table. A file that exists but cannot be read prints the
    // exception and also starts an empty table.
    if (expCallVarFile.exists()){
      FileInputStream file = null;
      try{
	file = new FileInputStream(PATHNAME);
	ObjectInputStream stream = new ObjectInputStream(file);
	varTable = (ExpCallVarTable)stream.readObject();
      }
      catch (Exception excpt){
		excpt.printStackTrace();
		varTable = new ExpCallVarTable();
      }
      finally{
	if (file !=null)
	  file.close();
      }
    }
    else{
      varTable = new ExpCallVarTable();
    }
  }

  /** saveVariables
   * Save the variable defination on to the file
   */
  public void saveVariables(){
  	FileOutputStream file = null;
	try {
		file = new FileOutputStream(PATHNAME);
		ObjectOutputStream stream = new ObjectOutputStream(file);
		stream.writeObject(varTable);
		stream.flush();
	}
	catch (Exception excpt){
		excpt.printStackTrace();
	}
	finally {
		try {
			if (file != null)
				file.close();
		}
		catch (Exception excpt){
			// do nothing
		}
	}
  }

  /** Return a variables collection
  */
  public static synchronized ExpCallVariables instance(){
    try {
      // Lazy creation under the class lock keeps a single instance. If construction throws, null
      // is returned and the next call tries again.
      if(instance == null){
      	instance = new ExpCallVariables();
      }
    }
    catch (Exception ex){
      ex.printStackTrace();
      instance = null;
    }
    return instance;
  }

  /** addVariable
      Add a variable
  */
  public synchronized void addVariable(String varName, ExpCallVarObject obj){
    // The add and remove methods do nothing if varTable is null.
    if(varTable != null){
      varTable.put(varName, obj);
    }
  }

  /** addAndSaveVariable
      Add a variable
  */
  public synchronized void addAndSaveVariable(String varName,
					                          ExpCallVarObject obj){
    if(varTable != null){
      varTable.put(varName, obj);
      // Saving after each change keeps the file equal to the table. Each save rewrites the whole
      // file.
      saveVariables();
    }
  }

  /** removeVariable
      Remove a variable.
  */
  public synchronized void removeVariable(String varName){
    if(varTable != null){
      varTable.remove(varName);
    }
  }

  /** removeAndSaveVariable
      Remove a variable.
  */
  public synchronized void removeAndSaveVariable(String varName){
    if(varTable != null){
      varTable.remove(varName);
      saveVariables();
    }
  }
  /** Get the enumeration of the variables.
  */

  public synchronized Enumeration getEnumVar(){
    return varTable.elements();
  }

  /** Check if a variable exists in our collection.
  */
  public synchronized boolean containsVar(String varName){
    return varTable.containsKey(varName);
  }

  /** getVariables
      Get the variable table
  */
  public ExpCallVarTable getVariables(){
    // This returns the table itself, so callers can change it outside this class's lock.
    return varTable;
  }

  /** removeAllVariables
  */
  public void removeAllVariables(){
	// This clears the table in memory only. The file keeps its old contents until saveVariables
	// runs.
	if(varTable != null){
		varTable.clear();
	}
  }

	/** getCallVarObj
	    Get the value of a variable
	*/
	public ExpCallVarObject getCallVarObj(String varName){
			return varTable.get(varName);
	}
}
