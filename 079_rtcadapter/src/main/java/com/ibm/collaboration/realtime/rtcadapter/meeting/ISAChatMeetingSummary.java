/*
 * Writes a diagnostic report section: MeetingMgr's cached-meetings debug text, followed by a
 * fixed-width table of chat timeout incidents. doWrite clones MeetingMgr's timeout list before
 * formatting, so the table is built from a snapshot. When that list is null and testReport is set,
 * four generated sample contexts are printed instead. Each row is assembled through fillBuffer
 * with a width per column, and the community host is resolved from the row's id, falling back to
 * "unavailable".
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ISAChatMeetingSummary extends BaseISAComponentSummary {

	public final static String ISA_COMP_SUMMARY_TITLE = "Sametime Chat Meeting Summary";
	/**
	 * SimpleDateFormat is not thread-safe; this instance belongs to each summary object and is
	 * used only while writing rows.
	 */
	private final SimpleDateFormat sdf_mmddyyyy_hhmmss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	// for test only
	public static boolean testReport = false;
	
	public void doWrite(PrintWriter writer) throws Exception {
		
		writer.println(MeetingMgr.getInstance().getCachedMeetingsDebugOutput());
		writer.println();
		writer.println("Chat Timeout Incidents");
		List<TimeoutContext> contexts = null;
		// A null list leads to "No timeouts occured" unless testReport supplies the sample
		// contexts.
		LinkedList<TimeoutContext> temp = MeetingMgr.getInstance().getTimeoutContexts(false);
		if (temp != null) {
			// work on a clone of the list
			contexts = (LinkedList<TimeoutContext>) temp.clone();
		}
		else {
			// for testing
			if (testReport) {
				contexts = getTestContexts();
			}
		}
		
		// A non-null but empty list still prints the table header, just with no rows.
		if (contexts != null) {
			writeTimeoutSummary(writer, contexts);
		}
		else {
			writer.println("No timeouts occured");
		}
	}

	@Override
	public String getTitle() {
		return ISA_COMP_SUMMARY_TITLE;
	}

	/**
	 * Row numbers start at 1. Widths 5, 11, 24, 24, 14, 40 and 22 follow the header's columns, and
	 * the partner column is passed -1 as the final field.
	 */
	private void writeTimeoutSummary(PrintWriter writer, List<TimeoutContext> timeoutContexts) {
		writer.println();
		writer.println("#    Incident   Timeout Date            Timer Started           Timeout (ms)  Chat Context                            Community             Partner");
		writer.println("=======================================================================================================================================================");

		int ix = 0;
		Iterator<TimeoutContext> iterator = timeoutContexts.iterator();
		while (iterator.hasNext()) {
			
			ix++;
			TimeoutContext ctx = iterator.next();
			StringBuffer sb = new StringBuffer(100);
			
			fillBuffer(sb, ix + ".", 5);
			fillBuffer(sb, ctx.getTimeoutIncident(), 11);
			// The stop time fills the Timeout Date column and the start time fills Timer Started,
			// both formatted as MM/dd/yyyy HH:mm:ss.
			long stopTime = ctx.getStopTime();
			Date stopDate = new Date(stopTime);
			fillBuffer(sb, sdf_mmddyyyy_hhmmss.format(stopDate), 24);
			long startTime = ctx.getStartTime();
			Date startDate = new Date(startTime);
			fillBuffer(sb, sdf_mmddyyyy_hhmmss.format(startDate), 24);
			fillBuffer(sb, ctx.getTimeoutDuration(), 14);
			fillBuffer(sb, ctx.getContextDesc(), 40);
			String community = "unavailable";
			Community comm = CommunityUtil.getCommunity(ctx.getCommunityId());
			if (comm != null) {
				community = comm.getHost();
			}
			fillBuffer(sb, community, 22);
			fillBuffer(sb, ctx.getPartnerContactId(), -1);
			writer.println(sb.toString());
		}
	}
	
	// for testing
	private List<TimeoutContext> getTestContexts() {
		
		ArrayList<TimeoutContext> list = new ArrayList<TimeoutContext>();
		
		TimeoutContext ctx = getTestContext(1, "convId1", "partenrId1", null);
		list.add(ctx);
		
		ctx = getTestContext(2, "convId2", "partenrId2", null);
		list.add(ctx);
		
		ctx = getTestContext(5, "convId3", "partenrId3", "blah");
		list.add(ctx);
		
		ctx = getTestContext(7, "convId4", "partenrId4", "blah");
		list.add(ctx);
		
		return list;
	}
	
	// for testing
	private TimeoutContext getTestContext(int incident, String contextDesc, String partnerId, String message) {
		
		TimeoutContext ctx = new TimeoutContext(30L, incident);
		ctx.setPartnerContactId(partnerId);		
		ctx.setMessage(message);
		
		long startTime = System.currentTimeMillis();
		ctx.setStartTime(startTime);
		// The sample stop time is 30 * 1000 = 30000 ms after the start. The default community id
		// lets the host column resolve.
		long stopTime = System.currentTimeMillis() + 30 * 1000;
		ctx.setStopTime(stopTime);
		
		ctx.setCommunityId(CommunityUtil.getDefaultCommunityId());
		
		return ctx;
	}
}
