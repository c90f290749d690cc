/*
 * Binds localized UI text for the skilltap plug-in to public static String fields. When the class
 * is first loaded, its static initializer passes the bundle base name and this class to the
 * Eclipse NLS utility. NLS reads the matching properties file and writes each value into the field
 * whose name equals the key. Other code then reads the fields directly, with no lookup call and no
 * instance.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets the static initializer fill these fields by reflection, so each field must
 * stay public, static and non-final, or NLS cannot assign it.
 */
public class Messages extends NLS {
	/**
	 * Base name in dotted form, which NLS resolves against the current locale: a file such as
	 * messages_fr.properties beside messages.properties in the strings package supplies translated
	 * values, and the default file covers any key the localized file lacks. If the properties
	 * files move to another package, this value must change with them.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.application.skilltap.strings.messages"; //$NON-NLS-1$
	/**
	 * Each field name is the exact key in the properties file. If a field is renamed without
	 * renaming its key, the field holds the NLS missing-message text instead of the intended
	 * string.
	 */
	public static String before_you_submit_your_question;
	public static String search_faq_for_answer;
	public static String skilltap;
	public static String skilltap_question_sent;
	public static String try_button;
	public static String alias_warning;
	public static String is_experiencing_problems;
	public static String view_faqs;
	public static String you_have_already_answered;
	public static String respond_to_this_question_by_starting;
	public static String attempting_response_to_from;
	public static String identifying_requester_dots;
	public static String you_are_not_authorized_to_broadcast;
	public static String there_was_an_error_broadcasting_to;
	public static String add_to_faq;
	public static String you_have_n_chars_for_use;
	public static String n_over_the_limit;	
	public static String thank_you_for_using;	
	public static String respond_dots;	
	public static String wizard_question;
	public static String response_checknum;
	public static String response_freejam;
	public static String request_request;
	public static String request_skilltap_from;	
	/**
	 * Numbered keys are matched the same way as descriptive ones. The numbers imply no ordering,
	 * and gaps between them have no effect on loading.
	 */
	public static String SkillTapPlugIn_50;	
	public static String freejam_autostart ;
	public static String options_alert;
	public static String options_faqalert ;	
	public static String options_alertoptions;
	public static String options_ratings ;	
	public static String options_ratingsalert;
	public static String options_ratingsalert_desc;
	public static String skilltap_message_firsttime;		
	public static String skilltap_message_usersrating;	
	public static String skilltap_message_responseto;	
	public static String skilltap_error;	
	public static String skilltap_toomany;	
	public static String request_requester;	
	public static String request_community;	
	public static String SkillTapPlugIn_258;	
	public static String SkillTapPlugIn_259;		
	public static String SkillTapPlugIn_261;	
	public static String SkillTapPlugIn_262;
	public static String SkillTapPlugIn_267;
	public static String SkillTapPlugIn_270;	
	public static String SkillTapPlugIn_271;
	public static String SkillTapPlugIn_272;			
	public static String SkillTapPlugIn_275;
	public static String SkillTapPlugIn_276;
	public static String SkillTapPlugIn_277;
	public static String SkillTapPlugIn_280;
	public static String SkillTapPlugIn_281;
	public static String SkillTapPlugIn_284;
	public static String SkillTapPlugIn_285;
	public static String SkillTapPlugIn_286;
	public static String SkillTapPlugIn_287;
	public static String SkillTapPlugIn_288;
	public static String SkillTapPlugIn_289;
	public static String SkillTapPlugIn_290;
	public static String SkillTapPlugIn_291;	
	public static String SkillTapPlugIn_292;
	public static String SkillTapPlugIn_293;	
	public static String SkillTapPlugIn_294;	
	public static String SkillTapPlugIn_295;
	public static String SkillTapPlugIn_328;
	public static String SkillTapPlugIn_329;
	public static String SkillTapPlugIn_330;
	public static String SkillTapPlugIn_334;	
	public static String SkillTapPlugIn_339;	
	public static String SkillTapPlugIn_345;
	public static String SkillTapPlugIn_346;
	public static String SkillTapPlugIn_347;
	public static String SkillTapPlugIn_348;	
	public static String SkillTapPlugIn_350;
	public static String SkillTapPlugIn_354;
	public static String SkillTapPlugIn_355;
	public static String SkillTapPlugIn_356;
	public static String SkillTapPlugIn_359;
	public static String SkillTapPlugIn_360;
	public static String SkillTapPlugIn_361;
	public static String SkillTapPlugIn_362;
	public static String SkillTapPlugIn_363;
	public static String SkillTapPlugIn_364;
	public static String SkillTapPlugIn_373;
	public static String SkillTapPlugIn_374;
	public static String SkillTapPlugIn_375;
	public static String SkillTapPlugIn_376;
	public static String SkillTapPlugIn_377;
	public static String SkillTapPlugIn_383;
	public static String SkillTapPlugIn_384;
	public static String SkillTapPlugIn_385;
	public static String SkillTapPlugIn_386;
	public static String SkillTapPlugIn_387;
	public static String SkillTapPlugIn_390;		
	public static String SkillTapPlugIn_398;
	public static String SkillTapPlugIn_405;
	public static String SkillTapPlugIn_406;
	public static String SkillTapPlugIn_407;	
	public static String SkillTapPlugIn_408;
	public static String SkillTapPlugIn_409;
	public static String SkillTapPlugIn_410;
	public static String SkillTapPlugIn_411;
	public static String SkillTapPlugIn_424;
	public static String SkillTapPlugIn_425;
	public static String SkillTapPlugIn_429;
	public static String SkillTapPlugIn_438;
	public static String SkillTapPlugIn_439;
	public static String alertwindow_showfaq;
	public static String skilltap_request;
	public static String intro;
	public static String startChat;
	public static String your_skilltap_question_sent;
	public static String skilltap_request_from_community;
	
	/**
	 * Fields can be declared in any order, since NLS matches by name only. Grouping or blank lines
	 * here do not change which value a field receives.
	 */
	public static String menu_check_response_status;
	public static String menuTool;
	public static String rateUser;
	public static String FAQPosted2;
	public static String requestOptions;
	public static String startSkilltap;
	public static String productName;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private so that no instances are made. All access goes through the static
	 * fields, which are filled before any of them can be read because the initializer runs when
	 * the class is initialized.
	 */
	private Messages() {
	}
}
