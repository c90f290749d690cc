package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import com.ibm.collaboration.realtime.locationawareness.LocationDescriptor;
import com.ibm.collaboration.realtime.locationawareness.LocationUtil;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class encapsulates the data needed to select the preferred and 
 * alternate endpoints to be used for calls at a given location. 
 */
public class EndpointCondition implements Cloneable 
{
    /** Special location name meaning that the condition applies to any
     *  location. */
    public static final String LOCATION_ANY = "$*$";
    /** The text saved in the XML file in place of LOCATION_ANY. */
    private static final String LOCATION_ANY_TEXT = "any";
	/** The location description that is compared to the user's current
	 *  location. */
	private String _locationName = null;
	/** The endpoint used to try to deliver an incoming call. */
	private String _preferredEndpointKey = null;
	/** The endpoint used to redirect calls if we fail to deliver the 
	 *  call to the preferred endpoint.  This may be null. */
	private String _alternateEndpointKey = null;
	/* XML document constants */
	private static final String ATTRIB_KEY = "key";
	private static final String ELEMENT_ALTERNATE_ENDPOINT = "alternateEndpoint";
	private static final String ELEMENT_PREFERRED_ENDPOINT = "preferredEndpoint";
	private static final String ELEMENT_LOCATION = "location";
	/**
	 * Constructor.
	 * @param locationName The name of the user's location for this condition.
	 * @param preferredEndpointKey The endpoint to try first when routing 
	 * a call for this location.
	 * @param alternateEndpointKey The alternate endpoint to use if we 
	 * fail to dial using the preferred endpoint. 
	 */
	public EndpointCondition(final String locationName,
							 final String preferredEndpointKey,
							 final String alternateEndpointKey)
	{
		_locationName = locationName;
		_preferredEndpointKey = preferredEndpointKey;
		_alternateEndpointKey = alternateEndpointKey;
		validateValues();		
	}
	/**
	 * Constructor.
	 * Constructs an EndpointCondition from a StringTokenizer.
	 * The strings should be tokenized in the following order: 
	 *   locationName, preferredEndpointKey, alternateEndpointKey
	 * @param st - A StringTokenizer object
	 */
	public EndpointCondition(final StringTokenizer st)
	{
		// With fewer than three tokens every field stays null, so validateValues below throws.
		// Tokens after the third are left unread in st.
		if (st.countTokens() >= 3)
		{
			// A token that is exactly "null" becomes a real null. A location or preferred key
			// saved that way is therefore rejected by validateValues.
			_locationName = convertNull(st.nextToken());
			_preferredEndpointKey = convertNull(st.nextToken());
			_alternateEndpointKey = convertNull(st.nextToken());
		}
		validateValues();		
	}
	/**
	 * Constructor.
	 * @param conditionNode The Xml document Node that represents the 
	 * conditions for the rule.
	 */
	public EndpointCondition(final Node conditionNode)
	{
		// For each of the child nodes of the condition node we have
		NodeList children = conditionNode.getChildNodes();
		// Unknown child elements are ignored, and a repeated element overwrites the earlier one. A
		// missing location or preferred element leaves a null that validateValues rejects.
		for (int ii = 0; ii < children.getLength(); ii++)
		{
			Node node = children.item(ii);
			if (Node.ELEMENT_NODE == node.getNodeType())
			{
				String name = node.getNodeName();
				String value = getElementValue(node);
				if (ELEMENT_LOCATION.equals(name))
				{
					// Only the exact lowercase text "any" maps to LOCATION_ANY. writeXmlValues
					// writes that same text back, so the two stay paired.
					if (LOCATION_ANY_TEXT.equals(value))
					{
						// The user requested an "Any Location", so 
						// use our special value 
						_locationName = LOCATION_ANY;
					}
					else
					{
						_locationName = value;
					}
				}
				else if (ELEMENT_PREFERRED_ENDPOINT.equals(name))
					_preferredEndpointKey = value;
				else if (ELEMENT_ALTERNATE_ENDPOINT.equals(name))
					_alternateEndpointKey = value;
			}
		}
		validateValues();
	}
	/**
	 * Constructor.
	 */
	private EndpointCondition()
	{
		
	}
	/**
	 * Returns the endpointKey of the alternate endpoint or null, if no
	 * alternate endpoint is specified.
	 * @return The endpointKey. 
	 */
    public String getAlternateEndpointKey()
    {
    	return _alternateEndpointKey;
    }
    /**
	 * Gets the key value for this object, made of the location name
	 * followed by "_99".
	 * @return A string key value.
	 */
	public String getKey()
	{
		// For location "Office" the key is "Office_99"; for LOCATION_ANY it is "$*$_99".
		final String LOCATION_SORT = "_99";
		return _locationName + LOCATION_SORT; 
	}
	
