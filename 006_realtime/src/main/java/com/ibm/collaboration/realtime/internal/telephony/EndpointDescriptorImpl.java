/*
 * Describes one endpoint (address, display text, device flags, ring-no-answer time) and writes it
 * to or reads it from XML. toXml writes an endpoint element carrying the key as an attribute, with
 * one child element per field; updateFromXml reads those children back by name. Fields with no
 * matching child keep their current values. The availability, proxy, AV-computer and softphone
 * flags and the attached calls are not written to XML. Calls are kept in a transient list that is
 * guarded by this object's monitor.
 */
package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * EndpointDescriptorImpl is an object that describes an endpoint.
 * 
 */
public class EndpointDescriptorImpl implements EndpointDescriptorInternal,
		Cloneable {

	private final static long serialVersionUID = 1L;
	
	private String _addressUri = null;
	private String _description = null;
	private String _displayValue = null;
	private boolean _isComputer = false;
	/**
	 * A new descriptor counts as a user-defined telephone. An XML update keeps these defaults when
	 * the matching elements are absent.
	 */
	private boolean _isTelephone = true;
	private boolean _isUserDefined = true;
	private boolean _isVideoDevice = false;
	private boolean _isVoicemailDevice = false;
	private String _key = null;
	private String _label = null;
	/**
	 * Zero is a real setting here. The _noAnswerSecondsSet flag is what separates an explicit 0
	 * from "never set".
	 */
	private int _noAnswerSeconds = 0;
	private boolean _noAnswerSecondsSet = false;
	private boolean _isAvailable = true;
	private boolean _isProxyComputer = false;
	private boolean _isSametimeAvComputer = false;
	private boolean _isSutSoftphone = false;
	/**
	 * addCall, removeCall and getCalls all synchronize on this object when they touch the list.
	 */
	private transient List _calls = new ArrayList();

	/**
	 * toXml and updateFromXml share these names, so changing one changes both what is written and
	 * what is read back.
	 */
	private static final String ATTRIB_KEY = "key";
	private static final String ELEMENT_ENDPOINT = "endpoint";
	private static final String ELEMENT_ADDRESS_URI = "addressUri";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_DISPLAY_VALUE = "displayValue";
	private static final String ELEMENT_IS_COMPUTER = "isComputer";
	private static final String ELEMENT_IS_TELEPHONE = "isTelephone";
	private static final String ELEMENT_IS_USER_DEFINED = "isUserDefined";
	private static final String ELEMENT_IS_VIDEO_DEVICE = "isVideoDevice";
	private static final String ELEMENT_IS_VOICEMAIL_DEVICE = "isVoicemailDevice";
	private static final String ELEMENT_LABEL = "label";
	private static final String ELEMENT_NO_ANSWER_SECONDS = "noAnswerSeconds";

	/**
	 * Instantiates a new endpoints description with a generated key.
	 */
	EndpointDescriptorImpl() {
		// nextLong can be negative, so a generated key may look like "EPID-1234".
		_key = "EPID" + String.valueOf(new Random().nextLong());
	}

	/**
	 * Instantiates a new endpoints description.
	 * 
	 * @param endpointKey
	 *            - unique key of description
	 */
	EndpointDescriptorImpl(String endpointKey) {

		// Null, empty and whitespace-only keys such as "  " are all rejected as invalid
		// parameters.
		if (null == endpointKey || endpointKey.trim().length() == 0)
			ExceptionThrower
					.throwRuntimeException(new InvalidParameterException(
							Errors.invalid_parameter));

		_key = endpointKey;

	}

	public String getAddressUri() {
		return _addressUri;
	}

	/**
	 * Same as getDescription().
	 */
	public String getDecription() {
		return getDescription();
	}

	public String getDescription() {
		return _description;
	}

	public String getDisplayValue() {
		// Falls back to the address URI, so this returns null only when both values are null.
		if (_displayValue != null)
			return _displayValue;
		else
			return _addressUri;
	}

	public String getKey() {
		return _key;
	}

	public String getLabel() {
		return _label;
	}

	public int getNoAnswerSeconds() {
		// Example: after setNoAnswerSeconds(0) this returns 0. Only a descriptor that was never
		// set, and never read from XML, returns the TelephonyCoreUtil default.
		if (_noAnswerSecondsSet)
			return _noAnswerSeconds;
		else
			return TelephonyCoreUtil.getDefaultRingNoAnswerSeconds();
	}

	public boolean isComputer() {
		return _isComputer;
	}

	public boolean isTelephone() {
		return _isTelephone;
	}

	public boolean isUserDefined() {
		return _isUserDefined;
	}

	public boolean isVideoDevice() {
		return _isVideoDevice;
	}

	public boolean isVoicemailDevice() {
		return _isVoicemailDevice;
	}

	/**
	 * The value is checked the same way as the key and stored untrimmed. updateFromXml assigns
	 * _addressUri directly and bypasses this check.
	 */
	public void setAddressUri(String addressUri) {

		// Set the addressUri
		if (null == addressUri || addressUri.trim().length() == 0)
			ExceptionThrower
					.throwRuntimeException(new InvalidParameterException(
							Errors.invalid_parameter));

		_addressUri = addressUri;

	}

	public void setDescription(String description) {
		_description = description;

	}

	public void setDisplayValue(String displayValue) {
		_displayValue = displayValue;
	}

	public void setIsComputer(boolean isComputer) {
		_isComputer = isComputer;
	}

	public void setIsTelephone(boolean isTelephone) {
		_isTelephone = isTelephone;
	}

	public void setIsUserDefined(boolean isUserDefined) {
		_isUserDefined = isUserDefined;
	}

	public void setIsVideoDevice(boolean isVideoDevice) {
		_isVideoDevice = isVideoDevice;
	}

	public void setIsVoicemailDevice(boolean isVoicemailDevice) {
		_isVoicemailDevice = isVoicemailDevice;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public void setNoAnswerSeconds(int noAnswerSeconds) {
		_noAnswerSeconds = noAnswerSeconds;
		_noAnswerSecondsSet = true;
	}

	/**
	 * Returns getDisplayValue(), so the result can be null.
	 */
	public String toString() {
		return getDisplayValue();
	}

	/**
	 * @Description: Serialize entire object into an XML block
	 */
	public void toXml(XmlGenerator gen) {

		// Create the endpoint element
		XmlAttribs epAttribs = new XmlAttribs();

		String val = null;

		val = _key;
		epAttribs.put(ATTRIB_KEY, val);

		// The element is opened before the children are added and closed by endElement at the end,
		// so the children nest inside it.
		gen.addElement(ELEMENT_ENDPOINT, epAttribs, false);

		// Add the elements
		addElement(gen, ELEMENT_ADDRESS_URI, _addressUri);
		// String fields that are null or empty are left out entirely, but boolean fields are
		// always written.
		addElement(gen, ELEMENT_DESCRIPTION, _description);
		addElement(gen, ELEMENT_DISPLAY_VALUE, _displayValue);
		addElement(gen, ELEMENT_IS_COMPUTER, _isComputer);
		addElement(gen, ELEMENT_IS_TELEPHONE, _isTelephone);
		addElement(gen, ELEMENT_IS_USER_DEFINED, _isUserDefined);
		addElement(gen, ELEMENT_IS_VIDEO_DEVICE, _isVideoDevice);
		addElement(gen, ELEMENT_IS_VOICEMAIL_DEVICE, _isVoicemailDevice);
		addElement(gen, ELEMENT_LABEL, _label);
		// The effective value is written. An unset timeout goes out as the current default, and
		// reading it back calls setNoAnswerSeconds, which fixes that number from then on.
		addElement(gen, ELEMENT_NO_ANSWER_SECONDS, String
				.valueOf(getNoAnswerSeconds()));

		gen.endElement(ELEMENT_ENDPOINT);

	}

	/**
	 * @Description: Update this object from an XML block
	 */
	public void updateFromXml(Node endpValues) {

		String name = null;
		String value = null;
		Node child = null;

		// Only direct children are visited. Whitespace text between elements is skipped by the
		// node-type check.
		NodeList children = endpValues.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {

			child = children.item(j);

			if (Node.ELEMENT_NODE == child.getNodeType()) {

				name = child.getNodeName();
				// The value is null for an element with no text child, such as an empty label. A
				// string field then becomes null, a boolean field false, and the timeout parse
				// throws.
				value = getElementValue(child);

				if (ELEMENT_ADDRESS_URI.equals(name)) {
					_addressUri = value;
				} else if (ELEMENT_DESCRIPTION.equals(name)) {
					_description = value;
				} else if (ELEMENT_DISPLAY_VALUE.equals(name)) {
					_displayValue = value;
				} else if (ELEMENT_IS_COMPUTER.equals(name)) {
					// Boolean.valueOf gives true only for "true" in any letter case. Any other
					// text, or null, gives false.
					_isComputer = Boolean.valueOf(value).booleanValue();
				} else if (ELEMENT_IS_TELEPHONE.equals(name)) {
					_isTelephone = Boolean.valueOf(value).booleanValue();
				} else if (ELEMENT_IS_USER_DEFINED.equals(name)) {
					_isUserDefined = Boolean.valueOf(value).booleanValue();
				} else if (ELEMENT_IS_VIDEO_DEVICE.equals(name)) {
					_isVideoDevice = Boolean.valueOf(value).booleanValue();
				} else if (ELEMENT_IS_VOICEMAIL_DEVICE.equals(name)) {
					_isVoicemailDevice = Boolean.valueOf(value).booleanValue();
				} else if (ELEMENT_LABEL.equals(name)) {
					_label = value;
				} else if (ELEMENT_NO_ANSWER_SECONDS.equals(name)) {
					// A non-numeric value makes parseInt throw NumberFormatException. Fields read
					// before that point stay updated; later ones are not read.
					setNoAnswerSeconds(Integer.parseInt(value));
				}
			}
		}

	}

	private static void addElement(XmlGenerator gen, String elem, boolean val) {
		// Written as "true" or "false", which updateFromXml reads back unchanged.
		gen.addElement(elem, String.valueOf(val));
	}

	private static void addElement(XmlGenerator gen, String elem, String val) {
		// Skipping empty strings means that on reading, such a field keeps whatever value it
		// already had instead of being cleared.
		if (val != null && val.length() > 0) {
			gen.addElement(elem, val);
		}
	}

	private static String getElementValue(Node elem) {
		NodeList children = elem.getChildNodes();
		Node child = null;

		String value = null;
		// Only the first plain text child is used. A value held only in a CDATA section is not a
		// TEXT_NODE, so it yields null.
		for (int j = 0; j < children.getLength(); j++) {
			child = children.item(j);
			if (Node.TEXT_NODE == child.getNodeType()) {
				value = child.getNodeValue();
				break;
			}
		}
		return value;
	}


	public boolean isAvailable() {
		return _isAvailable;
	}

	public void setIsAvailable(boolean isAvailable) {
		_isAvailable = isAvailable;
	}

	public boolean isProxyComputer() {
		return _isProxyComputer;
	}

	public void setIsProxyComputer(boolean isProxyComputer) {
		_isProxyComputer = isProxyComputer;
	}

	public boolean isSametimeAvComputer() {
		return _isSametimeAvComputer;
	}

	public void setIsSametimeAvComputer(boolean isSametimeAvComputer) {
		_isSametimeAvComputer = isSametimeAvComputer;
	}

	public boolean isSutSoftphone() {
		return _isSutSoftphone;
	}

	public void setIsSutSoftphone(boolean isSutSoftphone) {
		_isSutSoftphone = isSutSoftphone;
	}

	public synchronized void addCall(Call call) {
		// Duplicates are detected with equals, so adding the same call twice keeps one entry.
		if (!_calls.contains(call)) {
			_calls.add(call);
		}
	}

	public synchronized void removeCall(Call call) {
		// Removing a call that is not in the list changes nothing.
		_calls.remove(call);
	}

	public synchronized List getCalls() {
		// Returns a snapshot copy, so callers can iterate without holding the lock, and changes to
		// the copy do not affect the endpoint.
		return new ArrayList(_calls);
	}
}
