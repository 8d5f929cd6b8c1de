/*
 * Collects, once at construction, the relative paths of files under the UserGrammar repository.
 * readGrammarsFromRepository starts at the top (empty path) and calls itself for each
 * subdirectory, using getFileList to list each level. For each file it drops the path up to and
 * including the first separator found after index 0, then adds the rest if it is new.
 * getAllGrammars returns the result. A listing failure is logged under FILE_LIST_FAIL and only
 * that directory is skipped.
 */
package com.cisco.wf.admin;

import com.cisco.grammar.UserGrammar;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.File;
import java.util.Vector;

public class GrammarList implements LogLevels, Constants, Mnemonics
{
    private Vector grammars = new Vector();
    private Log log = null;
    private static final String  FILE_SEPERATOR = File.separator;

    public GrammarList()
    {
        log = AppAdminLog.getLog();
        readGrammarsFromRepository(null);
    }

    /** 
     * Read all the grammars from the grammar repository
     */
    private void readGrammarsFromRepository(com.cisco.file.File file)
    {
        com.cisco.file.File[] langList = null;
        // The top-level call passes null, which is mapped to the empty path here.
        if (file == null)
            langList = getFileList(UserGrammar.class, "");
        else
            langList = getFileList(UserGrammar.class, file.getPath());

        // A null or empty listing stops this branch, leaving grammars already collected elsewhere
        // in place.
        if (langList == null || langList.length < 1)
        {
            return;
        }

        for (int i = 0; i < langList.length; i++)
        {
            if( (langList[i].isDirectory()) )
            {				
                readGrammarsFromRepository(langList[i]);
            }
            else
            {
                String path = langList[i].getPath();
                if (path != null)
                {
                    // For example, "en_US/menu.grxml" gives posn 5 and becomes "menu.grxml". A
                    // path without a separator after index 0 gives -1 and is skipped by the check
                    // below.
                    int posn = path.indexOf(FILE_SEPERATOR, 1);
                    if (log.isEnabled(DEBUG))
                        log.debug("GrammarList.readGrammarsFromRepository() - Adding file to Vector : " + langList[i].getPath() + ", Position:" 
                                    + posn);            
                    if(posn>0)
                    {
                        path = path.substring(posn+1);
                        // Equal relative paths from different parent folders collapse into one
                        // entry.
                        if (!grammars.contains(path))
                                grammars.addElement(path);                
                    }
                }
            }
        }
    }

    private com.cisco.file.File[] getFileList(Class c, String path)
    {
        com.cisco.file.File f = null;
        try
        {
            f = new com.cisco.file.File(c, path);
            return f.listFiles();
        }
        catch (Exception e)
        {
            f = null;
            // The exception is passed as the single log argument, and null tells the caller to
            // skip this directory.
            log.log(FILE_LIST_FAIL, new Object[]{e});
            return null;
        }
    }

    public Vector getAllGrammars()
    {
        // Returns the live Vector, not a copy.
        return grammars;
    }

}
