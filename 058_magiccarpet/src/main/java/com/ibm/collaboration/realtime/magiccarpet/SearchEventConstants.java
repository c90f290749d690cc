/*
 * Collects the constants used by search requests and responses: search type paths, attribute paths
 * that name person and group fields, user-facing error texts, and two patterns for recognising
 * addresses. Each request or response code is its search type path with /request or /response
 * appended, for example "/search/person/request".
 */
package com.ibm.collaboration.realtime.magiccarpet;

import java.util.regex.Pattern;

public class SearchEventConstants
{
	public final static String SEARCH_SERVICE_BROADCAST = "searchService";
	
	public final static String SEARCH_TYPE_PERSON = "/search/person";
	public final static String SEARCH_TYPE_GROUP = "/search/group";
	public final static String SEARCH_TYPE_PHRASE = "/search/phrase";
	public final static String SEARCH_TYPE_INTERACTIVE = "/search/interactive";

	public final static Pattern	RegexPatternEMail = Pattern.compile("^[_\\w\\.-]+@[\\w_-]+(\\.[\\w-]+)*(\\.([a-z]){2,4})$");
	/**
	 * Slash-separated segments with no anchors, so find() succeeds on any text containing a
	 * non-slash character, while matches() requires the whole string to fit. For "Name/Unit/Org",
	 * group 1 is "Name" and group 2 holds only the last repeat, "/Org".
	 */
	public final static Pattern	RegexPatternNotesMail = Pattern.compile("([^/]+)(/[^/]+)*");

	public final static String SEARCH_ATTR_PERSON_EMAIL = "/searchattr/person/email";
	public final static String SEARCH_ATTR_PERSON_FULLNAME = "/searchattr/person/fullname";
	public final static String SEARCH_ATTR_PERSON_FIRSTNAME = "/searchattr/person/firstname";
	public final static String SEARCH_ATTR_PERSON_LASTNAME = "/searchattr/person/lastname";
	public final static String SEARCH_ATTR_PERSON_SCREENNAME = "/searchattr/person/screenname";
	public final static String SEARCH_ATTR_PERSON_JOBTITLE = "/searchattr/person/jobtitle";
	public final static String SEARCH_ATTR_PERSON_PHONE = "/searchattr/person/phone";
	public final static String SEARCH_ATTR_PERSON_INTERNALPHONE = "/searchattr/person/internalphone";
	public final static String SEARCH_ATTR_PERSON_IMAGEURL = "/searchattr/person/imageurl";
	public final static String SEARCH_ATTR_PERSON_IMAGEDATA = "/searchattr/person/imagedata";
	public final static String SEARCH_ATTR_PERSON_SHORTNAME = "/searchattr/person/shortname";	

	public final static String SEARCH_ATTR_GROUP_NAME = "/searchattr/group/name";
	
	public final static String SEARCH_ERR_PERM_DENIED = "Insufficient permissions to view this community.";
	public final static String SEARCH_ERR_NO_GROUP = "Community does not exist.";
	
	public final static MessageEventCode	PersonSearchRequest = new MessageEventCode( SEARCH_TYPE_PERSON + "/request" );
	public final static MessageEventCode	GroupSearchRequest = new MessageEventCode( SEARCH_TYPE_GROUP + "/request" );
	public final static MessageEventCode	PhraseSearchRequest = new MessageEventCode( SEARCH_TYPE_PHRASE + "/request" );
	public final static MessageEventCode	InteractiveSearchRequest = new MessageEventCode( SEARCH_TYPE_INTERACTIVE + "/request" );
	public final static MessageEventCode	PersonSearchResponse = new MessageEventCode( SEARCH_TYPE_PERSON + "/response" );
	public final static MessageEventCode	GroupSearchResponse = new MessageEventCode( SEARCH_TYPE_GROUP + "/response" );
	public final static MessageEventCode	PhraseSearchResponse = new MessageEventCode( SEARCH_TYPE_PHRASE + "/response" );
	public final static MessageEventCode	InteractiveSearchResponse = new MessageEventCode( SEARCH_TYPE_INTERACTIVE + "/response" );
}
