package com.cisco.wf.calendar.service;

import com.cisco.cache.invalidate.InvalidateCacheBean;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.CCCalendarAssociationDAO;
import com.cisco.persistence.dao.CCCalendarDAO;
import com.cisco.persistence.dao.ChatWidgetDAO;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.dao.SupervisorCalendarMapDAO;
import com.cisco.persistence.entities.CCCalendarAssociationEntity;
import com.cisco.persistence.entities.CCCalendarEntity;
import com.cisco.persistence.entities.CCHolidaysEntity;
import com.cisco.persistence.entities.ChatWidgetEntity;
import com.cisco.persistence.entities.DateShiftMapEntity;
import com.cisco.persistence.entities.DayShiftMapEntity;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.SupervisorCalendarMapEntity;
import com.cisco.persistence.util.CalendarAssociatedEntityType;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.SupervisorCapabilityType;
import com.cisco.wf.admin.iaq.util.CacheUpdateNotificationException;
import com.cisco.wf.admin.iaq.util.EngineCacheNotifier;
import com.cisco.wf.admin.icd.entity.CalendarDayOfWeek;
import com.cisco.wf.admin.util.ChatCacheInvalidator;
import com.cisco.wf.calendar.CalendarEnum;
import com.cisco.wf.calendar.beans.CCBusinessDayBean;
import com.cisco.wf.calendar.beans.CCCalendarAssociation;
import com.cisco.wf.calendar.beans.CCCalendarBean;
import com.cisco.wf.calendar.beans.CCHolidayBean;
import com.cisco.wf.calendar.beans.CCSpecialDayBean;
import com.cisco.wf.calendar.beans.ShiftBean;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;

import org.apache.commons.collections.CollectionUtils;

