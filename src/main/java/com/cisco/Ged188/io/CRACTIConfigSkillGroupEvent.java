/*
 * Carries skill group configuration records as a config event message, built from ESD objects for
 * sending or from an input stream on receipt. writeMSG emits the header, a record count taken from
 * the array length and, per record, a fixed run of tagged fields beginning with tag 183; tags 208,
 * 213 and 216 appear only from version 11. The stream constructor reads the count and splits the
 * following fields into one tag map per record. From each map it keeps recordType,
 * peripheralNumber, autoWork, name and domain; every other SkillGroup field starts at zero or
 * empty.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.rmcm.ESD;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;
import java.util.Map;

public class CRACTIConfigSkillGroupEvent extends CRACTIConfigEventMessage {
    public static final int ADD = 0;
    public static final int CHANGE = 1;
    public static final int DELETE = 2;

    public static final int MAX_LOOP_COUNT = 10;

    public final int numRecords;
    public final SkillGroup[] skillGroups;


    CRACTIConfigSkillGroupEvent() {
        super(null);
        this.numRecords = 0;
        this.skillGroups = null;
    }


    CRACTIConfigSkillGroupEvent(CRACTIMessageHeader mhdr, CRACTIInputStream i, Integer version) throws IOException {
        super(mhdr);
        this.numRecords = i.readUSHORT(); // then a record from each tag 183, as writeMSG sends them
        this.skillGroups = new SkillGroup[numRecords];
        // The count is an unsigned short (0 to 65535); fewer maps than the count make records.get
        // throw IndexOutOfBoundsException, and extra maps are ignored.
        final List<Map> records = readRecords(i, 183);
        for (int r = 0; r < numRecords; r++) {
            final Map f = records.get(r);
            // Tag 185 carries autoWork as 1 or 0, so only exactly 1 reads back as true. For
            // example, 183=1, 184=5002, 185=1 yields a CHANGE record for peripheral 5002 with
            // autoWork on.
            skillGroups[r] = new SkillGroup(number(f.values(), 183), number(f.values(), 184), number(f.values(), 185) == 1,
                text(f, 133), number(f.values(), 216));
        }
    }


    /**
     * Each element is cast to ESD, so any other type throws ClassCastException; every record gets
     * the same recordType.
     */
    public CRACTIConfigSkillGroupEvent(AbstractList CSQs, int recordType) {

        super(new CRACTIMessageHeader(236));

        this.numRecords = CSQs.size();
        this.skillGroups = new SkillGroup[CSQs.size()];

        for (int i = 0; i < CSQs.size(); i++) {
            ESD CSQ = (ESD) CSQs.get(i);
            // The fifth argument fills mrDomainID, so the value of getESDType is what goes out as
            // tag 216 from version 11.
            skillGroups[i] = new SkillGroup(recordType, CSQ.getID(), CSQ.getAutoWork(), CSQ.getName(), CSQ.getESDType());
        }
    }

    public CRACTIConfigSkillGroupEvent(ESD CSQ, int recordType) {

        super(new CRACTIMessageHeader(236));

        this.numRecords = 1;
        this.skillGroups = new SkillGroup[1];
        this.skillGroups[0] = new SkillGroup(recordType, CSQ.getID(), CSQ.getAutoWork(), CSQ.getName(), CSQ.getESDType());
    }


    /**
     * Uses skillGroups.length for both the count and the loop. For version 10, a record writes
     * nine fields (183, 184, 64, 192, 185, 173, 133, 134, 176). Version 11 adds 208 after 183, 213
     * after 184 and 216 just before 176, for twelve in all.
     */
    public void writeMSG(CRACTIOutputStream o, int version) throws IOException {

        super.writeMSG(o, version);
        o.writeUSHORT(skillGroups.length);

        for(int ii = 0; ii < skillGroups.length; ii++) {
            SkillGroup currSkillGrp = skillGroups[ii];
            o.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 183, new Integer(currSkillGrp.recordType)));

            if (version >= 11) {
                o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 208, new Integer(currSkillGrp.peripheralID)));
            }

            o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 184, new Integer(currSkillGrp.peripheralNumber)));

            if (version >= 11) {
                o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 213, new Integer(currSkillGrp.curPeripheralNumber)));
            }

            o.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 64, new Integer(currSkillGrp.priority)));
            o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 192, new Integer(currSkillGrp.skillGrpSkillTargetID)));
            // Written as 1 or 0, matching the == 1 test used when the record is read back.
            o.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 185, new Integer(currSkillGrp.autoWork ? 1 : 0)));
            o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 173, currSkillGrp.extension, 16, true));
            o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 133, currSkillGrp.peripheralName, 64, true));
            o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 134, currSkillGrp.description, 128, true));

            if (version >= 11) {
                o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 216, new Integer(currSkillGrp.mrDomainID)));
            }

            o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 176, currSkillGrp.configParam, 255, true));
        }
    }


    /**
     * Builds the base string and count, then one segment per record, each ended by a newline.
     */
    public String paramString() {
        String s = new String();
        s = super.paramString() + ",NumRecord=" + skillGroups.length;

        for (int i=0; i<skillGroups.length; i++) {
            SkillGroup skillGrp = skillGroups[i];
            s += ",recordType=" + skillGrp.recordType + ",peripheralNumber=" + skillGrp.peripheralNumber + ",priority=" + skillGrp.priority + ",skillGrpSkillTargetID=" + skillGrp.skillGrpSkillTargetID
                    + ",autoWork=" + skillGrp.autoWork + ",extension=" + skillGrp.extension + ",description=" + skillGrp.description
                    + ",configParam=" + skillGrp.configParam + ",mr_domainID=" + skillGrp.mrDomainID + "\n";
        }

        return s;
    }


    class SkillGroup {
        public final int recordType;
        public final int peripheralID;
        public final int peripheralNumber;
        public final int curPeripheralNumber;
        public final int priority;
        public final int skillGrpSkillTargetID;
        public final boolean autoWork;
        public final String extension;
        public final String peripheralName;
        public final String description;
        public int mrDomainID;
        public final String configParam;

        /**
         * Only the five arguments vary. mrDomainID is first cleared and then set from mr_domainID,
         * which works only because that field is not final.
         */
        SkillGroup(int recordType, int peripheralNum, boolean AutoWork, String PeripheralName, int mr_domainID) {
            this.peripheralID = 0;
            this.curPeripheralNumber = 0;
            this.priority = 0;
            this.skillGrpSkillTargetID = 0;
            this.extension = "";
            this.description = "";
            this.mrDomainID = 0;
            this.configParam = "";

            this.recordType = recordType;
            this.peripheralNumber = peripheralNum;
            this.autoWork = AutoWork;
            this.peripheralName = PeripheralName;
            this.mrDomainID = mr_domainID;
        }
	}
}
