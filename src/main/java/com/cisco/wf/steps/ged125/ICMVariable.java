package com.cisco.wf.steps.ged125;

import java.util.Objects;

/**
 * A plain holder with no checks. Any field may be null through the piecewise constructor or the
 * setters.
 */
public class ICMVariable {
    private String name = null;
    private String type = null;
    private String descr = null;
	
    /** Default constructor*/
    public ICMVariable(){
        name = "";
        // The default "Scalar" matches isScalar and the dialog's combo entry.
        type = "Scalar";
        descr = ""; 
    }

    /** Piecewise Constructor
		@param name - Variable name
		@param type - Variable type
		@param descr - Description
    */
    public ICMVariable(String name,String type,String descr){
        this.name = name;
        this.type = type;
        this.descr = descr;
    }

    /** Constructor with an existing Variable object*/
    public ICMVariable(ICMVariable var){
        // var must not be null.
        this.name = var.getName();
        this.type = var.getType(); 
        this.descr = var.getDescription();
    }

    /** Query if the variable in is Scalar*/
    public boolean isScalar(){
        // The comparison is case-sensitive, and a null type throws NullPointerException.
        return (type.equals("Scalar")); 
    }
    
	/** Set Variable name */
    public void setName(String name){
        this.name = name;
    }
    
	/** Get the name of the variable*/
    public String getName(){
        return name;
    }
    
	/** Set the type of  variable*/
    public void setType(String type){
        this.type = type;
    }
    
	/** Get the variable type*/
    public String getType(){
        return type;
    }
    
	/** Set description*/
    public void setDescription(String descr){
        this.descr = descr; 
    }
    
	/** Get description */
    public String getDescription(){
        return descr;
    }
    
    /** Initialize the variable with name, type and description
		@param name - Name of the variable
		@param type - Type of the variable
		@param description - Something about the variable
    */
    public void initializeVariable(String name, String type,
									 String description){
        setName(name);
        setType(type);
        setDescription(description);
    }
    
    /** Initialize the variable with name, type and description from the 
		supplied variable.
		@param var - A reference to the variable which initializes current 
					variable
    */
    public void initializeVariable(ICMVariable var){
        setName(var.getName());
        setType(var.getType());
        setDescription(var.getDescription());
    }
    
    /** Check if two variables are identical
		@param var - Variable with which equality test will work
	*/
    public boolean equals(ICMVariable var){
        // This overloads rather than overrides equals(Object), so calls typed as Object, such as
        // those from collections, compare identity. Null fields are equal only to null, and var
        // must not be null.
        return (Objects.equals(name, var.getName()) && Objects.equals(type, var.getType())
				&& Objects.equals(descr, var.getDescription()));
    }
}  // ICMVariable
