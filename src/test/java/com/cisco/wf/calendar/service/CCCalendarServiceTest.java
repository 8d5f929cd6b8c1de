/*
 * Each test gets a fresh store: the provider is shut down and wf.root is pointed at a temporary
 * copy of conf, then restored afterwards. The first test stores a full-time calendar with one
 * holiday and reads it back by name. It checks the holiday at noon on that day and on the next
 * day, deletes the calendar, then stores a reskill schedule and a reskill audit and queries both
 * back. The second test stores a fixed-hours calendar with one Monday shift and checks the shift's
 * start and end minutes.
 */
package com.cisco.wf.calendar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.ScheduleReskillEntity;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.audit.Enums;
import com.cisco.wf.audit.beans.AuditResourceReSkillBean;
import com.cisco.wf.audit.service.AuditReSkillService;
import com.cisco.wf.calendar.CalendarEnum;
import com.cisco.wf.calendar.beans.CCBusinessDayBean;
import com.cisco.wf.calendar.beans.CCCalendarBean;
import com.cisco.wf.calendar.beans.CCHolidayBean;
import com.cisco.wf.calendar.beans.ShiftBean;
import com.cisco.wf.reskill.ResourceReskillBean;
import com.cisco.wf.reskill.ReskillScheduleService;

/**
 * A calendar with a holiday is stored and read back by name, and the holiday is seen as
 * one, and is absent once deleted; a reskill schedule (add and remove) and the audit rows of a reskill are stored.
 */
public class CCCalendarServiceTest {

    /**
     * The previous wf.root is kept so closeStore can restore it; when it was null, the property
     * stays on the temporary folder.
     */
    private String oldRoot;

    @Before
    public void freshStore() throws Exception {
        // Provider.shutdown() runs before wf.root is switched and again in closeStore, so each
        // test both begins and ends with the provider shut down.
        Provider.shutdown();
        oldRoot = System.getProperty("wf.root");
        File root = Files.createTempDirectory("wfcal").toFile();
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        System.setProperty("wf.root", root.getPath());
    }

    @After
    public void closeStore() {
        Provider.shutdown();
        if (oldRoot != null) {
            System.setProperty("wf.root", oldRoot);
        }
    }

