package com.ibm.collaboration.realtime.telephony.tcspi;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * This class provides an encapsulation of an XML document describing a conference
 */
public class ConferenceDocument  {
    // The W3C DOM document containing the XML description of the conference
    private Document document = null;
    
    /**
     * Named after the package, so logging settings for the package also apply to this class.
     */
    private static final Logger logger = Logger.getLogger (ConferenceDocument.class.getPackage().getName());

    // Specific elements that are searched for uniquely in the DOM
    private static final String ACCESS_RESTRICTED_ATTRIBUTE_NAME =  "restricted";
	private static final String ACCESS_MAX_USERS_ATTRIBUTE_NAME =  "maxusers";
	private static final String OWNER_ELEMENT_NAME =  "owner";
	private static final String NAME_ELEMENT_NAME =  "name";
	private static final String TITLE_ELEMENT_NAME =  "title";
	private static final String USER_ELEMENT_NAME =  "user";
	private static final String DESCRIPTION_ELEMENT_NAME =  "description";
	private static final String FEATURE_ELEMENT_NAME =  "feature";
	private static final String REGISTEREDUSER_ELEMENT_NAME =  "registereduser";
    private static final String FEATURE_REQUIRED_ATTRIBUTE_NAME =  "required";
	private static final String FEATURE_SUPPORTED_ATTRIBUTE_NAME =  "supported";
	private static final String PROPERTY_ELEMENT_NAME =  "property";
	/**
	 * This is the same tag as NAME_ELEMENT_NAME, so property names, registered user names and
	 * owner user names are all read from a "name" child element.
	 */
	private static final String PROPERTY_NAME_ELEMENT_NAME =  "name";
	private static final String ROLE_ELEMENT_NAME =  "role";
	private static final String PIN_ELEMENT_NAME =  "pin";
	private static final String PROPERTY_VALUE_NAME = "value";
	private static final String PROPERTY_READONLY_ATTRIBUTE_NAME = "readonly";
	private static final String PROPERTY_TYPE_ATTRIBUTE_NAME = "type";
	private static final String SCHEDULE_ELEMENT_NAME = "schedule";
	private static final String START_TIME_ATTRIBUTE_NAME = "startTime";
	private static final String DURATION_ATTRIBUTE_NAME = "duration";
    
    
    /**
     * Create a conference document from a Reader
     *
     * @param reader a reader object containing the xml description of the conference
     */
    public ConferenceDocument (Reader reader) {
        // Every constructor ends in parse(), so a document that cannot be read is logged and not
        // thrown to the caller.
        this (new InputSource(reader));
    }
    
    
    /**
     * Create a conference document from an XML string
     *
     * @param serializedXml a String object containing the xml description of the conference
     */
    public ConferenceDocument(String serializedXml) {
        this(new InputSource(new StringReader(serializedXml)));  
    	
    }
    
    
	/**
     * Create a conference document from an InputSource object
     *
     * @param inputSource an InputSource object containing the xml description of the conference
     */
	public ConferenceDocument(InputSource inputSource) {
		// If parsing fails, the document field stays null and the first accessor called will
		// throw.
		parse(inputSource);
	}

