package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Base message
 */
public class Message {
	
	/**
	 * Holds every property, ID and event code. Only the three processing flags below live on the
	 * wrapper itself.
	 */
	private final MessageEvent m_messageEvent;
	private boolean m_beforeProcessing;
	private boolean m_postProcessing;
	private boolean m_skipProcessing;
	
	/**
	 * Constructor
	 * @param messageEventCode message event code for this message
	 */
	public Message(MessageEventCode messageEventCode) 
	{
		m_messageEvent = new MessageEvent(messageEventCode);
	}
	
	/**
	 * Constructor
	 * @param messageEventCode message event code for this message
	 * @param uniqueId sequence ID for this message
	 */
	public Message(MessageEventCode messageEventCode, int uniqueId) 
	{
		m_messageEvent = new MessageEvent(messageEventCode, uniqueId);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public Message(MessageEvent messageEvent) 
	{
		// The event is stored by reference, so changes made through this message and through the
		// event are seen by both.
		m_messageEvent = messageEvent;
	}

	/**
	 * Check pre-processing
	 * @return boolean indicating whether messages is pre-processing
	 */
	public boolean isBeforeProcessing() {
		return m_beforeProcessing;
	}

	/**
	 * Check post-processing
	 * @return boolean indicating whether messages is post-processing
	 */
	public boolean isPostProcessing() {
		return m_postProcessing;
	}
	
	/**
	 * Get the skipProcessing flag for the message.  This flag indicates whether further processing
	 * of the message should stop.
	 * 
	 * @return the skip processing flag
	 */
	public boolean getSkipProcessing() {
		return m_skipProcessing;
	}
	
	/**
	 * Set the skip processing.  See details in getSkipProcessing.
	 * @param skipProcessing
	 */
	public void setSkipProcessing(boolean skipProcessing){
		m_skipProcessing = skipProcessing;
	}
	
	/**
	 * Get the message event code for this message
	 * @return message event code
	 */
	public MessageEventCode getMessageEventCode() {
		return m_messageEvent.getMessageEventCode();
	}
	
	/**
	 * Get the message event code for this message
	 * @return message event code
	 */
	public String getMessageEventCodeString() {
		return m_messageEvent.getMessageEventCodeString();
	}
	
	/**
	 * Get the message event underlying this message format
	 * @return message event
	 */
	public MessageEvent getMessageEvent() {
		return m_messageEvent;
	}

	/**
	 * Get the source ID indicating which session sent the message
	 * @return source ID for session sending the message
	 */
	public String getSourceId() {
		return m_messageEvent.getSourceID();
	}
	
	/**
	 * Set the source ID indicating which session sent the message
	 * @param source the source ID indicating which session sent the message
	 */
	public void setSourceId(String source) {
		m_messageEvent.setSourceID(source);
	}	

	/**
	 * Get the destination ID indicating which session is to handle the message
	 * @return destination ID for session that is to handle the message
	 */
	public String getDestinationId() {
		return m_messageEvent.getDestinationID();
	}
	
	/**
	 * Set the destination ID indicating which session is to handle the message
	 * @param destination the destination ID indicating which session is to handle the message
	 */
	public void setDestinationId(String destination) {
		m_messageEvent.setDestinationID(destination);
	}	
	
	/**
	 * Gets the callback event
	 * @return the callback event
	 */
	public MessageEvent getCallbackEvent() {
		// Shares the property map with ordinary properties under the key "event", so a property of
		// that name overwrites the callback event.
		return (MessageEvent) m_messageEvent.getProperty("event");
	}
	
	/**
	 * Sets the callback event
	 * @param callbackEvent the callback event
	 */
	public void setCallbackEvent(MessageEvent callbackEvent) {
		m_messageEvent.setProperty("event", callbackEvent);
	}

	/**
	 * Gets the message properties
	 * @return Map of properties
	 */
	public Map<String, Object> getPropertiesMap() {
		return m_messageEvent.getPropertiesMap();
	}
	
	/**
	 * Sets the message properties
	 * @param propertiesMap Map of properties
	 */
	public void setPropertiesMap(Map<String, ?> propertiesMap) {
		m_messageEvent.setPropertiesMap(propertiesMap);
	}
	
	/**
	 * Gets a property value
	 * @param property name of the property to get
	 * @return value of the property
	 */
	public Object getProperty(String property) {
		return m_messageEvent.getProperty(property);
	}
	
	/**
	 * Sets a property value
	 * @param propertyName name of the property to set
	 * @param value value to set the property to
	 */
	public void setProperty(String propertyName, Object value) {
		m_messageEvent.setProperty(propertyName, value);
	}

	/**
	 * Get the image if it exists
	 * @return image
	 */
	public Image getImage() {
		// Shares the property map under the key "image". A non-Image value there makes this cast
		// throw.
		return (Image) m_messageEvent.getProperty("image");
	}
	
	/**
	 * Set the image if it exists
	 * @param image
	 */
	public void setImage(Image image) {
		m_messageEvent.setProperty("image", image);
	}
	
	/**
	 * Get the capabilities if they exist
	 * @return capabilities
	 */
	public Capabilities getCapabilities() {
		Capabilities ict = null;
		
		Object capabilitiesValue = m_messageEvent.getProperty("ictCapabilities");
		if (capabilitiesValue instanceof Capabilities) {
			ict = (Capabilities) capabilitiesValue;
		} else if (capabilitiesValue != null) {
			String capabilitiesString = (String) capabilitiesValue;
			ict = Capabilities.fromCommaDelimitedString(capabilitiesString);
		}
		return ict;
	}
	
	/**
	 * Set the capabilities if they exist
	 * @param ict capabilities
	 */
	public void setCapabilities(Capabilities ict) {
		// A null argument leaves any earlier value in place rather than removing it.
		if (ict != null) {
			m_messageEvent.setProperty("ictCapabilities", ict);
		}
	}
	
	/**
	 * Post the message
	 */
	public boolean post() {
		// Posts the wrapped event through the MessageProcessor singleton and returns its result.
		return MessageProcessor.getInstance().postMessageEvent(m_messageEvent);
	}
	
	/**
	 * Post the message
	 */
	public boolean post(boolean clearProperties) {
		// clearProperties is passed to the processor unchanged.
		return MessageProcessor.getInstance().postMessageEvent(m_messageEvent, clearProperties);
	}
	
	/**
	 * Post the message with a custom sequence ID
	 * @param clearProperties flag passed on to the message processor
	 * @param sequenceID the sequence ID to set
	 * @return result of posting the message
	 */
	public boolean post(boolean clearProperties, int sequenceID) {
		return MessageProcessor.getInstance().postMessageEvent(m_messageEvent, clearProperties, sequenceID);
	}
	
	/**
	 * Dispatch this message
	 * @param messageHandler
	 */
	public void dispatch(MessageHandler messageHandler) {
		// Public entry point. Subclasses override dispatchTo to reach their typed handleMessage
		// overload, and any type that does not falls back to handleDefaultMessage.
		dispatchTo(messageHandler);
	}
	
	/**
	 * Method to dispatch the message to the message handler
	 * @param handler message handler to handle this message
	 */
	protected void dispatchTo(MessageHandler handler) {
		handler.handleDefaultMessage(this);
	}
	
	/**
	 * Helper method to get a boolean property that defaults to false if null or not a boolean value
	 */
	protected boolean getBooleanWithNullAsFalse(String propertyName) {		
		boolean result = false;
		Object propertyValue = getMessageEvent().getProperty(propertyName);
		// Only a real Boolean counts. The string "true" or any other type yields false.
		if(propertyValue != null && (propertyValue instanceof Boolean)) {
			result = (Boolean) propertyValue;
		}
		return result;
	}

	/**
	 * Helper method to get a boolean property that defaults to false if null or not a string value
	 */
		protected boolean getStringBooleanWithNullAsFalse(String propertyName) {
		boolean result = false;
		Object propertyValue = getMessageEvent().getProperty(propertyName);
		// Only a String equal to "true", ignoring case, yields true. Boolean.TRUE or "yes" yield
		// false.
		if(propertyValue != null && (propertyValue instanceof String)) {
			result = ((String) propertyValue).equalsIgnoreCase("true");
		}
		return result;
	}

	void setPreProcessing(boolean enabled) {
	    m_beforeProcessing = enabled;
	}

	void setPostProcessing(boolean enabled) {
	    m_postProcessing = enabled;
	}
}
