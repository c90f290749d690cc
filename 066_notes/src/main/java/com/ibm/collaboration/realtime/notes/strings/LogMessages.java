/*
 * Log message text for the Notes calendar code, held in public static String fields. When the
 * class loads, the static block has Eclipse NLS read the properties bundle named below and assign
 * each field the value whose key matches the field's name. Nothing assigns the fields before then.
 */
package com.ibm.collaboration.realtime.notes.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle, looked up on this class's class loader. Localized
	 * variants of it are chosen by the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.notes.strings.logmessages";

	/**
	 * Each field name must match a key in the bundle exactly. Renaming a field without its key
	 * leaves that field without its text.
	 */
	public static String calsynch_called;

	public static String calsynch_complete;

	public static String validate;

	public static String ocalsvc_avail;

	public static String ocalsvc_notavail;

	public static String ncalsvc_avail;

	public static String ncalsvc_notavail;

	public static String cal_upload_avail;

	public static String ocal_ex;

	public static String ocal_svc_valid;

	public static String ncal_ex;

	public static String ncal_svc_valid;

	public static String reg_task;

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

	public static String start_method;

	public static String end_method;

	public static String notes_calendar_exception;

	public static String notes_calendar_xml;

	public static String notes_calendar_exit_code;

	public static String notes_calendar_cmd;

	public static String notes_calendar_embedded;

	public static String notes_calendar_standalone;

	public static String notes_calendar_missingpswrd;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