    @Test
    public void calendarWithHolidayAndReskillScheduleWithAuditAreStored() throws Exception {
        Calendar newYear = Calendar.getInstance();
        // This is midnight on 1 January 2027 in the JVM's default zone. Milliseconds are cleared
        // next because set() leaves the current instant's milliseconds in place.
        newYear.set(2027, Calendar.JANUARY, 1, 0, 0, 0);
        newYear.set(Calendar.MILLISECOND, 0);
        CCHolidayBean holiday = new CCHolidayBean();
        holiday.setName("New Year");
        holiday.setDate(newYear.getTime());
        CCCalendarBean cal = new CCCalendarBean();
        cal.setName("Support");
        cal.setTimeZone("Europe/Paris");
        cal.setCalType(CalendarEnum.CalendarType.FULLTIME.getType());
        cal.setHasholidays(true);
        cal.setHolidays(Collections.singletonList(holiday));

        CCCalendarService service = new CCCalendarService();
        service.createCalendarRecord(cal);

        CCCalendarBean stored = service.getCalendarByName("Support").get();
        // A clone is used so that newYear stays at midnight; its millis are used again below as
        // the reskill add time.
        Calendar noon = (Calendar) newYear.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        assertTrue(stored.isHoliday(noon));
        // Noon on 2 January is the first day after the holiday, so it must not count as one.
        noon.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(stored.isHoliday(noon));

        // a deleted calendar is absent by id and by name
        service.deleteCalendarFromDB(stored.getId());
        // Once deleted, the calendar is expected to be an empty Optional both by id and by name.
        assertFalse(service.getCalendarFromDB(stored.getId()).isPresent());
        assertFalse(service.getCalendarByName("Support").isPresent());

        ResourceReskillBean reskill = new ResourceReskillBean();
        reskill.setResourceLoginId("alice");
        reskill.setAddAt(newYear.getTimeInMillis());
        // The remove time is one hour after the add time: 3 600 000 ms.
        reskill.setRemoveAt(newYear.getTimeInMillis() + 3600000L);
        ReskillScheduleService schedules = new ReskillScheduleService();
        schedules.addReskillScheduleRecords(reskill, 5, "admin", (short) 2);
        List<ScheduleReskillEntity> rows = schedules.getReskillScheduleList("alice");
        // One bean with both an add and a remove time is expected to give two schedule rows for
        // alice.
        assertEquals(2, rows.size());

        Map<Integer, Integer> before = new HashMap<Integer, Integer>();
        Map<Integer, Integer> after = new HashMap<Integer, Integer>();
        after.put(3, 7);
        // The audit compares an empty list of old entries with one new entry (5), and an empty
        // before-map with one where 3 maps to 7.
        AuditResourceReSkillBean audit = new AuditResourceReSkillBean.AuditResourceReSkillBeanBuilder(
                Collections.<EventServiceDeskData>emptyList(), Arrays.asList(new EventServiceDeskData(5)), before, after)
                .setResourceLoginId("alice").setReSkiller("admin")
                .setReSkillerType(Enums.AuditReSkillerType.ADMINISTRATOR)
                .setAuditReSkillOperation(Enums.AuditReSkillOperationType.RESOURCE_MODIFIED).build();
        new AuditReSkillService().auditResourceReskill(audit);
        // The query asks for alice, CSQ 5, the RESOURCE_MODIFIED operation, the ADDED_TO_CSQ
        // result and the ADMINISTRATOR type. Exactly one row, for the CSQ that was added, is
        // expected.
        List<AuditReSkillEntity> audits = ((AuditReSkillDAO) Provider.getDAO("AuditReSkillDAO")).getAuditRecordsForCsqs(
                "alice", Arrays.asList(5), Enums.AuditReSkillOperationType.RESOURCE_MODIFIED.getReSkillOperation(),
                Enums.AuditReSkillResultType.ADDED_TO_CSQ.getResultType(),
                Enums.AuditReSkillerType.ADMINISTRATOR.getResourceType());
        assertEquals(1, audits.size());
    }

    @Test
    public void fixedHoursCalendarIsOpenFromTheShiftsFirstMinute() throws Exception {
        ShiftBean shift = new ShiftBean();
        shift.setShiftName("Day");
        // Start and end are minutes after midnight: 9*60 = 540 (09:00) and 17*60 = 1020 (17:00).
        shift.setStartTime(9 * 60);
        shift.setEndTime(17 * 60);
        CCBusinessDayBean monday = new CCBusinessDayBean();
        monday.setDayOfWeek("MON");
        monday.setShiftDetails(Collections.singletonList(shift));
        CCCalendarBean cal = new CCCalendarBean();
        cal.setName("Office");
        cal.setTimeZone("Europe/Paris");
        cal.setCalType(CalendarEnum.CalendarType.FIXED.getType());
        // Monday is the only business day, so hours on any other day are not covered here.
        cal.setBusinessDays(Collections.singletonList(monday));
        CCCalendarService service = new CCCalendarService();
        service.createCalendarRecord(cal);

        CCCalendarBean stored = service.getCalendarByName("Office").get();
        Calendar monday9 = Calendar.getInstance();
        // 4 January 2027 falls on a Monday, and 09:00 is minute 540, the shift's start.
        monday9.set(2027, Calendar.JANUARY, 4, 9, 0, 0);
        assertTrue("open at the shift's first minute, 09:00", stored.isBusinessHour(monday9));
        // At 17:00, minute 1020 equals the end time, so the end is expected to be exclusive while
        // the start is inclusive.
        monday9.set(Calendar.HOUR_OF_DAY, 17);
        assertFalse("closed at its end, 17:00", stored.isBusinessHour(monday9));
    }
}
