/*
 * Manages chat widget configuration for administration: it reads widget rows and their child data
 * from DAOs that it looks up by name through Provider, turns entities into beans, and writes beans
 * back. The child data is user form fields, problem statements mapped to queue tags, bubble
 * styling, bubble messages and a calendar association. Bulk reads load each child table once into
 * maps keyed by widget id and join them in memory, while single-widget reads query each child
 * table by id. Add, update and delete are synchronized on the one shared instance and write the
 * widget row together with its child rows. Update and delete then invalidate the widget's chat
 * config cache, and all three publish a user-form change notification. Queue tag maps link problem
 * statements to chat or email contact service queues through their tags.
 */
package com.cisco.wf.admin.icd;

import com.cisco.cache.invalidate.InvalidateCacheBean;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.CCCalendarAssociationDAO;
import com.cisco.persistence.dao.CCCalendarDAO;
import com.cisco.persistence.dao.ChatBubbleDAO;
import com.cisco.persistence.dao.ChatBubbleMessageDAO;
import com.cisco.persistence.dao.ChatProblemStatementDAO;
import com.cisco.persistence.dao.ChatTriggerPointDAO;
import com.cisco.persistence.dao.ChatUserFormDAO;
import com.cisco.persistence.dao.ChatWidgetDAO;
import com.cisco.persistence.dao.ContactServiceQueueDAO;
import com.cisco.persistence.entities.CCCalendarAssociationEntity;
import com.cisco.persistence.entities.ChatBubbleEntity;
import com.cisco.persistence.entities.ChatBubbleEntityPK;
import com.cisco.persistence.entities.ChatBubbleMessageEntity;
import com.cisco.persistence.entities.ChatProblemStatementEntity;
import com.cisco.persistence.entities.ChatTriggerPointEntity;
import com.cisco.persistence.entities.ChatUserFormEntity;
import com.cisco.persistence.entities.ChatWidgetEntity;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entitywrapper.ChatBubbleMessageBean;
import com.cisco.persistence.util.CalendarAssociatedEntityType;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.admin.iaq.RoutingType;
import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.icd.entity.ChatBubbleBean;
import com.cisco.wf.admin.icd.entity.ChatWidgetBean;
import com.cisco.wf.admin.icd.entity.ChatWidgetCalendar;
import com.cisco.wf.admin.icd.entity.ChatWidgetPSMapping;
import com.cisco.wf.admin.icd.entity.ChatWidgetType;
import com.cisco.wf.admin.util.ChatCacheInvalidator;
import com.cisco.wf.calendar.beans.CCCalendarBean;
import com.cisco.wf.calendar.service.CCCalendarService;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.PersistenceException;

/**
 * There is one shared instance, obtained through getInstance. Its synchronized writers lock on
 * that instance, so two admin writes through this class never interleave, while most reads take no
 * lock.
 */
public final class ChatHome implements LogLevels, Constants, Mnemonics {
	/**
	 * Set once in the constructor from the admin log and used for all debug tracing.
	 */
	private Log log=null;
	/**
	 * Created lazily by getInstance and null until the first call.
	 */
	private static ChatHome chatInstance = null;
	/**
	 * Names passed to Provider.getDAO by the private DAO getters below; the other DAOs in this
	 * class are looked up with inline string names.
	 */
	private static final String CHAT_BUBBLE_DAO_NAME = "ChatBubbleDAO";
	private static final String CHAT_BUBBLE_MESSAGE_DAO_NAME = "ChatBubbleMessageDAO";
	private static final String CHAT_BUBBLE_CALENDAR_ASSOCIATION_DAO = "CCCalendarAssociationDAO";
	private static final String CHAT_BUBBLE_CALENDAR_DAO = "CCCalendarDAO";
	
	/**
	 * Prefix for email queue tags: an email CSQ with id 7 gets the tag "email_csq7" in both queue
	 * tag maps.
	 */
	private static final String EMAIL_TAG = "email_csq";
	
