/*
 * Runs as a Quartz job that imports contacts for one campaign, taken from the job data key
 * "CampaignID", into a DialingListStore. execute takes a class-wide lock and calls importContacts,
 * which loads the campaign configuration and picks an SFTP file or an HTTPS URL by server type.
 * Both transport methods turn their stream into a BufferedReader and pass it to performImport,
 * which builds the store, runs the import and records the result. Once the configuration lookup
 * has returned or been caught, a finally block saves the ImportStatus. interrupt, called from
 * another thread, sets a volatile flag and forwards to the store, and the saved result is then
 * marked as interrupted.
 */
package com.cisco.wf.subsystems.outbound.job;

import com.cisco.config.ConfigException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import com.cisco.wf.admin.model.ImportContactsErrorInfo;
import com.cisco.wf.admin.outbound.model.ImportStatus;
import com.cisco.wf.admin.outbound.service.OutboundImportStatusService;
import com.cisco.wf.admin.util.ConcurrentContactImportException;
import com.cisco.wf.admin.util.DialingListStore;
import com.cisco.wf.admin.util.MaxContactLimitException;
import com.cisco.wf.admin.util.ScheduledImportResult;
import com.cisco.wf.admin.util.SftpClient;
import com.jcraft.jsch.SftpException;
import com.sun.jersey.core.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

/**
 * Creates the context for the importing of contacts for pre-configured SFTP or
 * HTTPS credentials for specific campaigns. Fetches and stores the configuration 
 * details in the class for later use.
 * 
 */
public class ContactImportJob implements InterruptableJob {

	/**
	 * These are MessageFormat templates, and each log call fills {0}, {1}, {2} in the order of its
	 * arguments.
	 */
	private static final String MSG_JOB_EXECUTING = "Executing Job {0} with data {1}"; 
	private static final String MSG_JOB_PERFORMING_SFTP_SCHEDULED_IMPORT = "Performing SFTP scheduled import for campaign {0} and file {1}"; 
	private static final String MSG_JOB_PERFORMING_HTTPS_SCHEDULED_IMPORT = "Performing HTTPS scheduled import for campaign {0} and URL {1}";
	private static final String MSG_JOB_CAMPAIGN_CONFIG_SCHEDULE_NOT_ENABLED = "ConfigImport schedule not enabled for campaign {0}"; 
	private static final String MSG_JOB_CAMPAIGN_CONFIG_UNSUPPORTED_SCHEDULE_TYPE = "ConfigImport schedule type is unsupported for campaign {0}"; 
	private static final String MSG_JOB_CAMPAIGN_CONFIG_UNDEFINED_SCHEDULE_TYPE = "ConfigImport schedule type is undefined for campaign {0}"; 
	private static final String MSG_JOB_EXCEPTION_IN_OBTAINING_SFTP_CONNECTION = "Exception occurred while obtaining SFTP connection for campaign {0}"; 
	private static final String MSG_JOB_EXCEPTION_IN_OBTAINING_SFTP_STREAM = "Exception occurred while obtaining SFTP file stream for campaign {0} and file {1}"; 
	private static final String MSG_JOB_EXCEPTION_IN_CLOSING_SFTP_STREAM = "Exception occurred while closing SFTP file stream for campaign {0} and file {1}"; 
	private static final String MSG_JOB_EXCEPTION_IN_DIALINGLISTSTORE_OPERATION = "Exception occurred in DialingListStore operation for campaign {0}"; 
	private static final String MSG_JOB_EXCEPTION_IN_IMPORTING_CONTACTS = "Exception occurred while importing contacts for job {0} with data {1}"; 
	private static final String MSG_JOB_EXCEPTION_NO_CONTACTS_IMPORTED = "Scheduled import failed as no contacts are imported for campaign {0}";
	private static final String MSG_JOB_EXCEPTION_IN_URL_MALFORMED = "Exception occurred while constructing URL {0} for campaign {1} as URL is malformed"; 
	private static final String MSG_JOB_EXCEPTION_IN_URL_UNKNOWN_HOST = "Unknown host in URL {0} for campaign {1}"; 
	private static final String MSG_JOB_EXCEPTION_IN_HTTPS_CONNECTION = "Exception occurred while connecting to URL {0} for campaign {1}"; 
	private static final String MSG_JOB_EXCEPTION_IN_CLOSING_HTTPS_STREAM = "Exception occurred while closing HTTPS stream for URL {0} and campaign {1}"; 
	private static final String MSG_JOB_FIELD_LIST_RETRIEVED = "Field List retrieved for importing is {0} for campaign {1}";
	private static final String MSG_JOB_SUCCESSFULLY_PROCESSED = "Successfully processed {0} records for campaign {1}";
	private static final String MSG_JOB_EXECUTION_COMPLETED = "Execution of Job {0} with data {1} completed";
	private static final String MSG_JOB_INTERRUPTING = "Interrupting Job {0} with data {1} if currently importing";
	private static final String MSG_JOB_INTERRUPTED = "Interrupted Job {0} with data {1}";
	private static final String MSG_JOB_EXCEPTION_IN_HTTPS_ERROR_STREAM = "Exception occurred on HTTPS error stream for URL {0}";
	private static final String MSG_JOB_ERROR_IN_HTTPS_STREAMING = "Error occurred while obtaining HTTPS stream data for URL {0} ErrorMessage: {1} for campaign {2}";
	private static final String MSG_JOB_EXCEPTION_MAX_CONTACT_LIMIT_REACHED = "Import contacts aborted as the number of active contacts for the campaign will exceed maximum threshold for campaign {0}"; 
	private static final String MSG_JOB_EXCEPTION_CONCURRENT_IMPORT = "Import aborted as another import is in progress for campaign {0}"; 
	