     /**
      * Create a ConferenceDocument object from a template file (an XML file containing the conference
      * description), which contains token {0..n} to signify insertion points where values from the
      * 'args' array will be inserted
      */
    public static ConferenceDocument create (File templateFile, Object[] args) throws IOException {
    	// Read the whole file at once
    	Reader fileReader = new FileReader (templateFile);
    	// File.length() counts bytes and is cast to int, so the buffer size follows the file's
    	// byte count and not its character count.
    	char[] chars = new char[(int)templateFile.length()];
    	int count = 0;
    	try {
    		int n;
    		while (count < chars.length && (n = fileReader.read (chars, count, chars.length - count)) > 0)
    			count += n;
    	}
    	finally {
    		fileReader.close();
    	}

        // MessageFormat replaces {0}..{n} with args, so "<title>{0}</title>" with {"Weekly"} gives
        // "<title>Weekly</title>". Single quotes in the template are quoting characters and must
        // be written as '' to appear literally. Number arguments are formatted for the default
        // locale, so 1000 can become "1,000".
        return new ConferenceDocument(MessageFormat.format(new String (chars, 0, count),args));
    }

    
    /**
     * Parse an XML description of a conference from an InputSource
     * The document information will be stored in internal format
     *
     * @param inputSource the InputSource object containing the xml mapping
     */    
    public void parse(InputSource inputSource) {
    	// Create a new document builder
    	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Any failure here, including a feature the parser does not recognise, is caught below,
        // and the earlier document value is kept.
        try {
        	// Do not resolve external entities or load external DTDs
        	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	// This is a parser-specific feature name; a DocumentBuilderFactory that does not know
        	// it throws and goes to the catch block.
        	documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        	document = documentBuilder.parse(inputSource);
        }
        catch (Exception exception) {
            // The level is checked first so a disabled WARNING level skips building the log
            // record.
            if (logger.isLoggable (Level.WARNING))
                logger.log (Level.WARNING, exception.getMessage(), exception);
        }
    }
       

	/**
     * Get the first child node of a parent node with a specific name such as a feature or a user
     *
     * @param parent parent node
     * @param name name of the child node
     * @return matching child node
     * @throws java.util.NoSuchElementException if no child node has that name
     */    
	protected Node getFirstNamedChildNode(Node parent, String name) {
		// Every getter built on this throws NoSuchElementException when the element is missing.
		return (Node)getNamedChildNodes(parent, name).next();
	}

	
    /**
     * Get the child nodes of a parent node with a specific name such as features or users
     *
     * @param parent parent node
     * @param name name of the child node
     * @return iterator over matching nodes
     */	
	protected Iterator getNamedChildNodes(Node parent, String name) {
		// Matches are copied into a Vector. The iterator therefore covers a fixed snapshot, and
		// callers may remove the returned nodes from the parent while iterating.
		Vector nodes = new Vector();

		// Get the parent's child nodes
		NodeList nodeList = parent.getChildNodes();
		
		// Walk the children of 'parent'
		for (int i=0; i<nodeList.getLength();i++) {
			Node currentNode = nodeList.item(i);
			// Only direct children are checked, and names are compared exactly. Text nodes are
			// named "#text", so they never match an element name.
			String currentName = currentNode.getNodeName();
			if (currentName.equals(name)) {
				nodes.add(currentNode);
			}
		}
		return nodes.iterator();
	}

	
    /**
     * Get a boolean XML attribute
     *
     * @param node parent node
     * @param name attribute name
     * @param defaultValue default value of the attribute if not found
     * @return boolean value of the attribute
     */	
	protected boolean getBooleanAttribute(Node node, String name, boolean defaultValue) {
		// Get the attribute value
		boolean value = defaultValue;
		// Boolean.valueOf returns true only for "true", ignoring case. Any other present value,
		// such as "yes", gives false and not the default. The node must be an element, because
		// getAttributes() is null for other node types.
		if (node.getAttributes().getNamedItem(name) != null)
		   value = Boolean.valueOf(node.getAttributes().getNamedItem(name).getNodeValue()).booleanValue();		
		return value;
	}
	