public class CCCalendarService {
	private final Log log = AppAdminLog.getLog();
	public static final short VERSION = 1; 
	/**
	 * Orders business days by the ordinal of their CalendarDayOfWeek value, not by the text of the
	 * day name.
	 */
	final private Comparator<CCBusinessDayBean> businessDaysComparator = new Comparator<CCBusinessDayBean>() {
		@Override
		public int compare(CCBusinessDayBean bdb1, CCBusinessDayBean bdb2) {
			int bdb1DayOrdinal = CalendarDayOfWeek.fromValue(bdb1.getDayOfWeek()).ordinal();
			int bdb2DayOrdinal = CalendarDayOfWeek.fromValue(bdb2.getDayOfWeek()).ordinal();
			int result;
			if(bdb1DayOrdinal == bdb2DayOrdinal){
				result = 0;
			}else if(bdb1DayOrdinal > bdb2DayOrdinal){
				result = 1;
			}else {
				result  = -1;
			}
			return result;
		}
	};
	/*
	 * Get all the calendars
	 * 
	 * @returns the list of calendars
	 * 
	 */
	public List<CCCalendarBean> getAllCalendarsInDB() {
		log.debug("Read all calendars");
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		List<CCCalendarEntity> ccCalendarEntities = ccCalendarDAO.readAllCalendars();
		List<CCCalendarBean> ccCalendarBeans = new ArrayList<>(ccCalendarEntities.size());
		for (CCCalendarEntity ccCalendarEntity : ccCalendarEntities) {
			CCCalendarBean ccCalendarBean = constructCalendarBean(ccCalendarDAO, ccCalendarEntity);
			ccCalendarBeans.add(ccCalendarBean);
		}
		return ccCalendarBeans;
	}
	/*
	 * Get all the calendar names
	 * 
	 * @returns the list of calendar names
	 * 
	 */	
	public List<String> getAllCalendarNames() {
		log.debug("Read all calendar names");
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		return ccCalendarDAO.readAllCalendarNames();
	}
	/*
	 * Get the calendar by name.
	 * 
	 * @param calName is the unique name for a calendar for which details are to be retrieved.
	 * @returns the calendar bean with details, or absent if the calendar is not present in the database
	 * 
	 */	
	public Optional<CCCalendarBean> getCalendarByName(String calName) {
		// A missing name shows up as NoResultException from the DAO, which becomes absent here.
		// Other exceptions still propagate.
		Optional<CCCalendarBean> ccCalendarBean = Optional.absent();
		try {
			log.debug(String.format("Getting calendar with name %s", calName));
			CCCalendarDAO ccCalendarDAO = getCalendarDAO();
			CCCalendarEntity calendarEntity = ccCalendarDAO.readCalendarByName(calName);
			ccCalendarBean = Optional.of(constructCalendarBean(ccCalendarDAO, calendarEntity));
		} catch (NoResultException e) {
			log.debug(String.format("getCalendarByName: No calendar found with the given calendar name %s",calName));
		}
		return ccCalendarBean;
	}
	/*
	 * Get the calendar by calendar unique id
	 * 
	 * @param calId is a locally unique integer id for a calendar 
	 * @returns the calendar bean with details, or absent if the calendar is not present in the database
	 * 
	 */	
	public Optional<CCCalendarBean> getCalendarFromDB(int calId) {
		// Same conversion as getCalendarByName, keyed by id.
		Optional<CCCalendarBean> ccCalendarBean = Optional.absent();
		try {
			log.debug(String.format("Getting calendar for calendar id %d", calId));
			CCCalendarDAO ccCalendarDAO = getCalendarDAO();
			CCCalendarEntity calendarEntity = ccCalendarDAO.readCalendarById(calId);
			ccCalendarBean = Optional.of(constructCalendarBean(ccCalendarDAO, calendarEntity));
		} catch (NoResultException e) {
			log.debug(String.format("getCalendarById: No calendar found with the given calendar Id %s",calId));
		}
		return ccCalendarBean;
	}
	/*
	 * Get the inactive calendar by calendar unique id
	 * 
	 * @param calId is a locally unique integer id for a calendar 
	 * @returns the calendar bean with details, or absent if no inactive calendar is found
	 * 
	 */	
	public Optional<CCCalendarBean> getInactiveCalendarFromDB(int calId) {
		Optional<CCCalendarBean> ccCalendarBean = Optional.absent();
		log.debug(String.format("Getting inactive calendar for calendar id %d", calId));
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		// This lookup returns an Optional instead of throwing, so no catch is needed.
		Optional<CCCalendarEntity> calendarEntity = ccCalendarDAO.readInactiveCalendarById(calId);
		if (calendarEntity.isPresent()) {
			ccCalendarBean = Optional.of(constructCalendarBean(ccCalendarDAO, calendarEntity.get()));
		}
		return ccCalendarBean;
	}
	/*
	 * Create a new calendar record from the given calendar details
	 * 
	 * @param ccCalendarBean holds all the calendar details
	 * @returns the value returned by the DAO on creation
	 * 
	 */	
	public int createCalendarRecord(CCCalendarBean ccCalendarBean) {
		log.debug(String.format("In calendarservice layer for create calendar name %s", ccCalendarBean.getName()));
		boolean hasSpecialDays = ccCalendarBean.hasSpecialDays();
		boolean hasHolidays = ccCalendarBean.hasHolidays();
		// The id is left absent on create, so the entity carries no id and the DAO call's return
		// value is passed back unchanged.
		Optional<Integer> calId = Optional.absent();
		CCCalendarEntity calendar = constructCalendarEntity(ccCalendarBean, hasSpecialDays, hasHolidays, calId);
		List<DayShiftMapEntity> businessDaysEntity = new ArrayList<>();
		// Only FLEXIBLE and FIXED calendars carry business days. Any other type is saved with an
		// empty business-day list.
		if(ccCalendarBean.getCalType() == CalendarEnum.CalendarType.FLEXIBLE.getType() ||
				ccCalendarBean.getCalType() == CalendarEnum.CalendarType.FIXED.getType()) {
			businessDaysEntity = constructBusinessDaysEntity(ccCalendarBean);
		}
		List<DateShiftMapEntity> specialDaysEntity = new ArrayList<>();
		if(hasSpecialDays) {
			specialDaysEntity = constructSpecialDaysEntity(ccCalendarBean);
		}
		List<CCHolidaysEntity> holidaysEntity  = new ArrayList<>();
		if(hasHolidays) {
			holidaysEntity = constructHolidaysEntity(ccCalendarBean);
		}
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		log.debug(String.format("Created calendar entity object for calendar name %s", ccCalendarBean.getName()));
		return ccCalendarDAO.txCreateCalendar(calendar, businessDaysEntity, specialDaysEntity, holidaysEntity);
	}
	/*
	 * Modify an existing calendar
	 * 
	 * @param ccCalendarBean holds all the calendar details
	 * @throws CacheUpdateNotificationException 
	 */	
	public void modifyCalendarInDB(CCCalendarBean ccCalendarBean) throws RuntimeException, CacheUpdateNotificationException {
		boolean hasSpecialDays = ccCalendarBean.hasSpecialDays();
		boolean hasHolidays = ccCalendarBean.hasHolidays();
		Optional<Integer> calId = Optional.fromNullable(ccCalendarBean.getId());
		// The id must be set for a modify. Optional.get on an absent id throws
		// IllegalStateException before anything is written.
		log.debug(String.format("Modifying calendar in DB layer for calendar name %s with calendar id %d", ccCalendarBean.getName(), calId.get()));
		CCCalendarEntity calendar = constructCalendarEntity(ccCalendarBean, hasSpecialDays, hasHolidays, calId);
		List<DayShiftMapEntity> businessDaysEntity  = new ArrayList<>();
		if(ccCalendarBean.getCalType() == CalendarEnum.CalendarType.FLEXIBLE.getType() ||
				ccCalendarBean.getCalType() == CalendarEnum.CalendarType.FIXED.getType()) {
				businessDaysEntity = constructBusinessDaysEntity(ccCalendarBean);
			}
		List<DateShiftMapEntity> specialDaysEntity = new ArrayList<>();
		if(hasSpecialDays) {
			specialDaysEntity = constructSpecialDaysEntity(ccCalendarBean);
		}
		List<CCHolidaysEntity> holidaysEntity = new ArrayList<>();
		if(hasHolidays) {
			holidaysEntity = constructHolidaysEntity(ccCalendarBean);
		}
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		ccCalendarDAO.txUpdateCalendarById(calendar, businessDaysEntity, specialDaysEntity, holidaysEntity);
		//chat config cache invalidation
		ChatCacheInvalidator.INSTANCE.invalidateChatConfigCache(InvalidateCacheBean.ConfigType.calendar,String.valueOf(calId.get()));
		EngineCacheNotifier.notifyCalendarChange(calId.get());
	}
	/*
	 * Delete an existing calendar. Here the calendar is not deleted from DB but it is
	 * marked as inactive.
	 * 
	 * @param calId is the unqiue id of the calendar
	 * @throws CacheUpdateNotificationException 
	 */	
	public void deleteCalendarFromDB(int calId) throws CacheUpdateNotificationException {
		log.debug(String.format("In service layer for deleting calendar with id %d", calId));
		// Order matters. The capability check reads the supervisor mappings, so it runs before
		// updateSupervisorCalendarMap deactivates them. The calendar row is deactivated last, and
		// the caches are told only after every database step has returned.
		revokeCalendarMgmtCapabilityFromSupervisor(calId);
		updateCCCalendarAssociation(calId);
		updateSupervisorCalendarMap(calId);
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		ccCalendarDAO.txDeActivateCalendarItem(calId);
		// The chat cache is keyed by the calendar id as a decimal string.
		ChatCacheInvalidator.INSTANCE.invalidateChatConfigCache(InvalidateCacheBean.ConfigType.calendar,String.valueOf(calId));
		EngineCacheNotifier.notifyCalendarChange(calId);
	}
	/*
	 * Set the calendar associated record to indicate that the calendar is deleted.
	 * @param the calendar id corresponding to which Calendar Association entry to be updated
	 */
	private void updateCCCalendarAssociation(int calId) {
		log.debug(String.format("CCCalendarService.updateCCCalendarAssociation calendarId %d", calId));
		CCCalendarAssociationDAO ccCalendarAssociationDAO = getCCCalendarAssociationDAO();
		ccCalendarAssociationDAO.txdeactiveCalendarsAssociatedWithApplicationForCalendar(calId);
	}
	/**
	 * 
	 * @return the calendar association DAO - getCCCalendarAssociationDAO.
	 */
	private CCCalendarAssociationDAO getCCCalendarAssociationDAO() {
		return (CCCalendarAssociationDAO) Provider.getDAO("CCCalendarAssociationDAO");
	}
	/**
	 * Set the calendar associated supervisor record to indicate that the calendar is deleted.
	 * @param the calendar id corresponding to which supervisor calendar map to be updated	
	 */
	private void updateSupervisorCalendarMap(int calendarId) {
		SupervisorCalendarMapDAO supervisorCalendarMapDAO = (SupervisorCalendarMapDAO) Provider.getDAO("SupervisorCalendarMapDAO");
		supervisorCalendarMapDAO.txdeactiveSupervisorCalendarMapEntryOnCalendarDelete(calendarId);
	}
	/**
	 * find all the supervisors associated with calendar id
	 * for each supervisor
	 * 		find the number of calendars associated with it
	 * 		if the count is 1 then revoke the calendar management capability from resource entity
	 * 		else keep the capabilities as it is.
	 * @param calendarId
	 */
	private void revokeCalendarMgmtCapabilityFromSupervisor(int calendarId) {
		log.debug(String.format("CCCalendarService.revokeCalendarMgmtCapabilityFromSupervisor calendarId %d", calendarId));
		SupervisorCalendarMapDAO supervisorCalendarMapDAO = (SupervisorCalendarMapDAO) Provider.getDAO("SupervisorCalendarMapDAO");
		// Loads every supervisor mapping once and derives both the per-supervisor counts and the
		// affected supervisors from that single list.
		List<SupervisorCalendarMapEntity> list =  supervisorCalendarMapDAO.getAllSupervisorCalendarMapEntities();
		Multimap<String,Integer> map = getSupervisorLoginIdCalendarIdMap(list);
		List<String>  listOfSupervisors = getListOfSupervisorsAssignedWithCalendar(calendarId,list);
		log.debug(String.format("CCCalendarService.revokeCalendarMgmtCapabilityFromSupervisor calendarId %d listOfSupervisors %s", calendarId , listOfSupervisors));		
		// A supervisor appears once for each mapping row with this calendar, so a duplicate row
		// repeats the check. That is harmless, since the bit is cleared only while it is set.
		for(String supervisor : listOfSupervisors) {
			if(isTheOnlyCalendarAssignedToSupervisor(supervisor,map,calendarId)) {
				ResourceDAO resourceDAO = (ResourceDAO) Provider.getDAO("ResourceDAO");
				ResourceEntity resourceEntity = resourceDAO.readByResourceLoginId(supervisor);
				short capabilities = resourceEntity.getCapabilities();
				// Builds the single-bit mask for CALENDAR_MGMT from its bit index. For example,
				// index 3 gives 2^3 = 8. The result fits in a positive short only for an index of
				// 14 or below; index 15 would cast to a negative value.
				short calendarMgmtCapabilityValue = (short)(Math.pow(2, SupervisorCapabilityType.CALENDAR_MGMT.getCapability()));
				log.debug(String.format("CCCalendarService.revokeCalendarMgmtCapabilityFromSupervisor() capabilities %d calendarMgmtCapabilityValue %d", capabilities ,calendarMgmtCapabilityValue ));
				// The subtraction below clears the bit only because this check proves the bit is
				// set. For example, capabilities 13 with mask 4 gives 9. Subtracting an unset bit
				// would alter other bits instead.
				if((capabilities & calendarMgmtCapabilityValue)!=0) {
					resourceEntity.setCapabilities((short)(capabilities-calendarMgmtCapabilityValue));
					resourceDAO.txUpdateResourceEntity(resourceEntity);
				log.debug(String.format("CCCalendarService.revokeCalendarMgmtCapabilityFromSupervisor(): Revoked CALENDAR_MGMT capability from supervisor %s", supervisor));
				}
			}
			else 
			{
				log.debug(String.format("CCCalendarService.revokeCalendarMgmtCapabilityFromSupervisor not the only calendar assigned"));				
			}
		}
	}
	/**
	 * This is to build multimap with list of supervisors and list of calendars to which it is associated 
	 * @param list of supervisor calendar map entity's
	 * @return the map of supervisor vs its assigned calendars
	 */
	private Multimap<String, Integer> getSupervisorLoginIdCalendarIdMap(List<SupervisorCalendarMapEntity> list) {
		Multimap<String,Integer> multimap = ArrayListMultimap.create();
		for(SupervisorCalendarMapEntity entity : list) {
			multimap.put(entity.getResourceLoginID(), entity.getCalendarID());
		}
		return multimap;
	}
	/**
	 * Used to check if the calendar provided is the only calendar assigned to given supervisor
	 * 
	 * @param supervisorId
	 * @param map
	 * @param calendarId
	 * @return true if the given calendar is only one assigned to supervisor supervisorId
	 */
	private boolean isTheOnlyCalendarAssignedToSupervisor(String supervisorId, Multimap<String,Integer> map,int calendarId) {
		// Every supervisor passed here has a mapping row for calendarId, so a count of exactly 1
		// means this calendar is their only one. A supervisor with two rows, even both for this
		// calendar, keeps the capability.
		return map.get(supervisorId).size()==1 && map.containsValue(calendarId);
	}
	/**
	 * Returns the list of all the supervisors that are assigned with calendar provided an input parameter 
	 * @param calendarId
	 */
	private List<String> getListOfSupervisorsAssignedWithCalendar(int calendarId,List<SupervisorCalendarMapEntity> list) {
		List<String> supervisors = new ArrayList<String>();
		for(SupervisorCalendarMapEntity entity : list) {
			if(entity.getCalendarID()==calendarId)
				supervisors.add(entity.getResourceLoginID());
		}
		return supervisors;
	}	
	/*
	 * Get all calendars and build a Id name map. This has all
	 * the calendars for the system.
	 * 
	 * @returns a map of <unique id , calendar name> 
	 */	
	public Map<Integer,String> getCalendarIdNameMap() {
		CCCalendarDAO ccCalendarDAO = getCalendarDAO();
		List<CCCalendarEntity> calendarEntityList = ccCalendarDAO.readAllCalendars();
		Map<Integer,String> calendarIdNameMap = new HashMap<Integer, String>(); 
		for(CCCalendarEntity ccCalendarEntity : calendarEntityList) {
			// If two entities share an id, the later one's name wins.
			calendarIdNameMap.put(ccCalendarEntity.getCalId(), ccCalendarEntity.getCalName());
		}
		return calendarIdNameMap;
	}
	/*
	 * Get calendars for given supervisor calendar map entries.
	 * 
	 * @param supervisorCalendarEntityList is the supervisor calendar map entry list
	 * @returns a map of <unique id , calendar name> 
	 */	
	public Map<Integer,String> getSupervisorCalendarIdNameMap(List<SupervisorCalendarMapEntity> supervisorCalendarEntityList) {
		Map<Integer,String> existingCalendarsMap = getCalendarIdNameMap();
		Map<Integer,String> filteredCalendarsMap = 
			new HashMap<Integer, String>(supervisorCalendarEntityList.size());
		for(SupervisorCalendarMapEntity supervisorCalendarMapEntity : supervisorCalendarEntityList) {
			// An id with no matching calendar maps to a null name. Duplicate ids in the input
			// collapse to one key.
			String calendarName = existingCalendarsMap.get(supervisorCalendarMapEntity.getCalendarID());
			filteredCalendarsMap.put(
			supervisorCalendarMapEntity.getCalendarID(), calendarName);
		}
		return filteredCalendarsMap;
	}
	/*
	 * Update the calendar associations of an application.
	 * 
	 * @param applicationName is the name of application which is associated to the calendar.
	 * @param newCalendarIdList calendar list to be associated or dissociated.
	 */	
	public void updateCalendarsAssociatedWithApplication(String applicationName,
			Set<Integer> newCalendarIdList) {
		CCCalendarAssociationDAO ccCalendarAssociationDAO = (CCCalendarAssociationDAO) 
				Provider.getDAO("CCCalendarAssociationDAO");
		//get CCCalendarAssociationEntityList for application from DB 
		List<CCCalendarAssociationEntity> ccCalendarAssociationEntityList = ccCalendarAssociationDAO
					.getCalendarsAssociatedWithEntity(applicationName,
							CalendarAssociatedEntityType.Application);
		Set<Integer> calendarIdListInDB = new HashSet<Integer>(ccCalendarAssociationEntityList.size());
		//build a set of Calendar Entity Ids from CCCalendarAssociationEntityList
		for(CCCalendarAssociationEntity ccCalendarAssociationEntity : ccCalendarAssociationEntityList) {
			calendarIdListInDB.add(ccCalendarAssociationEntity.getCalendarID());
		}
		
		/*
		 * 1. Update CCCalendarAssociation entity record to make it deleted
		 * Find all the calendar id to be removed 
		 * by removing the new list from the old list and using 
		 * that list and Apllication Name search in CCCalendarAssociationDao for record to be deleted
		 */
	
		Set<Integer> removeAssociationSet = new HashSet<Integer>(calendarIdListInDB);
		// Set difference of stored ids minus requested ids. For example, stored {1,2,3} and new
		// {2,4} deactivate {1,3} and create {4}. An empty new set deactivates every association of
		// the application. A null set throws NullPointerException.
		removeAssociationSet.removeAll(newCalendarIdList);		
		if(!removeAssociationSet.isEmpty()) {
			ccCalendarAssociationDAO.txdeactiveCalendarAssociationEntity(removeAssociationSet, applicationName);
			log.debug(String.format("Calendars with id's %s are dissociated with application %s", 
					removeAssociationSet,applicationName));			
		}
		/*
		 * Find all the calendar id to be added by removing the old list from the new list and 
		 * use that list and add to CCCalendarAssociationDao 
		 */
		Set<Integer> addAssociationSet = new HashSet<Integer>(newCalendarIdList);
		// Ids already associated are left alone, so repeating the same request makes no DAO calls.
		addAssociationSet.removeAll(calendarIdListInDB);
		if(!addAssociationSet.isEmpty()) {
			ccCalendarAssociationDAO.txCreate(addAssociationSet,applicationName,CalendarAssociatedEntityType.Application);
			log.debug(String.format("Calendars with id's %s are associated with application %s", 
					addAssociationSet,applicationName));
		}
	}
	/*
	 * Construct the calendar bean based on the entity and return all its details
	 * 
	 * @param ccCalendarDao
	 * @param calendarEntity
	 * @returns calendarBean 
	 */	
	private CCCalendarBean constructCalendarBean(CCCalendarDAO ccCalendarDAO,
			CCCalendarEntity calendarEntity) {
		CCCalendarBean ccCalendarBean;
		int calId = calendarEntity.getCalId();
		log.debug(String.format("Constructing calendar bean for calendar id %d", calId));
		ccCalendarBean = constructCalendarParentBean(calendarEntity);
		List<DayShiftMapEntity> ccBusinessDaysEntity = ccCalendarDAO.readDayShiftMapByCalId(calId);
		ccCalendarBean.setBusinessDays(constructBusinessDaysBean(calendarEntity.getCalType() ,ccBusinessDaysEntity));
		List<DateShiftMapEntity> ccSpecialDaysEntity = ccCalendarDAO.readDateShiftMapByCalId(calId);
		// Special days are attached only when the flag is set and rows exist. A set flag with no
		// rows leaves the bean's defaults unchanged.
		if(calendarEntity.hasSpecialDays() && !ccSpecialDaysEntity.isEmpty()) {
			ccCalendarBean.setHasSpecialDays(true);
			ccCalendarBean.setSpecialDays(constructSpecialDaysBean(ccSpecialDaysEntity));
		} 
		List<CCHolidaysEntity> ccHolidaysEntity  = ccCalendarDAO.readHolidaysById(calId);
		// Holidays follow the same rule: the flag and at least one row are both required.
		if(calendarEntity.hasHolidays() && !ccHolidaysEntity.isEmpty()) {
			ccCalendarBean.setHasholidays(true);
			ccCalendarBean.setHolidays(constructHolidaysBean(ccHolidaysEntity));
		}
		CCCalendarAssociationDAO ccCalendarAssociationDAO = (CCCalendarAssociationDAO) Provider.getDAO("CCCalendarAssociationDAO");
		List<CCCalendarAssociationEntity> ccCalendarAssociationEntityList = ccCalendarAssociationDAO.getAssociatedEnitityList(calId);
		List<CCCalendarAssociation> associatedEntityList = getAssociationList(ccCalendarAssociationEntityList);
		ccCalendarBean.setAssociatedEntities(associatedEntityList);
		return ccCalendarBean;
	}
	/**
	 * Returns the list of the calendar associations by separating from the entity list.
	 * @param ccCalendarAssociationEntityList
	 */
	private List<CCCalendarAssociation> getAssociationList(
			List<CCCalendarAssociationEntity> ccCalendarAssociationEntityList) {
		List<Integer> widgetIds = new ArrayList<Integer>(ccCalendarAssociationEntityList.size());
		List<String> applicationNames = new ArrayList<String>(ccCalendarAssociationEntityList.size());
		List<CCCalendarAssociation> associatedEntityList = new ArrayList<CCCalendarAssociation>(ccCalendarAssociationEntityList.size());
		for(CCCalendarAssociationEntity ccCalendarAssociationEntity : 
			ccCalendarAssociationEntityList) {
			// Rows whose entity type code is unknown give an absent type and are skipped silently.
			Optional<CalendarAssociatedEntityType> entityType = 
					CalendarAssociatedEntityType.getByType(ccCalendarAssociationEntity.getEntityType());
			if(entityType.isPresent()) {
				if(entityType.get() == CalendarAssociatedEntityType.Application) {
					applicationNames.add(ccCalendarAssociationEntity.getEntity());
				} else if(entityType.get() == CalendarAssociatedEntityType.Chat) {
					// Chat associations store the widget id as text. A value that is not a decimal
					// integer throws NumberFormatException and fails the whole calendar read.
					widgetIds.add( Integer.valueOf((ccCalendarAssociationEntity.getEntity())));
				}
			}
		}
		if(!applicationNames.isEmpty()) {
			associatedEntityList.add(new CCCalendarAssociation(CalendarAssociatedEntityType.Application, applicationNames));
		}
		if(!widgetIds.isEmpty()) {
			// Only widgets the DAO still finds contribute names, in the order the DAO returns
			// them. If none are found, the Chat group is omitted entirely rather than added empty.
			List<String> widgetNames = getWidgetNameFromIds(widgetIds);
			if(!widgetNames.isEmpty()) 
				associatedEntityList.add(new CCCalendarAssociation(CalendarAssociatedEntityType.Chat, widgetNames));
		}
		
		return associatedEntityList;
	}
	/**
	 * To get the widget names from the id's provided 
	 * @param list of widgetIds
	 * @return list of widget names associated to its id
	 */
	private List<String> getWidgetNameFromIds(List<Integer> widgetIds) {
		log.debug("getWidgetNameFromIds : gettting the list of widget names for widgetIds" + widgetIds);
		List<String> widgetNames = new ArrayList<String>(widgetIds.size());
		ChatWidgetDAO chatWidgetDAO = (ChatWidgetDAO) Provider.getDAO("ChatWidgetDAO");
		List<ChatWidgetEntity> wdEntities = chatWidgetDAO.readAllByIDs(widgetIds);
		for(ChatWidgetEntity chatWidgetEntity: wdEntities) {
			widgetNames.add(chatWidgetEntity.getWdName());
		}
		return widgetNames;
	}
	/**
	 * Constructing the top level calendar bean with data from DB
	 */
	private CCCalendarBean constructCalendarParentBean(CCCalendarEntity calendarEntity) {
		log.debug("Constructing calendar parent bean with data from DB for " + calendarEntity.getCalName());
		CCCalendarBean ccCalendarBean = new CCCalendarBean();
		ccCalendarBean.setId(calendarEntity.getCalId());
		ccCalendarBean.setName(calendarEntity.getCalName());
		ccCalendarBean.setVersion(calendarEntity.getVersion());
		ccCalendarBean.setDescription(calendarEntity.getCalDescription());
		ccCalendarBean.setTimeZone(calendarEntity.getTimeZone());
		ccCalendarBean.setCalType(calendarEntity.getCalType());
		return ccCalendarBean;
	}
	/**
	 * 	Constructing the business day bean with data from DB
	 */
	private List<CCBusinessDayBean> constructBusinessDaysBean(
			short calType, List<DayShiftMapEntity> ccBusinessDaysEntity) {
		List<CCBusinessDayBean> ccBusinessDays = new ArrayList<>(ccBusinessDaysEntity.size());
		// Mirrors the write side: for other calendar types, any stored day rows are ignored and
		// the list comes back empty.
		if((calType == CalendarEnum.CalendarType.FLEXIBLE.getType() || 
				calType == CalendarEnum.CalendarType.FIXED.getType()) 
				&& !ccBusinessDaysEntity.isEmpty()){
			log.debug("Constructing calendar businessday bean with data from DB");
			// Groups all shift rows by weekday in a single pass, so each day's shifts are looked
			// up rather than rescanned.
			Multimap<String, ShiftBean> shiftDetails = 	getShiftsForBusinessDay(ccBusinessDaysEntity);
			HashSet<String> dowSet = new HashSet<String>();
			for(DayShiftMapEntity ccBusinessDayEntity : ccBusinessDaysEntity) {
				String dow = ccBusinessDayEntity.getDow();
				// The database holds one row per shift, so a weekday repeats once for each shift.
				// For example, Monday with two shifts yields one bean holding both shifts. The set
				// keeps only the first occurrence of each day.
				if(!dowSet.contains(dow)) {
					dowSet.add(dow);
					CCBusinessDayBean ccBusinessDay = new CCBusinessDayBean();
					ccBusinessDay.setDayOfWeek(dow);
					//Getting all the shifts for this businessday
					ccBusinessDay.setShiftDetails(getShiftsForADay( dow, shiftDetails));
					ccBusinessDays.add(ccBusinessDay);
				}
			}
		}
		// Sorts by weekday order regardless of database row order. Days are unique at this point,
		// so the comparator never sees ties.
		Collections.sort(ccBusinessDays, businessDaysComparator);
		return ccBusinessDays;
	}
	/**
	 * 	Constructing the special day bean with data from DB
	 */
	private List<CCSpecialDayBean> constructSpecialDaysBean(
			List<DateShiftMapEntity> ccSpecialDaysEntity) {
		List<CCSpecialDayBean> ccSpecialDaysBean = new ArrayList<>(ccSpecialDaysEntity.size());
		//Get all the shifts of special days for the calendar
		Multimap<Date, ShiftBean> shiftDetails = getShiftsForSpecialDay(ccSpecialDaysEntity);
		log.debug(String.format("Number of shifts for special days is %d", shiftDetails.size()));
		HashSet<Date> dateHashSet = new HashSet<Date>();
		for(DateShiftMapEntity ccSpecialDayEntity : ccSpecialDaysEntity) {
			Date date = ccSpecialDayEntity.getCalDate();
			// Dates repeat once per shift row, as with weekdays. The special-day name is taken
			// from the first row seen for each date. Date equality is exact to the millisecond.
			if(!dateHashSet.contains(date)) {
				dateHashSet.add(date);
				CCSpecialDayBean ccSpecialDayBean = new CCSpecialDayBean();
				ccSpecialDayBean.setName(ccSpecialDayEntity.getName());
				ccSpecialDayBean.setDate(date);
				ccSpecialDayBean.setShiftDetails(getShiftsForADay(date, shiftDetails));
				ccSpecialDaysBean.add(ccSpecialDayBean);
			}
		}
		return ccSpecialDaysBean;
	}
	/**
	 * 	Constructing the holiday day bean with data from DB
	 */
	private List<CCHolidayBean> constructHolidaysBean(
			List<CCHolidaysEntity> ccHolidaysEntity) {
		List<CCHolidayBean> ccHolidaysBean = new ArrayList<>(ccHolidaysEntity.size());
		log.debug(String.format("Number of holidays is %d", ccHolidaysEntity.size()));
		for(CCHolidaysEntity ccHolidayEntity : ccHolidaysEntity) {
			CCHolidayBean ccHolidayBean = new CCHolidayBean();
			ccHolidayBean.setName(ccHolidayEntity.getName());
			ccHolidayBean.setDate(ccHolidayEntity.getCalDate());
			ccHolidaysBean.add(ccHolidayBean);
		}
		return ccHolidaysBean;
	}
	/**
	 *	Constructing the calendar entity bean with data from input 
	 */
	private CCCalendarEntity constructCalendarEntity(CCCalendarBean ccCalendarBean,
			boolean hasSpecialDays, boolean hasHolidays, Optional<Integer> calId) {
		log.debug(String.format("Inside construct calendar for calendar %s", ccCalendarBean.getName()));
		CCCalendarEntity calendar = new CCCalendarEntity();
		calendar.setCalName(ccCalendarBean.getName());
		// The id is copied only when present. Create passes absent here; modify passes the bean's
		// id.
		if(calId.isPresent())
			calendar.setCalId(calId.get());
		calendar.setVersion(ccCalendarBean.getVersion());
		calendar.setCalDescription(ccCalendarBean.getDescription());
		calendar.setTimeZone(ccCalendarBean.getTimeZone());
		calendar.setCalType(ccCalendarBean.getCalType());
		calendar.setHasSpecialDays(hasSpecialDays);
		calendar.setHasHolidays(hasHolidays);
		return calendar;
	}
	/**
	 *	Constructing the special day entity bean with data from input 
	 */
	private List<DateShiftMapEntity> constructSpecialDaysEntity(
			CCCalendarBean ccCalendarBean) {
		List<CCSpecialDayBean> specialDaysBean = ccCalendarBean.getSpecialDays();
		List<DateShiftMapEntity> specialDaysEntity = new ArrayList<>();
		// A false hasSpecialDays flag drops the list even when it is non-empty, so nothing is
		// stored for it.
		if(ccCalendarBean.hasSpecialDays() && CollectionUtils.isNotEmpty(specialDaysBean)) {
			log.debug(String.format("Inside the create special days with list size %d", specialDaysBean.size()));
			for(CCSpecialDayBean specialDay : specialDaysBean) {
				List<ShiftBean> shifts = specialDay.getShiftDetails();
				// Writes one row per shift. A special day with an empty shift list produces no
				// rows and so cannot be read back.
				for(ShiftBean shift : shifts) {
					DateShiftMapEntity specialDayEntity = new DateShiftMapEntity();
					specialDayEntity.setCalDate(specialDay.getDate());
					specialDayEntity.setShiftName(shift.getShiftName());
					specialDayEntity.setName(specialDay.getName());
					specialDayEntity.setShiftType(shift.getShiftType());
					specialDayEntity.setFromTime(shift.getStartTime());
					specialDayEntity.setToTime(shift.getEndTime());
					specialDaysEntity.add(specialDayEntity);
				}
			}
		}
		return specialDaysEntity;
	}
	/**
	 *	Constructing the business day entity bean with data from input 
	 */
	private List<DayShiftMapEntity> constructBusinessDaysEntity(
			CCCalendarBean ccCalendarBean) {
		List<CCBusinessDayBean> businessDays = ccCalendarBean.getBusinessDays();
		List<DayShiftMapEntity> businessDaysEntity = new ArrayList<>();
		short calType = ccCalendarBean.getCalType();
		if((calType == CalendarEnum.CalendarType.FLEXIBLE.getType() ||
				calType == CalendarEnum.CalendarType.FIXED.getType())
				&& CollectionUtils.isNotEmpty(businessDays)) {
			log.debug(String.format("inside the create business day with list size %d", businessDays.size()));
			for(CCBusinessDayBean businessDay : businessDays) {
				List<ShiftBean> shifts = businessDay.getShiftDetails();
				// Same as for special days: a business day with no shifts is not stored.
				for(ShiftBean shift : shifts) {
					DayShiftMapEntity businessDayEntity = new DayShiftMapEntity();
					businessDayEntity.setDow(businessDay.getDayOfWeek());
					businessDayEntity.setShiftName(shift.getShiftName());
					businessDayEntity.setShiftType(shift.getShiftType());
					businessDayEntity.setFromTime(shift.getStartTime());
					businessDayEntity.setToTime(shift.getEndTime());
					businessDaysEntity.add(businessDayEntity);
				}
			}
		}
		return businessDaysEntity;
	}
	/**
	 *	Constructing the holiday day entity bean with data from input 
	 */
	private List<CCHolidaysEntity> constructHolidaysEntity(
			CCCalendarBean ccCalendarBean) {
		List<CCHolidayBean> holidayBeans = ccCalendarBean.getHolidays();	
		List<CCHolidaysEntity> holidaysEntity = new ArrayList<>();
		// Holidays are written only when the flag is set and the list is non-empty.
		if(ccCalendarBean.hasHolidays() && CollectionUtils.isNotEmpty(holidayBeans)) {
			log.debug(String.format("Inside the holidays with list size %d", holidayBeans.size()));
			for(CCHolidayBean holidayBean : holidayBeans) {
				CCHolidaysEntity holidayEntity = new CCHolidaysEntity();
				holidayEntity.setCalDate(holidayBean.getDate());
				holidayEntity.setName(holidayBean.getName());
				holidaysEntity.add(holidayEntity);
			}
		} 
		return holidaysEntity;
	}
	/**
	 *	Get all the shifts for a give key. The key can be day or date. 
	 */
	private <T> List<ShiftBean> getShiftsForADay(T key,
			Multimap<T, ShiftBean> shiftDetails) {
		// Multimap.get returns an empty view, never null, for an unknown key. The copy stops
		// callers from holding a live view of the multimap.
		Collection<ShiftBean> shiftDetailsBean = shiftDetails.get(key);
		List<ShiftBean> shiftList = new ArrayList<>(shiftDetailsBean.size());
		Iterator<ShiftBean> iterator = shiftDetailsBean.iterator();
		while(iterator.hasNext()) { shiftList.add(iterator.next()); }
		return shiftList;
	}
	/**
	 *	This is used to get a multi-map from the list of day shift entity bean
	 */
	private Multimap<String, ShiftBean> getShiftsForBusinessDay(
			List<DayShiftMapEntity> dayShiftMapEntity) {
		Multimap<String,ShiftBean> multimap = ArrayListMultimap.create();
		for(DayShiftMapEntity dayShiftEntity : dayShiftMapEntity) {
			ShiftBean shift = new ShiftBean();
			String dow = dayShiftEntity.getDow();
			shift.setShiftName(dayShiftEntity.getShiftName());
			shift.setShiftType(dayShiftEntity.getShiftType());
			shift.setStartTime(dayShiftEntity.getFromTime());
			shift.setEndTime(dayShiftEntity.getToTime());
			multimap.put(dow,shift);
		}
		log.debug(String.format("Total Number of shifts for businessdays of a calendar is %d",
				multimap.size()));
		return multimap;
	}
	/**
	 *	This is used to get a multi-map from the list of date shift entity bean
	 */
	private Multimap<Date, ShiftBean> getShiftsForSpecialDay(
			List<DateShiftMapEntity> dateShiftMapEntity) {
		// Grouping is by exact Date value, so dates differing only in time of day fall into
		// separate groups.
		Multimap<Date,ShiftBean> multimap = ArrayListMultimap.create();
		for(DateShiftMapEntity dateShiftEntity : dateShiftMapEntity) {
			ShiftBean shift = new ShiftBean();
			Date date = dateShiftEntity.getCalDate();
			shift.setShiftName(dateShiftEntity.getShiftName());
			shift.setShiftType(dateShiftEntity.getShiftType());
			shift.setStartTime(dateShiftEntity.getFromTime());
			shift.setEndTime(dateShiftEntity.getToTime());
			multimap.put(date, shift);
		}
		log.debug(String.format("Total Number of shifts for specialdays of a calendar is %d", multimap.size()));
		return multimap;
	}
	/*
	 * Get the calendar DAO for all the operations
	 * 
	 */	
	private CCCalendarDAO getCalendarDAO() {
		return ((CCCalendarDAO) Provider.getDAO("CCCalendarDAO"));
	}
}