	private ChatHome() {
		log = AppAdminLog.getLog();
   	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized ChatHome getInstance() {
		if (chatInstance == null)
			chatInstance = new ChatHome();
		return chatInstance;
	}
	
	/*
	 * This API returns all the chat widgets present in db, without their full details 
	 */
	
	public List<ChatWidgetBean> getAllChatWidgets() throws PersistenceException {
		// Delegates with false, so only the widget table columns and the type are filled; child
		// data such as fields, problem statements and bubble settings stay unset.
		return getAllChatWidgetsWithFullDetails(false);
	}
	
	/**
	 * This API returns all the chat widgets present in db.
	 * This API retrieves all the details for widgets like type, selected user fields, selected problem statements
	 * if "requestFullDetails" argument is passed as true otherwise it just retrieves chat widget table data only.
	 */
	
	public List<ChatWidgetBean> getAllChatWidgetsWithFullDetails(boolean requestFullDetails) throws PersistenceException {
		// Builds one bean per widget row. Only when requestFullDetails is true does it load each
		// child table once into a map keyed by widget id and attach the matching entries, so the
		// number of child table reads does not grow with the number of widgets.
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.readAll");
		ChatWidgetDAO chatWidgetDao = (ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO");
		List<ChatWidgetBean> widgetList = new ArrayList<ChatWidgetBean>(10);
		//Call readall for widget table
		List<ChatWidgetEntity> list = chatWidgetDao.readAll();		
		// A null result from readAll is passed through as null, whereas an empty list yields an
		// empty list.
		if(list == null)
			return null;			
		for (ChatWidgetEntity entity : list)	{
			ChatWidgetBean chatWidgetBean = new ChatWidgetBean(entity.getWdID(),entity.getWdName(), entity.getWdDescription());
			chatWidgetBean.setWdError(entity.getWdError());
			chatWidgetBean.setWdWelcome(entity.getWdWelcome());
			chatWidgetBean.setWdJoinTimeout(entity.getWdJoinTimeout());
			chatWidgetBean.setOffHoursMessage(entity.getOffHoursMessage());
			// The stored short is an enum ordinal; when no widget type has that ordinal the
			// Optional is absent and setWdType is not called.
			Optional<ChatWidgetType> chatWidgetType = ChatWidgetType.getWidgetTypeByOrdinal(entity.getWdType());
			if(chatWidgetType.isPresent())
				chatWidgetBean.setWdType(chatWidgetType.get());
			widgetList.add(chatWidgetBean);	
		}		
		//If user wants full details of widgets
		if(requestFullDetails){
			// Each map lookup below returns null for a widget with no rows in that table, so for
			// example a widget without bubble rows ends up with a null bubble, null bubble
			// messages and a null calendar.
			Map<Integer,List<String>> selectedFields = getFields();
			Map<Integer,List<ChatWidgetPSMapping>> psMappings =  getProblemStmts();
			Map<Integer, ChatBubbleBean> chatBubbleMap = getAllChatBubblesMap();
			Map<Integer, List<ChatBubbleMessageBean>> chatBubbleMessagesMap = getAllChatBubbleMessagesMap();
			Map<Integer, ChatWidgetCalendar> chatWidgetCalendarMap = getAllChatWidgetCalendarAssociationMap();
			for(ChatWidgetBean widgetBean :  widgetList){
				int wdId = widgetBean.getWdID();
				widgetBean.setWdSelectedFields(selectedFields.get(wdId));
				widgetBean.setProblemStatementCsqMapList(psMappings.get(wdId));
				widgetBean.setChatBubbleBean(chatBubbleMap.get(wdId));
				widgetBean.setChatBubbleMessageBean(chatBubbleMessagesMap.get(wdId));
				widgetBean.setChatWidgetCalendar(chatWidgetCalendarMap.get(wdId));
			}			
		}
		return widgetList;
	}
	
	/**
	 * This function returns Map of all the chat widget id and its associated chat bubble messages.
	 * For each widget, it retrieves only the registered chat bubble messages ,
	 */
	private Map<Integer,List<ChatBubbleMessageBean>> getAllChatBubbleMessagesMap(){
		// Groups all bubble message rows by widget id in read order, copying only title and value,
		// so two rows for widget 5 give key 5 a two-element list in the order they were read.
		Map<Integer,List<ChatBubbleMessageBean>> chatBubbleMessagesMap = new HashMap<Integer, List<ChatBubbleMessageBean>>(10);
		ChatBubbleMessageDAO chatBubbleMessageDAO = getChatBubbleMessageDAO();
		List<ChatBubbleMessageEntity> ChatBubbleMessageEntityList = chatBubbleMessageDAO.readAll();
		for(ChatBubbleMessageEntity entity : ChatBubbleMessageEntityList){
			ChatBubbleMessageBean chatBubbleMessageBean = getChatBubbleMessageBeanFromEntity(entity);
			// The first row for a widget creates its list; putting the same list again afterwards
			// leaves the map unchanged.
			List<ChatBubbleMessageBean> bubbleMessageBeanList = chatBubbleMessagesMap.get(entity.getWdID());
			if(bubbleMessageBeanList == null)
				bubbleMessageBeanList = new ArrayList<ChatBubbleMessageBean>();						
			 bubbleMessageBeanList.add(chatBubbleMessageBean);
			 chatBubbleMessagesMap.put(entity.getWdID(), bubbleMessageBeanList);
		} 
		return chatBubbleMessagesMap;
   }

	/**
	 * Reads every calendar association of the Chat entity type and keys it by the widget id parsed
	 * from the association's entity string, so "12" becomes key 12; a non-numeric string makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private Map<Integer, ChatWidgetCalendar> getAllChatWidgetCalendarAssociationMap() {
		List<CCCalendarAssociationEntity> ccCalendarAssociationEntityList = getChatBubbleCalendarAssociationDAO().
					getAssociatedEntitiesByType(CalendarAssociatedEntityType.Chat);
		Map<Integer, ChatWidgetCalendar> chatWidgetCalendarMap = new HashMap<Integer, ChatWidgetCalendar> (ccCalendarAssociationEntityList.size());
		for(CCCalendarAssociationEntity entity : ccCalendarAssociationEntityList){
			// Each association costs one more calendar read through getCalendarName to fetch the
			// display name; if two associations name the same widget the later one replaces the
			// earlier in the map.
			ChatWidgetCalendar chatWidgetCalendar = new ChatWidgetCalendar(entity.getCalendarID(), getCalendarName(entity.getCalendarID()));
			chatWidgetCalendarMap.put(Integer.valueOf(entity.getEntity()), chatWidgetCalendar);
		}
		return chatWidgetCalendarMap ;
	}

	/**
	 * Copies only title and value; other entity columns, including the widget id, are not carried
	 * into the bean.
	 */
	private ChatBubbleMessageBean getChatBubbleMessageBeanFromEntity(ChatBubbleMessageEntity entity) {
		ChatBubbleMessageBean message = new ChatBubbleMessageBean();
		message.setMessageTitle(entity.getMessageTitle());
		message.setMessageValue(entity.getMessageValue());
		return message;
	}
	
	/**
	 * One bubble bean per widget id; if readAll returned two rows for the same widget, the later
	 * row would replace the earlier.
	 */
	private Map<Integer, ChatBubbleBean> getAllChatBubblesMap() throws PersistenceException {
		Map<Integer, ChatBubbleBean> chatBubbleMap = new HashMap<Integer, ChatBubbleBean>(10);
		ChatBubbleDAO chatBubbleDAO = getChatBubbleDAO();
		List<ChatBubbleEntity> ChatBubbleEntityList = chatBubbleDAO.readAll();
		for(ChatBubbleEntity entity : ChatBubbleEntityList){
			ChatBubbleBean chatBubbleBean = getChatBubbleBeanFromEntity(entity);
			chatBubbleMap.put(entity.getWdID(), chatBubbleBean);
		}		
		return chatBubbleMap;
	}

	/**
	 * Looked up from Provider on each call rather than held in a field, like the other DAO getters
	 * below.
	 */
	private ChatBubbleDAO getChatBubbleDAO() {
	   		return (ChatBubbleDAO) Provider.getDAO(CHAT_BUBBLE_DAO_NAME);
	}
	
	private ChatBubbleMessageDAO getChatBubbleMessageDAO() {
   		return (ChatBubbleMessageDAO) Provider.getDAO(CHAT_BUBBLE_MESSAGE_DAO_NAME);
	}
	
	private CCCalendarAssociationDAO getChatBubbleCalendarAssociationDAO() {
   		return (CCCalendarAssociationDAO) Provider.getDAO(CHAT_BUBBLE_CALENDAR_ASSOCIATION_DAO);
	}
	
	private CCCalendarDAO getccCalendarDAO() {
	   		return (CCCalendarDAO) Provider.getDAO(CHAT_BUBBLE_CALENDAR_DAO);
		}

	/**
	 * Field-by-field copy of text, colours, font and rating flag, mirrored by
	 * getChatBubbleEntityFromBean, so a read followed by an update writes back the same set of
	 * columns.
	 */
	private ChatBubbleBean getChatBubbleBeanFromEntity(ChatBubbleEntity entity) {
		ChatBubbleBean chatBubbleBean = new ChatBubbleBean();
		chatBubbleBean.setTitleText(entity.getTitleText());
		chatBubbleBean.setTitleTextColor(entity.getTitleTextColor());
		chatBubbleBean.setTitleBackgroundColor(entity.getTitleBackgroundColor());
		chatBubbleBean.setButtonText(entity.getButtonText());
		chatBubbleBean.setButtonTextColor(entity.getButtonTextColor());
		chatBubbleBean.setButtonBackgroundColor(entity.getButtonBackgroundColor());
		chatBubbleBean.setProblemStmtCaption(entity.getProblemStmtCaption());
		chatBubbleBean.setAfterResumeNewChatMsg(entity.getAfterResumeNewChatMsg());
		chatBubbleBean.setAgentMessageTextColor(entity.getAgentMessageTextColor());
		chatBubbleBean.setAgentMessageBackgroundColor(entity.getAgentMessageBackgroundColor());
		chatBubbleBean.setFontType(entity.getFontTypeFace());
		chatBubbleBean.setRatingEnabled(entity.isRatingEnabled());
		return chatBubbleBean;
	}

	/**
	 * The key combines the widget id with -1. This entity goes to txCreate in addChatWidget and to
	 * txUpdate in updateChatWidget, and the widget id is what ties the bubble row to its widget.
	 */
	private ChatBubbleEntity getChatBubbleEntityFromBean(int wdId, ChatBubbleBean chatBubbleBean) {
		ChatBubbleEntityPK entityPK=new ChatBubbleEntityPK(wdId,-1);
		ChatBubbleEntity chatBubbleEntity = new ChatBubbleEntity(entityPK);
		chatBubbleEntity.setTitleText(chatBubbleBean.getTitleText());
		chatBubbleEntity.setTitleTextColor(chatBubbleBean.getTitleTextColor());
		chatBubbleEntity.setTitleBackgroundColor(chatBubbleBean.getTitleBackgroundColor());
		chatBubbleEntity.setButtonText(chatBubbleBean.getButtonText());
		chatBubbleEntity.setButtonTextColor(chatBubbleBean.getButtonTextColor());
		chatBubbleEntity.setButtonBackgroundColor(chatBubbleBean.getButtonBackgroundColor());
		chatBubbleEntity.setProblemStmtCaption(chatBubbleBean.getProblemStmtCaption());
		chatBubbleEntity.setAfterResumeNewChatMsg(chatBubbleBean.getAfterResumeNewChatMsg());
		chatBubbleEntity.setAgentMessageTextColor(chatBubbleBean.getAgentMessageTextColor());
		chatBubbleEntity.setAgentMessageBackgroundColor(chatBubbleBean.getAgentMessageBackgroundColor());
		chatBubbleEntity.setFontTypeFace(chatBubbleBean.getFontType());
		chatBubbleEntity.setRatingEnabled(chatBubbleBean.isRatingEnabled());
		return chatBubbleEntity;
	}

	/**
	 * This function returns Map of all the chat widget id and its additional fields present in the chat widget,
	 * each list ordered by the field order.
	 */
	private Map<Integer,List<String>> getFields(){
         // Groups every user form row by widget id and places each field name at index order-1, so
         // the list follows the stored field order. addChatWidget and updateChatWidget write
         // orders 1, 2, 3, which land at indexes 0, 1, 2.
         ChatUserFormDAO userFormDao = (ChatUserFormDAO)Provider.getDAO("ChatUserFormDAO");
         List<ChatUserFormEntity> userFieldEntities= userFormDao.readAll();
         Map<Integer,List<String>> wdIdFormFields = new HashMap<Integer,List<String>>(10);
         for(ChatUserFormEntity entity : userFieldEntities){
        	 int wdId = entity.getWdID();
        	 List<String> formFields = wdIdFormFields.get(wdId);
        	 if(formFields == null){
        		 formFields = new ArrayList<String>(10);
        		 wdIdFormFields.put(wdId, formFields);
        	 }
        	 // ArrayList.add at an index requires that index to be at most the list's current
        	 // size, so a widget's rows must arrive with orders that fill the list without gaps;
        	 // order 3 arriving while only one field is placed throws IndexOutOfBoundsException.
        	 formFields.add((entity.getOrder()-1),entity.getFieldName());
         }
         return wdIdFormFields;
	}
	
	/**
	 * This function returns Map of all the chat widget id and its problem statements present in the chat widget.
	 * It sends the mapping info as  a list of ChatWidgetPSMapping. This object holds the information of
	 * ProblemStatement,CSQTag and CSQ Name (null when no chat CSQ has the tag).
	 */
	private Map<Integer, List<ChatWidgetPSMapping>> getProblemStmts() {
		// Loads the chat CSQ-name-to-tag map once for all rows, then for each problem statement
		// looks for a CSQ whose tag equals the row's tag and records that CSQ's name.
		ChatProblemStatementDAO problemStatementDao = (ChatProblemStatementDAO) Provider
				.getDAO("ChatProblemStatementDAO");
		List<ChatProblemStatementEntity> psEntitiesList = problemStatementDao.readAll();
		Map<Integer, List<ChatWidgetPSMapping>> wdIdPS = new HashMap<Integer, List<ChatWidgetPSMapping>>(10);
		Map<String, String> psMap = getAllQueueTagMap();
		for (ChatProblemStatementEntity entity : psEntitiesList) {
			String csqName = null;
			int wdId = entity.getWdID();
			List<ChatWidgetPSMapping> listPSMap = wdIdPS.get(wdId);
			if (listPSMap == null) {
				listPSMap = new ArrayList<ChatWidgetPSMapping>(10);
				wdIdPS.put(wdId, listPSMap);
			}
			for (Map.Entry<String, String> qName : psMap.entrySet()) {
				// Matches on the map's values because the map is keyed by CSQ name. The loop stops
				// at the first hit, so if two CSQs share a tag the chosen name depends on HashMap
				// iteration order, and a row whose tag has no CSQ gets a null name.
				if (entity.getTagID().equals(qName.getValue())) {
					csqName = qName.getKey();
					break;
				}
			}
			listPSMap.add(new ChatWidgetPSMapping(entity.getProblemStmt(), entity.getTagID(), csqName));
		}
		return wdIdPS;
	}
	
	/**
	 * Unlike the bulk read, this queries each child table for this widget id only, and loads
	 * bubble, bubble messages and calendar only when the stored type is BUBBLE; an unknown id
	 * returns null.
	 */
	public ChatWidgetBean getChatWidgetByID(int widgetID) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.readById: " + widgetID);
		ChatWidgetDAO chatWidgetDao = (ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO");
		ChatWidgetEntity entity = (ChatWidgetEntity) chatWidgetDao.readById(widgetID);
		if(entity == null)
			return null;
		ChatWidgetBean chatWidgetBean = new ChatWidgetBean(entity.getWdID(),
															entity.getWdName(),
															entity.getWdDescription());
		chatWidgetBean.setWdError(entity.getWdError());
		chatWidgetBean.setWdWelcome(entity.getWdWelcome());
		chatWidgetBean.setWdJoinTimeout(entity.getWdJoinTimeout());
		Optional<ChatWidgetType> chatWidgetType = ChatWidgetType.getWidgetTypeByOrdinal(entity.getWdType());
		if(chatWidgetType.isPresent())
			chatWidgetBean.setWdType(chatWidgetType.get());
		chatWidgetBean.setWdSelectedFields(getUserFieldsByWID(widgetID));
		chatWidgetBean.setProblemStatementCsqMapList(getProblemStatementsByWID(widgetID));
		chatWidgetBean.setOffHoursMessage(entity.getOffHoursMessage());
		// Tests the type set just above, so a widget whose stored ordinal matched no type never
		// enters this branch.
		if(chatWidgetBean.getWdType() == ChatWidgetType.BUBBLE){
			chatWidgetBean.setChatBubbleBean(getChatBubbleBeanByWID(widgetID));
			chatWidgetBean.setChatBubbleMessageBean(getChatBubbleMessagesByWdID(widgetID));
			List<CCCalendarAssociationEntity> calendarList = getChatBubbleCalendarByWdID(widgetID);
			// No association leaves the calendar unset, and exactly one is resolved to an id and a
			// name. Two or more raise a RuntimeException.
			if(!calendarList.isEmpty()){
				if(calendarList.size() != 1){
					// Only one calendar is expected per widget.
					throw new RuntimeException("More than one calendar is associated with chatwidget " + widgetID);
				}
				CCCalendarAssociationEntity calendar = calendarList.get(0);
				chatWidgetBean.setChatWidgetCalendar(new ChatWidgetCalendar(calendar.getCalendarID(), getCalendarName(calendar.getCalendarID())));
			}
		}
		return chatWidgetBean;
	}

	/**
	 * Converts this widget's bubble row; the entity returned by readById is passed straight to the
	 * converter, which reads its fields.
	 */
	private ChatBubbleBean getChatBubbleBeanByWID(int widgetID) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getChatBubbleBeanByWID: for widgetID " + widgetID);
		ChatBubbleDAO chatBubbleDAO = getChatBubbleDAO();
		ChatBubbleEntity chatBubbleEntity =  (ChatBubbleEntity) chatBubbleDAO.readById(widgetID);
		return getChatBubbleBeanFromEntity(chatBubbleEntity);
	}
	
	/**
	 * Returns the DAO's list as is, with no conversion of its own.
	 */
	private List<ChatBubbleMessageBean> getChatBubbleMessagesByWdID(int widgetID) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getChatBubbleMessagesByWdID: for widgetID " + widgetID);
		return getChatBubbleMessageDAO().readById(widgetID);
	}
	
