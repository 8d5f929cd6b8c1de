/*
 * Builds a list of relative file paths once, at construction, by walking the UserDocument
 * repository tree from its top. readDocumentsFromRepository recurses into each directory through
 * getFileList. It strips the leading segment from each file path and adds the result unless it is
 * already present. getAllDocuments then hands back that list. A directory that cannot be listed is
 * logged under FILE_LIST_FAIL and skipped.
 */
package com.cisco.wf.admin;

import com.cisco.doc.UserDocument;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.File;
import java.util.Vector;

public class DocumentList implements LogLevels, Constants, Mnemonics
{
    private Vector documents = new Vector();
    private Log log = null;
    private static final String  FILE_SEPERATOR = File.separator;

    public DocumentList()
    {
        log = AppAdminLog.getLog();
        readDocumentsFromRepository(null);
    }

    /** 
     * Read all the documents from the document repository
     */
    private void readDocumentsFromRepository(com.cisco.file.File file)
    {
        com.cisco.file.File[] langList = null;
        // A null file stands for the repository top, which is listed with an empty path. Recursive
        // calls pass a subdirectory instead.
        if (file == null)
            langList = getFileList(UserDocument.class, "");
        else
            langList = getFileList(UserDocument.class, file.getPath());

        // A failed or empty listing ends the walk for this directory only, and the caller's loop
        // carries on.
        if (langList == null || langList.length < 1)
        {
            return;
        }

        for (int i = 0; i < langList.length; i++)
        {
            if( (langList[i].isDirectory()) )
            {				
				readDocumentsFromRepository(langList[i]);
            }
            else
            {
                String path = langList[i].getPath();
                if (path != null)
                {
                    // Searching from index 1 ignores a separator at position 0. For a path such as
                    // "en_US/help.doc", posn is 5 and the stored entry is "help.doc". A path with
                    // no later separator gives -1 and is not added.
                    int posn = path.indexOf(FILE_SEPERATOR, 1);
                    if (log.isEnabled(DEBUG))
						log.debug("DocumentList.readDocumentsFromRepository() - Adding file to Vector : " + langList[i].getPath() + ", Position:" 
						+ posn);            
					if(posn>0)
                    {
                        path = path.substring(posn+1);
                        // contains compares with equals, so the same relative path found under two
                        // locale folders is stored once.
                        if (!documents.contains(path))
							documents.addElement(path);                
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
            // Returning null instead of throwing lets the constructor finish with a partial list.
            log.log(FILE_LIST_FAIL, new Object[]{e});
            return null;
        }
    }

    public Vector getAllDocuments()
    {
        // Returns the field itself, so every caller shares and can change the list built by the
        // constructor.
        return documents;
    }

}