	/**
	 * Returns the endpointKey of the preferred endpoint.
	 * @return The endpointKey.
	 */
    public String getPreferredEndpointKey()
    {
    	return _preferredEndpointKey;
    }
    
    /**
	 * Gets the location name associated with this condition.
	 * @return The location name for this condition or null, if none is 
	 * specified. 
	 */
	public String getLocationName()
	{
		return _locationName;
	}
	/**
	 * Determines if this condition is currently applicable for routing.
	 * @return - True if this condition is applicable, false otherwise.
	 */
	public boolean isApplicable()
	{
		// Applicability depends only on the location; the endpoint keys play no part.
		return isLocationEqual();
	}
    /**
     * Determines if the specified endpoint is not the preferred or the 
     * alternate endpoint specified in this condition, therefore represents
     * an endpoint that can be removed from the condition.
     * @param endpointKey The key for the endpoint. 
     * @return true if the endpoint is different then the preferred or the
     * alternate endpoint this condition.
     */
    public boolean isEndpointRemovable(final String endpointKey)
    {
    	if ((_preferredEndpointKey != null &&
    		 !_preferredEndpointKey.equals(endpointKey)) ||
    		(_alternateEndpointKey != null &&
         !_alternateEndpointKey.equals(endpointKey)))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    /**
     * Determines if the specified endpoint is the preferred or the 
     * alternate endpoint specified in this condition.
     * @param endpointKey The key for the endpoint. 
     * @return true if the endpoint is the preferred or the
     * alternate endpoint this condition.
     */
    public boolean isEndpointUsed(final String endpointKey)
    {
    	boolean found = false;
    	// endpointKey must not be null, since equals is called on it directly.
    	if ((endpointKey.equals(_preferredEndpointKey) ||
    		 endpointKey.equals(_alternateEndpointKey)))
    	{
    		found = true;
    	}
    	return found;
    }
    /**
     * Removes the specified endpoint from this condition.
     * If the specified endpoint is the preferred endpoint, then the 
     * alternate endpoint is used as the preferred endpoint.
     * @param endpointKey The key for the endpoint that needs to be removed.
     * @return true if the endpoint was removed from the condition. 
     */
    public boolean removeEndpoint(final String endpointKey)
    {
    	// Perform the removal only if the endpoint is removable
    	// from this condition.
    	boolean removeCondition = false; 
    	// A null key returns false and changes nothing.
    	if (endpointKey != null && isEndpointRemovable(endpointKey))
    	{
    		// If the endpoint we want to remove is a preferred endpoint,
    		// make the alternate endpoint to become the preferred endpoint.
    		if (endpointKey.equals(_preferredEndpointKey))
    		{
    			// No validation runs here. If there was no alternate, the preferred key becomes
    			// null.
    			_preferredEndpointKey = _alternateEndpointKey;
    			_alternateEndpointKey = null;
    			removeCondition = true;
    		}
    		else if (endpointKey.equals(_alternateEndpointKey))
    		{
    			// The endpoint we want to remove is the alternate endpoint,
    			// so just clear the field.
    			_alternateEndpointKey = null;
    			removeCondition = true;
    		}
    	}
    	return removeCondition;
    }
    /**
     * Sets the value of the alternate endpoint key in the condition.  
     * Any existing value is replaced.
     * @param key The key of the alternate endpoint to be used.
     */
	public void setAlternateEndpoint(final String key)
	{
		// Nothing is checked here; passing null clears the optional alternate.
		_alternateEndpointKey = key;
	}
	/**
	 * Sets the value of the preferred endpoint in the condition.  Any existing
	 * preferred endpoint is replaced.
	 * @param key - The key for the new preferred endpoint to be used for this
	 *      this condition.
	 */
	public void setPreferredEndpoint(final String key)
	{
		// This is the same blank check that validateValues applies, so the setter cannot leave an
		// empty preferred key.
		if (key == null || key.trim().length() == 0)
		{
			ExceptionThrower.throwRuntimeException(
				new InvalidParameterException(Errors.invalid_parameter));
		}
		_preferredEndpointKey = key;
	}
	/**
     * Sets the location name for the condition.
     * @param name The name of location to used for this condition.
     */
	public void setLocationName(final String name)
	{
        // Applies the same blank check as validateValues for the location.
        if (name == null || name.trim().length() == 0)
		{
        	ExceptionThrower.throwRuntimeException(
			    new InvalidParameterException(Errors.invalid_parameter));
		}
		_locationName = name;
	}
	/**
	 * Writes this item as a call routing condition element.
	 * @param xmlGen The XmlGenerator object to use to write the item.
	 */
	public void toXml(final XmlGenerator xmlGen)
	{
		// Create the call condition xml.
		XmlAttribs xmlBlock = new XmlAttribs();
		// The key attribute is recomputed from the location on every save. The XML constructor
		// does not read it back.
		xmlBlock.put(ATTRIB_KEY, getKey());
		xmlGen.addElement(EndpointStorage.ELEMENT_CONDITION, xmlBlock, false);
		writeXmlValues(xmlGen);
		xmlGen.endElement(EndpointStorage.ELEMENT_CONDITION);
	}
	/**
	 * Adds an element and value into the XML Generator if the value string
	 * is non-null and non-empty.
	 * @param xmlGen The XmlGenerator object into which the XML elements may be
	 * added.
	 * @param elementName The element name.
	 * @param elementValue The value.
	 */
	protected static void addElement(final XmlGenerator xmlGen,
							      	 final String elementName,
							      	 final String elementValue)
	{
		// A null or empty value writes no element, so an absent alternate key reads back as null.
		if (elementValue != null && elementValue.length() > 0)
		{
			xmlGen.addElement(elementName, elementValue);
		}
	}
	/**
	 * Special logic for detecting a value of "null" in a string token list.  
	 * If a value of "null" is saved in the tokenizer, we don't know whether
	 * it was a user-entered "null" string or a null value.  This method
	 * makes the assumtion that "null" was a null value so it returns an
	 * actual null value.
	 * @param str The string to be evaluated.
	 * @return A value of null if the string was "null", the original value of 
	 *         the string otherwise.
	 */
	protected String convertNull(final String str)
	{
		if (str != null && str.equals("null"))
		{
			return null;
		}
		else
		{
			return str;
		}
	}
	/**
	 * Returns the string value from an XML node representing the element.
	 * An element can have one or more nodes. Each child is examined, walking
	 * over elements until a text node is found.
	 * @param elementNode
	 * @return The element value or null, if the element has no text node.
	 */
	protected String getElementValue(final Node elementNode)
	{
		String value = null; 
		NodeList children = elementNode.getChildNodes();
		for (int ii = 0; ii < children.getLength(); ii++)
		{
			Node node = children.item(ii);
			// Only the first text node is used. A value held in a CDATA section is not a TEXT_NODE
			// and is skipped, and an empty element gives null.
			if (Node.TEXT_NODE == node.getNodeType())
			{
				value = node.getNodeValue();
				break;
			}
		}
		return value;
	}
	/**
	 * Compares the overall location for this  
	 * condition with with the current overall user location.
	 * @return True if the location information is the same.
	 */ 
	protected boolean isLocationEqual()
	{
		// If the location name is not defined or is an "Any Location", then 
		// it means "always applies".
		if (_locationName == null || LOCATION_ANY.equals(_locationName))
		{
			return true;
		}
		// Match the user's current location using the display name.
		LocationDescriptor ld = LocationUtil.getCurrentLocationDescriptor();
		// Matching is an exact, case-sensitive comparison with the display name. When there is no
		// current location, only LOCATION_ANY conditions apply.
		if (ld != null && ld.getDisplayName() != null && 
	            ld.getDisplayName().equals(_locationName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Makes sure neither the preferred endpoint key nor the location name
	 * are null or blank.  Throws an InvalidParameterException if either
	 * value is missing. 
	 */ 
	protected void validateValues()
	{
		// Because of trim, whitespace-only values count as missing. The alternate key is not
		// checked and may be null.
		if (_locationName == null || 
			_locationName.trim().length() == 0 || 
		    _preferredEndpointKey == null || 
		    _preferredEndpointKey.trim().length() == 0)
		{
			ExceptionThrower.throwRuntimeException(
				new InvalidParameterException(Errors.invalid_parameter));
		}
	}
	/**
	 * Writes an XML block version of this item into the specified 
	 * XmlGenerator.
	 * @param xmlGen XmlGenerator to use to write the item.
	 */
	protected void writeXmlValues(final XmlGenerator xmlGen)
	{
		// LOCATION_ANY itself never reaches the file. Because the reader maps "any" back to
		// LOCATION_ANY, a real location whose display name is exactly "any" reloads as the
		// any-location condition.
		if (LOCATION_ANY.equals(_locationName))
		{
			// This was the "Any Location" flag.  Don't save the special 
			// string, but be sure we save some text into this element. 
			addElement(xmlGen, ELEMENT_LOCATION, LOCATION_ANY_TEXT);
		}
		else
		{
			addElement(xmlGen, ELEMENT_LOCATION, _locationName);
		}
		addElement(xmlGen, ELEMENT_PREFERRED_ENDPOINT, _preferredEndpointKey);
		addElement(xmlGen, ELEMENT_ALTERNATE_ENDPOINT, _alternateEndpointKey);		
	}
}
