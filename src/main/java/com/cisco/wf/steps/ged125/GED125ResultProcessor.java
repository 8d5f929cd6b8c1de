/*
 * Callback contract through which GED125 results are handed on. The variableInUse overloads check
 * a variable by name, a variable-1 flag and an array index. One of them also compares a position
 * with the current position. The three processGED125Result overloads differ only in whether the
 * source and destination are plain strings or TextExpression objects. Each also passes a parent
 * JDialog, a value type name, array and token indexes and positions. getECVFromPrivateCtx returns
 * an untyped Enumeration.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.expression.TextExpression;

import java.util.Enumeration;

import javax.swing.JDialog;

interface GED125ResultProcessor
{
    public boolean variableInUse(String var, boolean isVar1, int arrayIdx);
    
    public boolean variableInUse(String var, 
                                 boolean      isVar1, 
                                 int          arrayIdx, 
                                 int          position,
                                 int          current_position);
    
    public void processGED125Result(JDialog           parentDialog,
                                    String            srcVar, 
                                    String            varType, 
                                    String            destVar, 
                                    int               arrayIdx, 
                                    int               tokenIdx,
                                    String            position,
                                    int               current_position);
    
    public void processGED125Result(JDialog           parentDialog,
                                    TextExpression    srcVar, 
                                    String            varType, 
                                    String            destVar, 
                                    int               arrayIdx, 
                                    int               tokenIdx,
                                    String            position,
                                    int               current_position);
    
    public void processGED125Result(JDialog           parentDialog,
                                    TextExpression    srcVar, 
                                    String            varType, 
                                    TextExpression    destVar, 
                                    int               arrayIdx, 
                                    int               tokenIdx,
                                    String            position,
                                    int               current_position);
    
    /**
     * The Enumeration is raw, so callers must cast each element they take from it.
     */
    public Enumeration getECVFromPrivateCtx();
}