	/**
	 * This file type name is passed to every DialingListStore built by performImport.
	 */
	private static final String FILE_TYPE = "commadelim";
	private static final int SFTP_PORT = 22;
	/**
	 * These are compared with campConfig.getServerType(): 0 means SFTP, 1 means HTTPS and 5 is
	 * rejected as unsupported. Any other value is logged as undefined.
	 */
	private static final int SFTP = 0;
	private static final int HTTPS = 1;
	private static final int UNSUPPORTED = 5;
	/**
	 * Both timeouts are in milliseconds for HttpsURLConnection. A timeout surfaces as an
	 * IOException and is recorded as an HTTPS streaming failure.
	 */
	private static final int HTTP_CONNECTION_TIME_OUT_MAX = 5000; // 5 sec.
	private static final int HTTP_READ_STREAM_TIME_OUT_MAX = 60000; //60 sec.
	/**
	 * This is the BufferedReader buffer size in chars: 5 * 1024 * 1024 = 5,242,880.
	 */
	private static final int SIZE_5_MB = 5 * 1024 * 1024;
	private static final String AUTH_HEADER = "Authorization";
	/**
	 * This is the Basic authentication header value, where {0} becomes the base64 of the
	 * "user:password" string built from USERNAME_PASSWORD_PAIR.
	 */
	private static final String AUTH_VALUE = "Basic {0}";	
	private static final String USERNAME_PASSWORD_PAIR = "{0}:{1}";
	
	private final Log logger = Log.getLog("SS_OB");	
	/**
	 * The lock is static, so execute runs one at a time across every instance of this class in the
	 * class loader. A second triggered import waits rather than running in parallel.
	 */
	private static final Object SEQUENTIAL_IMPORT_LOCK = new Object();
	
	/**
	 * This stays null until performImport creates it. The finally block of importContacts reads it
	 * for the inserted count, and interrupt() uses it to stop a running import.
	 */
	private DialingListStore dlStore;
	/**
	 * The field is volatile because interrupt() writes it from a thread other than the one running
	 * execute, and that thread must see the change.
	 */
	private volatile boolean interrupt;
	private String jobName;
	/**
	 * This is the wrapped JobDataMap. importContacts needs it to contain "CampaignID".
	 */
	private Map<?,?> jobData;

	/**
	 * Constructor Method.
	 */
	public ContactImportJob() {	
	}


	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// The name logged is the class's canonical name, not the Quartz job key.
		this.jobName = this.getClass().getCanonicalName();
		this.jobData = context.getJobDetail().getJobDataMap().getWrappedMap();		
		
		logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_EXECUTING, jobName, jobData));
		
		// The flag is checked after the lock is taken, so a job interrupted while it waited for
		// another import skips importing and only logs.
		synchronized (SEQUENTIAL_IMPORT_LOCK) {
			
			if(interrupt == false) {

				importContacts();		

				logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_EXECUTION_COMPLETED, jobName, jobData));

			} else {

				logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_INTERRUPTED, jobName, jobData));
			}
		}
	}

	/**
	 * This performs the importing of contacts and it includes the stream processing 
	 * of SFTP or HTTPS and then calls the DialingListStore for inserting each record.
	 */
	private void importContacts() {

		// String.valueOf accepts an Integer or a String value. If the key is missing,
		// parseInt("null") throws NumberFormatException out of execute before any status exists or
		// is saved.
		int campID = Integer.parseInt(String.valueOf(jobData.get("CampaignID")));
		CampaignConfig campConfig = null; 
		// Every later step records its result on this status. It is tagged as an automatic import,
		// with the start time in epoch milliseconds.
		ImportStatus importStatus = new ImportStatus();

		importStatus.setCampaignId(campID);		
		importStatus.setImportType(OutboundContactsImportType.AUTO);
		importStatus.setImportStartTime(System.currentTimeMillis());
		 
		// If the lookup fails, the matching result is set and campConfig stays null. The block
		// below then returns early, and its finally still saves the status.
		try {
			campConfig = CampaignConfig.getCampaign(campID);
		} catch (ConfigException e) {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_DB_READ_ERROR);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_IMPORTING_CONTACTS, jobName, jobData), e});			
		} catch (IOException e) {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_INTERNAL_ERROR);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_IMPORTING_CONTACTS, jobName, jobData), e});
		} catch (ClassNotFoundException e) {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_INTERNAL_ERROR);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_IMPORTING_CONTACTS, jobName, jobData), e});
		}
		
		try {
		
			// Because this return is inside the try, the finally block still runs and saves the
			// error result set above.
			if(campConfig == null) {
				
				return;
			
			} else if(campConfig.isAutomaticScheduleEnabled() == false) {

				// The schedule-disabled, unsupported and undefined branches log and return without
				// setting an import result, yet the status is still saved as completed.
				logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_CAMPAIGN_CONFIG_SCHEDULE_NOT_ENABLED, campConfig.getCampaignName())});
				return;
			} else if(campConfig.getServerType() == UNSUPPORTED) {

				logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_CAMPAIGN_CONFIG_UNSUPPORTED_SCHEDULE_TYPE, campConfig.getCampaignName())});
				return;
			} else if(campConfig.getServerType() == SFTP) {
				
				// The SFTP and HTTPS methods handle their own checked exceptions. Only runtime
				// exceptions reach the catch below.
				performSFTPScheduledImport(campConfig, importStatus);
			} else if(campConfig.getServerType() == HTTPS) {
				
				performHTTPSScheduledImport(campConfig, importStatus);
			} else {

				logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_CAMPAIGN_CONFIG_UNDEFINED_SCHEDULE_TYPE, campConfig.getCampaignName())});
				return;
			}
		} catch (RuntimeException e) {

			if(importStatus != null) {
				
				importStatus.setImportResult(ScheduledImportResult.IMPORT_INTERNAL_ERROR);
			}
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_IMPORTING_CONTACTS, jobName, jobData), e});
		} finally {
			
			if(dlStore != null) {
				
				// The count comes from the store even after a failure partway through, so the
				// saved count matches the rows actually inserted. It is skipped when the run never
				// reached performImport.
				importStatus.setContactsImportedCount(dlStore.getNumRecsInserted());
			}
			if(interrupt) {
				
				// Interruption overrides any earlier result, including IMPORT_SUCCESS.
				importStatus.setImportResult(ScheduledImportResult.IMPORT_INTERRUPTED_ERROR);
			}
			
			// The status is always COMPLETED. Success or failure is carried only by the import
			// result field.
			importStatus.setImportStatus(OutboundContactsImportStatus.COMPLETED);
			new OutboundImportStatusService().saveScheduledImport(importStatus);
		}
	}

	/**
	 * This method performs scheduled import for SFTP server.
	 * @param campConfig
	 */
	private void performSFTPScheduledImport(CampaignConfig campConfig, ImportStatus importStatus) {

		SftpClient client = null;
		InputStream contactStream = null;
		BufferedReader bufferedReader = null;
		logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_PERFORMING_SFTP_SCHEDULED_IMPORT, campConfig.getCampaignName(), campConfig.getCsvFilePath()));

		// The client gets the configured host, credentials and RSA key on port 22. Whether
		// connect() worked is checked through isConnected() rather than through an exception.
		client = new SftpClient(campConfig.getIpAddress(), 
				campConfig.getSftpUserName(),
				campConfig.getSftpPassword(),
				campConfig.getRsaKey(),
				SFTP_PORT);
		client.connect();
		
		if(client.isConnected()) {

			String filePath = campConfig.getCsvFilePath();

			try{

				contactStream = client.getFileInputStream(filePath);
				// Closing this reader also closes contactStream. That is why the finally below
				// closes the raw stream only when the reader was never created.
				bufferedReader = new BufferedReader (new InputStreamReader(contactStream), SIZE_5_MB);
				performImport(campConfig, importStatus, bufferedReader); 
			} catch(SftpException e) {

				importStatus.setImportResult(ScheduledImportResult.IMPORT_CONTACT_FILENOTFOUND_FAILURE);
				logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_OBTAINING_SFTP_STREAM, campConfig.getCampaignName(), filePath), e});				
			} finally {

				try {
					
					if(null != bufferedReader) {
						
						bufferedReader.close();
					} else if(null != contactStream) {
						
						contactStream.close();
					}
				} catch (IOException e) {
					
					logger.debug(LogLevels.ERROR, MessageFormat.format(MSG_JOB_EXCEPTION_IN_CLOSING_SFTP_STREAM, campConfig.getCampaignName(), filePath), e);
				}
				// The disconnect comes after the stream close, and it runs on success, on
				// SftpException and on runtime exceptions alike.
				client.disconnect();
			}
		} else {
			// Nothing was opened on this path, so only the connection failure result is recorded.
			importStatus.setImportResult(ScheduledImportResult.IMPORT_SFTP_CONNECTION_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_OBTAINING_SFTP_CONNECTION, campConfig.getCampaignName())});
		}
	}

	/**
	 * This method performs the importing of contacts record. It initiates the
	 * DialingStore and in turn uses BufferedReader to import each record and inserts them
	 * to their respective tables.
	 * @param campConfig
	 * @param bufferedReader
	 */
	private void performImport(CampaignConfig campConfig, ImportStatus importStatus, BufferedReader bufferedReader) {
				
		List<String> fieldList = getContactImportFields(campConfig);
		// Server type 0 (SFTP) uses the SFTP duplicate setting. Any other type reaching here uses
		// the HTTPS setting.
		boolean allowDuplicateContact = campConfig.getServerType() == 0 ? 
										campConfig.isSftpAllowDuplicateContact() : campConfig.isHttpsAllowDuplicateContact();

		try {
			// The store is assigned to the field before importing so that interrupt() can reach it
			// mid-run and importContacts can read the inserted count afterwards.
			dlStore = new DialingListStore(campConfig.getCampaignID(), FILE_TYPE, allowDuplicateContact, fieldList, new ImportContactsErrorInfo());
			importToDialingListStore(campConfig, importStatus, bufferedReader);
		} catch (ConfigException e) {
			
			// Each store failure maps to its own ScheduledImportResult. An IOException while
			// reading the stream becomes a file reading failure.
			importStatus.setImportResult(ScheduledImportResult.IMPORT_DB_READ_ERROR);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_DIALINGLISTSTORE_OPERATION, campConfig.getCampaignName()), e});
		} catch (MaxContactLimitException e) {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_MAX_CONTACT_LIMIT_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_MAX_CONTACT_LIMIT_REACHED, campConfig.getCampaignName()), e});
		} catch (ConcurrentContactImportException e) {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_CONCURRENT_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_CONCURRENT_IMPORT, campConfig.getCampaignName()), e});
		} catch (IOException e) {
			
			importStatus.setImportResult(ScheduledImportResult.IMPORT_FILE_READING_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_DIALINGLISTSTORE_OPERATION, campConfig.getCampaignName()), e});
		}
	}

	/**
	 * This method constructs a List of the fields to be imported for the campaign depending
	 * on the configuration. It fetches the column header values from the enum.
	 * @param campConfig
	 * @return
	 */
	private List<String> getContactImportFields(CampaignConfig campConfig) {

		// Each entry is an ordinal into ContactHeader. For example, {0, 2} gives the values of the
		// first and third headers, in that order. An out-of-range index throws and is recorded as
		// an internal error in importContacts.
		int[] fieldIndexes = campConfig.getAutoImportContactFields();
		// The capacity of 7 is only a sizing hint, and the list grows if more fields are
		// configured.
		List<String> fieldList = new ArrayList<String>(7);

		for(int index : fieldIndexes) {

			fieldList.add(CampaignConfig.ContactHeader.values()[index].getValue());
		}
		logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_FIELD_LIST_RETRIEVED, fieldList, campConfig.getCampaignName()));
		return fieldList;
	}

	/**
	 * This method initialize the import to DialingListStore and maintains the import count.
	 * @param campConfig
	 * @param bufferedReader
	 * @throws MaxContactLimitException 
	 * @throws ConfigException 
	 * @throws IOException 
	 * @throws ConcurrentContactImportException 
	 */
	private void importToDialingListStore(CampaignConfig campConfig, ImportStatus importStatus, BufferedReader bufferedReader) 
		throws MaxContactLimitException, ConfigException, IOException, ConcurrentContactImportException {

		
		// The flag is checked again so that an interrupt arriving after the store was built, but
		// before reading began, skips the import. The count check below still runs.
		if(interrupt == false) {
			
			dlStore.performScheduledImport(bufferedReader);
		}
		int numRecords = dlStore.getNumRecsInserted();

		// A run that inserts no rows, for whatever reason, is recorded as a failure and not as a
		// success.
		if(numRecords > 0) {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_SUCCESS);
			importStatus.setContactsImportedCount(numRecords);
			logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_SUCCESSFULLY_PROCESSED, numRecords, campConfig.getCampaignName()));
		} else {

			importStatus.setImportResult(ScheduledImportResult.IMPORT_NO_CONTACTS_IMPORTED_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_NO_CONTACTS_IMPORTED, campConfig.getCampaignName())});
		}
	}

	/**
	 * This method constructs the URL and Authentication and obtains the RESTful connection.
	 * It fetches the stream data and performs the importing of contacts.
	 * @param campConfig
	 */
	private void performHTTPSScheduledImport(CampaignConfig campConfig, ImportStatus importStatus) {
		
		HttpsURLConnection con = null;
		InputStream contactStream = null;
		BufferedReader bufferedReader = null;
		URL url = null; 

		logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_PERFORMING_HTTPS_SCHEDULED_IMPORT, campConfig.getCampaignName(), campConfig.getHttpsUrl()));
		
		try {
		
			// A bad URL string fails here with MalformedURLException. The cast below fails with a
			// ClassCastException for an http URL.
			url = new URL(campConfig.getHttpsUrl());
			con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(HTTP_CONNECTION_TIME_OUT_MAX);
			con.setReadTimeout(HTTP_READ_STREAM_TIME_OUT_MAX);
			
			// Credentials are sent on the first request in the Authorization header, without
			// waiting for a challenge.
			byte[] encodedCreds = getEncodedCreds(campConfig);
			con.setRequestProperty(AUTH_HEADER, MessageFormat.format(AUTH_VALUE, new String(encodedCreds)));
							
			// This is where the request is actually sent. An HTTP error status raises an
			// IOException, and the matching catch reads the error body for the log.
			contactStream = con.getInputStream();
			bufferedReader = new BufferedReader(new InputStreamReader(contactStream), SIZE_5_MB);
			
			performImport(campConfig, importStatus, bufferedReader);
			
		} catch (MalformedURLException e) {
			
			importStatus.setImportResult(ScheduledImportResult.IMPORT_HTTPS_MALFORMED_URL_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_URL_MALFORMED, campConfig.getHttpsUrl(), campConfig.getCampaignName()), e});
		} catch (UnknownHostException e) {
			
			// UnknownHostException and SSLException are subclasses of IOException, so they must be
			// caught before the general IOException clause below.
			importStatus.setImportResult(ScheduledImportResult.IMPORT_HTTPS_CONNECTION_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_URL_UNKNOWN_HOST, campConfig.getHttpsUrl(), campConfig.getCampaignName()), e});
		} catch (SSLException e) {
			
			importStatus.setImportResult(ScheduledImportResult.IMPORT_HTTPS_CONNECTION_FAILURE);
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_EXCEPTION_IN_HTTPS_CONNECTION, campConfig.getHttpsUrl(), campConfig.getCampaignName()), e});
		} catch (IOException e) {
			
			importStatus.setImportResult(ScheduledImportResult.IMPORT_HTTPS_STREAMING_FAILURE);
			// The error body is read here, while the connection is still open and before the
			// finally disconnects it.
			logger.log("OB_SCHEDULED_CONTACT_IMPORT_FAILED", new Object[]{MessageFormat.format(MSG_JOB_ERROR_IN_HTTPS_STREAMING, campConfig.getHttpsUrl(), getHTTPErrorStream(con, url), campConfig.getCampaignName()), e});			
		} finally {

			// This cleanup runs after success and after every handled failure.
			if (con != null) {

				con.disconnect();
			}
			
			try {
				
				if(null != bufferedReader) {
					
					bufferedReader.close();
				} else if(null != contactStream) {
					
					contactStream.close();
				}
			} catch (IOException e) {
				
				logger.debug(LogLevels.ERROR, MessageFormat.format(MSG_JOB_EXCEPTION_IN_CLOSING_HTTPS_STREAM, campConfig.getHttpsUrl(), campConfig.getCampaignName()), e);
			}
		}
	}

	/**
	 * This method reads the error stream of the connection and returns its content.
	 * @param con
	 * @param url
	 * @return
	 */
	private String getHTTPErrorStream(HttpsURLConnection con, URL url) {
		
		// This returns an empty string when con is null, when there is no error stream, or when
		// reading fails at the start.
		BufferedReader bufferedReader = null;
		InputStream istream = null;
		StringBuffer buffer = new StringBuffer();		
		
		if(con!=null) {
			
			String line;
			try {
				
				istream = con.getErrorStream();
				
				if(null != istream) {
					
					bufferedReader = new BufferedReader(new InputStreamReader(istream));
					
					// Lines are joined without separators, so a body of "a\nb" is logged as "ab".
					while(null != (line = bufferedReader.readLine())) {
						
						buffer.append(line);
					}
				}
			} catch (IOException e) {
				
				logger.debug(LogLevels.ERROR, MessageFormat.format(MSG_JOB_EXCEPTION_IN_HTTPS_ERROR_STREAM, url), e);
			}finally {
				
				try {
					
					if(bufferedReader != null) {
						
						bufferedReader.close();
					} else if(istream != null){
						
						istream.close();
					}
				} catch (IOException e) {
					
					logger.debug(LogLevels.ERROR, MessageFormat.format(MSG_JOB_EXCEPTION_IN_HTTPS_ERROR_STREAM, url), e);
				}
			}
		}	
		
		return buffer.toString();
	}

	/**
	 * This method encodes the UserName:Password pair as to be send in the header 
	 * of HTTPS Connection.
	 * @param campConfig
	 * @return
	 */
	private byte[] getEncodedCreds(CampaignConfig campConfig) {
		
		// For example, user "bob" and password "pw" become "bob:pw", whose bytes in the platform
		// default charset are base64-encoded.
		String  usernamePasswordCombo = MessageFormat.format(USERNAME_PASSWORD_PAIR, campConfig.getHttpsUserName(), 
				campConfig.getHttpsPassword());
		return Base64.encode(usernamePasswordCombo.getBytes());
	}

	/**
	 * This interrupts the job if importing. The import status is then recorded
	 * as interrupted.
	 */
	@Override
	public void interrupt() throws UnableToInterruptJobException {

		logger.debug(LogLevels.DEBUG, MessageFormat.format(MSG_JOB_INTERRUPTING, jobName, jobData));
		// The flag is set first, so the checks in execute and importToDialingListStore, and the
		// finally in importContacts, see it even if no store exists yet.
		interrupt = true;
		
		if(null != dlStore) {
			
			// This stops an import already running in the store. When dlStore is still null, only
			// the flag stops the later steps.
			dlStore.interruptImport();
		}
	}
}
