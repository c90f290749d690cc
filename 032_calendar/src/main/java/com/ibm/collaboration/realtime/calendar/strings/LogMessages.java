/*
 * Localized log texts: when the class loads, NLS fills each public static field with the
 * same-named key from the logmessages bundle.
 */
package com.ibm.collaboration.realtime.calendar.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle; each field name must match a key in it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.calendar.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Logged at FINE by CalendarMessageHandler before and after each sync.
	 */
	public static String calsynch_called;
	public static String calsynch_complete;
	public static String ocalsvc_avail;
	public static String ocalsvc_notavail;
	public static String ncalsvc_avail;
	public static String ncalsvc_notavail;
	public static String cal_upload_avail;
	public static String ocal_ex;
	public static String ocal_svc_valid;
	public static String ncal_svc_valid;
	public static String add_autostat_notavail;
	public static String guid_notavail;
	public static String cal_reg;
	public static String cal_endtime_passed;
	public static String del_autostat_notavail;
	public static String cal_task_del;
	public static String nxt_poll;
	public static String poll_start;
	public static String cal_ex;
	public static String cal_ex1;
	public static String ncal_dis;
	public static String meet_cnt;
	public static String meet_act_cnt;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
