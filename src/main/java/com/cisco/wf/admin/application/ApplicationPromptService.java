/*
 * Keeps the database record of which user prompt files and folders are assigned to each
 * application in step with the prompt store. assignPromptsToApplication checks the requested paths
 * against a walk of the store and compares them with the current associations. It creates folder
 * and prompt rows only for paths not yet recorded, then passes the added and removed prompt ids to
 * the application–prompt DAO in one update. The listing methods walk the store with
 * com.cisco.file.File anchored on the UserPrompt class and recurse into directories. The rename
 * and delete methods find stored rows by last path segment, then match on parent folder or full
 * path.
 */
package com.cisco.wf.admin.application;

import com.cisco.file.FileException;
import com.cisco.io.FileNotFoundException;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ApplicationPromptMapDAO;
import com.cisco.persistence.dao.AssignedFolderDAO;
import com.cisco.persistence.dao.AssignedPromptsDAO;
import com.cisco.persistence.dao.CrsApplicationDAO;
import com.cisco.persistence.entities.AssignedFolderEntity;
import com.cisco.persistence.entities.AssignedPromptsEntity;
import com.cisco.persistence.entities.CrsApplicationEntity;
import com.cisco.persistence.entitywrapper.AssignedPromptsBean;
import com.cisco.wf.admin.AppAdminLog;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ApplicationPromptService {

	private static final Log log = AppAdminLog.getLog();
	private static final String APPLICATION_PROMPT_MAP_DAO = "ApplicationPromptMapDAO";
	private static final String CRS_APPLICATION_DAO = "CrsApplicationDAO";
	/**
	 * Class name loaded with Class.forName to anchor every com.cisco.file.File listing in this
	 * class, so all walks start from the same prompt store root.
	 */
	private static String USER_PROMPT_CLASS = "com.cisco.prompt.UserPrompt";
	
	/**
	 * The DAO fields are looked up from Provider when the service is constructed, so Provider must
	 * already be able to supply these DAOs by name at that point.
	 */
	AssignedPromptsDAO assignedPromptsDAO = (AssignedPromptsDAO) Provider.getDAO(AssignedPromptsDAO.class.getSimpleName());
	AssignedFolderDAO assignedFolderDAO = (AssignedFolderDAO) Provider.getDAO(AssignedFolderDAO.class.getSimpleName());	
	ApplicationPromptMapDAO applicationPromptMapDAO = (ApplicationPromptMapDAO)Provider.getDAO(APPLICATION_PROMPT_MAP_DAO);
	CrsApplicationDAO crsApplicationDAO = (CrsApplicationDAO)Provider.getDAO(CRS_APPLICATION_DAO);
	
	/**
	 * Pairs a prompt path with its type. It does not override equals or hashCode, so the HashSets
	 * of PromptBean built below only merge entries that are the same object.
	 */
	public static class PromptBean{
		String promptFilePath;
		PromptType promptFileType;
		
		/**
		 * Used by the listing methods that know whether an entry is a file or a folder; the public
		 * one-argument constructor leaves the type null.
		 */
		PromptBean(String promptFilePath, PromptType promptFileType){
			this.promptFilePath = promptFilePath;
			this.promptFileType = promptFileType;
		}
		
		public PromptType getPromptFileType() {
			return promptFileType;
		}

		public void setPromptFileType(PromptType promptFileType) {
			this.promptFileType = promptFileType;
		}

		public String getPromptFilePath() {
			return promptFilePath;
		}

		public void setPromptFilePath(String promptFilePath) {
			this.promptFilePath = promptFilePath;
		}

		public PromptBean(String promptFilePath) {
			this.promptFilePath = promptFilePath;
		}
	}

	/**
	 * Replaces an application's prompt set with the given files and folders. For example, with
	 * stored a/x and a/y and the request files {a/x, a/z}, folders {}, a/z is added, the id of a/y
	 * is unassigned and a/x is left alone.
	 */
	public void assignPromptsToApplication(String applicationName, Set<String> promptFiles, Set<String> promptFolders) throws Exception {
		// combines given prompt files and prompt folders into one set.
		Set<String> promptsList = Sets.newHashSet(Iterables.concat(promptFiles, promptFolders));
		// Runs before any database change, so a single unknown path throws FileNotFoundException
		// and nothing is updated.
		validatePrompts(promptsList);
		if(promptsList.isEmpty()){
			//means all assigned prompts are to be removed from the application
			deactivateAssignedPromptRecordsUsingAppName(applicationName);
		} else {

			// Current associations, read once and used both to find additions and removals.
			List<AssignedPromptsBean> existingAssignedPromptsBeanList = applicationPromptMapDAO.getAssociatedPrompts(applicationName);
			
			// Files and folders are diffed separately so each new row can be created with its own
			// type.
			Set<String> newlyAssignedPromptFiles = findNewlyAssignedPrompts(existingAssignedPromptsBeanList, promptFiles);

			Set<String> newlyAssignedPromptFolders = findNewlyAssignedPrompts(existingAssignedPromptsBeanList, promptFolders);
			// Removals are measured against the combined set, so a path kept under either files or
			// folders is not unassigned.
			List<Integer> unAssignedPromptIds = findUnAssignedPrompts(existingAssignedPromptsBeanList,promptsList);
			
			// Ids of rows for every newly assigned path, whether the row already existed or is
			// created now.
			Set<Integer> assignedPromptIds = createAssignedPrompts(newlyAssignedPromptFiles, newlyAssignedPromptFolders);
					
			// Added and removed ids go to the DAO in one call rather than as separate inserts and
			// deletes.
			applicationPromptMapDAO.txUpdate(applicationName, assignedPromptIds,unAssignedPromptIds);
			log.debug(String.format("ApplicationPromptService:assignPromptsToApplication - Successfully updated prompts association with application %s",applicationName));
		}
	}

	/**
	 * A newly assigned path may already have a prompt row, for example one created for another
	 * application; such rows are reused by id, and only the remaining paths get folder and prompt
	 * rows.
	 */
	private Set<Integer> createAssignedPrompts(final Set<String> newlyAssignedPromptFiles, final Set<String> newlyAssignedPromptFolders) throws Exception{
		//combine files details and its folders details
		Set<String> newlyAssignedPrompts = Sets.union(newlyAssignedPromptFiles, newlyAssignedPromptFolders);
		Set<Integer> assignedPromptIds = new HashSet<Integer>();
		if(!newlyAssignedPrompts.isEmpty()){

			//find which of the files and folders already exist in db
			HashMap<Integer,String>  assignedPrompts= getAssignedPrompts(newlyAssignedPrompts);
		
			// Full paths that already have rows; their ids go straight into the result.
			Set<String> existingPrompts = Sets.newHashSet(assignedPrompts.values());
			assignedPromptIds.addAll(assignedPrompts.keySet());

			// Folder rows are created before prompt rows because each prompt entity looks up its
			// parent folder id in the returned map.
			final Set<String> newPromptFiles= Sets.difference(newlyAssignedPromptFiles, existingPrompts);
			final Set<String> newPromptFolders= Sets.difference(newlyAssignedPromptFolders, existingPrompts);

			//create parent folder for prompt which doesn't have parent folder entry
			Map<String,Integer> assignedFolderMap = createAssignedFolders(Sets.union(newPromptFiles, newPromptFolders));

			//persist prompts and folders entry in db
			assignedPromptIds.addAll(persistAssignedPrompts(newPromptFiles, PromptType.FILE.getPromptType(), assignedFolderMap));
			log.debug(String.format("ApplicationPromptService:assignPromptsToApplication - Successfully created new assignedprompt file entities %s",newPromptFiles));
			assignedPromptIds.addAll(persistAssignedPrompts(newPromptFolders, PromptType.FOLDER.getPromptType(), assignedFolderMap));
			log.debug(String.format("ApplicationPromptService:assignPromptsToApplication - Successfully created new assignedprompt folder entities %s",newPromptFolders));
		}
		return assignedPromptIds;
	}
	
	/**
	 * Returns a Guava view of the provided paths minus the full paths already associated. For
	 * example, provided {en/a, en/b} and stored {en/a} gives {en/b}.
	 */
	private Set<String> findNewlyAssignedPrompts(List<AssignedPromptsBean> existingAssignedPromptsBeanList,Set<String> providedAssignedPrompts) {

		Set<String> existingAssignedPrompts = new HashSet<String>();
		for(AssignedPromptsBean assignedPromptsBean : existingAssignedPromptsBeanList){
			existingAssignedPrompts.add(assignedPromptsBean.getPromptFullPath());
		}
		return Sets.difference(providedAssignedPrompts, existingAssignedPrompts);
	}
	
	/**
	 * Collects the ids of current associations whose full path is absent from the request; the id
	 * is cast to int for the DAO.
	 */
	private List<Integer> findUnAssignedPrompts(List<AssignedPromptsBean> existingAssignedPromptsList,Set<String> providedAssignedPrompts) {
		List<Integer> newlyUnAssignedPrompts = new ArrayList<Integer>();
		for(AssignedPromptsBean assignedPromptsBean : existingAssignedPromptsList){
			if(!providedAssignedPrompts.contains(assignedPromptsBean.getPromptFullPath())){
				newlyUnAssignedPrompts.add((int)assignedPromptsBean.getPromptid());
			}
		}
		return newlyUnAssignedPrompts;
	}

	/**
	 * Builds the set of paths found by walking the store from its root (the empty list makes
	 * getFilesAndFolders start there). Any requested path outside that set is logged and thrown,
	 * comma-joined, in a FileNotFoundException.
	 */
	private void validatePrompts(final Set<String> promptsList) throws Exception {
		Set<String> allUserPrompts = Sets.newHashSet(Iterables.transform(getFilesAndFolders(Collections.<com.cisco.file.File>emptyList()), new Function<PromptBean, String>() {
			@Override
			public String apply(PromptBean prompt) {
				return prompt.getPromptFilePath();
			}
		}));
		Set<String> invalidPrompts =  Sets.difference(promptsList, allUserPrompts);
		if(invalidPrompts.size() > 0){
			log.debug("The following prompts do not exist:: "+invalidPrompts.toString());
			throw new FileNotFoundException(StringUtils.join(invalidPrompts,","));
		}
	}
	
	/**
	 * Loads all folder rows into a path-to-id map, reduces each prompt path to its direct parent
	 * and creates rows only for parents missing from the map. For example, paths {en/a, en/b,
	 * fr/c} with stored {en→3} creates only fr and returns {en→3, fr→new id}. Only direct parents
	 * are created, not higher ancestors.
	 */
	private Map<String, Integer> createAssignedFolders(final Set<String> promptPaths) {
		List<AssignedFolderEntity> assignedFolderEntites = assignedFolderDAO.getAllAssignedFolderPaths();
		Map<String, Integer> folderIdMap = new HashMap<String, Integer>(assignedFolderEntites.size());
		for (AssignedFolderEntity assignedFolderEntity : assignedFolderEntites) {
			folderIdMap.put(assignedFolderEntity.getFolderPath(), assignedFolderEntity.getFolderid());
		}
		
		log.debug(String.format("ApplicationPromptService:createAssignedFolders - Existing assigned folder entities: %s", assignedFolderEntites));
		
		final Set<String> promptParentFolders = new HashSet<String>(promptPaths.size());
		for (String promptPath : promptPaths) {
			promptParentFolders.add(getPromptParentFolder(promptPath));
		}
		List<AssignedFolderEntity> newAssignedFolders = new ArrayList<AssignedFolderEntity>(promptParentFolders.size());
		for (String assignedFolder : promptParentFolders) {
			if (!folderIdMap.containsKey(assignedFolder)) {
				AssignedFolderEntity assignedFolderEntity = new AssignedFolderEntity();
				assignedFolderEntity.setFolderPath(assignedFolder);
				newAssignedFolders.add(assignedFolderEntity);
			}
		}

		// txCreate is skipped when every parent already has a row; otherwise the ids it returns
		// are merged so callers see existing and new folders together.
		if(!newAssignedFolders.isEmpty()){
			folderIdMap.putAll(assignedFolderDAO.txCreate(newAssignedFolders));
			log.debug(String.format("ApplicationPromptService:createAssignedFolders - Successfully created new assigned folder entities: %s",newAssignedFolders));
		}
		return folderIdMap;
	}
	
	/**
	 * Empty strings are skipped and get no row. The ids returned by txCreate are what the caller
	 * adds to the assignment.
	 */
	private List<Integer> persistAssignedPrompts(final Set<String> prompts, final short type, final Map<String, Integer> assignedFolderMap) throws Exception{
		List<AssignedPromptsEntity> assignedPromptsEntityList = new ArrayList<AssignedPromptsEntity>();
		for(String prompt : prompts){
			if(!prompt.isEmpty()){
				assignedPromptsEntityList.add(createAssignedPromptsEntity(prompt, type, assignedFolderMap));
			}
		}
		// persisting all entity prompts(file/folder)
		return assignedPromptsDAO.txCreate(assignedPromptsEntityList);
	}
	
	/**
	 * Removes every association of the application by name and leaves the prompt and folder rows
	 * in place; it fetches its own DAO from Provider instead of using the field.
	 */
	private void deactivateAssignedPromptRecordsUsingAppName(String applicationName) throws Exception {
		ApplicationPromptMapDAO applicationPromptMapDAO = (ApplicationPromptMapDAO)Provider.getDAO(APPLICATION_PROMPT_MAP_DAO);
		applicationPromptMapDAO.txDeleteByApplicationName(applicationName);
	}

	/**
	 * Prompts are read by last path segment, which can match rows in other folders, so only rows
	 * whose full path was requested are kept. For example, requesting en/a.wav with rows en/a.wav
	 * (5) and fr/a.wav (9) yields {5→en/a.wav}.
	 */
	private HashMap<Integer,String> getAssignedPrompts(Set<String> promptList) {
		AssignedPromptsDAO assignedPromptsDAO = (AssignedPromptsDAO) Provider.getDAO(AssignedPromptsDAO.class.getSimpleName());
		Set<AssignedPromptsBean> promptsInDB = assignedPromptsDAO.readAll(getPromptNames(promptList));
		HashMap<Integer,String> assignedPrompts = new HashMap<Integer,String>(promptsInDB.size());
		for(AssignedPromptsBean promptBean:promptsInDB) {
			if(promptList.contains(promptBean.getPromptFullPath())){
				assignedPrompts.put(promptBean.getPromptid(), promptBean.getPromptFullPath());
			}
			log.debug(String.format("PromptExistingInDb - PromptId:: %s , Path:: %s", promptBean.getPromptid() , promptBean.getPromptFullPath()));
		}
		return assignedPrompts;
	}

	/**
	 * Text after the last File.separator, or the whole path when there is none; with "/" as the
	 * separator, "en/greet.wav" gives "greet.wav".
	 */
	private String getPromptNameFromPath(String path) {
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Text before the last File.separator; "en/sub/greet.wav" gives "en/sub". A path with no
	 * separator gives index -1, and substring throws StringIndexOutOfBoundsException.
	 */
	private String getPromptParentFolder(String path) {
		return path.substring(0, path.lastIndexOf(File.separator));
	}

	/**
	 * Only the last segment is stored as the name; the folder is referenced by the id looked up
	 * from the parent path in the map.
	 */
	private AssignedPromptsEntity createAssignedPromptsEntity(String path, short type, Map<String, Integer> assignedFolderMap) {
		// Create the AssignedPromptsEntity for each prompt
		AssignedPromptsEntity assignedPromptsEntity = new AssignedPromptsEntity();
		assignedPromptsEntity.setType(type);
		assignedPromptsEntity.setParentFolderId(assignedFolderMap.get(getPromptParentFolder(path)));
		assignedPromptsEntity.setName(getPromptNameFromPath(path));
		return assignedPromptsEntity;
	}

	/**
	 * Maps each path to its last segment; paths in different folders with the same name collapse
	 * to one entry.
	 */
	private Set<String> getPromptNames(Set<String> promptList) {
		Set<String> nameList = Sets.newHashSet(Iterables.transform(promptList, new Function<String, String>() {
			@Override
			public String apply(String prompt) {
				return getPromptNameFromPath(prompt);
			}
		}));
		return nameList;
	}
	
	/**
	 * Lists the root, then each root entry. Entries with contents are expanded by
	 * getFilesAndEmptyFolders, and entries whose listing is empty are passed in as themselves. The
	 * result holds files and empty folders, not folders that have contents.
	 */
	public List<PromptBean> getAllAvailablePrompts() throws ClassNotFoundException, FileException{
		String classType = USER_PROMPT_CLASS;
		List<PromptBean> allFileList = new ArrayList<PromptBean>();
		// lists what is there in root folder - empty folders and non empty folders
		List<com.cisco.file.File> folderList = getFileList(getClass(classType), "");
		for(com.cisco.file.File folder : folderList){
			// this gets everything inside that folder and hence forth recursively
			List<com.cisco.file.File> fileOrFolderList = getFileList(getClass(classType), folder.getPath());
			if(fileOrFolderList.isEmpty()){
				// empty folder or a file directly in the root - report the entry itself
				allFileList.addAll(getFilesAndEmptyFolders(Collections.singletonList(folder), classType));
			}else{
				allFileList.addAll(getFilesAndEmptyFolders(fileOrFolderList, classType));
			}
		}
		return allFileList;
	}
	
	// return name of each file with full path
	private List<PromptBean> getFilesAndEmptyFolders(List<com.cisco.file.File> fileList,String classType) throws ClassNotFoundException, FileException{
		// Each path is getParent() and getName() joined with nothing inserted between them. Types
		// are the names PromptType gives for FILE and FOLDER.
		List<PromptBean> newFileList = new ArrayList<PromptBean>();
		for(com.cisco.file.File file : fileList){
			// A directory is listed again here; if that listing is empty it is reported as a
			// FOLDER, otherwise its contents are walked recursively.
			if(file.isDirectory()){
				List<com.cisco.file.File> fileOrFolderList = getFileList(getClass(classType), file.getPath());
				log.debug(String.format("getFilesAndEmptyFolders file %s is a directory", file.toString()));
				// if a folder is found and if it is empty..then return it's name as it is.. if not fetch what it has inside it...
				if(fileOrFolderList.isEmpty()){
					// return file name along with folders leading upto that folder.
					newFileList.add(new PromptBean(file.getParent()+file.getName(),PromptType.getPromptNameForType(PromptType.FOLDER.getPromptType())));
				}else{
					newFileList.addAll(getFilesAndEmptyFolders(fileOrFolderList, classType));  
				}
			}else if(file.isFile()){
				log.debug(String.format("getFilesAndEmptyFolders file %s is a file", file.toString()));
				newFileList.add(new PromptBean(file.getParent()+file.getName(),PromptType.getPromptNameForType(PromptType.FILE.getPromptType())));
			}
		}
		return newFileList;
	}
	
	// returns file names with full path
	private Set<PromptBean> getFilesAndFolders(List<com.cisco.file.File> fileList) throws ClassNotFoundException, FileException{
		// An empty input list means start at the store root. The recursive call below is made only
		// with a non-empty listing, so it never restarts at the root.
		Class<?> classType = getClass(USER_PROMPT_CLASS);
		Set<PromptBean> promptBeanList = new HashSet<PromptBean>();
		if(fileList.isEmpty()){
			fileList = getFileList(classType, "");
		}
		for(com.cisco.file.File file : fileList){
			if(file.isDirectory()){
				String folderPath = file.getPath();
				log.debug(String.format("getFilesAndFolders file %s is a directory",folderPath));
				// A directory contributes its path cut at the last separator, so a path ending in
				// a separator loses just that separator. Beans are built without a type, since
				// validatePrompts only reads paths.
				promptBeanList.add(new PromptBean(folderPath.substring(0,folderPath.lastIndexOf(File.separator))));
				List<com.cisco.file.File> fileOrFolderList = getFileList(classType, folderPath);
				if(!fileOrFolderList.isEmpty()){
					promptBeanList.addAll(getFilesAndFolders(fileOrFolderList));
				}
			}else if(file.isFile()){
				log.debug(String.format("getFilesAndFolders file %s is a file",file.toString()));
				// Files contribute their toString form as the path.
				promptBeanList.add(new PromptBean(file.toString()));
			}
		}
		return promptBeanList;
	}
	
	/**
	 * Reports every directory as FOLDER and every file as FILE at any depth. Each directory is
	 * added before its contents are walked; paths come from toString.
	 */
	public Set<PromptBean> getFilesFromFolder(List<com.cisco.file.File> fileList) throws ClassNotFoundException, FileException{
		Class<?> classType = getClass(USER_PROMPT_CLASS);
		Set<PromptBean> promptBeanList = new HashSet<PromptBean>();
		for(com.cisco.file.File file : fileList){
			if(file.isDirectory()){
				String folderPath = file.getPath();
				List<com.cisco.file.File> fileOrFolderList = getFileList(classType, folderPath);
				promptBeanList.add(new PromptBean(file.toString(),PromptType.getPromptNameForType(PromptType.FOLDER.getPromptType())));
				log.debug(String.format("getFilesFromFolder file %s is a directory",folderPath));
				if(!fileOrFolderList.isEmpty()){
					promptBeanList.addAll(getFilesFromFolder(fileOrFolderList));
				}
			}else if(file.isFile()){
				log.debug(String.format("getFilesFromFolder file %s is a file",file.toString()));
				promptBeanList.add(new PromptBean(file.toString(),PromptType.getPromptNameForType(PromptType.FILE.getPromptType())));
			}
		}
		return promptBeanList;
	}

	// input is folder name. output is file names along with path
	public Set<PromptBean> getFilesFromFolderPath(String folderPath) throws ClassNotFoundException, FileException{
		// The separator is appended to the folder path before listing, and getFilesFromFolder then
		// walks that listing.
		Class<?> classType = getClass(USER_PROMPT_CLASS);
		return getFilesFromFolder(getFileList(classType,folderPath.concat(File.separator)));
	}

	/**
	 * A null listing becomes an empty list, so callers treat an I/O failure the same as a folder
	 * with nothing in it. Otherwise the array is returned as a fixed-size list.
	 */
	private List<com.cisco.file.File> getFileList(Class<?> classType,String filePath) throws FileException{
		com.cisco.file.File file = new com.cisco.file.File((Class<?>)classType,filePath);
		com.cisco.file.File[] fileArray = file.listFiles();
		if (fileArray == null) { // this indicates an I/O error, and NOT an empty folder; I/O errors are ignored
			return new ArrayList<com.cisco.file.File>();
		}
		return Arrays.asList(fileArray);
	}

	/**
	 * A ClassNotFoundException here is passed on to every public listing method.
	 */
	private Class<?> getClass(String className) throws ClassNotFoundException{
		return Class.forName(className);
	}
	
	/**
	 * One bean per stored association, in the DAO's order, with the type name derived from the
	 * stored type code.
	 */
	public List<PromptBean> getPromptsAssociatedWithApplication(String applicationName){
		List<PromptBean> promptBeanList;
		List<AssignedPromptsBean> assignedPromptsBeanList = applicationPromptMapDAO.getAssociatedPrompts(applicationName);
		promptBeanList = new ArrayList<PromptBean>(assignedPromptsBeanList.size());
		for(AssignedPromptsBean assignedPromptsBean : assignedPromptsBeanList) {
			PromptBean promptBean = new PromptBean(assignedPromptsBean.getPromptFullPath(),PromptType.getPromptNameForType(assignedPromptsBean.getType()));
			promptBeanList.add(promptBean);
		}
		return promptBeanList;
	}
	
	/**
	 * Reads every application and scans them in order; returns the first matching name, or null
	 * when no application has this id.
	 */
	public String getApplicationName(int applicationID){
		String applicationName = null;
		List<CrsApplicationEntity> applicationsList = crsApplicationDAO.readAllCrsApplication();
		for(CrsApplicationEntity application : applicationsList){
			if(application.getApplicationID() == applicationID){
				applicationName = application.getApplicationName();
				break;
			}
		}
		return applicationName;
	}
	
	/**
	 * Only the stored name changes; the parent folder id stays as it was. Paths with no stored row
	 * are logged and ignored.
	 */
	public void renameAssignedPromptFile(String promptSrcFilePath, String promptDestFilePath){
		log.debug(String.format("ApplicationPromptService:renameAssignedPromptFile - Renaming the assigned prompt file from %s to %s",promptSrcFilePath, promptDestFilePath));
		int promptId = findPromptId(promptSrcFilePath);
		if(promptId == -1){ // prompt is not associated with any application, nothing to do
			log.debug(String.format("ApplicationPromptService:renameAssignedPromptFile - prompt %s is not associated with any application",promptSrcFilePath));
			return;
		}
		AssignedPromptsEntity assignedPromptsEntity = assignedPromptsDAO.readAssignedPromptEntity(promptId);
		assignedPromptsEntity.setName(getPromptNameFromPath(promptDestFilePath));
		assignedPromptsDAO.txUpdateAssignedPrompt(assignedPromptsEntity);
		log.debug(String.format("ApplicationPromptService:renameAssignedPromptFile - Successfully renamed the assigned prompt file from %s to %s",promptSrcFilePath, promptDestFilePath));
	}

	/**
	 * Association rows for the prompt are deleted before the prompt row itself is deactivated.
	 */
	public void deleteAssignedPromptFile(String promptFilePath){
		log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFile - Renaming the assigned prompt file %s",promptFilePath));
		int promptId = findPromptId(promptFilePath);
		if(promptId == -1){ // prompt is not associated with any application, nothing to do
			log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFile - prompt %s is not associated with any application",promptFilePath));
			return;
		}
		applicationPromptMapDAO.txDeleteByPromptId(new ArrayList<Integer>(Arrays.asList(promptId))); // delete ApplicationPrompt association
		assignedPromptsDAO.txDeactivateAssignedPrompt(new ArrayList<Integer>(Arrays.asList(promptId))); // delete associated prompt
		log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFile - Successfully deleted the assigned prompt file %s",promptFilePath));
	}
	
	/**
	 * Reads rows by file name and picks the first whose full path has the same parent, returning
	 * -1 when none does. For example, en/a.wav with rows en/a.wav (5) and fr/a.wav (9) returns 5.
	 */
	private int findPromptId(String promptSrcFilePath) {
		String promptParentFolder = getPromptParentFolder(promptSrcFilePath);
		Set<AssignedPromptsBean> promptsInDB = assignedPromptsDAO.readAll(new HashSet<String>(Arrays.asList(getPromptNameFromPath(promptSrcFilePath))));
		int promptId = -1;
		for(AssignedPromptsBean promptBean:promptsInDB) {
			if(promptParentFolder.equals(getPromptParentFolder(promptBean.getPromptFullPath()))){
				promptId = promptBean.getPromptid();
				break;
			}
		}
		return promptId;
	}

	/**
	 * Trailing separators are stripped so the paths compare equal to stored folder paths and the
	 * prefix test below works. The changed folder rows are computed first and saved last, after
	 * the folder's own prompt row has been renamed.
	 */
	public void renameAssignedPromptFolder(String promptSrcFolderPath, String promptDestFolderPath){
		log.debug(String.format("ApplicationPromptService:renameAssignedPromptFolder - Renaming the assigned prompt folder from %s to %s",promptSrcFolderPath, promptDestFolderPath));
		if (promptSrcFolderPath.endsWith(File.separator)) {
			// removing the trailing separator
			promptSrcFolderPath = promptSrcFolderPath.substring(0, promptSrcFolderPath.lastIndexOf(File.separator));
		}
		if (promptDestFolderPath.endsWith(File.separator)) {
			// removing the trailing separator
			promptDestFolderPath = promptDestFolderPath.substring(0, promptDestFolderPath.lastIndexOf(File.separator));
		}
		List<AssignedFolderEntity> changedFolderPathList = updateAssignedFolders(promptSrcFolderPath, promptDestFolderPath);
		updateAssignedPrompts(promptSrcFolderPath, promptDestFolderPath);	
		assignedFolderDAO.txUpdateAssignedFolders(changedFolderPathList);		
		log.debug(String.format("ApplicationPromptService:renameAssignedPromptFolder - Successfully renamed the assigned prompt folder from %s to %s",promptSrcFolderPath, promptDestFolderPath));
	}

	/**
	 * Matches the folder itself or any path below it; adding the separator to the prefix keeps
	 * "en" from matching "english". For example, renaming en to fr turns en/sub into fr/sub.
	 * Entities are changed in memory only; the caller saves them.
	 */
	private List<AssignedFolderEntity> updateAssignedFolders(
			String promptSrcFolderPath, String promptDestFolderPath) {
		// Check if the corresponding folder entries present in the AssignedFolders Table and prepare for update
		List<AssignedFolderEntity> assignedFolderEntityList = assignedFolderDAO.getAllAssignedFolderPaths();
		List<AssignedFolderEntity> changedFolderPathList = new ArrayList<AssignedFolderEntity>();
		for(AssignedFolderEntity assignedFolderEntity : assignedFolderEntityList){
			String folderPath = assignedFolderEntity.getFolderPath();
			if(folderPath.equals(promptSrcFolderPath) || folderPath.startsWith(promptSrcFolderPath + File.separator)){
				log.debug(String.format("ApplicationPromptService:renameAssignedPromptFolder - Found an Assigned folder entry which gets renamed - %s",assignedFolderEntity));
				assignedFolderEntity.setFolderPath(folderPath.replace(promptSrcFolderPath, promptDestFolderPath));
				changedFolderPathList.add(assignedFolderEntity);
			}
		}
		return changedFolderPathList;		
	}

	/**
	 * Renames only the row for the folder itself when it is an assigned prompt. Prompts inside
	 * keep their parent folder ids, which point at the renamed folder rows.
	 */
	private void updateAssignedPrompts(String promptSrcFolderPath,
			String promptDestFolderPath) {
		// Check if the Prompt whose name is changed is present in Assigned Prompts table and update it.
		AssignedPromptsEntity assignedPromptsEntity = findIfFolderIsAssigned(promptSrcFolderPath);
		if(assignedPromptsEntity != null){
			log.debug(String.format("ApplicationPromptService:renameAssignedPromptFolder - Found an Assigned prompt entry which is getting renamed - %s",assignedPromptsEntity));
			assignedPromptsEntity.setName(getPromptNameFromPath(promptDestFolderPath));
			assignedPromptsDAO.txUpdateAssignedPrompt(assignedPromptsEntity);
		}	
	}

	/**
	 * Deletion order is associations, then prompt rows, then folder rows. Prompt rows are found
	 * through the folder ids at or below the path, plus the folder's own row if it is assigned.
	 */
	public void deleteAssignedPromptFolder(String promptFolderPath) {
		
		log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Deleting the assigned prompt folder %s",promptFolderPath));
		if (promptFolderPath.endsWith(File.separator)) {
			// removing the trailing separator
			promptFolderPath = promptFolderPath.substring(0, promptFolderPath.lastIndexOf(File.separator));
		}
		
		List<Integer> folderIdList = new ArrayList<Integer>();
		List<Integer> folderRecordIdList = new ArrayList<Integer>();
		populateAssignedFoldersToBeDeleted(promptFolderPath, folderIdList, folderRecordIdList);
		
		List<Integer> promptIdList = new ArrayList<Integer>();
		// Without matching folders the list stays an empty ArrayList, which can still take the
		// folder's own id below.
		if (!folderIdList.isEmpty()){
			//Get the prompt ids of all the assigned prompts under this folder and populate a list for delete
			promptIdList = getAssignedPromptIds(folderIdList);
		}
		// If the folder being deleted is itself an assigned prompt, delete it too.
		AssignedPromptsEntity assignedPromptsEntity = findIfFolderIsAssigned(promptFolderPath);
		if(assignedPromptsEntity != null){
			log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Found an Assigned prompt entry which gets deleted - %s",assignedPromptsEntity));
			promptIdList.add(assignedPromptsEntity.getPromptid());
		}
		applicationPromptMapDAO.txDeleteByPromptId(promptIdList); // delete ApplicationPrompt association
		log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Successfully deleted ApplicationPrompt associations with prompt Ids - %s",promptIdList));
		assignedPromptsDAO.txDeactivateAssignedPrompt(promptIdList); //delete the existing associated prompts
		log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Successfully deleted Assigned prompts with prompt Ids - %s",promptIdList));
		assignedFolderDAO.txDeactivateAssignedFolderEntities(folderRecordIdList);
		log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Successfully deleted Assigned folders with record Ids - %s",folderRecordIdList));
	}

	/**
	 * Fills two parallel lists for the same matches: folder ids, used to find the prompts inside,
	 * and record ids from the primary key, used to deactivate the folder rows.
	 */
	private void populateAssignedFoldersToBeDeleted(String promptFolderPath, List<Integer> folderIdList, List<Integer> folderRecordIdList) {
		// Collect the AssignedFolders entries at or below the folder being deleted and populate lists for delete
		List<AssignedFolderEntity> assignedFolderEntityList = assignedFolderDAO.getAllAssignedFolderPaths();
		for(AssignedFolderEntity assignedFolderEntity : assignedFolderEntityList){
			String folderPath = assignedFolderEntity.getFolderPath();
			if(folderPath.equals(promptFolderPath) || folderPath.startsWith(promptFolderPath + File.separator)){
				log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Found an Assigned folder entry which gets deleted - %s",assignedFolderEntity));
				folderIdList.add(assignedFolderEntity.getFolderid());
				folderRecordIdList.add(assignedFolderEntity.getAssignedFoldersEntityPK().getRecordid());
			}
		}
		
	}

	/**
	 * Returns an ArrayList so the caller can append the folder's own prompt id.
	 */
	private List<Integer> getAssignedPromptIds(List<Integer> folderIdList) {
		List<AssignedPromptsEntity> assignedPromptsEntityList = assignedPromptsDAO.getAssignedPromptsList(folderIdList);
		List<Integer> promptIdList = new ArrayList<Integer>(assignedPromptsEntityList.size());
		for(AssignedPromptsEntity assignedPromptsEntity : assignedPromptsEntityList){
			log.debug(String.format("ApplicationPromptService:deleteAssignedPromptFolder - Found an Assigned prompt entry which gets deleted - %s",assignedPromptsEntity));
			promptIdList.add(assignedPromptsEntity.getPromptid());
		}
		return promptIdList;
	}

	/**
	 * Reads rows by last segment and keeps the one whose full path equals the given path exactly,
	 * then loads its entity. It returns null when there is none. The stored type is not checked,
	 * so a file row with that path would match too.
	 */
	private AssignedPromptsEntity findIfFolderIsAssigned(String promptFolderPath) {
		Set<String> promptNameSet = new HashSet<String>(1);
		promptNameSet.add(getPromptNameFromPath(promptFolderPath));
		Set<AssignedPromptsBean> assignedPromptsBeanList = assignedPromptsDAO.readAll(promptNameSet);
		int assignedPromptId = -1;
		for(AssignedPromptsBean assignedPromptsBean : assignedPromptsBeanList) {
			if(assignedPromptsBean.getPromptFullPath().equals(promptFolderPath)){
				assignedPromptId = assignedPromptsBean.getPromptid();
				break;
			}
		}
		
		AssignedPromptsEntity assignedPromptsEntity = null;
		if(assignedPromptId != -1){
			assignedPromptsEntity = assignedPromptsDAO.readAssignedPromptEntity(assignedPromptId);
			log.debug(String.format("ApplicationPromptService:getAssignedPromptEntity - Found an assigned prompt entry with %s",promptFolderPath));
		} else {
			log.debug(String.format("ApplicationPromptService:getAssignedPromptEntity - There is no assigned prompt entry with %s",promptFolderPath));
		}
		return assignedPromptsEntity;
	}
}
