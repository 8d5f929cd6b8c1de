/*
 * Carries service configuration records as a config event message, built either from application
 * configuration objects for sending or from an input stream on receipt. Each Service holds one
 * record's fields. writeMSG emits the header, a record count and then, per record, a fixed run of
 * tagged fields starting with tag 183; tags 208, 213 and 216 are added only when the version is 11
 * or higher. The stream constructor reads the count and groups the following fields into one tag
 * map per record, so the tag written first here and the grouping tag read back must stay the same.
 * Every Service built here has no members.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.ctiserver.autoConfig.ConfigApplicationData;

import java.io.IOException;
import java.util.AbstractList;

public class CRACTIConfigServiceEvent extends CRACTIConfigEventMessage {
	/**
	 * Record-type codes a caller can pass as recordType; the value goes out unchanged as tag 183
	 * of each record.
	 */
	public static final int ADD                                  = 0;
	public static final int CHANGE                               = 1;
	public static final int DELETE                               = 2;

	public static final int MAX_LOOP_COUNT	                     = 10;

	/**
	 * Count written before the records; writeMSG and paramString loop up to it over services, so
	 * it must not exceed services.length.
	 */
	public final int numRecords;
	public final Service[] services;


	/**
	 * Empty instance with no header; services stays null, and only a numRecords of zero keeps the
	 * loops in writeMSG and paramString from indexing it.
	 */
	CRACTIConfigServiceEvent() {
		super(null);
		this.numRecords = 0;
		this.services = null;
	}


	/** Reads the count, then a record from each tag 183, as writeMSG sends them. */
	CRACTIConfigServiceEvent(CRACTIMessageHeader mhdr, CRACTIInputStream i, Integer version) throws IOException {
		super(mhdr);
		// The count is an unsigned short (0 to 65535); maps beyond it are ignored, and fewer maps
		// than the count make records.get throw IndexOutOfBoundsException.
		this.numRecords = i.readUSHORT();
		this.services = new Service[numRecords];
		final java.util.List<java.util.Map> records = readRecords(i, 183);
		for (int r = 0; r < numRecords; r++) services[r] = new Service(records.get(r));
	}


    /**
     * Each element is cast to ConfigApplicationData, so any other type throws ClassCastException;
     * every record gets the same recordType.
     */
    public CRACTIConfigServiceEvent(AbstractList cfgs, int recordType) {

        super(new CRACTIMessageHeader(235));

        this.numRecords = cfgs.size();
        this.services = new Service[this.numRecords];

        for (int i = 0; i < this.numRecords; i++) {
            this.services[i] = new Service((ConfigApplicationData) cfgs.get(i), recordType);
        }
    }


    public CRACTIConfigServiceEvent(ConfigApplicationData cfg, int recordType) {

        super(new CRACTIMessageHeader(235));

        this.numRecords = 1;
        this.services = new Service[1];
        this.services[0] = new Service(cfg, recordType);
    }


	/**
	 * For version 10, a record with no members writes eleven fields (183, 184, 129, 173, 132, 133,
	 * 134, 174, 175, 176, 186). Version 11 adds 208 after 183, 213 after 184 and 216 after 176,
	 * for fourteen. Each member would add tags 187 and 188.
	 */
	public void writeMSG(CRACTIOutputStream o, int version) throws IOException {
	
		super.writeMSG(o, version);

		o.writeUSHORT(this.numRecords);

		for (int ii = 0; ii < this.numRecords; ii++) {
			o.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 183, new Integer(this.services[ii].recordType)));

            if (version >= 11) {
                o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 208, new Integer(this.services[ii].peripheralID)));
            }

			o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 184, new Integer(this.services[ii].peripheralNumber)));

            if (version >= 11) {
                o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 213, new Integer(this.services[ii].curPeripheralNumber)));
            }

			o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 129, new Integer(this.services[ii].maxQueued)));
			o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 173, this.services[ii].extension, 16, true));
			o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 132, new Integer(this.services[ii].svcSkillTargetID)));
			o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 133, this.services[ii].peripheralName, 64, true));
			o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 134, this.services[ii].description, 128, true));
			o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 174, new Integer(this.services[ii].svlLevelThreshold)));
			o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 175, new Integer(this.services[ii].svlLevelType)));
			o.writeMFIELD(new CRACTIUTF8StringMessageField((short) 176, this.services[ii].configParam, 255, true));

            if (version >= 11) {
                o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 216, new Integer(this.services[ii].mrDomainID)));
            }

			o.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 186, new Integer(this.services[ii].numSvcMembers)));

			// numSvcMembers is zero for every Service built here, so members, which stays null, is
			// never indexed.
			for (int jj = 0; jj < this.services[ii].numSvcMembers; jj++) {
				o.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 187, new Integer(this.services[ii].members[jj].svcMember)));
				o.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 188, new Integer(this.services[ii].members[jj].svcPriority)));
			}
		}
	}


	/**
	 * Appends each record's fields, then its members, to the base string in one comma-separated
	 * line, bounded by numRecords.
	 */
	public String paramString() {
		String s = super.paramString() + ",numRecords=" + numRecords;

		for (int i = 0; i < numRecords; ++i) {
			s += ",recordType=" + services[i].recordType;
			s += ",peripheralNumber=" + services[i].peripheralNumber;
			s += ",maxQueued=" + services[i].maxQueued;
			s += ",extension=" + services[i].extension;
			s += ",svcSkillTargetID=" + services[i].svcSkillTargetID;
			s += ",peripheralName=" + services[i].peripheralName;
			s += ",description=" + services[i].description;
			s += ",svlLevelThreshold=" + services[i].svlLevelThreshold;
			s += ",svlLevelType=" + services[i].svlLevelType;
			s += ",configParam=" + services[i].configParam;
			s += ",numSvcMembers=" + services[i].numSvcMembers;

			for (int  j = 0; j < services[i].numSvcMembers; ++ j) {
				s += ",svcMember=" + services[i].members[j].svcMember;
				s += ",svcPriority=" + services[i].members[j].svcPriority;
			}
		}

		return s;
	}


	class Service {
		class ServiceMember {
			final int svcMember;
			final int svcPriority;

			ServiceMember(int svcMember, int svcPriority) {
				this.svcMember = svcMember;
				this.svcPriority = svcPriority;
			}
		}

		public final int recordType;
		public final int peripheralID;
		public final int peripheralNumber;
		public final int curPeripheralNumber;
		public final int maxQueued;
		public final String extension;
		public final int svcSkillTargetID;
		public final String peripheralName;
		public final String description;
		public final int svlLevelThreshold;
		public final int svlLevelType;
		public final String configParam;
		public final int mrDomainID;
		public final int numSvcMembers;
		public final ServiceMember[] members;

        /** A record as read: its fields by tag; the server sends no members. */
        Service(java.util.Map f) {
			// Numeric tags are looked up among the map's values and string tags in the map itself;
			// only tags 208, 213 and 216 depend on the sender's version.
			this.recordType = number(f.values(), 183);
			this.peripheralID = number(f.values(), 208);
			this.peripheralNumber = number(f.values(), 184);
			this.curPeripheralNumber = number(f.values(), 213);
			this.maxQueued = number(f.values(), 129);
			this.extension = text(f, 173);
			this.svcSkillTargetID = number(f.values(), 132);
			this.peripheralName = text(f, 133);
			this.description = text(f, 134);
			this.svlLevelThreshold = number(f.values(), 174);
			this.svlLevelType = number(f.values(), 175);
			this.configParam = text(f, 176);
			this.mrDomainID = number(f.values(), 216);
			this.numSvcMembers = 0;
			this.members = null;
        }

        /**
         * Maps the getters onto the record: getID to peripheralNumber, getName to peripheralName,
         * getLimit to maxQueued, getOldID to svcSkillTargetID and getChange to svlLevelType. The
         * version-11 fields, extension, threshold and configParam stay zero or empty.
         */
        Service(ConfigApplicationData cfg, int recordType) {
			this.peripheralID = 0;
			this.curPeripheralNumber = 0;
			this.extension = "";
			this.svlLevelThreshold = 0;
			this.configParam = "";
			this.mrDomainID = 0;
			this.numSvcMembers = 0;
			this.members = null;

			this.recordType = recordType;
			this.peripheralNumber = cfg.getID();
			this.peripheralName = cfg.getName();
			this.maxQueued = cfg.getLimit();
			this.svcSkillTargetID = cfg.getOldID();
			this.svlLevelType = cfg.getChange();
			this.description = cfg.getDescription();
        }
    }
}
