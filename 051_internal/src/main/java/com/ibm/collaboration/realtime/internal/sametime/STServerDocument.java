/*
 * Keeps a server document's attributes in step with attribute events from the awareness library.
 * attrChanged maps each known numeric key to a named attribute and turns its string, int or
 * boolean value into text. checkIsAttributeChanged then stores a new ServerAttribute in the
 * inherited _attributes map and calls attributeChanged only when that text differs from what is
 * already stored. subscribeOnService and unsubscribeFromService hand this object to the service
 * held in _service.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.ServerDocument;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.core.types.STExtendedAttribute;

import java.util.logging.Logger;

public class STServerDocument extends ServerDocument implements STServerListener
{
	protected STServerDocument(PresentityKey key, RtcSession session)
	{
		super(key, session);
	}

	public STServerDocument()
	{
	}

	private static final Logger _logger = Logger.getLogger(STServerDocument.class.getName());

	/**
	 * This method gets called to notify the application that an attribute has
	 * been changed on the server for which we have subscribed. If the value of
	 * a known attribute changed, the new attribute is stored and whoever is
	 * listening to it is notified.
	 * 
	 * @param event
	 */
	public void attrChanged(AttributeEvent event)
	{
		// The array may arrive in any order. Keys not matched below are skipped silently, and the
		// keys handled are the same sixteen that the ServerWatcher constructor puts in its
		// attribute filter.
		STExtendedAttribute attrs[] = event.getAttributeList();

		for (int i = 0; i < attrs.length; i++)
		{
			if (attrs[i].getKey() == 9029)
			{
				// String-valued keys pass their text unchanged; a null string becomes "true"
				// inside checkIsAttributeChanged.
				checkIsAttributeChanged("audioBridgeEnabled", attrs[i].getString());
			} else if (attrs[i].getKey() == 9002)
			{
				checkIsAttributeChanged("audioEnabled", attrs[i].getString());
			} else if (attrs[i].getKey() == 9003)
			{
				checkIsAttributeChanged("videoEnabled", attrs[i].getString());
			} else if (attrs[i].getKey() == 9001)
			{
				checkIsAttributeChanged("meetingEnabled", attrs[i].getString());
			} else if (attrs[i].getKey() == 9010)
			{
				// Int-valued keys are stored as decimal text, so an int of 1533 becomes "1533" and
				// is later compared with the stored value as a string.
				String attrValue = new Integer(attrs[i].getInt()).toString();
				checkIsAttributeChanged("sslPort", attrValue);
			}

			else if (attrs[i].getKey() == 9019)
			{
				// Boolean-valued keys become the literal "true" or "false", so every stored value
				// is text that equals can compare.
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("urlPushEnabled", attrValue);
			} else if (attrs[i].getKey() == 9018)
			{
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("questionsAndAnswersEnabled", attrValue);
			} else if (attrs[i].getKey() == 12000)
			{
				checkIsAttributeChanged("userInfoServletUrl", attrs[i].getString());
			} else if (attrs[i].getKey() == 9024)
			{
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("appShareEnabled", attrValue);
			} else if (attrs[i].getKey() == 9025)
			{
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("wbEnabled", attrValue);
			} else if (attrs[i].getKey() == 9028)
			{
				checkIsAttributeChanged("meetingUrl", attrs[i].getString());
			} else if (attrs[i].getKey() == 9009)
			{
				String attrValue = new Integer(attrs[i].getInt()).toString();
				checkIsAttributeChanged("fileTransferMaxSize", attrValue);
			} else if (attrs[i].getKey() == 9013)
			{
				checkIsAttributeChanged("urlTestMeeting", attrs[i].getString());
			} else if (attrs[i].getKey() == 9014)
			{
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("announcementEnabled", attrValue);
			} else if (attrs[i].getKey() == 9060)
			{
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("stsAttrTelephonyPlugIn", attrValue);
			} else if (attrs[i].getKey() == 9061)
			{
				String attrValue = "false";
				if (attrs[i].getBoolean())
				{
					attrValue = "true";
				}

				checkIsAttributeChanged("audioCallEnabled", attrValue);
			}
		}
	}

	/**
	 * @param attrName
	 * @param attrValue
	 */
	private void checkIsAttributeChanged(String attrName, String attrValue)
	{

		// A missing string value counts as "true"; for example, key 9029 arriving with a null
		// string stores audioBridgeEnabled as "true".
		if (attrValue == null)
		{
			attrValue = "true";
		}
		ServerAttribute attribute = (ServerAttribute) _attributes.get(attrName);
		// Only a first sighting or a changed value creates a new attribute and notifies. Repeating
		// the same value, such as "false" after "false", does nothing, so listeners see one event
		// per real change.
		if (attribute == null || !attribute.getValue().equals(attrValue))
		{
			ServerAttribute newAttribute = new ServerAttribute(attrName, attrValue);
			// The map entry is replaced before attributeChanged runs, so a listener that reads
			// _attributes during the callback sees the new value.
			_attributes.put(attrName, newAttribute);
			attributeChanged(newAttribute);
		}
	}

	/**
	 * Removal events are ignored, so an attribute keeps its last value in _attributes.
	 */
	public void attrRemoved(AttributeEvent event)
	{

	}

	/**
	 * Casts _service, so the service must be an STPresenceService or this call throws
	 * ClassCastException.
	 */
	protected void subscribeOnService()
	{
		((STPresenceService) _service).subscribeOnServer(this);
	}

	protected void unsubscribeFromService()
	{
		((STPresenceService) _service).unsubscribeOnServer(this);
	}
}
