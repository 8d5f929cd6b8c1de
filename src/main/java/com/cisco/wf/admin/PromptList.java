package com.cisco.wf.admin;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.UserPrompt;

import java.io.File;
import java.util.Vector;

/**
 * This class is used to list all static prompts avaliable from
 * the Repository.
 */
public class PromptList implements LogLevels, Constants, Mnemonics
{
	/** Relative paths of all the Prompt Files */
	private Vector prompts = new Vector();

	/** Logger Instance */
	private Log log = null;
	
	/** File Separator */
	private static final String FILE_SEPERATOR = File.separator;
	
	/**
	 * Create instance for PromptList and read all the prompt files
	 * irrespective of the directory structure */
	public PromptList()
	{
		log = AppAdminLog.getLog();
		// A null file starts the walk at the repository root, listed with an empty path.
		readPromptsFromRepository(null);
	}
	
	/**
	 * Recursively reads all the files from the repository irrespective
	 * of the directory structure.The filenames are stored in prompts vector
	 * after removing the base path information.
	 */
	private void readPromptsFromRepository(com.cisco.file.File file)
	{
		com.cisco.file.File[] langList = null;
		if(file == null)
			langList = getFileList(UserPrompt.class,"");
		else
			langList = getFileList(UserPrompt.class,file.getPath());
		// A listing error or an empty folder ends this branch without adding anything.
		if(langList == null || langList.length < 1)
			return;

		for(int i=0;i<langList.length;i++)
		{
			if(langList[i].isDirectory())
				readPromptsFromRepository(langList[i]);
			else
			{
				String path = langList[i].getPath();
				if(path != null)
				{
					// Searching from index 1 skips a separator at index 0, so the first path
					// segment is dropped. With "/" as separator, "x/y/z.wav" gives posn 1 and
					// keeps "y/z.wav".
					int posn = path.indexOf(FILE_SEPERATOR,1);
					if(log.isEnabled(DEBUG))
						log.debug("PromptList.readPromptsFromRepository() - " +
							"Adding file to Vector : " + 
							langList[i].getPath() + ", Position:" + posn);
					// Paths with no separator after index 0 are not listed.
					if(posn > 0)
					{
						path = path.substring(posn + 1);
						// The same relative path found under several top folders is stored once.
						if(!prompts.contains(path))
							prompts.addElement(path);
					}
				}
			}
		}
	}
	
	/**
	 * Retrieves the list of files from the specified class at the
	 * specified folder location. Returns null in case of errors.
	 */
	private com.cisco.file.File[] getFileList(Class clazz,String path)
	{
		com.cisco.file.File file = null;
		com.cisco.file.File[] fileList = null;
		try
		{
			file = new com.cisco.file.File(clazz,path);
			fileList = file.listFiles();
		}
		catch(Exception e)
		{
			fileList = null;
			file = null;
			log.log("FILE_LIST_FAIL",new Object[]{e});
		}
		return fileList;
	}
	
	/**
	 * Returns the Vector containing the prompt file paths fetched from the
	 * Repository.
	 */
	public Vector getAllPrompts()
	{
		// Returns the field itself, so changes made by the caller change this list.
		return prompts;
	}
}
