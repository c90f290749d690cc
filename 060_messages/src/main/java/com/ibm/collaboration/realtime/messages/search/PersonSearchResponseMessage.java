package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * PersonSearchResponseMessage is a message that provides information about
 * users.
 */
public class PersonSearchResponseMessage extends SearchMessage {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.PersonSearchResponse;

	/** Properties associated with the PersonSearchResponse message */
	public class Prop extends SearchMessage.Prop {

		/* Person information */
		/**
		 * <table border="1">
		 * <tr><td><b>Property name</b></td><td><b>Value id/type </b></td><td><b>Description</b></td><td><b>Required?</b></td></tr>
		 * <tr><td>responseValues</td><td>List/object containing multiple Map<String, Object>
		 * <p>
		 * Objects
		 * </td><td>
		 * property contains information about persons</td><td>Required.</td></tr>
		 * </table>
		 */
		public static final String RESPONSE_VALUES = "responseValues";

	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public PersonSearchResponseMessage() {
		// Version 6 is passed explicitly, matching PersonSearchRequestMessage.
		super(PersonSearchResponseMessage.MESSAGE_EVENT_CODE, 6);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public PersonSearchResponseMessage(int version) {
		super(PersonSearchResponseMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public PersonSearchResponseMessage(MessageEvent event) {
		super(event);
	}

	/**
	 * @see Message#dispatchTo(MessageHandler).
	 */
	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}

	/**
	 * This method gets the response values
	 *
	 * @return
	 */
	public List<?> getResponseValues() {
		// Returns null when the property is absent or holds something other than a List.
		List<?> responseValues = null;

		Object value = getMessageEvent().getProperty(Prop.RESPONSE_VALUES);
		if (value != null && value instanceof List<?>) {
			responseValues = (List<?>) value;
		}
		return responseValues;
	}

	/**
	 * This method gets the result at the index value
	 *
	 * @param index
	 * @return
	 */
	public SearchResults getResultsAt(int index) {
		SearchResults searchResults = null;

		List<?> responseValues = getResponseValues();
		// Only the upper bound is checked: with three entries, index 3 gives null, but a negative
		// index reaches get and throws IndexOutOfBoundsException.
		if (responseValues != null && responseValues.size() > index) {
			Object obj = responseValues.get(index);
			// A non-Map entry yields null. The returned SearchResults is backed by the map held in
			// the list, so its setters write into that entry.
			if (obj instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				SearchResults sr = new SearchResults((Map<String, Object>) obj);
				searchResults = sr;
			}
		}
		return searchResults;
	}

	/**
	 * This method sets the result values of the search.
	 *
	 * @param responseValues
	 */
	public void setResponseValues(List<?> responseValues) {
		// A null or empty list leaves any existing value untouched, so neither can clear it.
		if (responseValues != null) {
			Vector<Object> vec;
			// A Vector is stored as given without copying here; any other List is copied into a
			// new Vector.
			if (responseValues instanceof Vector<?>) {
				vec = (Vector<Object>) responseValues;
			} else {
				vec = new Vector<Object>(responseValues.size());
				vec.addAll(responseValues);
			}
			if (vec.size() > 0) {
				getMessageEvent().setProperty(Prop.RESPONSE_VALUES, vec);
			}
		}
	}

}