	/**
	 * Calendar associations key widgets by the widget id as a string, so widget 12 is looked up as
	 * "12" under the Chat entity type.
	 */
	private List<CCCalendarAssociationEntity> getChatBubbleCalendarByWdID(int widgetID) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getChatBubbleCalendarByWdID: for widgetID " + widgetID);
		return getChatBubbleCalendarAssociationDAO().
				getCalendarsAssociatedWithEntity(String.valueOf(widgetID), CalendarAssociatedEntityType.Chat);
	}

	/**
	 * Dereferences the calendar read by id to get its name, so a calendar with that id must exist.
	 */
	public String getCalendarName(int calendarId) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getCalendarName: for calendarId " + calendarId);
		return getccCalendarDAO().readCalendarById(calendarId).getCalName();
	}

	
	/**
	 * Returns field names in the order the DAO returns them; unlike getFields it does not place
	 * them by the stored order column.
	 */
	public List <String> getUserFieldsByWID(int widgetID) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getUserFieldsByWID: " + widgetID);
		ChatUserFormDAO userFormDao = (ChatUserFormDAO)Provider.getDAO("ChatUserFormDAO");
		List<ChatUserFormEntity> userFieldEntities= userFormDao.readById(widgetID);
		List<String> selectedFields = new ArrayList<String>(5);
		for(ChatUserFormEntity userFormEntity : userFieldEntities){
			selectedFields.add(userFormEntity.getFieldName());
		}
		return selectedFields;
	}

	/**
	 * Builds the mappings for one widget, resolving each row's tag to a chat CSQ name through
	 * getAllQueueTagMap.
	 */
	public List <ChatWidgetPSMapping> getProblemStatementsByWID(int widgetID) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getProblemStatementsByWID: " + widgetID);
		ChatProblemStatementDAO problemStatementDao =  (ChatProblemStatementDAO)Provider.getDAO("ChatProblemStatementDAO");
		List<ChatProblemStatementEntity> psEntitiesList = problemStatementDao.readByWdId(widgetID);
		List<ChatWidgetPSMapping> psMappingList = new ArrayList<ChatWidgetPSMapping>(5);
		for(ChatProblemStatementEntity entity : psEntitiesList){
			// The queue tag map is rebuilt for every problem statement, so a widget with three
			// statements reads all chat CSQs and their trigger points three times.
			Map <String,String> psMap = getAllQueueTagMap();
			String csqName = null;
			// There is no break, so when several CSQs share the tag the last one in iteration
			// order wins; with no match the name stays null.
			for(Map.Entry<String, String> qNameEntry : psMap.entrySet()){
				if(entity.getTagID().equals(qNameEntry.getValue())){
					csqName = qNameEntry.getKey();
				}				
			}
			psMappingList.add(new ChatWidgetPSMapping(entity.getProblemStmt(), entity.getTagID(), csqName));
		}
		return psMappingList ;
	}
	
	/**
	 * This function returns a map which contains  Map<widgetName,Map<UserFieldName,UserFieldID>>
	 */
	public synchronized Map<String, Map<String,Integer>> getAllCustomerFieldNameToIDMapping() {
		// First builds an id-to-name index and an empty inner map per widget name. It then puts
		// each user form row into its widget's inner map as field name to field id, skipping rows
		// whose widget id is not in the widget table.
		List<ChatWidgetEntity> widgetEntities = ((ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO")).readAll();		
		Map<Integer, String> widIdToNameMap = new HashMap<Integer, String>();
		// The outer map is a ConcurrentHashMap, which rejects null keys, so a widget with a null
		// name makes put throw NullPointerException; the inner maps are plain HashMaps.
		Map<String, Map<String,Integer>> widgetToChatUserMap = new ConcurrentHashMap<String, Map<String, Integer>>();
		for (ChatWidgetEntity entity : widgetEntities) {
			String wdtName = entity.getWdName();
			// Two widgets with the same name share one key: the later widget's empty map replaces
			// the earlier one, and the fields of both widgets then go into the surviving map.
			widIdToNameMap.put(entity.getWdID(), wdtName);
			widgetToChatUserMap.put(wdtName, new HashMap<String, Integer>());
		}
		List<ChatUserFormEntity> entityList = ((ChatUserFormDAO) Provider.getDAO("ChatUserFormDAO")).readAll();
		if (entityList != null) {
			for (ChatUserFormEntity entity : entityList) {
				// The second check guards the nested lookup; since the loop above creates an inner
				// map for every indexed name, it holds whenever the first check holds.
				if (widIdToNameMap.get(entity.getWdID()) != null &&
						widgetToChatUserMap.get(widIdToNameMap.get(entity.getWdID())) != null) {
					widgetToChatUserMap.get(widIdToNameMap.get(entity.getWdID())).put(entity.getFieldName(), entity.getFieldId());
				}
			}
		}
		return widgetToChatUserMap;
	}
	
	/**
	 * The widget row is inserted first because the id it receives keys every child row. Then come
	 * bubble rows for BUBBLE widgets, user form fields with orders from 1, a user-form ADD
	 * notification, and finally problem statements indexed from 0. Returns the new widget id.
	 */
	public synchronized int addChatWidget(ChatWidgetBean chatWidgetBean) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.addChatWidget ="+chatWidgetBean.toString());
		
		// -1 is passed as the id, and the id used afterwards is read back from the entity once
		// txAdd has run.
		ChatWidgetEntity wdEntity = new ChatWidgetEntity(-1,chatWidgetBean.getWdName(), chatWidgetBean.getWdDescription());
		wdEntity.setWdWelcome(chatWidgetBean.getWdWelcome());
		wdEntity.setWdError(chatWidgetBean.getWdError());
		wdEntity.setWdJoinTimeout(chatWidgetBean.getWdJoinTimeout());
		wdEntity.setOffHoursMessage(chatWidgetBean.getOffHoursMessage());
		// Stores the type as its enum ordinal, the same encoding that getWidgetTypeByOrdinal
		// decodes on read.
		wdEntity.setWdType((short)chatWidgetBean.getWdType().ordinal());
		((ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO")).txAdd(wdEntity);
		int wIDCreated = wdEntity.getWdID();
		/* wdId of new widget. it will be used for adding the bubble data,
		 * user form fields and problem statements 
		*/
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.addedChatWidget to ChatWidget table with id ="+wdEntity.getWdID());
		if(ChatWidgetType.BUBBLE == chatWidgetBean.getWdType()){
			// A set holding the one selected calendar id; when no calendar is selected, no
			// association is written.
			Set<Integer> calendarList= new HashSet<Integer>();
			if(chatWidgetBean.getChatWidgetCalendar() != null){
				calendarList.add(chatWidgetBean.getChatWidgetCalendar().getCalendarId());
				getChatBubbleCalendarAssociationDAO().txCreate(calendarList, String.valueOf(wIDCreated), CalendarAssociatedEntityType.Chat);
			}
			// The converter reads every field of the bubble bean, so a BUBBLE widget must carry a
			// non-null bubble bean.
			getChatBubbleDAO().txCreate(getChatBubbleEntityFromBean(wIDCreated, chatWidgetBean.getChatBubbleBean()));
			getChatBubbleMessageDAO().txCreate(wIDCreated, chatWidgetBean.getChatBubbleMessageBean());
			if (log.isEnabled(DEBUG)) log.debug("ChatHome.addedChatWidget. Added chat Bubble entity to chat widget = " + wIDCreated);
		}
		
		List<String> widgetFields = chatWidgetBean.getWdSelectedFields();
		// Orders start at 1 and rise by one per field, so [name, email, phone] gets 1, 2, 3, which
		// matches the order-1 indexing in getFields.
		short fieldOrder = 1;
		Map <String, Integer> fieldNameToIdMap = new HashMap <String, Integer> ();
		if(null != widgetFields && widgetFields.size() != 0){
			log.debug("ChatHome.addedChatWidget. Adding List with size ="+widgetFields.size()+" to ChatUserForm table ");
	        for (String fieldName : widgetFields) {
	        	// Each txAdd returns the field id, which is collected by name for the
	        	// notification; a duplicate field name keeps only its last id in the map.
	        	int fieldId = ((ChatUserFormDAO) Provider.getDAO("ChatUserFormDAO")).txAdd(
	        	new ChatUserFormEntity(wIDCreated, fieldName, -1, fieldOrder));
	        	fieldNameToIdMap.put(fieldName, fieldId);
           	    log.debug("ChatHome.addedChatWidget. Added list to ChatUserForm "+wIDCreated+fieldName+fieldOrder);
           	    fieldOrder++;
	        }
		}
		// Sent even when no fields were given, in which case the map is empty; it goes out before
		// the problem statements are written.
		NotifyRoutingandQueuingTopic.notifyChatUserFormChange(NotificationType.ADD, chatWidgetBean.getWdName(), fieldNameToIdMap);
		List<ChatWidgetPSMapping> psMapping = chatWidgetBean.getProblemStatementCsqMapList();
        if(null != psMapping && psMapping.size() != 0){
        	log.debug("ChatHome.addedChatWidget. Adding problem statements to table");
           int mapSize = psMapping.size();
           // The loop index becomes each row's position, so statements are stored as 0, 1, 2 in
           // list order.
           for(int i=0;i<mapSize;i++){
           	 ((ChatProblemStatementDAO) Provider.getDAO("ChatProblemStatementDAO")).txAdd(
              	  		new ChatProblemStatementEntity(wIDCreated, i, psMapping.get(i).getCSQTag(),
              	  			psMapping.get(i).getProblemStatement()));
              	  	 log.debug("ChatHome.addedChatWidget. Added problemstatement to ChatProblemStatement "+wIDCreated + psMapping.get(i).getCSQTag(), psMapping.get(i).getProblemStatement());
           }
        }
		return wIDCreated;
	}
	
	/**
	 * This function updates the attributes of chat widget TABLES.
	 * The attributes are 
	 * Widget attributes
	 * Bubble attributes, messages and calendar association for bubble widgets
	 * Problem Statements and its corresponding mapping 
	 * User form fields of the widget
	 * @param chatWidgetBean
	 * 
	 */
	public synchronized void updateChatWidget(ChatWidgetBean chatWidgetBean) throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.updateChatWidget ="+chatWidgetBean.toString());
		// Reads the existing row, sets each column below from the bean and updates it; the bean's
		// id must name an existing widget, because the entity is dereferenced right away.
		ChatWidgetEntity wdEntity = ((ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO")).readById(chatWidgetBean.getWdID());
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.updateChatWidget.Update ChatWidget table with id ="+wdEntity.getWdID());
		wdEntity.setWdName(chatWidgetBean.getWdName());
		wdEntity.setWdDescription(chatWidgetBean.getWdDescription());
		wdEntity.setWdWelcome(chatWidgetBean.getWdWelcome());
		wdEntity.setWdError(chatWidgetBean.getWdError());
		wdEntity.setWdJoinTimeout(chatWidgetBean.getWdJoinTimeout());
		wdEntity.setOffHoursMessage(chatWidgetBean.getOffHoursMessage());
		wdEntity.setWdType((short)chatWidgetBean.getWdType().ordinal());
		((ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO")).txUpdate(wdEntity);
		
		// Bubble, message and calendar rows are written only when the new type is BUBBLE; for any
		// other type those tables are left as they are.
		if(ChatWidgetType.BUBBLE == chatWidgetBean.getWdType()){
			getChatBubbleDAO().txUpdate(getChatBubbleEntityFromBean(chatWidgetBean.getWdID(), chatWidgetBean.getChatBubbleBean()));
			if (log.isEnabled(DEBUG)) log.debug("ChatHome.updateChatWidget. updated chatBubbleEntity with widget id = " 
												+ chatWidgetBean.getWdID());
			getChatBubbleMessageDAO().txUpdate(chatWidgetBean.getWdID(), chatWidgetBean.getChatBubbleMessageBean());
			if (log.isEnabled(DEBUG)) log.debug("ChatHome.updateChatWidget. updated chaBubbleMessageEntity with widget id = " 
												+ chatWidgetBean.getWdID());
			updateChatWidgetCalendarAssociation(chatWidgetBean);
		}
		List<String> widgetFields = chatWidgetBean.getWdSelectedFields();
		Map <String, Integer> fieldNameToIdMap = new HashMap <String, Integer> ();
		short fieldOrder = 1;
		// Fields are replaced only when the bean supplies at least one. A null or empty list
		// leaves the stored fields untouched, and the notification at the end then carries an
		// empty map.
		if(null != widgetFields && widgetFields.size() != 0){
			// All of the widget's rows are deleted before re-adding, so the orders restart at 1
			// and each field gets a fresh id from txAdd.
			log.debug("ChatHome.updateChatWidget. Deleting previous List of fields ");
			((ChatUserFormDAO) Provider.getDAO("ChatUserFormDAO")).txDelete(chatWidgetBean.getWdID());
			log.debug("ChatHome.updateChatWidget. Updating List with size ="+widgetFields.size()+" to ChatUserForm table ");
	        for (String fieldName : widgetFields) {
	        	int fieldId = ((ChatUserFormDAO) Provider.getDAO("ChatUserFormDAO")).txAdd(
                new ChatUserFormEntity(chatWidgetBean.getWdID(), fieldName, -1, fieldOrder));
	        	log.debug("ChatHome.addedChatWidget. Updated list to ChatUserForm "+chatWidgetBean.getWdID()+fieldName,fieldOrder);
                fieldNameToIdMap.put(fieldName, fieldId);
                fieldOrder++;
	        }
		}
		List<ChatWidgetPSMapping> psMapping = chatWidgetBean.getProblemStatementCsqMapList();
        // Same rule as for fields: only a non-empty list deletes all of the widget's statements
        // and re-adds them in list order at positions 0, 1, 2.
        if(null != psMapping && psMapping.size() != 0){
        	log.debug("ChatHome.updateChatWidget. Deleting previous problem statements from table");
        	((ChatProblemStatementDAO) Provider.getDAO("ChatProblemStatementDAO")).txDelete(chatWidgetBean.getWdID());
        	log.debug("ChatHome.updateChatWidget. Updating problem statements to table");
           int mapSize = psMapping.size();
           for(int i=0;i<mapSize;i++){
           	 ((ChatProblemStatementDAO) Provider.getDAO("ChatProblemStatementDAO")).txAdd(
              	  		new ChatProblemStatementEntity(chatWidgetBean.getWdID(), i, psMapping.get(i).getCSQTag(), psMapping.get(i).getProblemStatement()));
              	  	 log.debug("ChatHome.updateChatWidget. Added problemstatement to ChatProblemStatement "+chatWidgetBean.getWdID() + psMapping.get(i).getCSQTag(), psMapping.get(i).getProblemStatement());
           }
        }
		// Runs after all table writes, so the invalidation follows the new rows being written.
		ChatCacheInvalidator.INSTANCE.invalidateChatConfigCache(InvalidateCacheBean.ConfigType.widget, String.valueOf(chatWidgetBean.getWdID()));
		NotifyRoutingandQueuingTopic.notifyChatUserFormChange(NotificationType.UPDATE, chatWidgetBean.getWdName(), fieldNameToIdMap);		
	}
	
	/**
	 * Matches the stored calendar association to the bean's choice. None stored and none chosen
	 * does nothing, and none stored with one chosen creates it. One stored with none chosen
	 * deactivates the widget's associations, and both present replaces the association with the
	 * chosen calendar id.
	 */
	private void updateChatWidgetCalendarAssociation(ChatWidgetBean chatWidgetBean) {
		List<CCCalendarAssociationEntity> calendarList = getChatBubbleCalendarByWdID(chatWidgetBean.getWdID());
		if(calendarList.isEmpty()){
			if(chatWidgetBean.getChatWidgetCalendar() != null){
				Set<Integer> calendar =  new HashSet<Integer>();
				calendar.add(chatWidgetBean.getChatWidgetCalendar().getCalendarId());
				getChatBubbleCalendarAssociationDAO().txCreate(calendar, String.valueOf(chatWidgetBean.getWdID()), CalendarAssociatedEntityType.Chat);
			}
		} else {
			if(chatWidgetBean.getChatWidgetCalendar() == null){
				getChatBubbleCalendarAssociationDAO().txdeactiveCalendarsAssociatedWithEntity(String.valueOf(chatWidgetBean.getWdID()),
															  CalendarAssociatedEntityType.Chat);
			} else {
				// txReplace takes a list of entity ids; here it holds only this widget's id as a
				// string.
				List<String> calendarEntityList = new ArrayList<String>(1);
				calendarEntityList.add(String.valueOf(chatWidgetBean.getWdID()));
				getChatBubbleCalendarAssociationDAO().txReplace(chatWidgetBean.getChatWidgetCalendar().getCalendarId(), 
										calendarEntityList, CalendarAssociatedEntityType.Chat);
			}
		}
	}

	/**
	 * This function deletes the chat widget from its TABLES.
	 * These are 
	 * Widget attributes
	 * User form fields
	 * Problem Statements and its corresponding mapping 
	 * Bubble attributes, messages and calendar association for bubble widgets
	 * @param widgetID
	 * 
	 */
	public synchronized void deleteChatWidget(int widgetID) throws PersistenceException {
		// Reads the widget before deleting it, because its name is needed for the DELETE
		// notification and its stored type decides whether bubble rows are removed; the id must
		// name an existing widget.
		if (log.isEnabled(DEBUG)) log.debug("chatWidgetBean.deleteChatWidget ID= "+widgetID);
		ChatWidgetEntity widgetEntity = ((ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO")).readById(widgetID);
		((ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO")).txDelete(widgetID);
		((ChatUserFormDAO) Provider.getDAO("ChatUserFormDAO")).txDelete(widgetID);
		((ChatProblemStatementDAO) Provider.getDAO("ChatProblemStatementDAO")).txDelete(widgetID);
		
		// Compares the stored short with the BUBBLE ordinal directly, the same encoding used on
		// write.
		if(ChatWidgetType.BUBBLE.ordinal() == widgetEntity.getWdType()){
			getChatBubbleDAO().txDelete(widgetID);
			getChatBubbleMessageDAO().txDelete(widgetID);
			// Calendar associations are deactivated through the DAO here rather than deleted with
			// the other rows.
			getChatBubbleCalendarAssociationDAO().txdeactiveCalendarsAssociatedWithEntity(String.valueOf(widgetID),
						CalendarAssociatedEntityType.Chat);
			if (log.isEnabled(DEBUG)) log.debug("ChatHome.deleteChatWidget. deleted chat Bubble entity with widget id = " + widgetID);
		}

		ChatCacheInvalidator.INSTANCE.invalidateChatConfigCache(InvalidateCacheBean.ConfigType.widget, String.valueOf(widgetID));
		// A delete sends no field map, so receivers get null in its place.
		NotifyRoutingandQueuingTopic.notifyChatUserFormChange(NotificationType.DELETE, widgetEntity.getWdName(), null);
	}
	
	/**
	 * Returns the bean's default field list without reading the database.
	 */
	public List<String> getDefaultAvailableUserFields() {
		return ChatWidgetBean.getAvailableFields();
	}

	/**
	 * Looks the widget up by name and returns its id, or -1 when no widget has that name.
	 */
	public int getWdId(String widgetName) throws PersistenceException {
		ChatWidgetDAO chatDao = (ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO");
		ChatWidgetEntity entity = (ChatWidgetEntity) chatDao.readByName(widgetName);
		if(entity == null)
			return -1;
		return entity.getWdID();
	}

	
	/*
	 * return the map of CSQName to CSQTag 
	 * */
	public Map<String, String> getAllQueueTagMap() throws PersistenceException {
		// Chat queues only: keys are CSQ names and values are the names of their trigger points,
		// used as tags.
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllQueueTagMap()");
		Map<String, String> queueTagMap = getAllQueueTagMapByQType(CsqType.CHAT.getType());
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllQueueTagMap() returns: " + queueTagMap.toString());
		return queueTagMap;
	}
	
	/*
	 * return the map of CSQTag to CSQ id
	 * */
	public Map<String, Integer> getAllQueueIdTagMap() throws PersistenceException {
		// Chat queues only, keyed the other way round: by tag, with the CSQ id as value.
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllQueueTagMap()");
		Map<String, Integer> queueIdTagMap = getAllQueueIdTagMapByQType(CsqType.CHAT.getType());
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllQueueIdTagMap() returns: " + queueIdTagMap.toString());
		return queueIdTagMap;
	}

	/*
	 * return the map of CSQName to CSQTag of the given queue type
	 * */
	public Map<String, String> getAllQueueTagMapByQType(int queueType) throws PersistenceException {
		// A chat CSQ contributes only if it has a trigger point, whose name becomes the tag. An
		// email CSQ contributes only with non-interactive routing, tagged EMAIL_TAG plus its id,
		// so id 7 becomes "email_csq7". Any other queue type returns an empty map after a debug
		// line.
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllQueueTagMapByQType( " + queueType + " )");
		ContactServiceQueueDAO csqDao = (ContactServiceQueueDAO) Provider.getDAO("ContactServiceQueueDAO");
		Map<String, String> queueTagMap = new HashMap<String, String>(5);
		List<ContactServiceQueueEntity> csqList = null;
		if (CsqType.CHAT.getType() == queueType) {
			ChatTriggerPointDAO triggerDao = (ChatTriggerPointDAO) Provider.getDAO("ChatTriggerPointDAO");
			csqList = csqDao.readByType(CsqType.CHAT.getType());
			for (ContactServiceQueueEntity csq : csqList) {
				// CSQ names are the keys, so of two queues with the same name only the later one
				// stays.
				String qName = csq.getCsqname();
				int qid = csq.getContactservicequeueid();
				// The trigger point is read by the CSQ id, one read per chat queue.
				ChatTriggerPointEntity tp = (ChatTriggerPointEntity) triggerDao.readById(qid);
				if (tp != null) {
					String qTag = tp.getChatTriggerPointName();
					queueTagMap.put(qName, qTag);
				}
			}
		} else if (CsqType.EMAIL.getType() == queueType) {
			csqList = csqDao.readByType(CsqType.EMAIL.getType());
			for (ContactServiceQueueEntity csq : csqList) {
				String qName = csq.getCsqname();
				int qid = csq.getContactservicequeueid();
				// The constant is the receiver of equals, so a CSQ with a null routing type is
				// skipped rather than failing.
				if (RoutingType.NONINTERACTIVE.getRoutingType().equals(csq.getRoutingType())) {
					String qTag = EMAIL_TAG + qid;
					queueTagMap.put(qName, qTag);
				}
			}
		} else {
			log.debug("ChatHome.getAllQueueTagMapByQType() Invalid queue type: " + queueType);
		}
		if (log.isEnabled(DEBUG))
			log.debug("ChatHome.getAllQueueTagMapByQType( " + queueType + " ) returns: " + queueTagMap.toString());
		return queueTagMap;
	}
	
	/*
	 * return the map of CSQTag to CSQ id of the given queue type
	 * */
	public Map<String, Integer> getAllQueueIdTagMapByQType(int queueType) throws PersistenceException {
		// Uses the same filters and tags as getAllQueueTagMapByQType but maps tag to CSQ id; if
		// two chat queues share a trigger point name, the later queue's id wins.
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllQueueIdTagMapByQType( " + queueType + " )");
		ContactServiceQueueDAO csqDao = (ContactServiceQueueDAO) Provider.getDAO("ContactServiceQueueDAO");
		Map<String, Integer> queueIdTagMap = new HashMap<String, Integer>(5);
		List<ContactServiceQueueEntity> csqList = null;
	 	if(CsqType.CHAT.getType() == queueType){
	 		csqList = csqDao.readByType(CsqType.CHAT.getType());
	 		ChatTriggerPointDAO triggerDao = (ChatTriggerPointDAO) Provider.getDAO("ChatTriggerPointDAO");
	 		for(ContactServiceQueueEntity csq : csqList){
	 			int qId = csq.getContactservicequeueid();
	 			ChatTriggerPointEntity tp = (ChatTriggerPointEntity)triggerDao.readById(qId);
	 			if(tp != null){
	 				String qTag = tp.getChatTriggerPointName();
	 				queueIdTagMap.put(qTag,qId);
	 			}
	 		}
	 	} else if(CsqType.EMAIL.getType() == queueType){
	 	    csqList = csqDao.readByType(CsqType.EMAIL.getType());
	 		for(ContactServiceQueueEntity csq : csqList){
	 			int qId = csq.getContactservicequeueid();
	 			if(RoutingType.NONINTERACTIVE.getRoutingType().equals(csq.getRoutingType()) ) {
	 				String qTag = EMAIL_TAG + qId;
	 		 		queueIdTagMap.put(qTag,qId);
	 			}
	 		}
	 	} else {
	 		log.debug("ChatHome.getAllQueueIdTagMapByQType() Invalid queue type: " + queueType);
	 	}
		if (log.isEnabled(DEBUG))
			log.debug("ChatHome.getAllQueueIdTagMapByQType( " + queueType + " ) returns: " + queueIdTagMap.toString());
		return queueIdTagMap;
	}

	/**
	 * This function returns All the CSQS present in db
	 * @throws PersistenceException
	 */
	public List<String> getAllCsqs() throws PersistenceException {
		// Names of the chat CSQs that have a trigger point; queues without one are not listed, and
		// the order follows HashMap iteration.
		Map <String,String> csqTagMap = getAllQueueTagMap();
		return new ArrayList <String> (csqTagMap.keySet());
	}
	
	/**
	 * Tags of all chat CSQs with a trigger point, taken from the map values, so a tag shared by
	 * two queues appears twice.
	 */
	public List<String> getAllTags() throws PersistenceException {
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllTags()");
		Map <String,String> csqTagMap = getAllQueueTagMap();
		return new ArrayList <String> (csqTagMap.values());
	}
	
	/*This function returns list of widgets which uses a CSQ
	 * 
	 */
	public List<String> getAllWidgetsForCSQ(String csqName) throws PersistenceException {
		// Returns the names of widgets with at least one problem statement whose resolved CSQ name
		// equals csqName, ignoring case. csqName must be non-null because equalsIgnoreCase is
		// called on it, and a mapping with a null CSQ name never matches.
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllWidgetsForCSQ");
		List<ChatWidgetBean> widgetList = getAllChatWidgets();
		log.debug("ChatHome.getAllWidgetsForCSQall widgets" + widgetList.toString());
		List<String> widgetsForCSQ  = new ArrayList<String>(10);
		for(ChatWidgetBean bean: widgetList) {
			// Each widget gets its own problem statement read and queue tag lookups instead of
			// using the bulk maps.
			List<ChatWidgetPSMapping> chatWidgetPSMapping = getProblemStatementsByWID(bean.getWdID());
			for (ChatWidgetPSMapping mapping : chatWidgetPSMapping) {
				log.debug("ChatHome.getAllWidgetsForCSQmapping: " + mapping.getCSQName() + "csqName:" + csqName);
				if(csqName.equalsIgnoreCase(mapping.getCSQName())) {
					widgetsForCSQ.add(bean.getWdName());
					log.debug("ChatHome.getAllWidgetsForCSQfound match");
				} else {
					log.debug("ChatHome.getAllWidgetsForCSQno match found");
				}
			}
		}
		// A widget with two statements on the same CSQ is added twice above. Passing the list
		// through the HashSet removes repeats, but the result then follows HashSet iteration
		// order.
		Set <String> hs =  new HashSet <String> ();
		hs.addAll(widgetsForCSQ);
		widgetsForCSQ.clear();
		widgetsForCSQ.addAll(hs);
		
		if (log.isEnabled(DEBUG)) log.debug("ChatHome.getAllWidgetsForCSQ" + widgetsForCSQ.toString());
		return widgetsForCSQ;
	}

	/**
	 * Creates a new CCCalendarService on each call and returns its full list of calendars.
	 */
	public List<CCCalendarBean> getAllCalendar(){
		CCCalendarService calendarService = new CCCalendarService();
		List<CCCalendarBean> calList = calendarService.getAllCalendarsInDB();
		log.debug("ChatHome::getAllCalendar::List of Calendars:" + calList);
		return calList;
	}
}
