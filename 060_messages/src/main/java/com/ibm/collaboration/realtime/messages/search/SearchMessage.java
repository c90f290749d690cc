package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

import java.util.Map;

/**
 * SearchMessage is a base class for search request and response messages.
 */
public abstract class SearchMessage extends Message {

	/** Properties associated with search messages */
	public class Prop extends MsgProp {

		/* user identifier information */
		/**
		 * <table border="1">
		 * <tr><td><b>Property name</b></td><td><b>Value id/type </b></td><td><b>Description</b></td><td><b>Required?</b></td></tr>
		 * <tr><td>ident</td><td>Map</td><td>property contains information to identify a person</td><td>Required depending
		 * <p>
		 * on the inclusion of
		 * <p>
		 * SEARCH_ATTR field</td></tr>
		 * </table>
		 */
		public static final String IDENT = "ident"; //$NON-NLS-1$

		/* Search Attribute */
		/**
		 * <table border="1">
		 * <tr><td><b>Property name</b></td><td><b>Value id/type </b></td><td><b>Description</b></td><td><b>Required?</b></td></tr>
		 * <tr><td>searchAttr</td><td>String</td><td>property contains the search attribute</td><td>Required</td></tr>
		 * </table>
		 */
		public static final String SEARCH_ATTRIBUTE = "searchAttr"; //$NON-NLS-1$

		/**
		 * <table border="1">
		 * <tr><td><b>Property name</b></td><td><b>Value id/type </b></td><td><b>Description</b></td><td><b>Required?</b></td></tr>
		 * <tr><td>searchType</td><td>String</td><td>
		 * property contains the search type</td><td>Required</td></tr>
		 * </table>
		 */
		public static final String SEARCH_TYPE = "searchType"; //$NON-NLS-1$

		/**
		 * <table border="1">
		 * <tr><td><b>Property name</b></td><td><b>Value id/type </b></td><td><b>Description</b></td><td><b>Required?</b></td></tr>
		 * <tr><td>guiAvailable</td><td>String</td><td>returns guiAvailable, default is false</td><td>Required</td></tr>
		 * </table>
		 */
		public static final String GUI_AVAILABLE = "guiAvailable"; //$NON-NLS-1$
	}

	/**
	 * Constructor that initializes object to default version.
	 *
	 * @param messageEventCode
	 *            The specific code associated with this message.
	 */
	public SearchMessage(MessageEventCode messageEventCode) {
		// No version is passed, so Message picks the default; the person search subclasses instead
		// pass 6 through the two-argument constructor.
		super(messageEventCode);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param messageEventCode
	 *            The specific code associated with this message.
	 * @param version
	 *            The known version.
	 */
	public SearchMessage(MessageEventCode messageEventCode, int version) {
		super(messageEventCode, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public SearchMessage(MessageEvent event) {
		// Wraps an existing event; no event code is passed, so none is checked here.
		super(event);
	}

	/**
	 * @see Message#dispatchTo(MessageHandler).
	 */
	@Override
	protected abstract void dispatchTo(MessageHandler handler);

	/**
	 * This method gets the user identification information
	 *
	 * @return
	 */
	public Map<?, ?> getIdentity() {
		// Raw Map types are used; the result is null when the property is absent or not a Map.
		Map map = null;

		Object value = getMessageEvent().getProperty(Prop.IDENT);
		if (value != null && value instanceof Map) {
			map = (Map) value;
		}
		return map;
	}

	/**
	 * This method sets the user identification information
	 *
	 * @param ident
	 */
	public void setIdentity(Map<?, ?> ident) {
		// Unlike getIdentity, this stores the argument without any type check.
		getMessageEvent().setProperty(Prop.IDENT, ident);
	}

	/**
	 * This method gets the search attribute
	 *
	 * @return
	 */
	public String getSearchAttribute() {
		// The cast gives null when the property is absent but throws ClassCastException if a
		// non-String was stored under this key.
		return (String) getMessageEvent().getProperty(Prop.SEARCH_ATTRIBUTE);
	}

	/**
	 * This method sets the search attribute
	 *
	 * @param searchAttribute
	 */
	public void setSearchAttribute(String searchAttribute) {
		getMessageEvent().setProperty(Prop.SEARCH_ATTRIBUTE, searchAttribute);
	}

	/**
	 * This method gets the search type
	 *
	 * @return
	 */
	public String getSearchType() {
		// Same rule as getSearchAttribute: absent gives null, a non-String value throws
		// ClassCastException.
		return (String) getMessageEvent().getProperty(Prop.SEARCH_TYPE);
	}

	/**
	 * This method sets the search type
	 *
	 * @param searchType
	 */
	public void setSearchType(String searchType) {
		getMessageEvent().setProperty(Prop.SEARCH_TYPE, searchType);
	}

	/**
	 * This method gets the guiAvailable value. A missing guiAvailable property
	 * is treated as false.
	 * @return
	 */
	public boolean getGuiAvailable() {
		// Prop.GUI_AVAILABLE documents the stored value as a String rather than a Boolean; the
		// conversion happens in the inherited helper.
		return getStringBooleanWithNullAsFalse(Prop.GUI_AVAILABLE);
	}
}