	/**
     * Get an integer XML attribute
     *
     * @param node parent node
     * @param name attribute name
     * @param defaultValue default value of the attribute if not found
     * @return integer value of the attribute
     */	
	protected int getIntAttribute(Node node, String name, int defaultValue) {
		// Get the attribute value
		int value = defaultValue;
		if (node.getAttributes().getNamedItem(name) != null)
		   value = Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());		
		return value;
	}
	
    /**
     * Find the node with a given property name
     *
     * @param name the name of the property to search for
     * @return the node corresponding to the named property
     */
	protected Node getConferencePropertyNode (String name) {
        Node node = null;
        
		// Walk the property nodes
		for (Iterator iterator = getConferencePropertyNodes(); iterator.hasNext();) {
			Node currentNode = (Node)iterator.next();
			// Every property must have a name child with text, or this throws. The first property
			// with a matching name is returned.
			String currentName = getFirstNamedChildNode(currentNode,NAME_ELEMENT_NAME).getFirstChild().getNodeValue();
			if (currentName.equals(name)) {
				node = currentNode;
				break;
			}
		}
		return node;
	}
    
    
    /**
	 * Gets the title of the conference.
	 * 
	 * @returns the title of the conference
	 */	
    public String getTitle() {
        String title = null;
		Node titleNode = getFirstNamedChildNode(getConferenceNode(),TITLE_ELEMENT_NAME);
		// The title element must contain text. An empty title has no first child and throws
		// NullPointerException. Only the first child node's value is read.
		title = titleNode.getFirstChild().getNodeValue();
        return title;
    }

    /**
	 * Gets the owner of the conference.
	 * 
	 * @returns the owner of the conference
	 */	
    public String getOwner() {
		// The owner is stored as owner/user/name, and every level must be present.
		Node ownerUserNode = getFirstNamedChildNode(getOwnerNode(),USER_ELEMENT_NAME);
		Node ownerNameNode = getFirstNamedChildNode(ownerUserNode,NAME_ELEMENT_NAME);

		return ownerNameNode.getFirstChild().getNodeValue();
    }

    /**
	 * Gets the description of the conference.
	 * 
	 * @returns the description of the conference
	 */	
    public String getDescription() {
        String description = null;
		// Get the description node
		Node descriptionNode = getFirstNamedChildNode(getConferenceNode(),DESCRIPTION_ELEMENT_NAME);
		description = descriptionNode.getFirstChild().getNodeValue();		
        return description;
    }

    /**
	 * Gets the owner node.
	 * 
	 * @returns gets the owner node
	 */	
	protected Node getOwnerNode() {
		// Throws NoSuchElementException when the conference has no owner element.
		return getFirstNamedChildNode(getConferenceNode(),OWNER_ELEMENT_NAME);
    }

    /**
	 * Sets the feature for the conference
	 * without setting its required or supported attribute.
	 */	
	public void setFeature (String name) {
		setFeature (name, null, null);
	}

   /**
	 * Set a mandatory feature for the conference.
	 * The feature is marked as required
	 */	
	public void setRequiredFeature (String name) {
		setFeature (name, Boolean.TRUE, null);
	}

   /**
	 * Set an optional feature for the conference.
	 * The feature is marked as supported
	 */	
	public void setSupportedFeature (String name) {
		setFeature (name, null, Boolean.TRUE);
	}
   
	/**
	 * Obtains a list of the registered user names
	 * @returns a list of registered user
	 */
    public List getRegisteredUserNames() {
        ArrayList list = new ArrayList();
        
        // Enumerate the users
		// Walk the list of users for this room
		for (Iterator iterator = getNamedChildNodes(getConferenceNode(),REGISTEREDUSER_ELEMENT_NAME); iterator.hasNext();) {
			Node node = (Node)iterator.next();
    		Node nameNode = getFirstNamedChildNode(node,NAME_ELEMENT_NAME);
    		list.add(nameNode.getFirstChild().getNodeValue());
        }
        
        return list;
    }

	/**
	 * Removes a registered user from the user list
	 * @param name the name of the user to remove
	 */
    public void removeRegisteredUser (String name) {
    	// Check to see if there is a user entry 
    	Node userNode = getRegisteredUserNode(name);
    	// Remove the element
    	if (userNode != null)
    		getConferenceNode().removeChild(userNode);
    }


	/**
	 * Gets the PIN for a registered user
	 * @param name the name of the user to return the PIN for
	 */
	public String getRegisteredUserPin (String name) {
        String pin = null;
        
    	// Get the user node
    	Node userNode = getRegisteredUserNode(name);
    	if (userNode == null)
    		return null;
    	Node pinNode = getFirstNamedChildNode(userNode,PIN_ELEMENT_NAME);
		// A pin element with no text gives null and not an exception. The pin element itself must
		// exist.
		if (pinNode.getFirstChild() != null)
			pin = pinNode.getFirstChild().getNodeValue();

		return pin;
	}
	
	
	/**
	 * Gets the role for a registered user
	 * @param name the name of the user to return the role for
	 */
	public String getRegisteredUserRole(String name) {
        String role = null;
        
		// Get the user node
		Node userNode = getRegisteredUserNode(name);

		if (userNode == null)
			return null;

		// Get the role node
		Node roleNode = getFirstNamedChildNode(userNode,ROLE_ELEMENT_NAME);
		// An empty role element gives null.
		if (roleNode.getFirstChild() != null)
			role = roleNode.getFirstChild().getNodeValue();

		return role;
	}


	/**
     * Indicates if a registered user is present in the room
     * 
     * @param name the name of the registered user.
     * @return true if present, false otherwise
     */
	public boolean containsRegisteredUser (String name) {
        boolean exists = false;
        
    	// Check to see if there is a user entry 
    	Node userNode = getRegisteredUserNode(name);
    	if (userNode != null)
    		exists = true;

    	return exists;
    }
    

	/**
	 * Sets the schedule for the conference
	 * @param startTime the start time for the conference
	 * @param durationMinutes the duration of the conference in minutes
	 */
	public void setSchedule (long startTime, int durationMinutes) {
        // Check to see if there is a schedule entry with the same time
		Node scheduleNode = getScheduleNode(startTime);
		// Schedules are keyed by exact start time. The same start time updates only the duration,
		// while a new start time adds another schedule element beside the existing ones.
		if (scheduleNode == null) {
			// Create the new element and the associated attributes and insert it
            scheduleNode = getDocument().createElement(SCHEDULE_ELEMENT_NAME);
            // Create the start time attribute and set it
            Attr startTimeAttr =  getDocument().createAttribute(START_TIME_ATTRIBUTE_NAME);
            startTimeAttr.setNodeValue(Long.toString(startTime));
            scheduleNode.getAttributes().setNamedItem(startTimeAttr);
            // Create the duration attribute and set it
            Attr durationAttr = getDocument().createAttribute(DURATION_ATTRIBUTE_NAME);            
            durationAttr.setNodeValue(Integer.toString(durationMinutes));
            scheduleNode.getAttributes().setNamedItem(durationAttr);
            // Append the schedule node
            getConferenceNode().appendChild(scheduleNode);
		}
		else {
			// Set the duration attribute
            Attr durationAttr = (Attr)scheduleNode.getAttributes().getNamedItem(DURATION_ATTRIBUTE_NAME);            
            // A matched schedule must already have a duration attribute, or this dereferences
            // null.
            durationAttr.setNodeValue(Integer.toString(durationMinutes));
		}
	}
	
	/**
	 * Remove the schedule for the conference
	 */
	public void removeSchedule () {
		// Iterate over schedule nodes and remove them all
		for (Iterator iterator = getScheduleNodes(); iterator.hasNext();) {
			Node node = (Node)iterator.next();
			// Removing while iterating works because getScheduleNodes iterates a copied Vector and
			// not the live NodeList.
			getConferenceNode().removeChild(node);
		}
	}
	
	

	/**
	 * Registers a user to the conference.
	 * 
	 * @param name a String containing the name of the user
	 * @param role a String indicating the role of the user
	 * @param pin the PIN to be used by the user
	 */
	public void setRegisteredUser (String name, String role, String pin) {
    	// Check to see if there is a user entry update it or else add it
    	Node userNode = getRegisteredUserNode(name);
    	// Users are matched by exact name. An existing user keeps its name, and only the role and
    	// pin are replaced.
    	if (userNode == null) {
			// Create the new user element and append it
    		userNode = getDocument().createElement(REGISTEREDUSER_ELEMENT_NAME);
    		
    		// Create the name
    		Element nameElement = getDocument().createElement(NAME_ELEMENT_NAME);
            Text nameText = getDocument().createTextNode(name);
            nameElement.appendChild(nameText);
    		
    		// Create the role
            Element roleElement = getDocument().createElement(ROLE_ELEMENT_NAME);
            Text roleText = getDocument().createTextNode(role);
            roleElement.appendChild(roleText);
          
    		// Create the pin
            Element pinElement = getDocument().createElement(PIN_ELEMENT_NAME);
            Text pinText = getDocument().createTextNode(pin);
            pinElement.appendChild(pinText);
            
            // Fill the user node
            userNode.appendChild(nameElement);
            userNode.appendChild(roleElement);
            // Children are appended in the order name, role, pin. Lookups use names, not
            // positions.
            userNode.appendChild(pinElement);

            // Add the user node into the document
            getConferenceNode().appendChild(userNode);
    	}
    	else {
    		// Replace the role
    		Node roleNode = getFirstNamedChildNode(userNode,ROLE_ELEMENT_NAME);
    		// An empty role element has no text node to update, so one is created for it.
    		if (roleNode.getFirstChild() == null) {
                Text valueText = getDocument().createTextNode(role);
                roleNode.appendChild(valueText);
            }
    		else
    			roleNode.getFirstChild().setNodeValue(role);    	
    		
    		// Replace the pin
    		Node pinNode = getFirstNamedChildNode(userNode,PIN_ELEMENT_NAME);
    		// Same handling as for role: an empty pin element receives a new text node.
    		if (pinNode.getFirstChild() == null) {
                Text valueText = getDocument().createTextNode(pin);
                pinNode.appendChild(valueText);
            }
    		else
    			pinNode.getFirstChild().setNodeValue(pin);    	    		
    	}
	}
	
	/**
	 * Sets a feature for a conference as needed and sets its capabilities.
	 * 
	 * @param name a String declaring the feature
	 * @param required a Boolean value of the required state
	 * @param supported a Boolean value of the supported state
	 */
	public void setFeature (String name, Boolean required, Boolean supported) {
    	// Check to see if there is a feature entry 
    	Node featureNode = getConferenceFeatureNode(name);
    	// The feature's name is stored as its first text child and not in a name element.
    	// getConferenceFeatureNode and the feature lists depend on this.
    	if (featureNode == null) {
    		featureNode = getDocument().createElement(FEATURE_ELEMENT_NAME);
            Text nameText = getDocument().createTextNode(name);
            featureNode.appendChild(nameText);
            getConferenceNode().appendChild(featureNode);
    	}
    	
    	// Set the attributes as needed
		 NamedNodeMap attrs = featureNode.getAttributes();
		 // Null leaves an attribute unchanged, so setFeature(name) never clears flags that were
		 // set earlier. Passing Boolean.FALSE writes "false".
		 if (required != null)
		    ((Element)featureNode).setAttribute(FEATURE_REQUIRED_ATTRIBUTE_NAME, required.toString());				
		 if (supported != null)
			((Element)featureNode).setAttribute(FEATURE_SUPPORTED_ATTRIBUTE_NAME, supported.toString());
	}

    /**
     * Get the conference node
     */
    protected Node getConferenceNode() {
    	// Returns the document's root element, so a leading comment, processing instruction or
    	// DOCTYPE is skipped.
    	return getDocument().getDocumentElement();
    }
    
    /**
     * Get the feature nodes
     */
    protected Iterator getConferenceFeatureNodes() {
		return getNamedChildNodes(getConferenceNode(),FEATURE_ELEMENT_NAME);
    }
    
    /**
     * Get the registered user nodes
     */
	protected Iterator getRegisteredUserNodes() {
		return getNamedChildNodes(getConferenceNode(),REGISTEREDUSER_ELEMENT_NAME);
	}
	
    /**
     * Get the schedule nodes
     */
	protected Iterator getScheduleNodes() {
		return getNamedChildNodes(getConferenceNode(),SCHEDULE_ELEMENT_NAME);
	}

	/**
     * Get the conference feature node with a specific name
     */
	protected Node getConferenceFeatureNode (String name) {
		Node node = null;
        // Walk the feature nodes
		for (Iterator iterator = getConferenceFeatureNodes(); iterator.hasNext();) {
			node = (Node)iterator.next();
			// Find the feature with the right name
			if (name.equals(node.getFirstChild().getNodeValue()))
				break;
			// Reset so that finishing the loop without a match returns null.
			node = null;
		}
        return node;
	}	
	
	/**
     * Get the conference schedule node with a specific start time
     */
	protected Node getScheduleNode (long startTime) {
		Node node = null;
		Node returnNode = null;
        // Walk the schedule nodes
		for (Iterator iterator = getScheduleNodes(); iterator.hasNext();) {
			node = (Node)iterator.next();
			// Find Matching start time
			if (node.getAttributes().getNamedItem(START_TIME_ATTRIBUTE_NAME) == null)
				continue;
			// A non-numeric startTime throws NumberFormatException.
			long currentStartTime = Long.parseLong(node.getAttributes().getNamedItem(START_TIME_ATTRIBUTE_NAME).getNodeValue());
			if (currentStartTime == startTime) {
				returnNode = node;
				break;
			}
		}
        return returnNode;
	}	
	
	/**
     * Get the registered user node with a specific name
     */
	protected Node getRegisteredUserNode (String name) {
		Node node = null;

        // Walk the registered user nodes
		for (Iterator iterator = getRegisteredUserNodes(); iterator.hasNext();) {
			node = (Node)iterator.next();
    		Node nameNode = getFirstNamedChildNode(node,NAME_ELEMENT_NAME);
			// Every registered user must have a name child with text, or the search throws.
			if (name.equals(nameNode.getFirstChild().getNodeValue()))
				break;
			// Reset so that an unknown name returns null; containsRegisteredUser and
			// setRegisteredUser depend on that.
			node = null;
		}
		return node;
	}
	
    /**
     * Get the property nodes
     */
    protected Iterator getConferencePropertyNodes() {
		return getNamedChildNodes(getConferenceNode(),PROPERTY_ELEMENT_NAME);
    }

	/**
	 * Obtains a list of the properties for this conference.
	 * 
	 * @return a list of properties for this conference
	 */    
    public List getProperties() {
		List list = new ArrayList();

		// Walk the properties node
		for (Iterator iterator = getConferencePropertyNodes(); iterator.hasNext();) {
			list.add(createProperty((Node)iterator.next()));
		}
		return list;
	}

	/**
	 * Obtains an object representation of a given property for this conference.
	 * 
	 * @param name the name of the property to return.
	 * 
	 * @return a Property object, or <code>null</code> if the property does not exist
	 */    
    
	public Property getProperty (String name) {
		// An unknown name gives a null node, which createProperty turns into a null result.
		return createProperty(getConferencePropertyNode(name));
    }

    
    // Build a property object from a node
    protected Property createProperty (Node propertyNode) {
    	Property property = null;
    	if (propertyNode != null) {
    		// Get the name
    		String name = getFirstNamedChildNode(propertyNode,PROPERTY_NAME_ELEMENT_NAME).getFirstChild().getNodeValue();
    		// Get the value
    		Node valueNode = getFirstNamedChildNode(propertyNode,PROPERTY_VALUE_NAME);
    		String value = null;
    		// An empty value element gives "" and not null.
    		if (valueNode.hasChildNodes()) {
    			value = getFirstNamedChildNode(propertyNode,PROPERTY_VALUE_NAME).getFirstChild().getNodeValue();
    		}
    		else
    			value = "" ;
    		// Check the readonly and type attributes
    		NamedNodeMap attrs = propertyNode.getAttributes();
    		boolean readOnly = false;
    		// Used when the property has no type attribute.
    		String type = "com.ibm.telephony.conferencing.property.SystemPropertyType";
    		if (attrs != null) {
    			if (attrs.getNamedItem(PROPERTY_READONLY_ATTRIBUTE_NAME) != null)
    			    readOnly = Boolean.valueOf(attrs.getNamedItem(PROPERTY_READONLY_ATTRIBUTE_NAME).getNodeValue()).booleanValue();    			
    			if (attrs.getNamedItem(PROPERTY_TYPE_ATTRIBUTE_NAME) != null)
    			    type = attrs.getNamedItem(PROPERTY_TYPE_ATTRIBUTE_NAME).getNodeValue();    			
    		}
    		property = new Property(type,name,value,readOnly);
    	}
    	return property;
    }
    
	/**
	 * Obtains a list of the required features for a conference.
	 * 
	 * @returns a list of the mandatory features in this conference
	 */
    public List getRequiredFeatures() {
        List list = new ArrayList();        
                
        // Enumerate the feature list
		// Walk the list of requested capabilities for this room
		for (Iterator iterator = getConferenceFeatureNodes(); iterator.hasNext();) {
			Node featureNode = (Node)iterator.next();
			// The feature's first child must be its name text.
			String name =  featureNode.getFirstChild().getNodeValue();

			// Add it to the list if is required
			if (getBooleanAttribute (featureNode, FEATURE_REQUIRED_ATTRIBUTE_NAME, false))
			   list.add(name);
		}
		
    	return list;
    }

	/**
	 * Obtains a list of the supported features for a conference.
	 * 
	 * @returns a list of the supported features in this conference
	 */
    public List getSupportedFeatures() {
        List list = new ArrayList();        
                
        // Enumerate the feature list
		// Walk the list of requested capabilities for this room
		for (Iterator iterator = getConferenceFeatureNodes(); iterator.hasNext();) {
			Node featureNode = (Node)iterator.next();
			String name =  featureNode.getFirstChild().getNodeValue();

			// Add it to the list if is supported
			if (getBooleanAttribute (featureNode, FEATURE_SUPPORTED_ATTRIBUTE_NAME, false))
			   list.add(name);
		}
		
    	return list;
    }
    
	/**
	 * Obtains a list of all the features for a conference.
	 * 
	 * @returns a list of the features that are part of this conference
	 */
    public List getFeatures() {
    	List list = new ArrayList();        

        // Enumerate the feature list
		// Walk the list of requested capabilities for this room
		for (Iterator iterator = getConferenceFeatureNodes(); iterator.hasNext();) {
			Node featureNode = (Node)iterator.next();

			// Add it to the list
			list.add(featureNode.getFirstChild().getNodeValue());
		}
		
    	return list;
    }
    
    
    
	/**
	 * Indicates if the conference is restricted (private) or public.
	 * 
	 * @return <code>true</code> if the conference is restricted; otherwise <code>false</code>.
	 */
	public boolean isRestricted(){
		// A missing attribute means not restricted.
		return getBooleanAttribute(getConferenceNode(),ACCESS_RESTRICTED_ATTRIBUTE_NAME,false);
	}
	
	public void setRestricted(boolean restricted) {
		// Update the attribute or create it
		Node restrictedAttr = getConferenceNode().getAttributes().getNamedItem(ACCESS_RESTRICTED_ATTRIBUTE_NAME);
		// The attribute is updated or created, so the conference element carries at most one
		// restricted attribute.
		if (restrictedAttr != null)
			restrictedAttr.setNodeValue(Boolean.toString(restricted));
   	else {
		    restrictedAttr =  getDocument().createAttribute(ACCESS_RESTRICTED_ATTRIBUTE_NAME);
		    // Concatenating with "" gives "true" or "false", the same text as Boolean.toString.
		    restrictedAttr.setNodeValue(restricted + "");
		    getConferenceNode().getAttributes().setNamedItem(restrictedAttr);
      }
	}
    
    
	/**
	 * Obtains the maximum number of users allowed in the conference.
	 * 
	 * @return the value of the conference's maximum number of participants
	 */
	public int getMaximumUsers(){
		// A missing maxusers attribute gives 0.
		return getIntAttribute(getConferenceNode(),ACCESS_MAX_USERS_ATTRIBUTE_NAME, 0);
	}
    
	/**
	 * Sets the maximum number of users allowed in the conference.
	 * 
	 * @param maximumUsers the conference's maximum number of participants
	 */
	public void setMaximumUsers(int maximumUsers){
		// Update the attribute or create it
		Node maxUsersAttr = getConferenceNode().getAttributes().getNamedItem(ACCESS_MAX_USERS_ATTRIBUTE_NAME);
		if (maxUsersAttr != null)
			maxUsersAttr.setNodeValue(Integer.toString(maximumUsers));
   	else {
		    maxUsersAttr =  getDocument().createAttribute(ACCESS_MAX_USERS_ATTRIBUTE_NAME);
		    maxUsersAttr.setNodeValue(maximumUsers+"");
		    getConferenceNode().getAttributes().setNamedItem(maxUsersAttr);
      }
	}    
    
    /**
	 * Sets the title of the conference.
	 * 
	 * @param title the new title string for the conference
	 */	
    public void setTitle (String title) {
		Node titleNode = getFirstNamedChildNode(getConferenceNode(),TITLE_ELEMENT_NAME);
		// Only replaces existing title text. The title element and its text node must already be
		// present, and none is created.
		titleNode.getFirstChild().setNodeValue(title);
		return;
    }

    /**
	 * Sets the owner of the conference.
	 * 
	 * @param owner the new owner of the conference
	 */	
    public void setOwner (String owner) {
		Node ownerUserNode = getFirstNamedChildNode(getOwnerNode(),USER_ELEMENT_NAME);
		Node ownerNameNode = getFirstNamedChildNode(ownerUserNode,NAME_ELEMENT_NAME);
		// Replaces existing text only. The owner/user/name path and its text node must already
		// exist.
		ownerNameNode.getFirstChild().setNodeValue(owner);
		return;
    }
    
    /**
     * Get the W3C DOM document represented by this object
     * @return the W3C DOM document
     */
    public Document getDocument () {
    	return document;
    }
    
    /**
     * Get the W3C DOM document XML representation of the conference
     */
    public String toXmlString() {
    	// On a serialization failure the warning is logged and whatever was written so far,
    	// possibly nothing, is returned.
    	StringWriter writer = new StringWriter();
    	try {
            serialize(writer);
        }
        catch (IOException exception) {
            if (logger.isLoggable (Level.WARNING))
                logger.log (Level.WARNING, exception.getMessage(), exception);
        }        
        return writer.toString();
    }

    /**
     * Get the W3C DOM document XML representation of the conference
     * 
     * @param writer the Writer in which to send the serialized XML representation
     * @throws IOException if an error occurs during serialization
     */
	public void serialize(Writer writer) throws IOException {
		try {
			Transformer transformer;		
		    // A transformer created without a stylesheet copies the DOM unchanged, with no
		    // indentation set.
		    transformer = TransformerFactory.newInstance().newTransformer();
		    transformer.transform(new DOMSource(getDocument()), new StreamResult (writer));
		}
		catch (Exception exception) {
			// Every failure is reported as IOException carrying only the message; the original
			// exception is not attached as the cause.
			throw new IOException(exception.getLocalizedMessage());
		}
	}	
}
