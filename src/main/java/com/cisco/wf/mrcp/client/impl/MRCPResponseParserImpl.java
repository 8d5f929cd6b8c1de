/*
 * Turns one raw MRCP message string into the fields of a shared MrcpResponse. The first line
 * decides between a status reply and an event, the other lines are scanned for three headers, and
 * the body is cut from the end of the text.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.log.Log;
import com.cisco.util.MRCPClientLog;

import java.util.StringTokenizer;

/**
 * Every parse() refills and returns the same MrcpResponse; the result text, content type and
 * completion cause are reset to their empty starting values before each message is read.
 */
public class MRCPResponseParserImpl {

	private static final String MRCPVERSION = "MRCP/1.0";
	protected MRCPClientLog log;
	MrcpResponse mresp;

	public MRCPResponseParserImpl (MRCPClientLog log) {
		this.log = log;
		mresp = new MrcpResponse();
	}

	public MrcpResponse parse(String response) {

		String token;

		String temp;

		// CR and LF each act as delimiters, so empty lines vanish; an empty response makes
		// nextToken() throw NoSuchElementException.
		StringTokenizer stline = new StringTokenizer(response,"\r\n");

		String firstLine = stline.nextToken();

		StringTokenizer st = new StringTokenizer(firstLine, " ");
		token = st.nextToken();

		// Example: "MRCP/1.0 12 200 COMPLETE" gives event Status, id 12, code 200, status
		// COMPLETE, while "START-OF-SPEECH 12 IN-PROGRESS" gives that event name, id 12, status
		// IN-PROGRESS.
		if(token.equalsIgnoreCase(MRCPVERSION)) {
			mresp.event = "Status";
			mresp.mrcpReqId = st.nextToken();
			mresp.statusCode = Integer.parseInt(st.nextToken());
			mresp.status = st.nextToken();
		} else {
			mresp.event = token;
			mresp.mrcpReqId = st.nextToken();
			mresp.status = st.nextToken();
		}
		mresp.contentLen = 0;
		mresp.resultstr = "";
		mresp.contentType = "";
		mresp.completionCauseCode = 0;
		mresp.completionCause = "";
		boolean hasPayload = stline.hasMoreTokens();
		while (stline.hasMoreTokens()) {

			temp = stline.nextToken();
			// Header names match as case-insensitive substrings anywhere in a line, body lines
			// included; "Completion-Cause: 000 success" yields code 0 and cause success.
			if(temp.toLowerCase().indexOf("completion-cause")>=0) {
				temp = temp.substring(temp.indexOf(":")+1);
				StringTokenizer tokens = new StringTokenizer(temp);
				if(tokens.hasMoreTokens()) {
					mresp.completionCauseCode = Integer.parseInt(tokens.nextToken());
				}
				if(tokens.hasMoreTokens()) {
					mresp.completionCause = tokens.nextToken();
				}

				log.debug(Log.XDEBUG2," completionCause = " +mresp.completionCause);

			} else if(temp.toLowerCase().indexOf("content-type")>=0) {
				mresp.contentType = temp.substring(temp.indexOf(":")+1);

				log.debug(Log.XDEBUG2," content type = "+mresp.contentType);

			} else if(temp.toLowerCase().indexOf("content-length")>=0) {
				temp = temp.substring(temp.indexOf(":")+1);
				StringTokenizer tokens = new StringTokenizer(temp);
				if(tokens.hasMoreTokens()) {
					mresp.contentLen = Integer.parseInt(tokens.nextToken());
				}

				log.debug(Log.XDEBUG2," content length = "+mresp.contentLen);
			}
		}

		if(mresp.contentLen>0) {
			// With Content-Length: 5 and text ending in "hello", resultstr becomes "hello".
			mresp.resultstr = response.substring(response.length()-mresp.contentLen);
		}

		//payload can come without content length
		if(null!=mresp.event && mresp.event.equalsIgnoreCase("status") && hasPayload) {
			// Runs after the length cut and overrides it, skipping the first line plus two
			// characters, which fits only a CRLF-terminated first line.
			mresp.resultstr = response.substring(firstLine.length()+"\r\n".length());
		}
		return mresp;

	}

}
